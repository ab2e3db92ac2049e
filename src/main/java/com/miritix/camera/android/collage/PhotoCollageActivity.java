/*
 * Builds a photo collage from a list of photo sources passed in the launching intent, lets the
 * user restyle each block with filters, and saves the result. onCreate loads every bitmap in the
 * background, then setupTemplets fills the collage view, the template list and the filter list.
 * Touch events from the collage view arrive through the CollageActionListener callbacks, which
 * drive a floating cover image for drag and press feedback and open or close the per-block filter
 * editor. Only one CollageFilterEditor exists at a time: showPopView creates it and closePopView
 * or onDestroy releases it, and every filter and intensity callback checks it for null first.
 */
package com.miritix.camera.android.collage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AnalyticsTracker;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.collage.adapter.TempletAdapter;
import com.miritix.camera.android.collage.decoration.TempletSpacingDecoration;
import com.miritix.camera.android.collage.editor.CollageFilterEditor;
import com.miritix.camera.android.collage.model.Templet;
import com.miritix.camera.android.collage.view.CollageCoverView;
import com.miritix.camera.android.collage.view.SimpleCollageView;
import com.miritix.camera.android.collage.view.SingleBlockView;
import com.miritix.camera.android.database.DataStateListener;
import com.miritix.camera.android.database.FilterDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.adapter.FilterListAdapter;
import com.miritix.camera.android.edit.filter.controller.FilterController;
import com.miritix.camera.android.edit.filter.controller.FilterSelectListener;
import com.miritix.camera.android.edit.photo.ImageSaveCallback;
import com.miritix.camera.android.edit.photo.PhotoHelper;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.loader.PhotoBitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DialogUtil;
import com.miritix.camera.android.util.ViewRectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片拼接
 */
public class PhotoCollageActivity extends ResourceInistallBaseActivity implements View.OnClickListener, CollageActionListener {
    /**
     * Request code for the store screen; onActivityResult uses it to tell store results apart from
     * gallery results (1001).
     */
    public static final int STORE_REQUEST_CODE = 1002;
    /**
     * Border icons, indexed in step with borderSizes; onClick cycles borderIndex over this array's
     * length, so the two arrays must stay the same length.
     */
    private final int[] borderImages = new int[]{R.mipmap.collage_border_s, R.mipmap.collage_border_m,
            R.mipmap.collage_border_l, R.mipmap.collage_border_none};
    /**
     * Spacing passed to setDistanceProgress for each border index; the last entry (0) pairs with
     * the no-border icon.
     */
    private final int[] borderSizes = new int[]{15, 20, 25, 0};
    private int borderIndex;
    private TextView nameView;
    private List<PhotoSourceBean> sourceBeans;
    private List<Bitmap> bitmaps;
    private int bitmapCount;
    private ProgressDialog loadingDialog;
    private AsyncTask loadTask;
    private AlertDialog exitDialog;
    private ImageView borderButton;
    private SimpleCollageView collageView;
    private FrameLayout bottomContainer;
    private LinearLayout templetLayout;
    private RecyclerView templetList;
    private TempletAdapter templetAdapter;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private FrameLayout filterContainer;
    private ImageView galleryButton;
    private ImageView rotateButton;
    private ImageView flipHorizontalButton;
    private ImageView flipVerticalButton;
    /**
     * Touch point recorded when a cover is shown, so moveCollageCover can turn later touch points
     * into drag offsets.
     */
    private float lastX;
    private float lastY;
    private CollageCoverView coverView;
    private LinearLayout editLayout;
    private View editOperationView;
    /**
     * Filter views, their recycler views and their controllers are kept in parallel lists; this
     * activity only ever reads index 0 of each.
     */
    protected ArrayList<View> filterViews = new ArrayList<>();
    protected ArrayList<RecyclerView> filterRecyclerViews = new ArrayList<>();
    protected ArrayList<FilterController> filterItems = new ArrayList<>();
    private CollageFilterEditor collageFilterEditor;
    private AppCompatSeekBar intensitySeekBar;

