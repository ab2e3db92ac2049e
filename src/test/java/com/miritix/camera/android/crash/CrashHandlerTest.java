/*
 * Checks that the default uncaught-exception handler writes a crash report with the stack and
 * device details. The test reads the handler's static report folder by reflection and notes the
 * time. It then calls the handler with a fresh exception. Only report files whose name holds a
 * timestamp at or after that time are counted, so reports left by other tests are ignored.
 */
package com.miritix.camera.android.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void uncaughtExceptionIsWrittenToAReportWithStackAndDevice() throws Exception {
        // CameraApp.onCreate installed the handler (once in the process).
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);

        // The report folder is fixed when the handler's class loads (possibly in an earlier test).
        Field logDirField = CrashHandler.class.getDeclaredField("logDir");
        // logDir is a private static field, so it is read with a null instance.
        logDirField.setAccessible(true);
        File logDir = new File((String) logDirField.get(null));
        // Creates the folder if missing, so listFiles below returns an array rather than null.
        logDir.mkdirs();
        long start = System.currentTimeMillis();

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("camera boom"));

        // Names have the form stack-<millis>_stk.txt: the prefix is 6 characters and the suffix 8.
        // For example, "stack-123_stk.txt" yields 123, which is then compared with start.
        File[] reports = logDir.listFiles((dir, name) -> name.startsWith("stack-") && name.endsWith("_stk.txt")
                && Long.parseLong(name.substring(6, name.length() - 8)) >= start);
        assertNotNull(reports);
        assertEquals(1, reports.length);
        // ISO-8859-1 maps every byte to one character, so any bytes in the report decode without
        // error.
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(report.contains("java.lang.IllegalStateException: camera boom"));
        // The stack must include this test's frames, since the exception was created here.
        assertTrue(report.contains("at " + CrashHandlerTest.class.getName()));
        assertTrue(report.contains("MODEL=" + Build.MODEL));
        assertTrue(report.contains("PackageName=com.miritix.camera"));
        // The MD5 line must carry 32 lowercase hex digits; (?s) lets .* match across line breaks.
        assertTrue(report.matches("(?s).*MD5=[0-9a-f]{32}.*"));
    }
}
