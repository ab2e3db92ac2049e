/*
 * Supplies the robot drawable to BaseLauncherView; everything else comes from the base class.
 */
package mobi.melvono.ui;

import android.content.Context;

import com.miritix.camera.R;

public class RobotLauncherView extends BaseLauncherView {
    public RobotLauncherView(Context context) {
        super(context, R.drawable.monsdk_monitor_robot);
    }
}
