// Stand-in for the in-house logging SDK android.paz.log (not served): printf-style messages to
// android.util.Log under the calling class's @LocalLogTag (or its simple name when it has none).
package android.paz.log;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocalLog {
    private static final Map<String, String> TAGS = new ConcurrentHashMap<>();

    private LocalLog() {
    }

    public static void d(String msg, Object... args) {
        log(Log.DEBUG, msg, args);
    }

    public static void i(String msg, Object... args) {
        log(Log.INFO, msg, args);
    }

    public static void w(String msg, Object... args) {
        log(Log.WARN, msg, args);
    }

    public static void e(String msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    private static void log(int priority, String msg, Object... args) {
        // a message without a conversion gets its arguments appended, a Throwable its stack trace
        boolean formatted = msg.indexOf('%') >= 0 && args.length > 0;
        String text = formatted ? String.format(msg, args) : msg;
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                text += '\n' + Log.getStackTraceString((Throwable) arg);
            } else if (!formatted) {
                text += " " + arg;
            }
        }
        String caller = LocalLog.class.getName();
        for (StackTraceElement frame : new Throwable().getStackTrace()) {
            if (!frame.getClassName().equals(LocalLog.class.getName())) {
                caller = frame.getClassName();
                break;
            }
        }
        Log.println(priority, tagOf(caller), text);
    }

    private static String tagOf(String className) {
        String tag = TAGS.get(className);
        if (tag != null) {
            return tag;
        }
        tag = className.substring(className.lastIndexOf('.') + 1).split("\\$")[0];
        try {
            for (Class<?> c = Class.forName(className, false, LocalLog.class.getClassLoader()); c != null; c = c.getEnclosingClass()) {
                LocalLogTag annotation = c.getAnnotation(LocalLogTag.class);
                if (annotation != null) {
                    tag = annotation.value();
                    break;
                }
            }
        } catch (ClassNotFoundException ignored) {
        }
        TAGS.put(className, tag);
        return tag;
    }
}
