/*
 * Shows the picture fitted to the centre of the view, with every templet drawn over it in view
 * coordinates. A dashed frame marks the selected templet. Touches select, drag or open one
 * templet, and the selection is the one shared target of every text setter and getter; with
 * nothing selected, setters do nothing and getters return defaults. The fit matrix and picture
 * area are recomputed on each draw, export and area query. getDstBitmap inverts that matrix, so
 * templets placed in view space land at the same spot in the picture's own pixels.
 */
package com.miritix.camera.android.edit.text.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.edit.text.core.TextStyle;
import com.miritix.camera.android.edit.text.core.TextTemplet;
import com.miritix.camera.android.util.ViewRectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture with text templets on it. Tapping a templet selects it, tapping the selected one
 * again asks for its text, dragging moves it, tapping elsewhere clears the selection. The text
 * settings act on the selected templet; getDstBitmap draws all templets into the picture.
 */
public class TextEditView extends View {

    public interface TextEditListener {
        void onEditText(String text);

        void onTempletCountChanged(int count);

        void onSelectChanged(boolean hasSelection);
    }

    private Bitmap bitmap;
    private final List<TextTemplet> templets = new ArrayList<>();
    private TextTemplet selected;
    private TextEditListener editListener;
    private final Matrix matrix = new Matrix();
    private final RectF imageRect = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Touch state for one gesture: the down point, used to detect a drag, and the previous event
     * point, used to compute the move delta.
     */
    private float downX, downY, lastX, lastY;
    /**
     * True only when the touch began on the templet that was already selected, which is the
     * condition for asking to edit its text on release.
     */
    private boolean wasSelected;
    private boolean moved;

    public TextEditView(Context context) {
        this(context, null);
    }

    public TextEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boundPaint.setStyle(Paint.Style.STROKE);
        boundPaint.setColor(Color.WHITE);
        boundPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        boundPaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    public void setEditListener(TextEditListener listener) {
        this.editListener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** The picture's area in the view (the whole view before the first layout). */
    public RectF getSupportDrawableRect() {
        updateMatrix();
        // Before layout or without a picture, the whole view is returned, at least 1×1, so
        // templets can still be sized. A copy is returned so that callers cannot change imageRect.
        return imageRect.isEmpty() ? new RectF(0, 0, Math.max(1, getWidth()), Math.max(1, getHeight())) : new RectF(imageRect);
    }

    public TextTemplet getSelectedTemplet() {
        return selected;
    }

    /** Puts the templet in place of the selected one, or adds it; it becomes the selected one. */
    public void addOrSwitchTextTemplet(TextTemplet templet) {
        // Replacing in place keeps the switched templet at the same stacking position; an
        // unselected or removed selection appends instead.
        int index = selected == null ? -1 : templets.indexOf(selected);
        if (index >= 0) {
            templets.set(index, templet);
        } else {
            templets.add(templet);
        }
        select(templet);
        if (editListener != null) {
            editListener.onTempletCountChanged(templets.size());
        }
    }

    public void setText(String text) {
        if (selected != null) {
            selected.setText(text);
            invalidate();
        }
    }

    public void setTextColor(int color) {
        if (selected != null) {
            selected.setTextColor(color);
            invalidate();
        }
    }

    public int getTextColor() {
        return selected == null ? Color.WHITE : selected.getTextColor();
    }

    public void setTextAlign(Layout.Alignment align) {
        if (selected != null) {
            selected.setTextAlign(align);
            invalidate();
        }
    }

    public Layout.Alignment getTextAlign() {
        return selected == null ? Layout.Alignment.ALIGN_CENTER : selected.getTextAlign();
    }

    public void setTextStyle(TextStyle style) {
        if (selected != null) {
            selected.setTextStyle(style);
            invalidate();
        }
    }

    public TextStyle getTextStyle() {
        return selected == null ? TextStyle.NORMAL : selected.getTextStyle();
    }

    public void setShader(boolean shader) {
        if (selected != null) {
            selected.setShader(shader);
            invalidate();
        }
    }

    public boolean getShader() {
        return selected != null && selected.getShader();
    }

    /** "default" (or a missing file) is the system typeface; otherwise the font file at path. */
    public void setFont(String packageName, String path) {
        if (selected == null) {
            return;
        }
        Typeface typeface = Typeface.DEFAULT;
        // A missing file keeps Typeface.DEFAULT. A file that cannot be parsed throws from
        // createFromFile, and in that case the default also stays.
        if (path != null && new File(path).isFile()) {
            try {
                typeface = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        selected.setFont(packageName, typeface);
        invalidate();
    }

    public String getCurFontPackageName() {
        return selected == null ? "default" : selected.getFontPackageName();
    }

    /** Clears all templets and the picture. */
    public void restore() {
        templets.clear();
        selected = null;
        bitmap = null;
        invalidate();
    }

    /** The picture with all templets drawn in at the picture's own size. */
    public Bitmap getDstBitmap() {
        if (bitmap == null) {
            return null;
        }
        // Draws onto a mutable ARGB_8888 copy, so the shown picture itself is left untouched.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        updateMatrix();
        Matrix inverse = new Matrix();
        // Inverse of the view fit. If the picture is shown at half size, templets are drawn twice
        // as large in picture pixels, matching what was on screen.
        matrix.invert(inverse);
        Canvas canvas = new Canvas(result);
        canvas.concat(inverse);
        for (TextTemplet templet : templets) {
            templet.draw(canvas);
        }
        return result;
    }

    private void select(TextTemplet templet) {
        selected = templet;
        invalidate();
        if (editListener != null) {
            editListener.onSelectChanged(templet != null);
        }
    }

    private void updateMatrix() {
        matrix.reset();
        imageRect.setEmpty();
        // Without a picture or a laid-out size, the matrix stays identity and imageRect stays
        // empty, which getSupportDrawableRect treats as "use the whole view".
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        ViewRectUtil.fitCenter(this, bitmap, matrix, imageRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateMatrix();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        // List order is drawing order, so later templets cover earlier ones; the hit test below
        // walks the list the other way.
        for (TextTemplet templet : templets) {
            templet.draw(canvas);
        }
        if (selected != null) {
            canvas.drawRect(selected.getRect(), boundPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                TextTemplet touched = null;
                // Searches from the end, so the topmost templet under the finger wins when boxes
                // overlap.
                for (int i = templets.size() - 1; i >= 0 && touched == null; i--) {
                    if (templets.get(i).getRect().contains(x, y)) {
                        touched = templets.get(i);
                    }
                }
                wasSelected = touched != null && touched == selected;
                // Touching empty space gives null and clears the selection. Touching the already
                // selected templet calls nothing, so onSelectChanged fires only on a real change.
                if (touched != selected) {
                    select(touched);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    // Past 10 pixels from the down point the gesture counts as a drag, so release
                    // will not open the text editor. Smaller moves still shift the box.
                    if (Math.hypot(x - downX, y - downY) > 10) {
                        moved = true;
                    }
                    // Moves by the delta since the previous event. lastX and lastY are also set on
                    // DOWN, so the first move starts from the down point.
                    selected.getRect().offset(x - lastX, y - lastY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // An edit request needs a tap on the already selected templet without dragging. A
                // first tap only selects.
                if (wasSelected && !moved && editListener != null) {
                    editListener.onEditText(selected.getText());
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
