// Stand-in for the Toutiao/Pangle ad SDK com.bytedance.sdk.openadsdk (not served): what its test ads share
// (a placeholder image, a plain view, a dialog to show them in, posting to the main thread).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

final class TestAd {
    /** An 8x8 grey PNG. */
    static final String IMAGE_URL = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR42mOYN2/ef3yYYWQoAADbG7ZBJUQiLAAAAABJRU5ErkJggg==";

    private TestAd() {
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static String title(AdSlot slot) {
        return "Test ad " + slot.codeId;
    }

    static String description(AdSlot slot) {
        return "A test ad for code id " + slot.codeId + ", " + slot.imageWidth + "x" + slot.imageHeight;
    }

    static TextView view(Context context, AdSlot slot) {
        TextView view = new TextView(context);
        view.setText(title(slot) + "\n" + description(slot));
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        return view;
    }

    static Dialog show(Activity activity, AdSlot slot) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view(activity, slot));
        dialog.show();
        return dialog;
    }
}
