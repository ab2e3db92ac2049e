/*
 * Builds the memory panel from a layout inside this LinearLayout, shows the memory in use as a
 * percentage, and reports a close tap to its listener. Its overlay window sits in the bottom start
 * corner, the corner opposite the launcher picture.
 */
package mobi.melvono.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.R;

/**
 * The memory panel beside the launcher picture: the memory in use and a close button.
 */
public abstract class BaseRootView extends LinearLayout {
    public interface Listener {
        void onClose();
    }

    private final TextView ramText;

    public BaseRootView(Context context, BaseLauncherView launcherView, final Listener listener) {
        super(context);
        inflate(context, R.layout.monsdk_monitor_root, this);
        ramText = (TextView) findViewById(R.id.monsdk_monitor_ram_text);
        findViewById(R.id.monsdk_monitor_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs on every tap, so the listener must not be null by then.
                listener.onClose();
            }
        });
    }

    public void setRamMonitorPer(int percent) {
        // A percent sign is added to the int before it fills the string, so 42 shows as "42%".
        ramText.setText(getResources().getString(R.string.monsdk_monitor_ram, percent + "%"));
    }

    public WindowManager.LayoutParams createLayoutParams() {
        return MonitorView.overlayParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
    }
}
