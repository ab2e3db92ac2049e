/*
 * Keeps the flag and the shown drawable in step, because setToggleOn is the only place either
 * changes.
 */
package mobi.melvono.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.R;

/**
 * An on/off switch picture; onClick flips it.
 */
public class ToggleButton extends ImageView implements View.OnClickListener {
    private boolean toggleOn;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This replaces any image set by the layout attributes, so every instance starts in the
        // off state.
        setToggleOn(false);
    }

    public void setToggleOn(boolean on) {
        toggleOn = on;
        setImageResource(on ? R.drawable.monsdk_toggle_on : R.drawable.monsdk_toggle_off);
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /**
     * This runs only where the view is set as a click listener, and the constructor does not set
     * it.
     */
    @Override
    public void onClick(View v) {
        setToggleOn(!toggleOn);
    }
}
