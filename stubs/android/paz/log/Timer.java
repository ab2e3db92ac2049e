// Stand-in for the in-house logging SDK android.paz.log (not served): a named stopwatch whose
// elapsed time is written to android.util.Log.
package android.paz.log;

import android.os.SystemClock;
import android.util.Log;

public final class Timer {
    private final String name;
    private final long start = SystemClock.elapsedRealtime();

    private Timer(String name) {
        this.name = name;
    }

    public static Timer obtain(String name) {
        return new Timer(name);
    }

    public static void log(Timer timer) {
        Log.d("Timer", timer.name + " took " + (SystemClock.elapsedRealtime() - timer.start) + " ms");
    }
}