    /**
     * Starts the collage screen; the list is read back in onCreate under the same extra key, and
     * an empty or missing list makes the screen close at once.
     */
    public static void startPhotoCollageActivity(Context context, ArrayList<PhotoSourceBean> data) {
        Intent intent = new Intent(context, PhotoCollageActivity.class);
        intent.putParcelableArrayListExtra("extra_collage_data", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceBeans = getIntent().getParcelableArrayListExtra("extra_collage_data");
        // A collage needs at least one source, so an empty or missing list shows the failure toast
        // and finishes without inflating the layout.
        if (sourceBeans != null && sourceBeans.size() != 0) {
            setContentView(R.layout.collage_main);
            findViews();
            loadTask = new AsyncTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoading();
                }

                @Override
                protected Object doInBackground(Object[] os) {
                    // os[0] is the sourceBeans list handed to executeOnExecutor below; the loader
                    // returns one bitmap per source.
                    return PhotoBitmapLoader.loadBitmaps((ArrayList) os[0]);
                }

                @Override
                protected void onPostExecute(final Object o) {
                    // The untyped callback only casts the result and forwards it to the typed
                    // overload below.
                    onPostExecute((ArrayList<Bitmap>) o);
                }

                protected void onPostExecute(ArrayList<Bitmap> data) {
                    super.onPostExecute(data);
                    dismissLoading();
                    // A partial load counts as failure: if even one bitmap is missing the counts
                    // differ, so the screen shows a toast and closes rather than build a collage
                    // with gaps.
                    if (data == null || data.size() != sourceBeans.size()) {
                        // The toast may be attempted while the activity is going away, so it is
                        // guarded by isFinishing and any Throwable is swallowed before finish
                        // runs.
                        try {
                            if (!isFinishing()) {
                                Toast.makeText(PhotoCollageActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Throwable e) {
                        }
                        finish();
                        return;
                    }
                    bitmaps = data;
                    bitmapCount = bitmaps.size();
                    // Templates, filters and click listeners are only wired after the bitmaps
                    // exist, so none of the buttons respond during loading.
                    setupTemplets();
                }
            };
            // Runs on the thread pool executor of the project's AsyncTask, passing sourceBeans as
            // os[0].
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceBeans);
        } else {
            Toast.makeText(this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Only looks views up; apart from the store button, listeners are attached later in
     * setupTemplets once the bitmaps are loaded.
     */
    private void findViews() {
        collageView = (SimpleCollageView) findViewById(R.id.simple_collage_view);
        borderButton = (ImageView) findViewById(R.id.collage_border);
        bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);
        templetLayout = (LinearLayout) findViewById(R.id.templet_layout);
        templetList = (RecyclerView) findViewById(R.id.templet_list);
        cancelButton = (ImageView) findViewById(R.id.edit_cancel);
        confirmButton = (ImageView) findViewById(R.id.edit_confirm);
        nameView = (TextView) findViewById(R.id.edit_name);
        coverView = (CollageCoverView) findViewById(R.id.collage_cover);
        editLayout = (LinearLayout) findViewById(R.id.edit_layout);
        editOperationView = findViewById(R.id.edit_operation);
        filterContainer = (FrameLayout) findViewById(R.id.data_layout);
        findViewById(R.id.store).setOnClickListener(this);
        intensitySeekBar = (AppCompatSeekBar) findViewById(R.id.filter_Intensity_seekbar);
        galleryButton = (ImageView) findViewById(R.id.gallery);
        rotateButton = (ImageView) findViewById(R.id.rotate);
        flipHorizontalButton = (ImageView) findViewById(R.id.filp_h);
        flipVerticalButton = (ImageView) findViewById(R.id.filp_v);
    }

    private void setupTemplets() {
        // Templates are looked up by photo count, so the list offered always matches the number of
        // loaded bitmaps; the first entry is the initial layout.
        ArrayList<Templet> templets = TempletLibrary.TEMPLETS.get(bitmapCount);
        collageView.setSourceBitmaps(bitmaps);
        collageView.setTemplet(templets.get(0));
        collageView.setCoverDelegate(this);
        // Starts at border index 0, so a new collage opens with the first icon and a spacing of
        // 15.
        borderIndex = 0;
        borderButton.setImageResource(borderImages[borderIndex]);
        collageView.setDistanceProgress(borderSizes[borderIndex]);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        templetList.setLayoutManager(layoutManager);
        int sideDistance = getResources().getDimensionPixelSize(R.dimen.collage_start_end_distance);
        int centerSplit = getResources().getDimensionPixelSize(R.dimen.collage_center_distance);
        templetList.addItemDecoration(new TempletSpacingDecoration(sideDistance, sideDistance, centerSplit));
        // Each template item carries its Templet as the view tag; a click marks it selected in the
        // adapter and re-lays the collage with it.
        templetAdapter = new TempletAdapter(this, templets, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Templet templet = (Templet) v.getTag();
                templetAdapter.setSelectedTemplet(templet);
                collageView.setTemplet(templet);
            }
        });
        templetList.setAdapter(templetAdapter);
        coverView.setListener(new CollageCoverView.CoverVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // When the cover hides, every block is told it is no longer being changed, ending
                // any drag or press state left over from the cover gesture.
                if (!visible) {
                    collageView.setAllViewNotInChange();
                }
            }
        });
        loadFilters();
        borderButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        flipHorizontalButton.setOnClickListener(this);
        flipVerticalButton.setOnClickListener(this);
    }

    /**
     * If filter resources are not ready yet, the loading dialog stays up and loadListener builds
     * the filter list once they arrive; onDestroy unregisters that listener.
     */
    private void loadFilters() {
        if (ResourceInitManager.getInstance().isResourceReady(ResourceType.FILTER)) {
            showFilterView();
        } else {
            showLoading();
            ResourceInitManager.getInstance().register(ResourceType.FILTER, loadListener);
        }
    }

    /**
     * Called when the filter resource state changes; it does nothing once the activity is
     * finishing, otherwise it builds the filter list and hides the loading dialog.
     */
    private DataStateListener loadListener = new DataStateListener() {
        @Override
        public void onDataStateChanged(ResourceType resourceType, boolean b) {
            if (isFinishing()) {
                return;
            }
            showFilterView();
            dismissLoading();
        }
    };

    /**
     * Builds one filter adapter (3 is passed to its constructor), records it in the parallel
     * lists, and shows the first filter view in the container.
     */
    private void showFilterView() {
        List<FilterItem> filterItemList = FilterDatabase.getAllFilters();
        FilterListAdapter adapter = new FilterListAdapter(this, 3, filterItemList, new FilterSelectListener() {
            @Override
            public void onFilterSelected(GPUImageFilter imageFilter, int requestCode, boolean isNotify) {
                // No editor exists unless a block has been opened with showPopView, so filter taps
                // made outside edit mode are ignored here.
                if (collageFilterEditor == null) {
                    return;
                }
                collageFilterEditor.setFilter(imageFilter);
                updateIntensityBar(isNotify);
            }
        });
        filterItems.add(adapter);
        View filtersView = createFilterView(adapter);
        filterViews.add(filtersView);
        // The container is cleared first so a repeated call does not stack a second filter view on
        // top of the first.
        filterContainer.removeAllViews();
        filterContainer.addView(filterViews.get(0));
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (collageFilterEditor != null) {
                    // Progress 0 to 100 is mapped to an intensity of 0 to 1; for example, progress
                    // 75 sets an intensity of 0.75.
                    collageFilterEditor.setIntensity(intensitySeekBar.getProgress() / 100F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Inflates the shared filter row layout, registers its recycler view in filterRecyclerViews
     * for selectFilter to scroll, and disables item animations on it.
     */
    private View createFilterView(RecyclerView.Adapter adapter) {
        View filterView = LayoutInflater.from(this).inflate(R.layout.filter_recycle_layout, null);
        RecyclerView recyclerView = (RecyclerView) filterView.findViewById(R.id.recylerview);
        filterRecyclerViews.add(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        return filterView;
    }

    /**
     * If the current filter allows intensity changes, a user tap (isNotify false) toggles between
     * the operation buttons and the intensity bar; a notify-only call keeps the current panel.
     * Filters without intensity always show the operation buttons.
     */
    private void updateIntensityBar(boolean isNotify) {
        boolean isInEditMode = collageFilterEditor.canAdjustIntensity();
        if (isInEditMode) {
            if (!isNotify) {
                if (intensitySeekBar.getVisibility() == View.VISIBLE) {
                    editOperationView.setVisibility(View.VISIBLE);
                    intensitySeekBar.setVisibility(View.GONE);
                } else {
                    editOperationView.setVisibility(View.GONE);
                    intensitySeekBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            editOperationView.setVisibility(View.VISIBLE);
            intensitySeekBar.setVisibility(View.GONE);
        }
        if (isInEditMode) {
            // Intensity is scaled to the bar range and clamped; 0.8 gives 80, while 1.3 is capped
            // at 100 and -0.2 becomes 0.
            int progress = (int) Math.min(100, Math.max(0, collageFilterEditor.getIntensity() * 100));
            intensitySeekBar.setProgress(progress);
        }
    }

    /**
     * Tears down in this order: stop any running bitmap load, re-enable preview on every filter
     * controller, release the collage view and editor, then drop the resource listener so a late
     * callback cannot touch this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        for (FilterController filterItem : filterItems) {
            filterItem.setPreviewEnabled(true);
        }
        if (collageView != null) {
            collageView.destory();
        }
        if (collageFilterEditor != null) {
            collageFilterEditor.release();
            collageFilterEditor = null;
        }
        ResourceInitManager.getInstance().unregister(ResourceType.FILTER, loadListener);
    }

    /**
     * Shows the drag cover: the block's screen rect, shifted by the drag so far, is animated from
     * the block's original rect to a rect of the same size centred on the touch point. With x 100,
     * y 50, a 200 by 100 cover and the collage at left 10, top 20, the target is (10, 20, 210,
     * 120).
     */
    @Override
    public void showMoveCover(SingleBlockView view, float x, float y, float moveX, float moveY) {
        lastX = x;
        lastY = y;
        RectF viewRect = ViewRectUtil.getViewRect(view);
        RectF oldViewRect = new RectF(viewRect);
        viewRect.offset(moveX, moveY);
        float coverWidth = viewRect.width();
        float coverHeight = viewRect.height();
        RectF collageViewRect = collageView.getViewRect();
        RectF dstRect = new RectF(x - coverWidth / 2, y - coverHeight / 2, x + coverWidth / 2, y + coverHeight / 2);
        // The touch point is relative to the collage view, so the target rect is shifted by the
        // collage view's own offset to share the cover's coordinate space.
        dstRect.offset(collageViewRect.left, collageViewRect.top);
        // A snapshot of the block's current image (200 is the argument given to getCurrentBitmap)
        // becomes the cover's content.
        final Bitmap bitmap = view.getCurrentBitmap(200);
        coverView.setImageBitmap(bitmap);
        coverView.startShowAnimation(viewRect, dstRect, oldViewRect);
    }

    /**
     * Shows the press cover by enlarging the block's rect 1.1 times about the touch point; a rect
     * spanning 0 to 100 pressed at 50 grows to -5 to 105.
     */
    @Override
    public void showCollageCover(SingleBlockView view, float x, float y) {
        lastX = x;
        lastY = y;
        RectF viewRect = ViewRectUtil.getViewRect(view);
        Matrix matrix = new Matrix();
        float ratio = 1.1f;
        RectF collageViewRect = collageView.getViewRect();
        // As in showMoveCover, the touch point is moved into the same coordinates as the block
        // rect before it is used as the scale centre.
        float centerX = x + collageViewRect.left;
        float centerY = y + collageViewRect.top;
        matrix.postScale(ratio, ratio, centerX, centerY);
        RectF dstRect = new RectF();
        matrix.mapRect(dstRect, viewRect);
        Bitmap bitmap = view.getCurrentBitmap(200);
        coverView.setImageBitmap(bitmap);
        coverView.startShowAnimation(viewRect, dstRect, viewRect);
    }

    /**
     * Acts as a toggle: a second request while the editor is open closes it instead of opening
     * another.
     */
    @Override
    public void showPopView(SingleBlockView view) {
        if (editLayout.getVisibility() == View.VISIBLE) {
            closePopView();
            return;
        }
        editLayout.setVisibility(View.VISIBLE);
        templetLayout.setVisibility(View.GONE);
        // The editor works on the chosen block's source bitmap; each update is handed to the
        // collage view through runOnUiThread so the view change happens on the main thread
        // whichever thread calls onUpdate.
        collageFilterEditor = new CollageFilterEditor(view.getSourceBitmap(), new CollageFilterEditor.EditorUpdateListener() {
            @Override
            public void onUpdate() {
                final Bitmap bitmap = collageFilterEditor.getResultBitmap();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        collageView.changeBitmap(bitmap, bitmap);
                    }
                });
            }
        }, true);
        // Shows the editor's starting original and result bitmaps in the block straight away,
        // before any filter has been chosen.
        collageView.changeBitmap(collageFilterEditor.getOriginalBitmap(), collageFilterEditor.getResultBitmap());
    }

    @Override
    public void closePopView() {
        // Does nothing when the editor is already closed, so repeated calls are harmless;
        // otherwise it restores the template panel and operation buttons, clears and disables
        // filter previews, then releases the editor.
        if (editLayout.getVisibility() == View.VISIBLE) {
            editLayout.setVisibility(View.GONE);
            templetLayout.setVisibility(View.VISIBLE);
            editOperationView.setVisibility(View.VISIBLE);
            intensitySeekBar.setVisibility(View.GONE);
            collageView.cancelSelectEdit();
            for (FilterController filterItem : filterItems) {
                filterItem.clearSelection();
            }
            for (FilterController filterItem : filterItems) {
                filterItem.setPreviewEnabled(false);
            }
            collageFilterEditor.release();
            // Nulling the editor makes later filter and intensity callbacks fall through their
            // null checks until showPopView creates a new one.
            collageFilterEditor = null;
        }
    }

    @Override
    public void moveCollageCover(float x, float y) {
        // The offset is measured from the touch point saved when the cover was shown, not from the
        // previous move event.
        float moveX = x - lastX;
        float moveY = y - lastY;
        coverView.setAddMargin(moveX, moveY);
    }

    @Override
    public void closeCollageCoverAndChangBitmap() {
        coverView.setShow(false);
    }

    @Override
    public void closeCollageCover() {
        coverView.startGoneAnimation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.collage_border) {
            // Cycles through the four borders and wraps: from index 3 the step gives 4 % 4 = 0,
            // back to spacing 15.
            borderIndex++;
            borderIndex = borderIndex % borderImages.length;
            borderButton.setImageResource(borderImages[borderIndex]);
            collageView.setDistanceProgress(borderSizes[borderIndex]);
            AnalyticsTracker.onEvent(this, "CollageSwitchBorder");
        } else if (id == R.id.edit_cancel) {
            showExitDialog();
            AnalyticsTracker.onEvent(this, "CollageCancel");
        } else if (id == R.id.edit_confirm) {
            // Saving also closes an exit dialog left open, so it cannot stay on screen over the
            // save.
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
            saveCollage();
            AnalyticsTracker.onEvent(this, "CollageSave");
        } else if (id == R.id.gallery) {
            // 1001 is the request code onActivityResult checks to replace one block's photo.
            GalleryActivity.startGalleryToCollage(this, 1001);
            AnalyticsTracker.onEvent(PhotoCollageActivity.this, "CollageReplace");
        } else if (id == R.id.rotate) {
            // Rotates by 90 degrees on each tap, so four taps give a full turn.
            collageView.rotation(90);
            AnalyticsTracker.onEvent(PhotoCollageActivity.this, "CollageRotate");
        } else if (id == R.id.filp_h) {
            collageView.flip(true);
            AnalyticsTracker.onEvent(PhotoCollageActivity.this, "CollageFlipH");
        } else if (id == R.id.filp_v) {
            collageView.flip(false);
            AnalyticsTracker.onEvent(PhotoCollageActivity.this, "CollageFlipV");
        } else if (id == R.id.store) {
            // The store result comes back through onActivityResult with STORE_REQUEST_CODE.
            StoreActvity.startActivityForResult(this, STORE_REQUEST_CODE, 6);
        }
    }

    /**
     * The collage bitmap is taken on the main thread when execute is called, and only the saving
     * runs in the background.
     */
    private void saveCollage() {
        new AsyncTask<Bitmap, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Boolean doInBackground(Bitmap... params) {
                Bitmap bitmap = params[0];
                return PhotoHelper.saveBitmap(PhotoCollageActivity.this, bitmap, new ImageSaveCallback() {
                    @Override
                    public void onSaveResult(boolean success, Uri uri) {
                        // Success is reported through runOnUiThread, and isFinishing is checked
                        // again inside because the activity may close between the callback and the
                        // posted run; then this screen hands off to the big photo screen.
                        if (success && !isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        Toast.makeText(PhotoCollageActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                                        BigPhotoActivity.finishAndStaBigAct(PhotoCollageActivity.this);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            // The loading dialog is dismissed whatever the save returned; on failure no message is
            // shown.
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                dismissLoading();
            }
        }.execute(collageView.getCollageBitmap());
    }

    /**
     * Reuses one progress dialog; any Throwable from showing it, for example once the window has
     * gone away, is only printed.
     */
    public void showLoading() {
        try {
            if (loadingDialog == null) {
                loadingDialog = DialogUtil.showProgressDialog(this, false, false);
            } else {
                loadingDialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dismissLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The exit dialog is built once and reused; it can be cancelled with back but not by touching
     * outside it.
     */
    public void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Exit finishes the screen without saving; the tracking event is sent after
                    // finish is requested.
                    finish();
                    AnalyticsTracker.onEvent(PhotoCollageActivity.this, "CollageExit");
                }
            });
            builder.setMessage(R.string.edit_exit_dialog_content);
            exitDialog = builder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is intercepted on key up so leaving always goes through the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or store visit returns no data, so nothing changes.
        if (data == null) {
            return;
        }
        if (requestCode == 1001) {
            // The gallery returns the chosen photo as a parcelable under EXTRA_SUBJECT.
            final PhotoSourceBean sourceBean = data.getParcelableExtra(Intent.EXTRA_SUBJECT);
            if (sourceBean != null) {
                loadTask = new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoading();
                    }

                    @Override
                    protected Object doInBackground(Object[] os) {
                        // The bitmap is loaded with the current template number as a second
                        // argument.
                        return PhotoBitmapLoader.loadBitmap((PhotoSourceBean) os[0], (Integer) os[1]);
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        onPostExecute((Bitmap) o);
                    }

                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        dismissLoading();
                        if (bitmap != null && collageView != null) {
                            // changeBitmap returns the index of the block that took the new
                            // bitmap, or a negative value when none did; only then are sourceBeans
                            // and bitmaps updated so both lists stay aligned with the collage.
                            int index = collageView.changeBitmap(bitmap);
                            if (index >= 0) {
                                sourceBeans.set(index, sourceBean);
                                bitmaps.set(index, bitmap);
                            }
                        }
                    }
                };
                loadTask.execute(sourceBean, collageView.getTempletNumber());
            }
        } else if (requestCode == STORE_REQUEST_CODE) {
            // The store result gives a resource name; an empty one means nothing was chosen, so no
            // filter is selected.
            String url = EditIntentHelper.getResName(data);
            if (!TextUtils.isEmpty(url)) {
                selectFilter(url);
            }
        }
    }

    /**
     * Selects the filter whose key matches in the first controller and scrolls its list to that
     * item; this returns at once if the filter list was never built.
     */
    public void selectFilter(String url) {
        if (filterItems.size() == 0) {
            return;
        }
        filterItems.get(0).selectByKey(url);
        final RecyclerView recyclerView = filterRecyclerViews.get(0);
        final int position = filterItems.get(0).getSelectedPosition();
        // A position of -1 means no filter matched the key; the scroll is posted so it runs after
        // the list has applied the new selection.
        if (recyclerView != null && position != -1) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(position);
                }
            });
        }
    }

    @Override
    public void onUpdateResource(int resourceType) {
        // Only filter resource updates matter here, and only once a filter list exists; each
        // controller then reloads its filters.
        if (resourceType == ResourceType.FILTER.getId() && filterItems.size() > 0) {
            for (FilterController filterItem : filterItems) {
                filterItem.loadFilters();
            }
        }
    }
}
