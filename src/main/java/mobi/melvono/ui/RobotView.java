/*
 * Adds nothing to BaseRootView; the constructor passes its three arguments straight through.
 */
package mobi.melvono.ui;

import android.content.Context;

public class RobotView extends BaseRootView {
    public RobotView(Context context, BaseLauncherView launcherView, Listener listener) {
        super(context, launcherView, listener);
    }
}
