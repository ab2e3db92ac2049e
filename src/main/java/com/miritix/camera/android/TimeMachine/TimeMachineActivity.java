/*
 * Loads the photo named by the start intent on a background thread, then ages it on another
 * background task each time an age is picked in the horizontal list. Only the newest aging result
 * reaches the ImageView. Tapping save sends non-VIP users to the subscribe screen with a tip; for
 * VIP users it writes the last aged bitmap through PhotoHelper off the main thread and, on
 * success, hands over to BigPhotoActivity.
 */
package com.miritix.camera.android.TimeMachine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.ageing.FaceAgeing;
import com.miritix.camera.android.TimeMachine.adapter.TimeMachineAdapter;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.photo.ImageSaveCallback;
import com.miritix.camera.android.edit.photo.PhotoHelper;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.loader.PhotoBitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.vip.manager.VipManager;

/**
 * Shows the chosen photo aged to the age picked in TimeMachineAdapter (50 to 90, 70 at first).
 * Saving, like the art filter's, is for VIP users; others are sent to subscribe.
 */
public class TimeMachineActivity extends BaseActivity implements View.OnClickListener, TimeMachineListener {
    private ImageView imageView;
    private TimeMachineAdapter adapter;
    private Bitmap photo;
    private Bitmap aged;
    /**
     * Counts aging requests; each pick takes the next number, and a finished task shows its bitmap
     * only if its number is still the latest.
     */
    private int agingTask;

    /**
     * The bean travels under the "res_bean" extra, which onCreate reads back through
     * EditIntentHelper.
     */
    public static void startTimeMachineActivity(Activity activity, PhotoSourceBean bean) {
        Intent intent = new Intent(activity, TimeMachineActivity.class);
        intent.putExtra("res_bean", bean);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_machine);
        imageView = findViewById(R.id.timemachine_image);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        RecyclerView ages = findViewById(R.id.timemachine_recycler);
        ages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new TimeMachineAdapter(this, this);
        ages.setAdapter(adapter);
        final PhotoSourceBean bean = EditIntentHelper.getPhotoSourceBean(getIntent());
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // A resource id other than -1 marks a bundled image, decoded from resources;
                // anything else, a null bean included, goes to PhotoBitmapLoader as is.
                if (bean != null && bean.getResouceId() != -1) {
                    return BitmapFactory.decodeResource(getResources(), bean.getResouceId());
                }
                return PhotoBitmapLoader.loadBitmap(bean);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Decoding may end after the user has left; then no view or field is touched.
                if (isFinishing()) {
                    return;
                }
                // A failed load leaves nothing to age, so the screen shows a toast and closes.
                if (bitmap == null) {
                    Toast.makeText(TimeMachineActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                photo = bitmap;
                // The first aging runs here rather than in onCreate because onItemSelected ignores
                // picks until photo is set.
                onItemSelected(2);
            }
        }.execute();
    }

    @Override
    public void onItemSelected(int position) {
        // Picks made while the photo is still loading are dropped, not queued.
        if (photo == null) {
            return;
        }
        // The label text must parse as an integer; the age passed to FaceAgeing is that number.
        final int age = Integer.parseInt(adapter.getLabels()[position]);
        // Example: picking 60 and then 80 quickly starts tasks 1 and 2; if task 1 ends last, 1 !=
        // 2 and its bitmap is discarded, so the screen keeps the 80 result.
        final int task = ++agingTask;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return FaceAgeing.age(photo, age);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Only the last picked age is shown.
                if (isFinishing() || task != agingTask) {
                    return;
                }
                // The shown bitmap is also the one save writes, so what is saved always matches
                // what is on screen.
                aged = bitmap;
                imageView.setImageBitmap(bitmap);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.save && aged != null) {
            // Non-VIP users get the subscribe screen, opened with the code 15, and nothing is
            // written.
            if (!VipManager.isVip()) {
                SubscribeActivity.startActivity(this, 15);
                Toast.makeText(this, R.string.time_machine_save_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            // Taken now so a newer age picked during the save does not change which bitmap is
            // written.
            final Bitmap result = aged;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The save starts on the background thread; its callback may arrive on any
                    // thread, hence the switch to the UI thread below.
                    PhotoHelper.saveBitmap(TimeMachineActivity.this, result, new ImageSaveCallback() {
                        @Override
                        public void onSaveResult(boolean success, Uri uri) {
                            // A failed save is silent: no toast and the screen stays.
                            if (!success) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The user may have left while saving; then no hand-over to
                                    // BigPhotoActivity is made.
                                    if (!isFinishing()) {
                                        BigPhotoActivity.finishAndStaBigAct(TimeMachineActivity.this);
                                    }
                                }
                            });
                        }
                    });
                    return null;
                }
            }.execute();
        }
    }
}
