/*
 * Loads the photo off the main thread into a CutoutImageView, then sends each button click to the
 * view or to the CutoutEngine singleton, refreshing the undo and redo buttons after any change to
 * the cut-out history. Confirm asks the view to combine the cut-out, and the result comes back
 * through onBitmapCombined. It is posted to the UI thread and written to the cache folder before
 * the activity finishes. The saving flag is set on Confirm and cleared when the result arrives, so
 * taps in between start no second combine. onDestroy hands cleanup to the view.
 */
package com.miritix.camera.android.cutout.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.cutout.engine.CutoutEngine;
import com.miritix.camera.android.cutout.engine.OnImageChangeListener;
import com.miritix.camera.android.cutout.widget.CutoutImageView;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.image.loader.PhotoBitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.util.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cuts the subject out of the chosen photo: the automatic cut-out marks it first, then the brush
 * adds to it and the eraser takes from it (undo/redo per stroke). Confirm saves the cut-out as a
 * PNG and returns its path as "cutout_path" with CutoutCompoundActivity.RESULT_CUTOUT_CODE.
 */
public class CutoutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Same value as CutoutCompoundActivity.RESTART_REQUEST_CODE; startCutoutActivity launches with
     * it.
     */
    public static final int REQUEST_CODE = CutoutCompoundActivity.RESTART_REQUEST_CODE;

    private CutoutImageView imageView;
    /**
     * True from a Confirm tap until returnCutout runs.
     */
    private boolean saving;

    public static void startCutoutActivity(Activity activity, PhotoSourceBean bean) {
        Intent intent = new Intent(activity, CutoutActivity.class);
        // onCreate reads the bean back through EditIntentHelper.getPhotoSourceBean.
        intent.putExtra("res_bean", bean);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout);
        imageView = findViewById(R.id.cutout_image_view);
        // returnCutout shows toasts, writes a file and finishes the activity, so onBitmapCombined
        // posts it to the UI thread instead of running it where the callback arrives.
        imageView.setOnImageChangeListener(new OnImageChangeListener() {
            @Override
            public void onImageChanged() {
                updateHistoryButtons();
            }

            @Override
            public void onBitmapCombined(final Bitmap cutout) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        returnCutout(cutout);
                    }
                });
            }
        });
        int[] buttons = {R.id.cutout_back, R.id.cutout_confirm, R.id.cutout_auto, R.id.cutout_brush,
                R.id.cutout_eraser, R.id.cutout_undo, R.id.cutout_redo};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // Only the brush button starts selected; the eraser button gets its state on the first
        // brush or eraser click.
        findViewById(R.id.cutout_brush).setSelected(true);
        loadPhoto(EditIntentHelper.getPhotoSourceBean(getIntent()));
    }

    private void loadPhoto(final PhotoSourceBean bean) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // A bean with a resource id other than -1 is decoded from the app resources at
                // full size; any other bean, or a null one, goes through PhotoBitmapLoader.
                if (bean != null && bean.getResouceId() != -1) {
                    return BitmapFactory.decodeResource(getResources(), bean.getResouceId());
                }
                // Half the editor's size (1024 px): the mask is redrawn on every brush move.
                return PhotoBitmapLoader.loadBitmap(bean, 4);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A result that arrives after the activity began finishing is dropped, so no view
                // of a closing activity is touched.
                if (isFinishing()) {
                    return;
                }
                // A failed decode closes the activity with a toast instead of showing an empty
                // view.
                if (bitmap == null) {
                    Toast.makeText(CutoutActivity.this, R.string.cutout_load_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                imageView.setImageBitmap(bitmap);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cutout_back) {
            finish();
        } else if (id == R.id.cutout_confirm) {
            // A second tap while a combine is pending does nothing.
            if (!saving) {
                saving = true;
                imageView.onCombinedBitmap();
            }
        } else if (id == R.id.cutout_auto) {
            // The automatic cut-out goes through the engine rather than the view, and the history
            // buttons are refreshed after it.
            CutoutEngine.getInstance().autoCutout();
            updateHistoryButtons();
        } else if (id == R.id.cutout_brush || id == R.id.cutout_eraser) {
            // Brush and eraser share one branch: the view's mode and both buttons' selected states
            // change together, so only one tool button shows selected.
            boolean erase = id == R.id.cutout_eraser;
            imageView.setCutoutType(erase ? CutoutEngine.TYPE_ERASE : CutoutEngine.TYPE_PAINT);
            findViewById(R.id.cutout_brush).setSelected(!erase);
            findViewById(R.id.cutout_eraser).setSelected(erase);
        } else if (id == R.id.cutout_undo) {
            imageView.undo();
            updateHistoryButtons();
        } else if (id == R.id.cutout_redo) {
            imageView.redo();
            updateHistoryButtons();
        }
    }

    private void updateHistoryButtons() {
        findViewById(R.id.cutout_undo).setEnabled(imageView.canUndo());
        findViewById(R.id.cutout_redo).setEnabled(imageView.canRedo());
    }

    private void returnCutout(Bitmap cutout) {
        // Cleared first, so Confirm works again after every outcome, including a null cut-out or a
        // failed write.
        saving = false;
        // A null cut-out keeps the activity open with a toast.
        if (cutout == null) {
            Toast.makeText(this, R.string.cutout_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The millisecond timestamp gives each save its own file name in the cache folder, such as
        // cutout_ followed by the current time and .png.
        File file = new File(getCacheDir(), "cutout_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            cutout.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.cutout_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The result is set only after the PNG is fully written, so the caller never gets a path
        // to a partial file.
        Intent data = new Intent();
        data.putExtra("cutout_path", file.getAbsolutePath());
        setResult(CutoutCompoundActivity.RESULT_CUTOUT_CODE, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view's own cleanup runs after super.onDestroy.
        imageView.onDestory();
    }
}
