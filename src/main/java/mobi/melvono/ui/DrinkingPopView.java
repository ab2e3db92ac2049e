/*
 * Wraps the reminder page in a full-size frame meant for the window manager. When the page closes,
 * the frame removes itself from that window and then tells the listener.
 */
package mobi.melvono.ui;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import mobi.melvono.BrightScreenConfig;

/**
 * The drinking reminder as an overlay window: the reminder page, removed from the window when it
 * closes.
 */
public class DrinkingPopView extends FrameLayout {
    public interface DrinkingViewListener {
        void closeViewCallback();
    }

    public DrinkingPopView(final Context context, BrightScreenConfig config, final DrinkingViewListener listener) {
        super(context);
        DrinkingResultPage page = new DrinkingResultPage(context, config, new DrinkingResultPage.DrinkingResultPageListener() {
            @Override
            public void closeViewCallback() {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(DrinkingPopView.this);
                // The removal runs first, so this view must have been added to the window manager
                // of this context, or the removal throws.
                listener.closeViewCallback();
            }
        });
        page.initView();
        addView(page, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}
