/*
 * Shows a base bitmap with stickers layered on top. Touches select, drag, resize, rotate, doodle
 * on or warp stickers, and gestures that no sticker claims pan and zoom the image through
 * PhotoViewAttacher. Stickers live in per-type lists keyed by resource type id. Drawing walks the
 * types from last to first and draws the selected sticker last, while hit-testing walks the types
 * first to last and each list from its tail. Every image-matrix change from the attacher updates
 * drawableRect and rescales all stickers. Layout runs init once per new bitmap, and most sticker
 * operations do nothing until it has run; redraws and listener callbacks go through one
 * main-looper handler.
 */
package com.miritix.camera.android.cutout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.photo.EditDimens;
import com.miritix.camera.android.edit.photo.ScaleRotateDetector;
import com.miritix.camera.android.edit.plugin.info.CutoutStickerData;
import com.miritix.camera.android.edit.plugin.info.StickerData;
import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;
import com.miritix.camera.android.edit.sticker.bean.BitmapSticker;
import com.miritix.camera.android.edit.sticker.bean.BitmapStickerVariant;
import com.miritix.camera.android.edit.sticker.bean.ImageStickerBean;
import com.miritix.camera.android.edit.sticker.function.BlurCache;
import com.miritix.camera.android.edit.sticker.function.ImageWarpHelper;
import com.miritix.camera.android.edit.sticker.util.HandlerStickerEditListener;
import com.miritix.camera.android.edit.sticker.util.StickerChangeListener;
import com.miritix.camera.android.edit.sticker.util.StickerEditListener;
import com.miritix.camera.android.edit.sticker.util.StickerList;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ViewRectUtil;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Uses ScaleType.MATRIX so the image matrix can be driven by the attached PhotoViewAttacher
 * instead of a fixed scale type.
 */
public class CutoutEditView extends android.support.v7.widget.AppCompatImageView {
    /**
     * These mode values are passed to the sticker's isModeEnable, enableEditMode, disableEditMode
     * and switchToMode.
     */
    public static final int EDIT_MODE_STIKCER = 0;
    public static final int EDIT_MODE_DOODLE = 1;//涂鸦
    public static final int EDIT_MODE_ADJUST = 2;//调色
    public static final int EDIT_MODE_WARP = 4;//哈哈镜
    public static final int EDIT_MODE_CHANGE_COLOR = 8;
    /**
     * Cleared whenever a different bitmap is set and set by init; touch handling, add and reset
     * all return early while it is false.
     */
    private boolean initialized = false;
    /**
     * The view's bounds moved to origin (0,0) by init; every sticker receives it when it is built
     * and when it draws.
     */
    private RectF viewRect;    //实际的view in view的大小
    private Rect tempRect;
    /**
     * Intrinsic size of the current drawable, the source rectangle for fitMatrix.
     */
    private RectF drawableSourceRect;
    /**
     * Current on-screen rectangle of the image, copied from each attacher matrix change; it stays
     * null until the first change, and stickers and image-coordinate conversions read it.
     */
    private RectF drawableRect;
    /**
     * Aspect-fit rectangle of the image inside the view, computed by fitImageInRect.
     */
    private RectF originalDrawableRect;  //image的实际size in view
    private Paint boundPaint;
    private Paint dashPaint;
    /**
     * While true, every touch is swallowed and only a dim change of 0 is reported.
     */
    private boolean hasPopView;
    /**
     * When true, onDraw shows only the base image and skips every sticker.
     */
    private boolean showingOriginal;
    /**
     * Within one list, later entries draw above earlier ones, and findStickerAt checks them from
     * the tail.
     */
    private SparseArray<StickerList> stickerMap;
    /**
     * Order matters: onDraw walks it backwards, so the first type ends up drawn on top, while
     * findStickerAt walks it forwards so the top type is hit first.
     */
    private ArrayList<Integer> stickerTypes;
    /**
     * Types that findStickerAt may pick; setCanSelectedType replaces the whole list.
     */
    private List<Integer> selectableTypes;
    /**
     * Running total over all lists, kept in step by each add and remove path; reaching zero is
     * what triggers onStickersChanged(false) in the delete paths.
     */
    private int stickerCount;
    private StickerEditListener editListener;
    private AbstractStickerBean selectedSticker;
    private Bitmap imageBitmap;
    /**
     * Set to the selected sticker on entering edit mode; the edit-mode branches of touch handling
     * and the undo/redo/color accessors act on it.
     */
    private AbstractStickerBean editingSticker;
    private ScaleRotateDetector gestureDetector;
    /**
     * Last touch point; drag steps overwrite it so each move applies only the delta since the
     * previous event.
     */
    private float touchDownX, touchDownY;
    /**
     * State of the current gesture: 0 when idle, 6 when the attacher owns the gesture, 12 when the
     * two-finger detector does; other values come from the sticker's getSelectMode or from the
     * branches of onTouchEvent.
     */
    private int touchMode;
    private StickerChangeListener stickerChangeListener;
    private ImageWarpHelper imageWarpHelper;
    private BlurCache changeColorHelper;

    /**
     * Bound to the main looper, so refresh can be called from any thread and the redraw still
     * happens through postInvalidate.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DO_ON_DRAW:
                    CutoutEditView.this.postInvalidate();
                    break;
            }
        }
    };

    /**
     * Maps drawableSourceRect onto originalDrawableRect; rebuilt on every fitImageInRect.
     */
    private Matrix fitMatrix;//适配用的matrix
    private PhotoViewAttacher photoViewAttacher;
    /**
     * Created once and handed with the image matrix to each sticker's dealImageScaleMove.
     */
    private Matrix scaleMatrix;

    public CutoutEditView(Context context) {
        this(context, null);
    }

