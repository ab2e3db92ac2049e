package mobi.melvono;

import android.app.Activity;

public class LauncherActivityHolder {

    /**
     * Public static, and null until a caller assigns it; getActivityClass returns it as is.
     */
    public static Class<? extends Activity> activityClass;

    public static Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

}
