/*
 * Keeps one shared instance that owns the warm full-screen cover window and adds control windows
 * when asked. showCover and showControl both go through addWindow, which builds full-screen,
 * translucent, non-focusable overlay params and passes them to AppUtils.addView. Only the cover
 * also gets FLAG_NOT_TOUCHABLE, so touches reach whatever lies beneath it. The cover view is kept
 * only when the add succeeds, so a non-null cover is what isCoverShown reports and what hideCover
 * removes. Callers write the two showing flags from showControl's result; nothing in this class
 * clears them.
 */
package internal.monetization.protecteye;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.miritix.camera.R;

import internal.monetization.common.utils.AppUtils;

/**
 * The eye-protection cover: a warm, see-through window over the whole screen that lets touches
 * through. The open and close control views note here whether they are on screen.
 */
public class ProtectEyeManager {
    /**
     * Created on the first getInstance call, under the class lock; the context passed in later
     * calls is ignored.
     */
    private static ProtectEyeManager instance;

    /**
     * Set by callers from showControl's return value and not reset by this class.
     */
    public boolean isOpenViewShowing;
    public boolean isCloseViewShowing;

    private final Context context;
    private final WindowManager windowManager;
    private View cover;

    private ProtectEyeManager(Context context) {
        // Keeps the application context, so the long-lived instance does not hold on to an
        // activity that was passed in.
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static synchronized ProtectEyeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProtectEyeManager(context);
        }
        return instance;
    }

    public void showCover() {
        // A second call while the cover is up adds no second window.
        if (cover != null) {
            return;
        }
        View view = new View(context);
        view.setBackgroundColor(context.getResources().getColor(R.color.monsdk_protecteye_cover));
        // cover is set only when the window was accepted, so a refused add leaves isCoverShown
        // false and a later call tries again.
        if (addWindow(view, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, "protectEyeCover")) {
            cover = view;
        }
    }

    public boolean isCoverShown() {
        return cover != null;
    }

    /**
     * Adds the open or close control as a window over the screen; false when it is refused.
     */
    public boolean showControl(View control) {
        return addWindow(control, 0, "protectEyeControl");
    }

    private boolean addWindow(View view, int flags, String tag) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26 an app overlay must use TYPE_APPLICATION_OVERLAY; older releases take
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // The caller's flags are ORed in, so showControl's 0 gives a touchable window;
        // FLAG_NOT_FOCUSABLE leaves key input with the app below.
        params.flags = flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        return AppUtils.addView(windowManager, view, params, tag);
    }

    public void hideCover() {
        if (cover == null) {
            return;
        }
        try {
            // A failed removal is only printed; cover is still cleared below, so the next
            // showCover builds and adds a fresh view.
            windowManager.removeView(cover);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cover = null;
    }

    public void showGuide() {
        Toast.makeText(context, R.string.monsdk_protecteye_guide, Toast.LENGTH_LONG).show();
    }
}
