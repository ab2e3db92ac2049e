package com.miritix.camera.android.shoot.fileuri;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.miritix.camera.R;
import com.miritix.camera.android.shoot.fragment.BaseFragment;
import com.miritix.camera.android.util.DensityUtil;

import java.util.List;

/**
 * 拍摄页的面板、录制按钮与图标动画
 */
public class AnimUtil {

    /**
     * Plays the animation on the view. A view being shown is visible from the start; any other
     * visibility is applied when the animation's time is up (unless another animation of the view
     * starts first). The fragment, when given, is told
     * that a panel is now showing.
     */
    public static void startAnim(final View view, Context context, int animRes, final int visibility,
                                 BaseFragment fragment) {
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        Runnable last = (Runnable) view.getTag(R.id.anim_visibility_task);
        if (last != null) {
            view.removeCallbacks(last);
        }
        if (visibility == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        view.startAnimation(animation);
        Runnable applyVisibility = new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        };
        view.setTag(R.id.anim_visibility_task, applyVisibility);
        view.postDelayed(applyVisibility, animation.getDuration());
        if (fragment != null) {
            fragment.onInvisible();
        }
    }

    /** While a panel is open the record button shrinks and moves down into the panel's bottom. */
    public static void toggleRecordLayout(boolean panelOpen, View recordLayout, Context context) {
        float scale = panelOpen ? 0.6f : 1f;
        recordLayout.animate().scaleX(scale).scaleY(scale)
                .translationY(panelOpen ? DensityUtil.dpToPx(context, 40) : 0)
                .setDuration(200).start();
    }

    /** The record button grows while a live clip is recorded. */
    public static void scaleRecordLayout(boolean recording, View recordLayout) {
        float scale = recording ? 1.2f : 1f;
        recordLayout.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
    }

    /**
     * Turns the icons against the device's rotation (degrees 0/90/180/270) so they stay upright,
     * the short way round from the last angle.
     */
    public static void rotateViews(List<View> views, int fromOrientation, int toOrientation) {
        float start = -fromOrientation;
        float delta = ((fromOrientation - toOrientation) % 360 + 540) % 360 - 180;
        for (View view : views) {
            view.setRotation(start);
            view.animate().rotation(start + delta).setDuration(300).start();
        }
    }
}
