/*
 * Catches uncaught throwables process-wide, writes a crash report to a text file under external
 * storage, and then hands the throwable to the handler that was installed before it. install
 * records the previous default handler and registers this singleton in its place. On a crash,
 * three stack-trace patterns end the process at once. Other crashes restore the previous handler,
 * then run reportException, which fills the shared deviceInfo properties and calls
 * writeReportFile. writeReportFile serializes them through storeProperties, and the previous
 * handler is called last.
 */
package com.miritix.camera.android.crash;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;

import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 程序crash异常捕获类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily by getInstance under the class lock; it is the single object registered as
     * the default handler.
     */
    private static CrashHandler instance;

    /**
     * Set only by install; reportException passes it to collectDeviceInfo, which reads the files
     * directory and display metrics from it.
     */
    private Context context;

    /**
     * Each entry becomes one "key = value" line of the CustomData report field; it is
     * package-private so other classes in the package can add entries.
     */
    Map<String, String> customData = new HashMap<>();

    /**
     * Shared by every report and never cleared: it is filled when a crash is reported, so a later
     * report overwrites the same keys.
     */
    private Properties deviceInfo = new Properties();//设备信息

    /**
     * 外部存储设备根目录
     */
    private static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
    /**
     * 存放日志文件的目录
     */
    private static final String logDir = externalStorageDir + "/AplusCameraChina/log/";

    /**
     * 存放当前日志文件的目录，首次使用时取 {@link #logDir}
     */
    private String currentLogDir = null;

    /**
     * 异常句柄对象
     */
    private Thread.UncaughtExceptionHandler defaultHandler;    //默认系统默认的异常句柄


    /**
     * 单例模式
     */
    public static synchronized CrashHandler getInstance() {
        if (null == instance) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 获取数据分区可用空间大小.
     *
     * @return 可用空间大小
     */
    public long getAvailableMemory() {
        // Measures the internal data partition, not the external storage where the reports are
        // written.
        StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statfs.getBlockSize();
        long blockAvailable = statfs.getAvailableBlocks();

        // Both factors are longs, so the product uses long arithmetic; e.g. 250000 available
        // blocks of 4096 bytes give 1,024,000,000 bytes.
        return blockAvailable * blockSize;
    }

    /**
     * 获取数据分区总空间大小.
     *
     * @return 总空间大小
     */
    public long getTotalMemory() {
        StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statfs.getBlockSize();
        long blockTotal = statfs.getBlockCount();

        return blockTotal * blockSize;
    }


    private String buildCustomDataString() {

        // An empty map yields ""; {"user":"a"} yields "user = a\n"; the order of the lines follows
        // HashMap iteration.
        String s = "";
        for (String key : customData.keySet()) {
            s += key + " = " + customData.get(key) + "\n";
        }
        return s;
    }


    /**
     * 安装异常捕获.
     *
     * @param context the context
     */
    public void install(Context context) {
        // The previous handler is kept so uncaughtException can chain to it and
        // restoreDefaultHandler can put it back.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为程序的默认处理器
        this.context = context;
    }

    /**
     * 收集设备参数信息.
     *
     * @param ctx the ctx
     */
    private void collectDeviceInfo(Context ctx) {
        // Any exception stops collection and is only logged; keys already put stay in the report,
        // so the build and storage fields survive a later failure such as a missing context.
        try {
            deviceInfo.put("VersionName", "1.0.1.0426");
            deviceInfo.put("VersionCode", 1);
            deviceInfo.put("PackageName", "com.miritix.camera");

            String revision = "4346";
            deviceInfo.put("Reversion", revision);
            deviceInfo.put("PhoneModel", Build.MODEL);
            deviceInfo.put("AndroidVersion", Build.VERSION.RELEASE);

            deviceInfo.put("BOARD", Build.BOARD);
            deviceInfo.put("BRAND", Build.BRAND);
            deviceInfo.put("DEVICE", Build.DEVICE);
            deviceInfo.put("DISPLAY", Build.DISPLAY);
            deviceInfo.put("FINGERPRINT", Build.FINGERPRINT);
            deviceInfo.put("HOST", Build.HOST);
            deviceInfo.put("ID", Build.ID);
            deviceInfo.put("MODEL", Build.MODEL);
            deviceInfo.put("PRODUCT", Build.PRODUCT);
            deviceInfo.put("TAGS", Build.TAGS);
            deviceInfo.put("TIME", "" + Build.TIME);
            deviceInfo.put("TYPE", Build.TYPE);
            deviceInfo.put("USER", Build.USER);

            // Data partition size
            deviceInfo.put("TotalMemSize", getTotalMemory() + "");
            deviceInfo.put("AvaliableMemSize", getAvailableMemory() + "");

            deviceInfo.put("FilePath", ctx.getFilesDir().getAbsolutePath());

            // The heap entry after this is the VM's maximum heap in whole megabytes; e.g.
            // 268435456 bytes / 1024 / 1024 gives "256MB".
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            deviceInfo.put("DENSITY", String.valueOf(dm.density));

            // Application Memory
            deviceInfo
                    .put("Current Heap",
                            Integer.toString((int) (Runtime.getRuntime().maxMemory() / 1024 / 1024)) + "MB");
        } catch (Exception e) {
            Log.e("ExceptionReporter", "Error while retrieving crash data", e);
        }
    }


    /**
     * 记录异常到本地日志文件，并交给系统默认的异常句柄.
     * 部分已知的第三方异常直接结束进程.
     *
     * @param t the crashed thread
     * @param e the uncaught exception
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Any throwable raised by these checks, such as from a throwable with no message, is
        // swallowed, and handling falls through to normal reporting.
        try {
            if (e != null && e.getStackTrace() != null) {
                StackTraceElement[] stacks = e.getStackTrace();
                if (stacks.length > 0) {
                    StackTraceElement stk = e.getStackTrace()[0];
                    String lastEle = stk.toString();
                    // First pattern: the top frame comes from a known third-party package and the
                    // message matches; the process is killed with no report and no chaining.
                    if (lastEle != null &&
                            e.getMessage().contains("Results have already been set") &&
                            lastEle.contains("com.google.android.gms")) {
                        killApp();
                        return;
                    }

                    // Second pattern: a NoClassDefFoundError whose top frame is the named class's
                    // asInterface method.
                    if (lastEle != null &&
                            e.getMessage().contains("android.app.ANRManagerProxy") &&
                            e instanceof NoClassDefFoundError &&
                            "android.app.ANRManagerNative".equals(stk.getClassName()) &&
                            "asInterface".equals(stk.getMethodName())) {
                        killApp();
                        return;
                    }

                    // Third pattern checks the second frame, so it needs at least two frames.
                    if (stacks.length >= 2) {
                        StackTraceElement stk2 = stacks[1];
                        if ("com.google.android.apps.analytics.Utils".equals(stk2.getClassName()) &&
                                "addQueueTimeParameter".equals(stk2.getMethodName())) {
                            killApp();
                            return;
                        }
                    }
                }
            }
        } catch (Throwable ee) {
            // ignore
        }
        // 还原异常处理器
        try {
            // The handler is restored before reporting, so a throwable raised while writing the
            // report reaches the previous handler rather than this one; reporting errors are
            // printed and do not stop the delegation below.
            restoreDefaultHandler();
            reportException(e);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        try {
            // If install saw no previous handler, nothing more is done here after the report.
            if (defaultHandler != null)
                defaultHandler.uncaughtException(t, e);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void killApp() {
        // Kills this process; System.exit follows in case the process is still running.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 收集设备信息和异常堆栈，并写入本地日志文件
     */
    private void reportException(final Throwable e) {
        Logger.error("ExceptionReporter", "", e);

        Throwable th = e;
        // A null throwable is replaced so the report still carries a trace.
        if (th == null)
            th = new Exception("Report requested by developer");

        collectDeviceInfo(context);
        deviceInfo.put("CustomData", buildCustomDataString());

        // stacktrace
        {
            StringWriter stackTrace = new StringWriter();
            PrintWriter writer = new PrintWriter(stackTrace);
            // The message is written before the trace; Writer.append writes a null message as the
            // text "null".
            writer.append(th.getMessage());
            th.printStackTrace(writer);
            Throwable cause = th.getCause();
            // printStackTrace already includes the "Caused by" sections, and this loop prints each
            // cause's full trace again after them.
            while (cause != null) {
                cause.printStackTrace(writer);
                cause = cause.getCause();
            }
            deviceInfo.put("StackTrace", stackTrace.toString());
            writer.close();
        }

        // md5 of the stacktrace without addresses, hashes and digits
        if (th != null) {
            StringWriter stackTrace = new StringWriter();
            PrintWriter writer = new PrintWriter(stackTrace);
            th.printStackTrace(writer);
            // Hex addresses, "@hash" suffixes and all digits are stripped, so the same crash at
            // another address or line hashes the same; e.g. "Foo@1a2b at 0x7f3 (A.java:42)"
            // becomes "Foo at  (A.java:)".
            String md5 = Md5Util.md5(stackTrace.toString().replaceAll("0x[0-9a-fA-F]+", "").replaceAll("@[a-zA-Z0-9]+", "").replaceAll("\\d", ""));
            deviceInfo.put("MD5", md5);
            writer.close();
        }

        // The returned file name, or null on failure, is not used.
        writeReportFile();
    }


    /**
     * 本地化异常报告.
     *
     * @return 异常报告文件名
     */
    private String writeReportFile() {
        try {
            long timestamp = System.currentTimeMillis();
            String isSilent = deviceInfo.getProperty("silent");
            String outputDir = ensureLogDirectory();

            // With no "silent" property the name is e.g. logDir + "stack-123456_stk.txt", using a
            // millisecond timestamp; when the property is set, the "silent-" prefix comes first.
            String reportFileName = outputDir + ((isSilent != null) ? "silent-" : "") + "stack-" + timestamp + "_stk.txt";
            File reportFile = new File(reportFileName);

            // Opened in append mode; the millisecond timestamp in the name normally makes each
            // report a new file.
            FileOutputStream trace = new FileOutputStream(reportFile, true);
            try {
                String stacktrace = deviceInfo.getProperty("StackTrace");
                if (stacktrace != null) {
                    // Removes the tab after each newline, so "\n\tat a.B.c" becomes "\nat a.B.c";
                    // the change is written back into the shared properties.
                    stacktrace = stacktrace.replaceAll("\\n\\t", "\n");
                    deviceInfo.setProperty("StackTrace", stacktrace);
                }
                storeProperties(trace, deviceInfo);
                trace.flush();
            } finally {
                trace.close();
            }
            return reportFileName;
        } catch (Exception e) {
            // Write failures are only logged, and the method then returns null.
            Log.e("ExceptionReporter", "An error occured while writing the report file...", e);
        }
        return null;
    }

    /**
     * Create the name of the report directory and ensure that it exists.
     */
    private String ensureLogDirectory() {
        // The directory is resolved and created only on the first call; later calls return the
        // cached path without checking it again.
        if (currentLogDir == null) {
            currentLogDir = logDir;
            File dir = new File(currentLogDir);
            if (!dir.exists()) dir.mkdirs();
        }
        return currentLogDir;
    }

    /**
     * 还原为系统的异常句柄.
     */
    public void restoreDefaultHandler() {
        // Does nothing unless install captured a non-null previous handler.
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }

    /**
     * Write out a properties to the given output stream, starting with a date comment line,
     * each entry written as key=value and terminated with the line separator.
     *
     * @param stream the stream to save to
     * @param properties the properties to save
     * @throws java.io.IOException any IO errors during save
     */
    public synchronized void storeProperties(OutputStream stream, Properties properties)
            throws IOException {
        // A null properties object writes nothing, not even the date header.
        if (properties == null) return;

        // Falls back to "\n" when the system line separator is not set.
        String javaBugLineSeparator = System.getProperty("line.separator");
        if (javaBugLineSeparator == null) javaBugLineSeparator = "\n";

        StringBuilder sb = new StringBuilder(200);

        // Uses ISO-8859-1 like Properties.store, but keys and values are written raw without
        // escaping, so a multi-line value such as StackTrace spans several lines.
        OutputStreamWriter writer = new OutputStreamWriter(stream, "ISO8859_1");

        writer.write("#");
        writer.write(new Date().toString());
        writer.write(javaBugLineSeparator);

        // Entry order follows the properties table's iteration, not insertion order.
        for (Map.Entry entry : properties.entrySet()) {
            sb.append(String.valueOf(entry.getKey()));
            sb.append('=');
            sb.append(String.valueOf(entry.getValue()));
            sb.append(javaBugLineSeparator);
            // Each line is built in the one builder and written, and the builder is then reset for
            // the next entry.
            writer.write(sb.toString());
            sb.setLength(0);
        }
        // The writer is flushed but not closed; the caller owns and closes the stream.
        writer.flush();
    }

}
