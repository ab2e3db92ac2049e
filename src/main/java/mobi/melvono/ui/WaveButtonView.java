package mobi.melvono.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.miritix.camera.R;

/**
 * A button that fills from the left like a rising wave while its progress (0 to 100) animates.
 */
public class WaveButtonView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public WaveButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.monsdk_protecteye_wave));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Animates from the current progress to the given one over the duration (ms).
     */
    public void setProgress(int target, long duration) {
        ObjectAnimator.ofInt(this, "progress", progress, target).setDuration(duration).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
        super.onDraw(canvas);
    }
}
