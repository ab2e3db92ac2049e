package mobi.melvono.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The small launcher picture (rocket or robot) of the memory overlay, at the screen's bottom edge.
 */
public abstract class BaseLauncherView extends ImageView {
    public BaseLauncherView(Context context, int imageRes) {
        super(context);
        setImageResource(imageRes);
    }

    public WindowManager.LayoutParams createLayoutParams() {
        return MonitorView.overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
    }
}
