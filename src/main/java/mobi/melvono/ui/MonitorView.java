/*
 * Builds the top banner from a layout, colours the memory reading by its level, and passes the
 * diversion data to the listener when clean is tapped. Its overlayParams also builds the overlay
 * windows of the panel and the launcher picture, which differ only in width and gravity.
 */
package mobi.melvono.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.R;

import mobi.melvono.DiversionData;

/**
 * The memory monitor banner at the top of the screen: the memory in use and a clean button that
 * hands the diversion (if any) to the listener.
 */
public class MonitorView extends LinearLayout {
    public interface RamMonitorListener {
        void openMemoryClear(DiversionData diversionData);
    }

    private final TextView ramText;

    public MonitorView(Context context, WindowManager windowManager, RamMonitorListener listener) {
        // Without diversion data, the clean tap hands null to the listener.
        this(context, windowManager, null, listener);
    }

    public MonitorView(Context context, WindowManager windowManager, final DiversionData diversionData, final RamMonitorListener listener) {
        super(context);
        inflate(context, R.layout.monsdk_monitor_view, this);
        ramText = (TextView) findViewById(R.id.monsdk_monitor_ram_text);
        findViewById(R.id.monsdk_monitor_clean_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openMemoryClear(diversionData);
            }
        });
    }

    /**
     * hasMemory: below the configured threshold, shown in the normal colour, else in the warning one.
     */
    public void setRamMonitorPer(String percent, boolean hasMemory) {
        // Unlike the panel, this takes the percentage already formatted.
        ramText.setText(getResources().getString(R.string.monsdk_monitor_ram, percent));
        ramText.setTextColor(getResources().getColor(hasMemory ? R.color.monsdk_monitor_ok : R.color.monsdk_monitor_warn));
    }

    public WindowManager.LayoutParams createLayoutParams() {
        return overlayParams(WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP);
    }

    static WindowManager.LayoutParams overlayParams(int width, int gravity) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android 8, apps can only add overlays as TYPE_APPLICATION_OVERLAY; TYPE_PHONE
        // serves older versions.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so key input goes to the app beneath while the overlay shows.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The translucent format lets transparent parts of the layout show the screen below.
        params.format = PixelFormat.TRANSLUCENT;
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = gravity;
        return params;
    }
}
