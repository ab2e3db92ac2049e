/*
 * Screen that previews a loaded photo under a chosen art filter, lets the user tune saturation and
 * contrast, and saves the filtered result. onCreate reads the photo bean, builds the views and the
 * horizontal filter list, then decodes the bitmap in the background. When decoding finishes,
 * filter 0 is applied. Picking a filter, moving a seek bar, holding the compare button and saving
 * all share filterIndex, currentFilter and the stored saturation and contrast values. Saving
 * requires VIP; otherwise the subscribe screen opens, and a later subSuccess applies the filter
 * that was left pending.
 */
package com.miritix.camera.android.artfilter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.artfilter.adapter.ArtFilterAdapter;
import com.miritix.camera.android.artfilter.factory.FilterFactory;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.photo.ImageSaveCallback;
import com.miritix.camera.android.edit.photo.PhotoHelper;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.GPUImageView;
import com.miritix.camera.android.filter.gpuimage.GPUImageConstants;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.loader.PhotoBitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.vip.core.SubscribeListener;
import com.miritix.camera.android.vip.manager.VipManager;

public class ArtFilterActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SubscribeListener {
    public static final int ENTRACE_HOME_EDIT = 1;
    public static final int ENTRACE_HOME_CAMER = 2;

    private RecyclerView filterRecycler;
    private ArtFilterAdapter filterAdapter;
    private GPUImageView imageView;
    private PhotoSourceBean sourceBean;
    private Bitmap sourceBitmap;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    /**
     * Position of the applied filter in FilterFactory; it is also the label sent with the save
     * analytics events.
     */
    private int filterIndex = 0;
    /**
     * Live filter on the preview; null until the first filter is created, and the seek bars and
     * compare button ignore input while it is null.
     */
    private ArtFilterGroup currentFilter;
    /**
     * Pass-through filter shown while the compare button is held, so the preview shows the
     * unfiltered photo.
     */
    private GPUImageFilter originalFilter;
    private View saturationLayout; //饱和度
    private View contrastLayout; //对比度
    private AppCompatSeekBar saturationSeekBar;
    private AppCompatSeekBar contrastSeekBar;
    private ImageView saveButton;
    private int pendingFilterIndex;//等待被应用的特效id,订阅成功后自动应用该特效

    //当前选择的对比度和饱和度
    private int saturationValue;
    /**
     * Both values hold raw seek-bar progress (0-100) and are reapplied to every freshly built
     * filter by buildCurrentFilter.
     */
    private int contrastValue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity closes at once when there is no intent or no photo bean, since every later
        // step needs the source photo.
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        sourceBean = EditIntentHelper.getPhotoSourceBean(intent);
        if (sourceBean == null) {
            finish();
            return;
        }

        // Order matters: the views must exist before the adapter is attached to the recycler, and
        // both must exist before the load callback touches the loading overlay and preview.
        originalFilter = new GPUImageFilter();
        setContentView(R.layout.activity_art_filter);
        initViews();
        initFilterList();
        loadSourceBitmap();
        // Registers for subscription results; it is removed again in onDestroy.
        VipManager.addListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        filterRecycler = (RecyclerView) findViewById(R.id.artfilter_recyclerview);
        imageView = (GPUImageView) findViewById(R.id.imageView);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingImage = (ImageView) findViewById(R.id.loading_img);
        saturationLayout = findViewById(R.id.saturation_layout);
        saturationSeekBar = (AppCompatSeekBar) findViewById(R.id.saturation_seekbar);
        contrastLayout = findViewById(R.id.contrast_layout);
        contrastSeekBar = (AppCompatSeekBar) findViewById(R.id.contrast_seekbar);

        saturationSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.back).setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        // The loading overlay consumes every touch, so the list and buttons underneath cannot be
        // used while loading or saving.
        loadingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Press shows the original photo; release or cancel rebuilds the filter with the stored
        // saturation and contrast and shows it again. Returning true keeps the gesture on this
        // view so that the release arrives.
        findViewById(R.id.compare).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (currentFilter != null) {
                    int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
                    if (eventAction == MotionEvent.ACTION_DOWN) { // 原图
                        imageView.setFilter(originalFilter);
                    } else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) { // 特效图
                        currentFilter = buildCurrentFilter();
                        imageView.setFilter(currentFilter);
                    }
                }
                return true;
            }
        });
    }

    private void initFilterList() {
        filterAdapter = new ArtFilterAdapter(this, new ArtFilterListener() {
            @Override
            public void onFilterSelected(int position) {
                // Selecting a filter makes a new instance, so the seek bars are reset from that
                // filter's own defaults rather than kept from the previous filter.
                filterIndex = position;
                // 切换特效
                currentFilter = FilterFactory.createFilter(ArtFilterActivity.this, position);
                updateSeekBars(currentFilter);
                imageView.setFilter(currentFilter);
            }

            @Override
            public void onPendingFilterSelected(int id) {
                // Only records the id; the filter is applied in subSuccess after a subscription
                // completes.
                pendingFilterIndex = id;
            }
        });

        LinearLayoutManager mgr = new LinearLayoutManager(this);
        mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterRecycler.setLayoutManager(mgr);
        filterRecycler.setAdapter(filterAdapter);
        filterRecycler.setItemAnimator(null);
    }

    private void loadSourceBitmap() {
        final AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return PhotoBitmapLoader.loadBitmap(sourceBean);
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                sourceBitmap = bitmap;
                // A non-null, unrecycled bitmap hides the overlay and starts the preview; a failed
                // load shows a toast and closes the activity unless it is already finishing.
                if (sourceBitmap != null && !sourceBitmap.isRecycled() || isFinishing()) {
                    loadingLayout.setVisibility(View.GONE);
                    showPreview(bitmap);
                } else {
                    Toast.makeText(ArtFilterActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
        task.execute(new Void[0]);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.save) {
            // Non-VIP users are sent to the subscribe screen with a hint toast, and nothing is
            // saved.
            if (!VipManager.isVip()) {
                SubscribeActivity.startActivity(this, 15);
                Toast.makeText(this, R.string.time_machine_save_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            saveImage();
            TalkingDataTracker.onEventWithLabel(this, "ArtFilterSave", "" + filterIndex);
            AppsFlyerTracker.trackEventWithLabel(this, "ArtFilterSaveCli", "" + filterIndex);
        }
    }

    private void showPreview(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        // The sizing runs later on the main thread, not inside the load callback, and reads the
        // preview's current width and height.
        filterRecycler.post(new Runnable() {
            @Override
            public void run() {
                final int w = imageView.getWidth();
                final int h = imageView.getHeight();
                final int w2 = bitmap.getWidth();
                final int h2 = bitmap.getHeight();

                int imageWidth = w;
                int imageHeight = h;

                // Fits the bitmap inside the view while keeping its aspect ratio. Example: view
                // 1080x1440 and bitmap 4000x3000 take the first branch, so the height becomes 1080
                // / 4000 * 3000 + 0.5 = 810. A 3000x4000 bitmap in a 1080x1000 view takes the
                // second branch, so the width becomes 1000 / 4000 * 3000 + 0.5 = 750.
                if (((w2 * 1.0f) / h2) >= ((w * 1.0f) / h)) {
                    imageHeight = (int) ((w / ((w2 * 1.0f)) * h2) + 0.5f);
                } else {
                    imageWidth = (int) (((h * 1.0f) / h2 * w2) + 0.5f);
                }

                // The cast requires the preview's parent to give it FrameLayout layout params.
                android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) imageView.getLayoutParams();
                params.width = imageWidth;
                params.height = imageHeight;
                imageView.setLayoutParams(params);
                imageView.setScaleType(GPUImageConstants.ImageScaleType.FIT_CENTER);

                imageView.setImage(bitmap);

                // The first filter is posted again so that it is set after the image and the new
                // layout params.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        currentFilter = FilterFactory.createFilter(ArtFilterActivity.this, 0);

                        updateSeekBars(currentFilter);

                        imageView.setFilter(currentFilter);
                    }
                });
            }
        });
    }

    /**
     * 获取当前特效,更新饱和度，对比度
     */
    private ArtFilterGroup buildCurrentFilter() {
        // Always returns a new filter for filterIndex, with the stored progress values applied
        // only where the filter supports them. The compare release and the save use it, so both
        // match what the seek bars show.
        ArtFilterGroup currentFilter = FilterFactory.createFilter(ArtFilterActivity.this, filterIndex);
        if (currentFilter != null) {
            boolean saturation = currentFilter.supportsSaturation();
            boolean contrast = currentFilter.supportsContrast();
            if (saturation) {
                currentFilter.setLevel(saturationValue);
            }

            if (contrast) {
                currentFilter.setOffset(contrastValue);
            }
        }
        return currentFilter;
    }

    private void updateSeekBars(ArtFilterGroup filter) {
        if (filter != null) {
            boolean showSaturation = filter.supportsSaturation();
            boolean showContrast = filter.supportsContrast();

            // Bars for adjustments the filter does not support are removed from layout instead of
            // being disabled.
            saturationLayout.setVisibility(showSaturation ? View.VISIBLE : View.GONE);
            contrastLayout.setVisibility(showContrast ? View.VISIBLE : View.GONE);

            if (showSaturation) {
                int progress = valueToProgress(filter.getLevel(), true);
                // setProgress notifies onProgressChanged when the value changes, which also copies
                // it into saturationValue or contrastValue.
                saturationSeekBar.setProgress(progress);
            }

            if (showContrast) {
                int progress = valueToProgress(filter.getOffset(), false);
                contrastSeekBar.setProgress(progress);
            }
        }
    }

    private int valueToProgress(float value, boolean saturation) {
        if (saturation) {
            // Saturation values 0 to 2 map to progress 0 to 100; for example, the default 1.0
            // gives 50.
            return (int) (100 * value * 1.0f / 2);
        } else {
            //对比度0.4-1.6之间
            return (int) (100 * (value - 0.4) / 1.2000000000000002);
        }
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                // The overlay blocks input for the whole save and stays visible on success until
                // the activity moves on.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // The filter is rebuilt and applied to the full-size source bitmap, so the saved
                // file does not depend on the preview's state.
                ArtFilterGroup filter = buildCurrentFilter();
                Bitmap resultBitmap = imageView.getGPUImage().applyFilter(sourceBitmap, filter);
                return PhotoHelper.saveBitmap(ArtFilterActivity.this, resultBitmap, new ImageSaveCallback() {
                    @Override
                    public void onSaveResult(boolean success, Uri uri) {
                        if (isFinishing()) {
                            return;
                        }
                        // The save result is handed to the UI thread before views are touched, and
                        // it is dropped if the activity is already finishing.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                if (!success) {
                                    loadingLayout.setVisibility(View.GONE);
                                    return;
                                }
                                Toast.makeText(ArtFilterActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                                AppsFlyerTracker.trackEventWithLabel(ArtFilterActivity.this, "ArtFilterSaveSucc", "" + filterIndex);
                                // After a successful save, control moves to the big-photo screen
                                // through this helper.
                                BigPhotoActivity.finishAndStaBigAct(ArtFilterActivity.this);
                            }

                        });
                    }
                });
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // A false or null result hides the overlay so the user can try again.
                if (result == null || !result) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }.execute(new String[]{});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VipManager.removeListener(this);
    }

    /**
     * Packs the photo bean and the entrance code into the intent extras, then starts the activity.
     */
    public static void startArtFilterActivity(Context context, PhotoSourceBean photoSourceBean, int entrance) {
        Intent intent = new Intent(context, ArtFilterActivity.class);
        intent.putExtra("res_bean", photoSourceBean);
        intent.putExtra("extra_entrance", entrance);
        context.startActivity(intent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (currentFilter == null) {
            return;
        }

        // Progress is stored as well as pushed to the live filter, because compare and save
        // rebuild the filter from the stored values.
        if (seekBar == saturationSeekBar) {
            this.saturationValue = progress;
            currentFilter.setLevel(progress);
        } else if (seekBar == contrastSeekBar) {
            this.contrastValue = progress;
            currentFilter.setOffset(progress);
        }

        // Redraws the preview with the adjusted filter parameters.
        imageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Applies the filter left pending by a blocked selection: the list highlight moves to it and
     * the preview switches, the same way as a normal selection.
     */
    @Override
    public void subSuccess() {
        if (filterAdapter != null) {
            filterAdapter.setSelectedPosition(pendingFilterIndex);
        }
        //选择等待被应用的特效
        if (imageView != null) {
            filterIndex = pendingFilterIndex;
            // 切换特效
            currentFilter = FilterFactory.createFilter(this, filterIndex);
            updateSeekBars(currentFilter);
            imageView.setFilter(currentFilter);
        }
    }
}