    public CutoutEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attacher must exist before setupViews, which sets its zoom limits, and initStickerLists
     * must fill the map before any draw or touch reads it.
     */
    public CutoutEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        photoViewAttacher = new PhotoViewAttacher(this);
        photoViewAttacher.setOnMatrixChangeListener(photoTouchListener);
        setupViews();
        initStickerLists();
        showingOriginal = false;
    }

    private void setupViews() {
        // Makes sure onDraw runs so stickers get painted over the image.
        setWillNotDraw(false);
        scaleMatrix = new Matrix();
        tempRect = new Rect();
        // Zoom is capped at 8x, and the middle zoom step equals the fitted size.
        photoViewAttacher.setMaximumScale(8.0f);
        photoViewAttacher.setMediumScale(1.0f);
        // Every sticker built by this view gets this listener, so a change on the sticker side
        // schedules a coalesced redraw.
        stickerChangeListener = new StickerChangeListener() {
            @Override
            public void onStickerChanged(AbstractStickerBean sticker) {
                refresh();
            }
        };
        // Only used for two-finger gestures outside edit mode (touch mode 12); it scales and
        // rotates the selected sticker and ignores gestures when nothing is selected.
        gestureDetector = new ScaleRotateDetector(getContext(), new ScaleRotateDetector.OnScaleRotateListener() {
            @Override
            public boolean onScale(float foucsX, float focusY, float scaleFactor) {
                if (null == selectedSticker) {
                    return true;
                }
                selectedSticker.changeScale(scaleFactor);
                refresh();
                return true;
            }

            @Override
            public void onRotate(float rotateDegree) {
                if (null == selectedSticker) {
                    return;
                }
                selectedSticker.addDegree(rotateDegree);
                refresh();
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (imageBitmap == null || imageBitmap != bm) {
            initialized = false;
        }
        imageBitmap = bm;
        if (photoViewAttacher != null)
            photoViewAttacher.update();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
            if (imageBitmap == null || imageBitmap != bm) {
                initialized = false;
            }
            imageBitmap = bm;
            if (photoViewAttacher != null) {
                photoViewAttacher.update();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        onInit();
    }

    /**
     * Needs a live, unrecycled bitmap; without one, the view stays uninitialized and ignores
     * sticker gestures.
     */
    public void onInit() {
        if (!initialized && imageBitmap != null && !imageBitmap.isRecycled()) {
            init(ViewRectUtil.getViewRect(this), ViewRectUtil.getImageRect(this));
        }
    }

    /**
     * The paints are built only the first time, so a later re-init for a new bitmap only
     * recomputes the rectangles. The first argument is changed in place: a view rect of
     * (0,120,1080,1800) becomes (0,0,1080,1680).
     */
    public void init(RectF viewRect1, RectF rectF) {
        if (!initialized) {

            // A 1dp stroke for sticker bounds.
            int border = DensityUtil.dpToPx(getContext(), 1.0f);
            if (boundPaint == null) {
                boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                boundPaint.setColor(getResources().getColor(R.color.edit_sticker_bound_color));
                boundPaint.setAntiAlias(true);
                boundPaint.setStrokeWidth(border);
                boundPaint.setStyle(Paint.Style.STROKE);

                // Clears any selection that was set before the first init.
                setSelectStickerBean(null);
                dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                float unit = DensityUtil.dpToPx(getContext(), 2.0f);
                // Dashes of 2dp drawn and 2dp skipped.
                DashPathEffect effects = new DashPathEffect(new float[]{unit, unit}, 0f);
                dashPaint.setAntiAlias(true);
                dashPaint.setColor(0xffff0000);
                dashPaint.setPathEffect(effects);
                dashPaint.setStyle(Paint.Style.STROKE);
                dashPaint.setStrokeWidth(unit);

            }
            viewRect = viewRect1;
            viewRect.offset(-viewRect.left, -viewRect.top);
            // Reads getDrawable(), which onInit's bitmap check implies was set through
            // setImageBitmap or a BitmapDrawable.
            drawableSourceRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(),
                    getDrawable().getIntrinsicHeight());

            // Must come after drawableSourceRect is set, because fitImageInRect maps from it.
            fitImageInRect(viewRect1);
            initialized = true;
        }
    }

    /**
     * Each known type gets an empty list, and every type starts out selectable.
     */
    private void initStickerLists() {
        stickerMap = new SparseArray<>();
        stickerTypes = new ArrayList<>();
        stickerTypes.add(ResourceType.NORMAL_STICKER.getId());
        stickerTypes.add(ResourceType.CHEST_STICKER.getId());
        stickerTypes.add(ResourceType.MALE_ABS_STICKER.getId());
        stickerTypes.add(ResourceType.FEMALE_ABS_STICKER.getId());
        stickerTypes.add(ResourceType.CUTOUT_TEMPLATE.getId());
        for (Integer type : stickerTypes) {
            stickerMap.put(type, new StickerList());
        }
        stickerCount = 0;
        selectableTypes = new ArrayList<>();
        selectableTypes.addAll(stickerTypes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw paints the base image through the image matrix; stickers are drawn after
        // it.
        super.onDraw(canvas);
        if (null == imageBitmap || imageBitmap.isRecycled()) {
            return;
        }

		if (showingOriginal) {
			return;
		}
        // Types are walked from last to first so stickers of the first type land on top.
        for (int i = stickerTypes.size() - 1; i >= 0; --i) {
            int typeId = stickerTypes.get(i);
            LinkedList<AbstractStickerBean> stickers = stickerMap.get(typeId);
            int size = stickers.size();
            for (int j = 0; j < size; ++j) {
                AbstractStickerBean sticker = stickers.get(j);
                // The selected sticker is skipped here and drawn once after the loop, so it
                // appears above all others.
                if (selectedSticker != sticker) {
                    // touchMode is passed so the sticker can draw according to the gesture in
                    // progress; drawableRect is null until the attacher has reported a matrix.
                    sticker.draw(canvas, viewRect, drawableRect, touchMode, boundPaint, dashPaint);
                }
            }
        }
        if (selectedSticker != null) {
            selectedSticker.draw(canvas, viewRect, drawableRect, touchMode, boundPaint, dashPaint);
        }
    }

    public RectF getDrawableRect() {
        return drawableRect;
    }

    public RectF getOriginalDrawableRect() {
        return originalDrawableRect;
    }

    /**
     * Tests the point in each sticker's unrotated frame, checking types in order and each list
     * from its tail. A sticker is hit only if drawing is enabled, it can be selected, the point is
     * inside its rect and hasContent accepts it. The hit sticker goes through StickerList.prepare
     * and is appended with addLast before being returned; null means no hit.
     */
    private AbstractStickerBean findStickerAt(float x, float y) {
        AbstractStickerBean sticker;
        for (int i = 0, size = stickerTypes.size(); i < size; ++i) {
            int type = stickerTypes.get(i);
            if (!selectableTypes.contains(type)) {
                continue;
            }
            StickerList list = stickerMap.get(type);
            for (int j = list.size() - 1; j >= 0; --j) {
                sticker = list.get(j);
                float[] arr = sticker.getBeforeRotationPoints(x, y);
                float sx = arr[0];
                float sy = arr[1];
                if (sticker.isEnableDraw() && sticker.canSelected() && sticker.inRect(sx, sy)
                        && sticker.hasContent(sx, sy)) {
                    list.prepare(sticker, false);
                    list.addLast(sticker);
                    return sticker;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before init there are no rectangles, so plain ImageView handling is used.
        if (!initialized) {
            return super.onTouchEvent(event);
        }
        // Returning false here makes the view take no part in the rest of this gesture.
        if (hasPopView) {
            if (editListener != null) {
                editListener.onDimChanged(0f);
            }
            return false;
        }
        float cx = event.getX();
        float cy = event.getY();
        // Any multi-finger event ends a sticker drag or doodle and hands the gesture to the
        // attacher (mode 6). The exception is a gesture not yet tracked outside edit mode, which
        // goes to the two-finger scale/rotate detector (mode 12).
        if (event.getPointerCount() != 1) {
            // A drag in progress reports the sticker's final position in image pixels before the
            // attacher takes over.
            if (touchMode == 2 || touchMode == 5) {
                if (editListener != null) {
                    editListener.onStickerMoved(selectedSticker, getCenterInImage());
                }
                // 退出拖拽但是双指事件正在发生
                touchMode = 6;
                photoViewAttacher.onTouch(this, event);

            } else if (touchMode == 16) {
                touchMode = 6;
                photoViewAttacher.onTouch(this, event);
            } else if (touchMode == 11) {
                float[] cPoint = selectedSticker.getBeforeRotationPoints(cx, cy);
                selectedSticker.setUpPoint(cPoint[0], cPoint[1]);
                touchMode = 6;
                photoViewAttacher.onTouch(this, event);

            } else if (touchMode == 6) {
                photoViewAttacher.onTouch(this, event);
                touchMode = 6;
            } else {
                if (!isEditMode()) {
                    gestureDetector.onTouchEvent(event);
                    touchMode = 12;
                } else {
                    touchMode = 6;
                    photoViewAttacher.onTouch(this, event);
                }

            }
            return super.onTouchEvent(event);
        }
        float dx, dy;
        // The attacher sees every down so it can take over the gesture later in modes 6. The dim
        // callback goes from 0 on a pop view to 1 here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (editListener != null) {
                editListener.onDimChanged(1f);
            }
            touchDownX = event.getX();
            touchDownY = event.getY();
            photoViewAttacher.onTouch(this, event);
            // In edit mode only editingSticker is hit-tested and the selection never changes.
            // Inside its rect, a doodle sets a down point and mode 11 while a warp uses mode 1;
            // any other case gives the gesture to the attacher.
            if (isEditMode()) {
                float[] pointf = editingSticker.getBeforeRotationPoints(touchDownX, touchDownY);
                boolean inRect = editingSticker.inRect(pointf[0], pointf[1]);
                if (editingSticker.isSelected()) {
                    if (editingSticker.isDoodleWarpMode()) {
                        if (inRect) {
                            if (editingSticker.getActiveMode() == EDIT_MODE_DOODLE) {
                                editingSticker.setDownPoint(pointf[0], pointf[1]);
                                touchMode = 11;
                            } else {
                                touchMode = 1;
                            }
                        } else {
                            touchMode = 6;
                            refresh();
                        }
                    } else if (editingSticker.isModeEnable(EDIT_MODE_DOODLE) && editingSticker.canDoodle()) {
                        if (inRect) {
                            editingSticker.setDownPoint(pointf[0], pointf[1]);
                            touchMode = 11;
                        } else {
                            touchMode = 6;
                            refresh();
                        }
                    } else if (editingSticker.isModeEnable(EDIT_MODE_WARP)) {
                        if (inRect) {
                            touchMode = 1;
                        } else {
                            touchMode = 6;
                            refresh();
                        }
                    }

                } else {
                    touchMode = 6;
                    refresh();
                }
                return true;
            }
            if (null != selectedSticker) {
                // Hit-testing uses the touch point rotated back into the selected sticker's own
                // frame.
                float[] points = selectedSticker.getBeforeRotationPoints(touchDownX, touchDownY);
                if (selectedSticker.inRect(points[0], points[1])) {
                    selectedSticker.setTouching(true);
                    // Inside the rect, getSelectMode picks the handle that was touched, with 1 as
                    // the default.
                    touchMode = selectedSticker.getSelectMode(points[0], points[1], 1);
                    refresh();
                    return true;
                }
                // 检查是否点击在弹框上面
                touchMode = selectedSticker.getSelectMode(points[0], points[1], 6);
                if (touchMode == 6) {
                    setSelectStickerBean(findStickerAt(touchDownX, touchDownY));
                    if (selectedSticker != null) {
                        selectedSticker.setTouching(true);
                        touchMode = 4;
                    }
                } else {
                    selectedSticker.setTouching(true);
                }
                refresh();
                return true;
            }
            // With nothing selected, the sticker under the finger becomes selected in mode 4;
            // otherwise the attacher gets the gesture.
            setSelectStickerBean(findStickerAt(touchDownX, touchDownY));
            if (selectedSticker != null) {
                selectedSticker.setTouching(true);
                selectedSticker.setSelected(true);
                touchMode = 4;
            } else {
                // 按下时，默认交给photoview处理
                touchMode = 6;
            }
            refresh();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchMode == 6) {
            	photoViewAttacher.onTouch(this, event);
            }
            // Deltas are measured from the last handled point, not from the original down point,
            // once a drag has begun.
            dx = cx - touchDownX;
            dy = cy - touchDownY;
            boolean warpEnabled = isEditMode() && editingSticker != null &&
                    editingSticker.isModeEnable(EDIT_MODE_WARP);
            if (warpEnabled) {
                // Movement of at least EditDimens.dividerSize on either axis turns a press into a
                // drag. For example, with a size of 10, a move of (4, 12) qualifies and a move of
                // (4, 6) does not. In warp mode mode 1 becomes 16; otherwise 1 becomes 2 and 4
                // becomes 5.
                if (touchMode == 1 && (Math.abs(dx) >= EditDimens.dividerSize || Math.abs(dy) >= EditDimens.dividerSize)) {
                    touchMode = 16;
                }
            } else {
                if ((touchMode == 1 || touchMode == 4) && (Math.abs(dx) >= EditDimens.dividerSize || Math.abs(dy) >= EditDimens.dividerSize)) {
                    if (touchMode == 1) {
                        touchMode = 2;
                    } else if (touchMode == 4) {
                        touchMode = 5;
                    }
                }
            }
            if (null != selectedSticker) {
                // The down point is reset after each step. From a down at x=100, a move to 130
                // moves the sticker 30, and a further move to 140 moves it 10.
                if (touchMode == 2 || touchMode == 5) {
                    selectedSticker.move(dx, dy);
                    if (editListener != null) {
                        editListener.onStickerMoving(selectedSticker, getCenterInImage());
                    }
                    touchDownX = cx;
                    touchDownY = cy;
                    refresh();
                } else if (touchMode == 3) {
                    selectedSticker.dealCurScaleAndRotation(touchDownX, touchDownY, cx, cy);
                    touchDownX = cx;
                    touchDownY = cy;
                    refresh();
                } else if (touchMode == 7) {
                    // Both points go into the sticker's unrotated frame so the offset runs along
                    // its own x axis; modes 7 and 8 pass true and false to operationX.
                    float[] oldPoints = selectedSticker.getBeforeRotationPoints(touchDownX, touchDownY);
                    float[] curPoints = selectedSticker.getBeforeRotationPoints(cx, cy);
                    float offset = curPoints[0] - oldPoints[0];
                    selectedSticker.operationX(true, offset);
                    touchDownX = cx;
                    touchDownY = cy;
                    refresh();

                } else if (touchMode == 8) {
                    float[] oldPoints = selectedSticker.getBeforeRotationPoints(touchDownX, touchDownY);
                    float[] curPoints = selectedSticker.getBeforeRotationPoints(cx, cy);
                    float offset = curPoints[0] - oldPoints[0];
                    selectedSticker.operationX(false, offset);
                    touchDownX = cx;
                    touchDownY = cy;
                    refresh();

                } else if (touchMode == 9) {
                    // Same as above along the sticker's y axis, with modes 9 and 10 passing true
                    // and false to operationY.
                    float[] oldPoints = selectedSticker.getBeforeRotationPoints(touchDownX, touchDownY);
                    float[] curPoints = selectedSticker.getBeforeRotationPoints(cx, cy);
                    float offset = curPoints[1] - oldPoints[1];
                    selectedSticker.operationY(true, offset);
                    touchDownX = cx;
                    touchDownY = cy;
                    refresh();

                } else if (touchMode == 10) {
                    float[] oldPoints = selectedSticker.getBeforeRotationPoints(touchDownX, touchDownY);
                    float[] curPoints = selectedSticker.getBeforeRotationPoints(cx, cy);
                    float offset = curPoints[1] - oldPoints[1];
                    selectedSticker.operationY(false, offset);
                    touchDownX = cx;
                    touchDownY = cy;
                    refresh();

                } else if (touchMode == 11) {
                    // Doodle points are fed in the sticker's frame; touchDownX/Y stay as they are
                    // for doodle strokes.
                    float[] arr1 = selectedSticker.getBeforeRotationPoints(cx, cy);
                    selectedSticker.setMovePoint(arr1[0], arr1[1]);
                }
            }
            return super.onTouchEvent(event);
        }
        // 处理松手事件
        if (touchMode == 3) {
            if (null != selectedSticker) {
                if (editListener != null) {
                    // After a scale/rotate handle drag, the operation is reported, then
                    // ensureMiniWidth is applied to the sticker.
                    editListener.onOperation(1, selectedSticker);
                }
                selectedSticker.ensureMiniWidth();
            }
        } else if (touchMode == 6) {
            photoViewAttacher.onTouch(this, event);
        } else if (touchMode == 11) {
            if (selectedSticker != null) {
                float[] cPoint = selectedSticker.getBeforeRotationPoints(cx, cy);
                selectedSticker.setUpPoint(cPoint[0], cPoint[1]);
            }
        } else if (touchMode == 12) {
            gestureDetector.onTouchEvent(event);
        } else if (touchMode == 1 || touchMode == 4) {
            if (editListener != null) {
                editListener.onOperation(9, selectedSticker);
            }
        } else if (touchMode == 13) {
            if (null != selectedSticker) {
                if (editListener != null) {
                    editListener.onOperation(2, selectedSticker);
                }
                // deleteSticker also clears the selection and reports when the last sticker is
                // gone.
                deleteSticker(selectedSticker);
            }

        } else if (touchMode == 18) {
            if (null != selectedSticker && editListener != null) {
                editListener.onOperation(11, selectedSticker);
            }

        } else if (touchMode == 14) {
            if (null != selectedSticker) {
                // Flips on both axes at once, the same as flip().
                selectedSticker.flip(true, true);
                if (null != editListener) {
                    editListener.onOperation(7, selectedSticker);
                }
            }
        } else if (touchMode == 15) {
            if (selectedSticker != null && editListener != null) {
                editListener.onOperation(8, selectedSticker);
                editListener.onCommit();

            }
        } else if (touchMode == EDIT_MODE_ADJUST || touchMode == 5) {
            if (editListener != null) {
                editListener.onStickerMoved(selectedSticker, getCenterInImage());

            }
        } else if (touchMode == 16) {
            // Warp moves never update touchDownX/Y, so the warp runs from the original down point
            // to the release point; the listener then gets undo, redo and effect state for this
            // sticker's key.
            if (selectedSticker != null) {
                selectedSticker.warpImage(touchDownX, touchDownY, cx, cy);
                if (editListener != null) {
                    editListener.onWarpChanged(!selectedSticker.getImageWarpHelper().isUndoEmpty(selectedSticker.getKey()),
                            !selectedSticker.getImageWarpHelper().isRedoEmpty(selectedSticker.getKey())
                            , selectedSticker.getImageWarpHelper().isEffected(selectedSticker.getKey()));
                }
            }
        } else if (touchMode == 17) {
            if (editListener != null) {
                editListener.onOperation(10, selectedSticker);
                editListener.onCommit();
            }
        }
        if (null != selectedSticker) {
            selectedSticker.setTouching(false);
        }
        // Every release returns the view to idle mode 0.
        touchMode = 0;
        refresh();
        return super.onTouchEvent(event);
    }

    /**
     * 添加抠图贴纸
     */
    public void addNormalSticker(String stickPackage, String filePath, Bitmap btm, boolean editSticker) {
        // Does nothing before init or when CutoutStickerData rejects the arguments.
        if (!initialized) {
            return;
        }
        CutoutStickerData data = new CutoutStickerData(stickPackage, filePath, btm, ResourceType.CUTOUT_TEMPLATE);
        if (!data.isValid()) {
            //参数有误
            return;
        }
        ImageStickerBean is = new ImageStickerBean(data, stickerChangeListener, getImageMatrix(), viewRect);
        // Appended at the tail of the cutout list, so it draws above earlier cutouts.
        stickerMap.get(ResourceType.CUTOUT_TEMPLATE.getId()).add(is);
        if (editSticker && is.canSelected()) {
            setSelectStickerBean(is);
        }
        stickerCount++;
        refresh();
        if (editListener != null) {
            editListener.onStickersChanged(true);
        }
    }
    
    /**
     * Step counter used only inside refreshSticker and reset to zero at its end.
     */
    int stickerOffsetStep = 0; 
    /**
     * 更新所有的贴图 根据新的viewRect
     */
    public void refreshSticker() {
    	// Each cutout sticker gets the current viewRect and is then offset diagonally by 10 times
    	// its position in the list. For example, the third sticker moves by (30, 30).
    	LinkedList<AbstractStickerBean> script = stickerMap.get(ResourceType.CUTOUT_TEMPLATE.getId());
    	for (AbstractStickerBean abstractStickerBean : script) {
			ImageStickerBean addi = (ImageStickerBean) abstractStickerBean;
			addi.updateRect(viewRect);
			stickerOffsetStep++;
			addi.move(stickerOffsetStep*10,stickerOffsetStep*10);
		}
    	stickerOffsetStep = 0; 
	}
    /**
     * Adds a cutout exactly like addNormalSticker, then moves selectedSticker diagonally by ten
     * times the new sticker count. For example, with a count of 3 it moves by (30, 30). The moved
     * sticker is the new one only when editSticker was true and the sticker could be selected.
     */
    public void copySutoutSticker(String stickPackage, String filePath,
			Bitmap btm, boolean editSticker) {
		
		if (!initialized) {
			return;
		}
		CutoutStickerData data = new CutoutStickerData(stickPackage, filePath, btm,
				ResourceType.CUTOUT_TEMPLATE);
		if (!data.isValid()) {
			// 参数有误
			return;
		}
		ImageStickerBean is = new ImageStickerBean(data, stickerChangeListener,
				getImageMatrix(), viewRect);
		stickerMap.get(ResourceType.CUTOUT_TEMPLATE.getId()).add(is);
		if (editSticker && is.canSelected()) {
			setSelectStickerBean(is);
		}
		stickerCount++;
		refresh();
		if (editListener != null) {
			editListener.onStickersChanged(true);
		}
		selectedSticker.move(stickerCount * 10, stickerCount * 10);
		refresh();
	}

    /**
     * Keeps one sticker per type by replacing the first entry of the type's list. The replacement
     * inherits that entry's rect and rotation, CHEST_STICKER uses BitmapStickerVariant, and
     * keepAdjustAlpha carries the adjust mode and alpha across.
     */
    public void addReplaceSticker(String stickPackage, String filePath, Bitmap btm, ResourceType type, boolean editSticker, boolean keepAdjustAlpha) {
        if (!initialized) {
            return;
        }
        int size = stickerMap.get(type.getId()).size();
        AbstractStickerBean<StickerData> opStick;
        if (size == 0) {
            // An empty list means there is no placement to inherit, so the sticker is laid out
            // from viewRect.
            StickerData data = new StickerData(stickPackage, filePath, btm, type);
            if (!data.isValid()) {
                //参数有误
                return;
            }
            if (type == ResourceType.CHEST_STICKER) {
                opStick = new BitmapStickerVariant(data, stickerChangeListener, getImageMatrix(), viewRect);
            } else {
                opStick = new BitmapSticker(data, stickerChangeListener, getImageMatrix(), viewRect);
            }
        } else {
            // Constructors without viewRect are used because the rect and degree come from the
            // sticker being replaced.
            AbstractStickerBean curOpStick = stickerMap.get(type.getId()).get(0);
            StickerData data = new StickerData(stickPackage, filePath, btm, type, curOpStick.getRect(),
                    ((AbstractStickerBean) curOpStick).getDegree());
            if (!data.isValid()) {
                //参数有误
                return;
            }
            if (type == ResourceType.CHEST_STICKER) {
                opStick = new BitmapStickerVariant(data, stickerChangeListener, getImageMatrix());
            } else {
                opStick = new BitmapSticker(data, stickerChangeListener, getImageMatrix());
            }
        }
        boolean needSelect = false;
        LinkedList<AbstractStickerBean> list = stickerMap.get(type.getId());
        if (list.size() > 0) {
            AbstractStickerBean curOpStick = list.get(0);
            if (keepAdjustAlpha && curOpStick.isModeEnable(EDIT_MODE_ADJUST)) {
                opStick.enableEditMode(EDIT_MODE_ADJUST);
                opStick.setAlpha(curOpStick.getAlphaProgress());
            }
            list.remove(curOpStick);
            if (selectedSticker !=null && curOpStick == selectedSticker) {
                needSelect = true;
            }
            // A replacement leaves the count unchanged: one decrement here and one increment
            // below.
            stickerCount--;
        } else if (keepAdjustAlpha) {
            opStick.enableEditMode(EDIT_MODE_ADJUST);
        }
        list.addLast(opStick);
        stickerCount++;
        if (editSticker && opStick.canSelected()) {
            setSelectStickerBean(opStick);
        } else if (needSelect) {
            setSelectStickerBean(null);
        }
        refresh();
        if (editListener != null) {
            editListener.onStickersChanged(true);
        }
    }

    /**
     * Removes the first entry equal to the sticker from its type's list.
     */
    public void deleteSticker(AbstractStickerBean sticker) {
        if (null == sticker) {
            return;
        }
        int stickerType = sticker.getType().getId();
        LinkedList<AbstractStickerBean> list = stickerMap.get(stickerType);
        for (AbstractStickerBean temp : list) {
            if (temp.equals(sticker)) {
                list.remove(temp);
                stickerCount--;
                // 删除后不能继续遍历该列表
                break;
            }
        }

        if (sticker.isSelected()) {
            setSelectStickerBean(null);
        }
        refresh();
        // The listener hears only when the last sticker is gone.
        if (editListener != null && stickerCount == 0) {
            editListener.onStickersChanged(false);
        }
    }

    public void deleteSelectedSticker() {
        if (selectedSticker == null) {
            return;
        }
        deleteSticker(selectedSticker);
    }

    public void deleteAllSticker() {
        // Empties every list one head at a time, counting each removal off stickerCount.
        for (int i = stickerTypes.size() - 1; i >= 0; --i) {
            int typeId = stickerTypes.get(i);
            LinkedList<AbstractStickerBean> stickers = stickerMap.get(typeId);
            int size = stickers.size();
            while (size > 0) {
                AbstractStickerBean sticker = stickers.get(0);
                stickers.remove(sticker);
                --stickerCount;
                --size;
            }
        }
        setSelectStickerBean(null);
        refresh();
        if (editListener != null && stickerCount == 0) {
            editListener.onStickersChanged(false);
        }
    }

    /**
     * 删除未安装，或者下架的贴纸
     */
    public void removeUninstallSticker(String savePath) {
        if (TextUtils.isEmpty(savePath)) {
            return;
        }
        boolean needRemoveSelected = false;
        for (int i = stickerTypes.size() - 1; i >= 0; --i) {
            int typeId = stickerTypes.get(i);
            LinkedList<AbstractStickerBean> stickers = stickerMap.get(typeId);
            int size = stickers.size();
            int j = 0;
            while (j < size) {
                AbstractStickerBean sticker = stickers.get(j);
                if (savePath.equals(sticker.getPackageName())) {
                    stickers.remove(sticker);
                    if (!needRemoveSelected && sticker.equals(selectedSticker)) {
                        needRemoveSelected = true;
                    }
                    stickerCount--;
                    --size;
                    // j is not advanced because the next sticker shifts into slot j. For [A, B, C]
                    // with B matching, j=1 removes B and the next check reads C at index 1.
                    continue;
                }
                ++j;
            }
        }

        if (needRemoveSelected) {
            setSelectStickerBean(null);
        }
        refresh();
        if (editListener != null && stickerCount == 0) {
            editListener.onStickersChanged(false);
        }
    }

    /**
     * Deselects and reports the old sticker, then selects and reports the new one; clearing the
     * selection also calls switchToMove, which leaves edit mode. Passing the current sticker does
     * nothing.
     */
    public void setSelectStickerBean(AbstractStickerBean bean) {
        if (selectedSticker == bean) {
            return;
        }

        if (selectedSticker != null) {
            selectedSticker.setSelected(false);
            AbstractStickerBean sticker = selectedSticker;
            if (editListener != null) {
                editListener.onStickerDeselected(sticker);
            }
        }
        selectedSticker = bean;
        if (selectedSticker == null) {
            switchToMove();
        }
        if (selectedSticker != null) {
            selectedSticker.setSelected(true);
            AbstractStickerBean sticker = selectedSticker;
            if (editListener != null) {
                editListener.onStickerSelected(sticker);
            }
        }

        refresh();
    }

    /**
     * 重置所有的属性，恢复为初始状态
     */
    public void reset() {
        if (!initialized) {
            return;
        }

        if (null != selectedSticker) {
            setSelectStickerBean(null);
        }
        for (int i = stickerTypes.size() - 1; i >= 0; --i) {
            int typeId = stickerTypes.get(i);
            LinkedList<AbstractStickerBean> stickers = stickerMap.get(typeId);
            for (int j = stickers.size(); j > 0; --j) {
                stickers.remove(0);
            }
        }
        refresh();
        stickerCount = 0;
        if (editListener != null) {
            editListener.onStickersChanged(false);
        }
        if (photoViewAttacher != null)
            photoViewAttacher.update();
        if (imageWarpHelper != null) {
            imageWarpHelper.release();
            imageWarpHelper = null;
        }
        if (changeColorHelper != null) {
            changeColorHelper.release();
            changeColorHelper = null;
        }
    }

    /**
     * Renders the base bitmap and all stickers at the bitmap's own resolution. A null or recycled
     * bitmap is returned as it is.
     */
    public Bitmap getFinalBitmap() {
        if (null == imageBitmap || imageBitmap.isRecycled()) {
            return imageBitmap;
        }
        Matrix matrix = getImageMatrix();
        // Matrix.getValues needs at least nine slots; index 0 is the x scale and 4 the y scale.
        float[] floats = new float[10];
        matrix.getValues(floats);
        Bitmap btm = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(btm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        c.drawBitmap(imageBitmap, 0, 0, paint);
        RectF tempDrawRect = new RectF();
        for (int i = stickerTypes.size() - 1; i >= 0; --i) {
            int typeId = stickerTypes.get(i);
            LinkedList<AbstractStickerBean> stickers = stickerMap.get(typeId);
            int size = stickers.size();
            for (int j = 0; j < size; ++j) {
                AbstractStickerBean sticker = stickers.get(j);
                RectF rectF = sticker.getRect();
                // Sticker rects are in view coordinates, so they are shifted to be relative to the
                // image's on-screen top-left corner.
                tempDrawRect.left = rectF.left - drawableRect.left;
                tempDrawRect.top = rectF.top - drawableRect.top;
                tempDrawRect.right = rectF.right - drawableRect.left;
                tempDrawRect.bottom = rectF.bottom - drawableRect.top;

                float dx = tempDrawRect.centerX();
                float dy = tempDrawRect.centerY();
                c.save();
                // Scaling by the inverse of the image scale turns on-screen pixels into bitmap
                // pixels. At a scale of 0.5, a sticker 100 view pixels from the image edge lands
                // at 200 bitmap pixels; rotation and flips pivot on the sticker center in the
                // unscaled space.
                c.scale(1f / floats[0], 1f / floats[4]);
                c.rotate(sticker.getDegree(), dx, dy);
                if (sticker.hasFlipHorizontal()) {
                    c.scale(-1, 1, dx, dy);
                }
                if (sticker.hasFlipVertical()) {
                    c.scale(1, -1, dx, dy);
                }
                Bitmap stickerBitmap = sticker.getCurrentBitmap();
                if (stickerBitmap != null) {
                    // Stickers in adjust mode are drawn with their color filter paint.
                    if (sticker.isModeEnable(EDIT_MODE_ADJUST)) {
                        c.drawBitmap(stickerBitmap, null, tempDrawRect, sticker.getAdjustHelper().getColorFilterPaint());
                    } else {
                        c.drawBitmap(stickerBitmap, null, tempDrawRect, null);
                    }
                }
                c.restore();
            }
        }
        return btm;
    }

    public void setListener(StickerEditListener editListener) {
        // The listener is wrapped with this view's main-looper handler; null removes it.
        if (null != editListener) {
            this.editListener = new HandlerStickerEditListener(handler, editListener);
        } else {
            this.editListener = null;
        }
    }

    public boolean isHasPopView() {
        return hasPopView;
    }

    public void setHasPopView(boolean selecting) {
        this.hasPopView = selecting;
    }

    public void refresh() {
        // Coalesces redraws, so any number of calls before the message runs cause one
        // postInvalidate.
        if (!handler.hasMessages(DO_ON_DRAW))
            handler.sendEmptyMessage(DO_ON_DRAW);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (photoViewAttacher != null)
            photoViewAttacher.update();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (photoViewAttacher != null)
            photoViewAttacher.update();
    }

    public static final int DO_ON_DRAW = 257;

    // 保持图片的比例，拟合view的大小
    private void fitImageInRect(RectF rectF) {

        fitMatrix = new Matrix();
        originalDrawableRect = new RectF();
        float bw = imageBitmap.getWidth();
        float bh = imageBitmap.getHeight();
        float vw = rectF.width();
        float vh = rectF.height();
        float ratio = bw / bh;
        float vRatio = vw / vh;
        if (ratio > vRatio) {
            // 图比较宽，缩到vw大小
            vh = bh * (vw / bw);
        } else {
            // 图比较高，缩到vh大小
            vw = bw * (vh / bh);
        }
        originalDrawableRect.left = (rectF.width() - vw) / 2f + rectF.left;
        originalDrawableRect.top = (rectF.height() - vh) / 2f + rectF.top;
        originalDrawableRect.right = originalDrawableRect.left + vw;
        originalDrawableRect.bottom = originalDrawableRect.top + vh;

        fitMatrix.setRectToRect(drawableSourceRect, originalDrawableRect, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Hands every sticker the current image matrix so it can follow the image's pan and zoom.
     */
    public void countScaleAndDo() {
        for (int i = stickerTypes.size() - 1; i >= 0; --i) {
            int typeId = stickerTypes.get(i);
            LinkedList<AbstractStickerBean> stickers = stickerMap.get(typeId);
            int size = stickers.size();
            for (int j = 0; j < size; ++j) {
                AbstractStickerBean bean = stickers.get(j);
                bean.dealImageScaleMove(getImageMatrix(), scaleMatrix);
            }
        }
    }


    /**
     * Does nothing without a selection; the selected sticker becomes editingSticker and receives
     * the edit listener.
     */
    public void enterEditMode() {
        if (null == selectedSticker) {
            return;
        }
        editMode = true;
        editingSticker = selectedSticker;
        editingSticker.setEditStickerListener(editListener);
        editingSticker.setEnterEditMode(true);
        refresh();
    }

    public void cancelAndExitEditMode() {
        editMode = false;
        if (editingSticker != null) {
            editingSticker.setEnterEditMode(false);
            editingSticker = null;
        }
        refresh();
        if (editListener != null) {
            editListener.onExitEdit();
        }
    }

    /**
     * Unlike cancel, this commits the sticker's current doodle and adjust work before leaving.
     */
    public void saveAndExitEditMode() {
        editMode = false;
        if (null != editingSticker) {
            editingSticker.saveCurrentDoodleAndAdjust();
            editingSticker.setEnterEditMode(false);
            editingSticker = null;
        }
        refresh();
        if (editListener != null) {
            editListener.onExitEdit();
        }
    }

    /**
     * Reached only through switchToMode; it opens doodle and warp on the selected sticker without
     * calling setEnterEditMode.
     */
    private void enterMakeoverEditMode() {
        if (null == selectedSticker) {
            return;
        }
        editMode = true;
        editingSticker = selectedSticker;
        editingSticker.openDoodleAndWarp();
        editingSticker.setEditStickerListener(editListener);
        refresh();
    }

    /**
     * 取消美妆编辑模式
     */
    public void cancelMakeoverEditMode() {
        // Does nothing when no sticker is being edited.
        if (null == editingSticker) {
            return;
        }
        editMode = false;
        editingSticker.cancel();
        editingSticker = null;
        refresh();
        if (editListener != null) {
            editListener.onExitEdit();
        }
    }

    /**
     * 保存
     */
    public void saveMakeoverEditMode() {
        if (null == editingSticker) {
            return;
        }
        editMode = false;
        editingSticker.save();
        editingSticker = null;
        refresh();
        if (editListener != null) {
            editListener.onExitEdit();
        }
    }

    /**
     * The shared warp helper is attached first, and enterMakeoverEditMode sets editingSticker,
     * which the next call relies on.
     */
    public void switchToMode(int editMode) {
        if (null == selectedSticker) {
            return;
        }
        selectedSticker.setImageWarpHelper(getImageWarpHelper());
        enterMakeoverEditMode();
        editingSticker.switchToMode(editMode);
        refresh();
    }

    /**
     * Leaves edit mode and sets the sticker's active mode to 0, but keeps the editingSticker
     * reference.
     */
    public void switchToMove() {
        editMode = false;
        if (editingSticker != null) {
            editingSticker.setActiveMode(0);
        }
        refresh();
    }

    public void setCanSelectedType(List<Integer> typeList) {
        // Stores the caller's list itself, so later edits to it change which types can be
        // selected.
        this.selectableTypes = typeList;
    }

    private boolean editMode = false;

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Every sticker of the type gets the same view-wide warp or color helper before the mode is
     * enabled.
     */
    public void enableEditMode(ResourceType type, int mode) {
        LinkedList<AbstractStickerBean> list = stickerMap.get(type.getId());
        for (AbstractStickerBean stick : list) {
            if (mode == EDIT_MODE_WARP) {
                stick.setImageWarpHelper(getImageWarpHelper());
            } else if (mode == EDIT_MODE_CHANGE_COLOR) {
                stick.setChangeColorHelper(getChangeColorHelper());
            }
            stick.enableEditMode(mode);
        }
    }

    public void enableEditMode(int mode) {
        if (null == selectedSticker) {
            return;
        }
        if (mode == EDIT_MODE_WARP) {
            selectedSticker.setImageWarpHelper(getImageWarpHelper());
        } else if (mode == EDIT_MODE_CHANGE_COLOR) {
            selectedSticker.setChangeColorHelper(getChangeColorHelper());
        }
        selectedSticker.enableEditMode(mode);
    }

    public void disableEditMode(int mode) {
        if (null == selectedSticker) {
            return;
        }
        selectedSticker.disableEditMode(mode);
    }

    public void switchToPaint() {
        if (selectedSticker == null) {
            return;
        }
        selectedSticker.switchToPaint();
    }

    public void switchToEraser() {
        if (selectedSticker == null) {
            return;
        }
        selectedSticker.switchToEraser();

    }

    public void switchToHardPen() {
        if (selectedSticker == null) {
            return;
        }
        selectedSticker.switchToHardPen();
    }

    public void switchToSoftPen() {
        if (selectedSticker == null) {
            return;
        }
        selectedSticker.switchToSoftPen();
    }

    /**
     * showOriginalBitmap and showEffect toggle whether stickers are drawn at all.
     */
    public void showOriginalBitmap() {
        showingOriginal = true;
        refresh();
    }

    public void flip() {
        if (selectedSticker != null) {
            selectedSticker.flip(true, true);
            if (null != editListener) {
                editListener.onOperation(7, selectedSticker);
            }

        }
    }

    public void showEffect() {
        showingOriginal = false;
        refresh();
    }

    /**
     * These adjust setters only forward to the selected sticker and do nothing without one.
     */
    public void setSaturation(int progress) {
        if (selectedSticker != null) {
            selectedSticker.setSaturation(progress);
        }
    }

    /**
     * 设置对应编辑类型的全部透明度
     */
    public void setAlphaProgress(ResourceType type, int alphaProgress) {
        LinkedList<AbstractStickerBean> opList =  stickerMap.get(type.getId());
        for (AbstractStickerBean stick : opList) {
            stick.setAlpha(alphaProgress);
        }
    }

    public void setHue(int progress) {
        if (selectedSticker != null) {
            selectedSticker.setHue(progress);
        }
    }

    public void setBrightness(int progress) {
        if (selectedSticker != null) {
            selectedSticker.setBrightness(progress);
        }
    }

    public void setContrast(int progress) {
        if (selectedSticker != null) {
            selectedSticker.setContrast(progress);
        }
    }

    public void setStrokeWidth(float progress) {
        if (selectedSticker != null) {
            selectedSticker.setStrokeWidth(progress);
        }
    }

    public void setStrokeWidthStart() {
        if (selectedSticker != null) {
            selectedSticker.setStrokeWidthStart();
        }
    }

    public void setStrokeWidthEnd() {
        if (selectedSticker != null) {
            selectedSticker.setStrokeWidthEnd();
        }
    }

    /**
     * Returns false unless a sticker is selected and has adjust mode enabled; isDoodleChanged
     * follows the same rule for doodle mode.
     */
    public boolean isAdjustChanged() {
        if (selectedSticker != null && selectedSticker.isModeEnable(EDIT_MODE_ADJUST)) {
            return selectedSticker.getAdjustHelper().isChanged();
        }
        return false;
    }

    public boolean isDoodleChanged() {
        if (selectedSticker != null && selectedSticker.isModeEnable(EDIT_MODE_DOODLE)) {
            return selectedSticker.getDoodleHelper().isChanged();
        }
        return false;
    }

    /**
     * Returns (0,0) when nothing is selected.
     */
    private PointF getCenterInImage() {
        if (selectedSticker == null) {
            return new PointF();
        }
        return toImageCoords(selectedSticker.getRect().centerX(), selectedSticker.getRect().centerY());
    }

    /**
     * Maps a view point to bitmap pixels through drawableRect. With drawableRect (0,570,1080,1110)
     * and a 2000x1000 bitmap, the point (540,840) maps to (1000,500).
     */
    private PointF toImageCoords(float x, float y) {
        PointF pf = new PointF();
        x -= drawableRect.left;
        y -= drawableRect.top;
        pf.x = x * imageBitmap.getWidth() / drawableRect.width();
        pf.y = y * imageBitmap.getHeight() / drawableRect.height();
        return pf;
    }

    /**
     * Created lazily once and shared by every sticker; reset releases it.
     */
    private ImageWarpHelper getImageWarpHelper() {
        if (null == imageWarpHelper) {
            imageWarpHelper = new ImageWarpHelper(getContext());
        }
        return imageWarpHelper;
    }

    private OnMatrixChangedListener photoTouchListener = new OnMatrixChangedListener() {
        @Override
        public void onMatrixChanged(RectF rectF) {
            // The rect is created on the first callback and updated in place afterwards, so
            // holders of getDrawableRect see later changes.
            if (null == drawableRect) {
                drawableRect = new RectF();
            }
            drawableRect.set(rectF);
            // Stickers are rescaled only after init, when viewRect and the sticker lists are
            // ready.
            if (initialized) {
                countScaleAndDo();
            }
            refresh();
        }
    };

    /**
     * Created lazily like the warp helper and shared the same way.
     */
    private BlurCache getChangeColorHelper() {
        if (null == changeColorHelper) {
            changeColorHelper = new BlurCache(getContext());
        }
        return changeColorHelper;
    }

    public AbstractStickerBean getCurrentSticker() {
        return selectedSticker;
    }

    /**
     * The edit-mode accessors below act on editingSticker and fall back to defaults outside edit
     * mode: undo and redo count as empty, isEffected is false, and the color is an empty string.
     */
    public void saveDoodle() {
        if (isEditMode()) {
            editingSticker.saveDoodle();
        }
    }

    public void saveWarp() {
        if (isEditMode()) {
            editingSticker.saveWarp();
        }
    }

    public void setCanDoodle(boolean canDoodle) {
        if (isEditMode()) {
            editingSticker.setCanDoodle(canDoodle);
        }
    }

    public void redo() {
        if (!isEditMode()) {
            return;
        }
        editingSticker.redo();
    }

    public boolean isUndoEmpty() {
        if (!isEditMode()) {
            return true;
        }
        return editingSticker.isUndoEmpty();
    }

    public boolean isRedoEmpty() {
        if (!isEditMode()) {
            return true;
        }
        return editingSticker.isRedoEmpty();
    }

    public boolean isEffected() {
        if (!isEditMode()) {
            return false;
        }
        return editingSticker.isEffected();
    }

    public void changeColor(String adrress) {
        if (!isEditMode()) {
            return;
        }
        editingSticker.changeColor(adrress);
    }

    public String getCurColor() {
        if (!isEditMode()) {
            return "";
        }
        return editingSticker.getCurColor();
    }

    /**
     * Reports false in every case.
     */
    public boolean isUseVipResource() {
        return false;
    }

}
