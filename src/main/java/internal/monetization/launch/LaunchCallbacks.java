package internal.monetization.launch;

import android.app.Activity;

public class LaunchCallbacks {
    /**
     * Runs once the launched activity is created, with that activity.
     */
    public interface ActivityCallback {
        void run(Activity activity);
    }
}
