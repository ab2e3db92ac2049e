/*
 * Supplies the rocket drawable to BaseLauncherView; everything else comes from the base class.
 */
package mobi.melvono.ui;

import android.content.Context;

import com.miritix.camera.R;

public class RocketLauncherView extends BaseLauncherView {
    public RocketLauncherView(Context context) {
        super(context, R.drawable.monsdk_monitor_rocket);
    }
}
