/*
 * Draws a wipe between two images. The ImageView shows the bottom bitmap, and onDraw paints the
 * right-hand part of the top bitmap over it, starting at the fraction given by progress. A
 * progress of 0 shows the top image over the whole image area, and 1 hides it. An ObjectAnimator
 * drives progress to 1 through setProgress, which redraws each frame; a touch down shows the full
 * top image and lifting the finger starts the sweep again.
 */
package com.miritix.camera.android.store.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.util.ViewRectUtil;

public class FilterRenderingView extends ImageView{
    
    private Context context;
    private float progress = 0f;//渲染位置
    public static final int DEFUALT_ANIMATION_DURATION = 1300;//默认动画执行时间
    private Rect clipRect=new Rect();
    private RectF dstRect=new RectF();
    private RectF imageRect= new RectF();
    private Bitmap topBitmap;//顶层图
    private ObjectAnimator animator;//动画
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

    public FilterRenderingView(Context context){
        super(context);
        
        initContext(context);
    }
    
    public FilterRenderingView(Context context,AttributeSet attributeSet){
        super(context, attributeSet);
        
        initContext(context);
    }
    
    public FilterRenderingView(Context context,AttributeSet attributeSet,int defStyle){
        super(context,attributeSet,defStyle);
        
        initContext(context);
    }
    
    private void initContext(Context context){
        this.context = context;
        // Animates the property named progress, so setProgress and getProgress must keep those
        // names. With only an end value given, the start value is read through getProgress when
        // the animation starts.
        animator = ObjectAnimator.ofFloat(this, "progress", 1.0f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        RectF childPos = ViewRectUtil.getViewRect(this);
        // Moves the displayed image bounds into this view's own coordinates, which onDraw uses as
        // the drawing target.
        imageRect = ViewRectUtil.getImageRect(this);
        imageRect.offset(-childPos.left, -childPos.top);
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        
        if(topBitmap==null){
            return;
        }
        Logger.debug("mProgressaaaa","mProgress : " + progress);
        // Crops source and destination by the same fraction. An 800 px wide bitmap at progress
        // 0.25 starts at 200 (800*0.25+0.5, truncated), and the destination's left edge moves a
        // quarter of the image width.
        clipRect.left=(int) (topBitmap.getWidth()*progress+0.5f);
        clipRect.top=0;
        clipRect.right=(topBitmap.getWidth());
        clipRect.bottom=(topBitmap.getHeight());
        dstRect.set(imageRect);
        dstRect.left = dstRect.left + dstRect.width()* progress;
        canvas.drawBitmap(topBitmap, clipRect, dstRect, paint);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(topBitmap!=null) {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                animator.cancel();
                progress  = 0f;
                invalidate();
                
                // Consuming ACTION_DOWN is what lets this view receive the later UP or CANCEL.
                return true;
            }else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
                progress  = 0f;
                startAnimator();
                
                return true;
            }
        }
        
        return super.onTouchEvent(event);
    }
    
    public void setRenderingImages(Bitmap bottomImage,Bitmap topImage){
        topBitmap = topImage;
        // A progress of 1 keeps the top image hidden until a touch or an animation lowers it.
        progress = 1;
        setImageBitmap(bottomImage);
    }
    
    public void setBottomImage(Bitmap bottomImage){
        setImageBitmap(bottomImage);
    }

    public void setTopImage(Bitmap topImage){
        topBitmap = topImage;
        progress = 1;
        invalidate();
    }
    
    public void startAnimator(){
        startAnimator(DEFUALT_ANIMATION_DURATION);
    }
    
    public void startAnimator(long duration){
        // Resetting to 0 first makes the animator read 0 as its start, so it sweeps the full range
        // to 1.
        progress = 0f;
        animator.setDuration(duration);
        animator.start();
    }
    
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
