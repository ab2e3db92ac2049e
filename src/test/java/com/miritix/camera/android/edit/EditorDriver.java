package com.miritix.camera.android.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.base.EditFunctionRegistry.FunctionItem;
import com.miritix.camera.android.image.source.PhotoSourceBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests of the editor and the other photo screens do as a user: a photo made by the test
 * (as the gallery hands it over), waiting on the screen's background work with the main looper run
 * in bounded steps, tapping tabs and tools, drawing a stroke.
 */
public class EditorDriver {

    /** A small JPEG in the app's files, as the gallery passes it: a bean with path and file uri. */
    public static PhotoSourceBean photo(String name) throws Exception {
        return photo(name, false);
    }

    /** As photo(name); graded, its red rises column by column, so pixels moved sideways show. */
    public static PhotoSourceBean photo(String name, boolean graded) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        for (int x = 0; graded && x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                bitmap.setPixel(x, y, Color.rgb(x * 4, 80, 40));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoSourceBean bean = new PhotoSourceBean();
        bean.setPath(file.getAbsolutePath());
        bean.setUri(Uri.fromFile(file));
        bean.setWidth(64);
        bean.setHeight(48);
        return bean;
    }

    /** Runs the main looper in 50 ms steps (background threads meanwhile) until done, at most 15 s. */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        ShadowChoreographer.setPaused(true);
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out waiting: " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The editor on a photo, started as GalleryActivity starts it, once the photo is loaded. */
    public static PhotoEditActivity openEditor(Intent intent) throws Exception {
        ShadowChoreographer.setPaused(true);
        final PhotoEditActivity activity = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        await("photo loaded", () -> activity.findViewById(R.id.edit_exit).hasOnClickListeners());
        layout(activity);
        return activity;
    }

    public static Intent editIntent(PhotoSourceBean bean, int functionId) {
        return new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class)
                .putExtra("res_bean", bean).putExtra("fuction_id", functionId);
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** Taps the shown tab or tool of the given function id (category tabs and tool lists alike). */
    public static void tap(Activity activity, int functionId) {
        idle(400);
        layout(activity);
        View view = find(activity.getWindow().getDecorView(), functionId);
        if (view == null) {
            // a tool further along a list: scroll the lists until it is laid out
            for (RecyclerView list : lists(activity.getWindow().getDecorView(), new java.util.ArrayList<RecyclerView>())) {
                for (int i = 0; view == null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    list.scrollToPosition(i);
                    layout(activity);
                    view = find(list, functionId);
                }
            }
        }
        assertTrue("no tab/tool " + functionId, view != null);
        view.performClick();
        idle(400);
        layout(activity);
    }

    private static View find(View view, int functionId) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getTag() instanceof FunctionItem && ((FunctionItem) view.getTag()).getFunctionId() == functionId) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), functionId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static java.util.List<RecyclerView> lists(View view, java.util.List<RecyclerView> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof RecyclerView) {
            out.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The tool's name in the bottom bar. */
    public static String barName(Activity activity) {
        return ((TextView) activity.findViewById(R.id.edit_name)).getText().toString();
    }

    /** The photo the editor now holds (the plain image view shows it). */
    public static Bitmap shownPhoto(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.base_imageview)).getDrawable()).getBitmap();
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(400);
        layout(activity);
    }

    /** A finger stroke across the middle of the view. */
    public static void stroke(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x + 20, y + 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + 20, y + 20, 0));
    }

    public static void press(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }
}
