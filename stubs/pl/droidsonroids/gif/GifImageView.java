// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif, whose native decoder no
// version can load under Robolectric): an ImageView whose setImageResource decodes a GIF resource
// in Java with Glide's gifdecoder and plays its frames while attached; other images go to ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

/**
 * Unlike the library's view, which also animates a GIF given by android:src or android:background
 * in XML, this stub animates a GIF only when it comes through setImageResource.
 */
public class GifImageView extends ImageView {

    private GifDecoder gif;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            gif.advance();
            setImageBitmap(gif.getNextFrame());
            if (gif.getFrameCount() > 1) {
                postDelayed(this, gif.getNextDelay());
            }
        }
    };

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageResource(int resId) {
        removeCallbacks(nextFrame);
        gif = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        if (gif.read(getResources().openRawResource(resId), 0) == GifDecoder.STATUS_OK && gif.getFrameCount() > 0) {
            nextFrame.run();
        } else {
            gif = null;
            super.setImageResource(resId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(nextFrame);
        if (gif != null && gif.getFrameCount() > 1) {
            postDelayed(nextFrame, gif.getNextDelay());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextFrame);
        super.onDetachedFromWindow();
    }
}
