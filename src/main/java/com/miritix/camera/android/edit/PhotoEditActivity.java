/*
 * Hosts the photo editor screen: it resolves a photo from the launching intent, decodes it off the
 * main thread, and only then wires the buttons and tabs and opens the first edit function. Edit
 * functions come from EditFunctionRegistry as entries keyed by function id. navigationToFunction
 * creates the chosen controller, attaches or reshows its views in three containers, and animates
 * the bottom bar and image area from the previous controller's heights. Controllers call back
 * through the EditSession methods here to toggle buttons, swap the source bitmap, set GPU filters
 * and show loading. Saving writes the current bitmap in the background and may end with a
 * notification-permission prompt whose timing is tracked in preferences.
 */
package com.miritix.camera.android.edit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AnalyticsTracker;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.adjust.AdjustGPUImageView;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.BitmapHolder;
import com.miritix.camera.android.edit.base.EditFunctionRegistry;
import com.miritix.camera.android.edit.base.EditFunctionRegistry.FunctionEntry;
import com.miritix.camera.android.edit.base.EditFunctionRegistry.FunctionItem;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.base.EditPanelCallback;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.photo.ImageSaveCallback;
import com.miritix.camera.android.edit.photo.PhotoHelper;
import com.miritix.camera.android.filter.gpuimage.GPUImageConstants;
import com.miritix.camera.android.filter.listener.FilterFrameListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.loader.PhotoBitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.CheckPerActivity;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.ui.CheckableImageView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DeviceUtil;
import com.miritix.camera.android.util.DialogUtil;
import com.miritix.camera.android.util.PermissionUtil;
import com.miritix.camera.android.util.ScreenUtil;

import java.util.List;

/**
 * Implements EditSession so each controller gets this activity as its host; the deprecation
 * suppression covers calls such as Resources.getColor(int) and ProgressDialog.
 */
@SuppressWarnings("deprecation")
public class PhotoEditActivity extends ResourceInistallBaseActivity implements View.OnClickListener, EditSession{


    /**
     * Id of the function whose controller is in editFunction. 0 means none yet, so the first
     * navigationToFunction call is not skipped by its same-id check unless it asks for id 0.
     */
    private int                        currentFunctionId   = 0;
    /**
     * Function opened once the bitmap has loaded; 1 unless readFunctionId replaces it from the
     * intent. Id 1 is the one navigationToFunction treats specially, unselecting tabs instead of
     * checking one.
     */
    private int                        initialFunctionId   = 1;

    private PhotoSourceBean            photoSource;
    /**
     * Created only after the bitmap decodes, so it is null until then; the click listeners that
     * read it are attached only after it is set.
     */
    private BitmapHolder<Bitmap>       bitmapHolder;
    /**
     * Controller entries keyed by function id, built in setupListeners; null before that, which
     * onDestroy and onUpdateResource check for.
     */
    private SparseArray<FunctionEntry> functionEntries;
    /**
     * Controller of the current function; navigationToFunction replaces it and passes the old one
     * on as the previous controller, whose heights the transition starts from.
     */
    private BaseEditController         editFunction;

    /**
     * These three receive the current controller's main, sub and bottom views respectively.
     */
    private RelativeLayout contentContainer;
    private RelativeLayout operationContainer;
    private RelativeLayout otherContainer;


    /**
     * GPU-rendered preview, sized to fit the bitmap by resizeImageView; hidden while the layout
     * animates and shown again by EditAnimatorListener.
     */
    private AdjustGPUImageView adjustImageView;
    /**
     * Plain bitmap view, shown during transitions and whenever the controller keeps the bitmap
     * visible.
     */
    private ImageView          baseImageView;

    private FrameLayout        bottomContainer;
    private LinearLayout       tabLayout;
    /**
     * Tab views keyed by the function id of their FunctionItem, so a lookup by currentFunctionId
     * finds the selected tab.
     */
    private SparseArray<View>  tabViews;
    private LinearLayout       bottomLayout;

    private ImageView                cancelButton;
    private ImageView                confirmButton;
    private ImageView                compareButton;
    private LinearLayout             topLayout;
    private ImageView exitButton;
    private ImageView saveButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private TextView  bottomBarName;

    /**
     * At most one of each runs at a time: a new transition ends the running one first, which jumps
     * it to its final frame.
     */
    private ValueAnimator baseAnimator;
    private ValueAnimator bottomAnimator;

    private ProgressDialog loadingDialog;
    private AlertDialog    exitDialog;
    private View           bottomLineBg;

    /**
     * Posts the delayed move to the next screen after notification settings open; its pending
     * callbacks are dropped in onDestroy.
     */
    Handler handler = new Handler();

    //通知栏权限检测
    private       android.app.AlertDialog permissionDialog;
    /**
     * Preference key for the tier (1 to 4) of the last permission prompt built; 0 or absent means
     * never prompted.
     */
    public static final String NOTIFI_PERMISSION_COUNT = "notifi_permission_count";
    /**
     * One day in milliseconds, 86,400,000; the prompt tiers wait 7, 22 and 52 of these.
     */
    public static final long days_ms = 24 * 60 * 60 * 1000;
    public static final int STORE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing intent, or one that yields no photo, closes the screen before any layout is
        // set.
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }

        // Stores the starting function; it is used only later, in setupListeners, after the bitmap
        // loads.
        readFunctionId(intent);

        photoSource = resolveBean(intent);
        if (null == photoSource) {
            finish();
            return;
        }


        // The layout must be set before bindViews looks up views, and bindViews must run before
        // loadImage, whose completion writes into those views.
        setContentView(R.layout.edit_main);
        
        bindViews();

        loadImage();

        // Clears the three static flags that gate the post-save permission check, so that check
        // runs only if they are all set again after this screen opens.
        resetPermissionFlags();
    }

    /**
     * Prefers a bean carried in the intent; only when there is none does it build one from a
     * shared or data URI.
     */
    private PhotoSourceBean resolveBean(@NonNull Intent intent) {
        PhotoSourceBean bean = EditIntentHelper.getPhotoSourceBean(intent);
        return null == bean ? createBeanFromUri(intent) : bean;
    }

    private PhotoSourceBean createBeanFromUri(@NonNull Intent intent) {
        Uri uri = getUriFromIntent(intent);
        if (null == uri) {
            return null;
        }

        return PhotoSourceBean.createFromUri(this, uri);
    }

    /**
     * A share (ACTION_SEND) carries the image in EXTRA_STREAM; any other intent, or a share
     * without that extra, falls back to getData(). Returns null when neither is present, which
     * makes onCreate finish.
     */
    private Uri getUriFromIntent(Intent intent) {
        Uri uri = null;
        if (intent.ACTION_SEND.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                if (extras.containsKey(Intent.EXTRA_STREAM)) {
                    uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                }
            }
        }

        if (null == uri) {
            uri = intent.getData();
        }

        return uri;
    }

    /**
     * Replaces the default of 1 with the helper's value; with a null intent the default stays.
     */
    private void readFunctionId(Intent intent) {
        if (null == intent) {
            return;
        }

        int functionId = EditIntentHelper.getFunctionId(intent);
        initialFunctionId = functionId;
    }

    /**
     * Decodes the photo off the main thread with PhotoBitmapLoader; the result is handled on the
     * main thread in onPostExecute.
     */
    private void loadImage() {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                return PhotoBitmapLoader.loadBitmap(photoSource);
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                super.onPostExecute(bm);

                // A failed decode shows a toast and closes the screen, unless the screen is
                // already closing, in which case it returns silently.
                if (null == bm) {
                    if (isFinishing()) {
                        return;
                    }

                    Toast.makeText(PhotoEditActivity.this, com.miritix.camera.R.string.load_image_failed, Toast.LENGTH_SHORT).show();

                    finish();

                    return;
                }

                // A bitmap that arrives after the screen started finishing is dropped without
                // touching any view.
                if (isFinishing()) {
                    return;
                }

                // Both views start from the same bitmap; the GPU view fits it centred.
                bitmapHolder = new BitmapHolder<>(bm);

                baseImageView.setImageBitmap(bitmapHolder.getCurrentBitmap());
                adjustImageView.setScaleType(GPUImageConstants.ImageScaleType.FIT_CENTER);
                adjustImageView.setImage(bitmapHolder.getCurrentBitmap());

                // Listeners and the first function are set only now, so no button or tab reacts
                // before a bitmap exists.
                setupListeners();
            }
        }.execute();
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * Wires every control, builds the controller registry and opens the initial function without
     * animation, then lets that controller read the launch intent.
     */
    private void setupListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        exitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        // Compare works while pressed: down tells the controller it is active, and up or cancel
        // ends it.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int maskAction = event.getAction() & MotionEvent.ACTION_MASK;

                if (maskAction == MotionEvent.ACTION_DOWN) {
                    if (null != editFunction) {
                        editFunction.onActiveChanged(true);
                    }
                } else if (maskAction == MotionEvent.ACTION_UP || maskAction == MotionEvent.ACTION_CANCEL) {
                    if (null != editFunction) {
                        editFunction.onActiveChanged(false);
                    }
                }

                // Consuming every event keeps this view receiving the rest of the gesture,
                // including the up that ends the compare.
                return true;
            }
        });

        functionEntries = EditFunctionRegistry.createControllers();
        // The first opening is not animated; there is no previous controller, so updateBottomBar
        // sizes the layout directly.
        boolean animate = false;
        navigationToFunction(initialFunctionId, animate);
        // Only the controller opened here sees the launch intent; later intents arrive through
        // onNewIntent and onActivityResult.
        if (null != editFunction) {
            editFunction.handleIntent(getIntent());
        }

        View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab's tag is the FunctionItem it was built from in createTabs.
                FunctionItem item = (FunctionItem) v.getTag();
                CheckableImageView icon = (CheckableImageView) v.findViewById(R.id.icon);
                TextView name = (TextView) v.findViewById(R.id.name);


                // Tapping an unchecked tab selects it and unselects the tab of currentFunctionId.
                // With a controller present the switch goes through it; otherwise it calls
                // navigationToFunction directly.
                if (!icon.isChecked()) {
                    icon.setChecked(true);
                    name.setTextColor(getResources().getColor(R.color.colorAccent));

                    View currentTab = tabViews.get(currentFunctionId);
                    if (null != currentTab) {
                        CheckableImageView ci = (CheckableImageView) currentTab.findViewById(R.id.icon);
                        ci.setChecked(false);
                        TextView tn = (TextView) currentTab.findViewById(R.id.name);
                        tn.setTextColor(getResources().getColor(R.color.edit_text_color));
                    }

                    if (null == editFunction) {
                        navigationToFunction(item.getFunctionId(), true);
                    } else {
                        editFunction.switchFunction(item.getFunctionId(), false, true);
                    }
                } else {
                    // Tapping the checked tab unselects it and returns to the default, through the
                    // controller if there is one, otherwise by navigating to function 1.
                    icon.setChecked(false);
                    name.setTextColor(getResources().getColor(R.color.edit_text_color));

                    if (null != editFunction) {
                        editFunction.enterDefaultFunction();
                    } else {
                        navigationToFunction(1, true);
                    }
                }
            }
        };

        // The tabs already exist from bindViews; only their click handling is added here.
        int size = tabViews.size();
        for (int i = 0; i < size; i++) {
            View view = tabViews.valueAt(i);
            view.setOnClickListener(tabClickListener);
        }
   }

    /**
     * Looks up all views and builds the tabs; it must run after setContentView and before any
     * listener or navigation touches these fields.
     */
    private void bindViews() {
        contentContainer = (RelativeLayout) findViewById(R.id.contentView_container);
        operationContainer = (RelativeLayout) findViewById(R.id.operationView_container);
        otherContainer = (RelativeLayout) findViewById(R.id.otherView_container);

        adjustImageView = (AdjustGPUImageView) findViewById(R.id.adjust_gpuImageView);
        baseImageView = (ImageView) findViewById(R.id.base_imageview);

        bottomContainer = (FrameLayout) findViewById(R.id.bottom_container);

        tabLayout = (LinearLayout) findViewById(R.id.tabView_layout);
        tabViews = new SparseArray<>();
        createTabs();

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        cancelButton = (ImageView) findViewById(R.id.edit_cancel);
        confirmButton = (ImageView) findViewById(R.id.edit_confirm);
        compareButton = (ImageView) findViewById(R.id.edit_compare);

        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        exitButton = (ImageView) findViewById(R.id.edit_exit);
        saveButton = (ImageView) findViewById(R.id.edit_save);
        undoButton = (ImageView) findViewById(R.id.edit_undo);
        redoButton = (ImageView) findViewById(R.id.edit_redo);
        bottomBarName = (TextView) findViewById(R.id.edit_name);

        bottomLineBg = findViewById(R.id.bottom_layout_line_bg);
    }

    /**
     * A new intent goes to the current controller. Before the bitmap loads, editFunction is still
     * null and the intent is not forwarded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (null != editFunction) {
            editFunction.handleIntent(intent);
        }
    }

    /**
     * Dispatches the top and bottom bar buttons; most only forward to the current controller,
     * whose response is decided there.
     */
    @Override
    public void onClick(View v) {
        // Cancel only forwards to the controller; the chain below matches no other button for this
        // view.
        if (v == cancelButton) {
            if(editFunction != null)
                editFunction.canApply();
        }

        if (v == confirmButton) {
            if (null != editFunction) {
                editFunction.isAvailable();
            }
        } else if (v == exitButton) {
            // Unsaved changes ask for confirmation; otherwise the controller is notified and the
            // screen closes at once. bitmapHolder is non-null here because this listener is
            // attached only after it is created.
            if (bitmapHolder.isModified()) {
                showExitDialog();
            } else {
                if (null != editFunction)
                    editFunction.canCompare();
                finish();
            }
        } else if (v == saveButton) {
            if (null != editFunction) {
                editFunction.isBottomLineHidden();
            }
            saveEditedPhoto();

            // Reported when the save starts, not when it succeeds.
            AnalyticsTracker.onEvent(getContext(), "EditSave");
        } else if (v == undoButton) {
            if (null != editFunction) {
                editFunction.canUndo2();
            }
        } else if (v == redoButton) {
            if (null != editFunction) {
                editFunction.canRedo2();
            }
        }
    }

    /**
     * Builds one tab per category, each an equal share of the screen width; e.g. 1080 px over 4
     * categories gives 270 px, and integer division drops any remainder. The category list must
     * not be empty, since the width divides by its size.
     */
    private void createTabs() {
        List<FunctionItem> list = EditFunctionRegistry.getCategories();
        int width = ScreenUtil.screenWidth / list.size();
        for (FunctionItem item : list) {
            View view = getLayoutInflater().inflate(R.layout.home_tab, null);
            // The tag carries the item for the tab click handler.
            view.setTag(item);

            CheckableImageView icon = (CheckableImageView) view.findViewById(R.id.icon);
            TextView name = (TextView) view.findViewById(R.id.name);

            icon.setImageResource(item.getIconRes());
            name.setText(item.getNameRes());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabLayout.addView(view, layoutParams);

            // Keyed by function id; a second item with the same id would replace the first in the
            // map while both stay in the layout.
            tabViews.put(item.getFunctionId(), view);
        }
    }

    /**
     * Shows the new controller's views and sets each control's visibility from one of the
     * controller's flags. It then resizes the bottom and image areas and activates the controller
     * last, after its views are attached and their sizes set or animating.
     */
    private void updateFunctionViews(BaseEditController currentFunction, BaseEditController preFunction, boolean isDefault, boolean animate) {
        // An inactive controller's views are added to the containers; an active one already has
        // them attached, so they are only made visible again.
        if (!currentFunction.isActive()) {
            View mainView = currentFunction.getMainView();
            if (null != mainView) {
                contentContainer.addView(mainView);
            }

            View subView = currentFunction.getSubView();
            if (null != subView) {
                operationContainer.addView(subView);
            }

            View bottomView = currentFunction.getBottomView();
            if (null != bottomView) {
                otherContainer.addView(bottomView);
            }
        } else {
            View mainView = currentFunction.getMainView();
            if (null != mainView) {
                mainView.setVisibility(View.VISIBLE);
            }

            View subView = currentFunction.getSubView();
            if (null != subView) {
                subView.setVisibility(View.VISIBLE);
            }

            View bottomView = currentFunction.getBottomView();
            if (null != bottomView) {
                bottomView.setVisibility(View.VISIBLE);
            }
        }

        // Top-bar buttons use INVISIBLE so they keep their place in the bar; the two bars below
        // use GONE and give up their space.
        compareButton.setVisibility(currentFunction.isCompareSupported() ? View.VISIBLE : View.INVISIBLE);

        bottomLayout.setVisibility(currentFunction.needsTabBar() ? View.VISIBLE : View.GONE);

        tabLayout.setVisibility(currentFunction.needsConfirm() ? View.VISIBLE : View.GONE);

        exitButton.setVisibility(currentFunction.isTouchEnabled() ? View.VISIBLE : View.INVISIBLE);
        redoButton.setVisibility(currentFunction.needsFilterPreview() ? View.VISIBLE : View.INVISIBLE);
        saveButton.setVisibility(currentFunction.loadsOnEnter() ? View.VISIBLE : View.INVISIBLE);
        undoButton.setVisibility(currentFunction.isBottomBarVisible() ? View.VISIBLE : View.INVISIBLE);

        updateBottomBar(currentFunction, preFunction, animate);

        currentFunction.activate(this, isDefault);
    }

    /**
     * Sizes the bottom area and the image area for the new controller, animating from the previous
     * controller's heights when there is one.
     */
    private void updateBottomBar(BaseEditController currentFunction, BaseEditController preFunction, boolean animate) {
        float currentLargeTabHeight = currentFunction.getLargeTabHeight();
        float currentDefaultTabHeight = currentFunction.getDefaultTabHeight();
        boolean needsTabBar = currentFunction.needsTabBar();

        // First controller: with no previous heights to animate from, the bottom container takes
        // the large tab height and the content margin becomes default plus large height at once;
        // e.g. 120 + 200 gives a 320 px margin.
        if (null == preFunction) {
            ViewGroup.LayoutParams bottomParams = bottomContainer.getLayoutParams();
            bottomParams.height = Math.round(currentLargeTabHeight);
            bottomContainer.setLayoutParams(bottomParams);

            baseImageView.setVisibility(currentFunction.keepsBitmap() ? View.VISIBLE : View.GONE);
            adjustImageView.setVisibility(currentFunction.isFullScreen() ? View.VISIBLE : View.GONE);

            ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
            contentParams.bottomMargin = Math.round(currentDefaultTabHeight + currentLargeTabHeight);
            contentContainer.setLayoutParams(contentParams);
            return;
        }

        float preLargeTabHeight = preFunction.getLargeTabHeight();
        float preDefaultTabHeight = preFunction.getDefaultTabHeight();
        boolean preNeedsTabBar = preFunction.needsTabBar();
        // The bottom bar animates only when the previous controller had either of these two flags
        // set; otherwise its height is left as it was.
        if (preNeedsTabBar) {
            // do animation
            animateBottomBar(currentLargeTabHeight, preLargeTabHeight, currentDefaultTabHeight, preDefaultTabHeight,
                    animate);
        } else {
            boolean preNeedsConfirm = preFunction.needsConfirm();
            if (preNeedsConfirm) {
                animateBottomBar(currentLargeTabHeight, preLargeTabHeight, currentDefaultTabHeight, preDefaultTabHeight,
                        animate);
            }
        }

        // Margins round the sum of both heights, e.g. 120.4 + 200.3 gives 321; equal rounded
        // margins skip the image animation.
        int currentMargin = Math.round(currentDefaultTabHeight + currentLargeTabHeight);
        int preMargin = Math.round(preDefaultTabHeight + preLargeTabHeight);
        animateCompareTransition(currentFunction, currentMargin, preMargin, animate);
    }

    /**
     * Moves the bottom container from the previous large height to the current one over 350 ms, or
     * jumps straight there when animate is false.
     */
    private void animateBottomBar(float currentLargeTabHeight, float preLargeTabHeight, float currentDefaultTabHeight,
                                  float preDefaultTabHeight, boolean animate) {
        if (!animate) {
            ViewGroup.LayoutParams bottomParams = bottomContainer.getLayoutParams();
            bottomParams.height = Math.round(currentLargeTabHeight);
            bottomContainer.setLayoutParams(bottomParams);
            return;
        }

        // Ending a running animation jumps it to its last frame before the new one starts from the
        // previous heights.
        if (null != bottomAnimator && bottomAnimator.isRunning()) {
            bottomAnimator.end();
        }

        bottomAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(350);
        // Taken when the new controller's total height is below the old large height; e.g. old 400
        // and new 200 + 100 = 300. The height runs 400 to 200 (300 at halfway), both containers
        // fade in from 0, and the operation container's bottom margin rises from -100 to 0.
        if (currentLargeTabHeight + currentDefaultTabHeight < preLargeTabHeight) {
            final float heightDelta = currentLargeTabHeight - preLargeTabHeight;
            final float height = preLargeTabHeight;
            bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (float) animation.getAnimatedValue();

                    ViewGroup.LayoutParams bottomParams = bottomContainer.getLayoutParams();
                    bottomParams.height = Math.round(height + heightDelta * v);
                    bottomContainer.setLayoutParams(bottomParams);
                    bottomContainer.setAlpha(v);


                    operationContainer.setAlpha(v);

                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) operationContainer.getLayoutParams();
                    params.bottomMargin = -Math.round(currentDefaultTabHeight * (1 - v));
                    operationContainer.setLayoutParams(params);

                }
            });

            bottomAnimator.start();
        } else {
            // Otherwise only the height animates and the operation container fades in; e.g. 200 to
            // 400 reaches 300 at halfway.
            final float heightDelta = currentLargeTabHeight - preLargeTabHeight;
            final float height = preLargeTabHeight;
            bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();

                    ViewGroup.LayoutParams bottomParams = bottomContainer.getLayoutParams();
                    bottomParams.height = Math.round(height + heightDelta * value);
                    bottomContainer.setLayoutParams(bottomParams);

                    operationContainer.setAlpha(value);

                }
            });

            bottomAnimator.start();
        }
    }

    /**
     * Resizes the GPU view for the image area's new height and animates the content margin between
     * the two controllers' values, showing the plain bitmap view during the move.
     */
    private void animateCompareTransition(final BaseEditController currentFunction, final int currentMargin,
                                          final int preMargin, boolean animate) {
        if (currentMargin == preMargin || !animate) {
            // Target height is the current height corrected by the margin change; e.g. height 1400
            // with the margin going from 300 to 500 gives 1200 for the image fit. Without
            // animation the views switch to the new controller's visibility at once.
            float marginDelta = contentContainer.getHeight() + preMargin - currentMargin;
            resizeImageView(contentContainer.getWidth(), Math.round(marginDelta), true);

            baseImageView.setVisibility(currentFunction.keepsBitmap() ? View.VISIBLE : View.GONE);
            adjustImageView.setVisibility(currentFunction.isFullScreen() ? View.VISIBLE : View.GONE);

            return;
        }

        // During the animation only the plain view shows, while the GPU view is already resized to
        // its end size.
        adjustImageView.setVisibility(View.GONE);
        baseImageView.setVisibility(View.VISIBLE);

        float marginDelta = contentContainer.getHeight() + preMargin - currentMargin;
        resizeImageView(contentContainer.getWidth(), Math.round(marginDelta), true);

        if (null != baseAnimator && baseAnimator.isRunning()) {
            baseAnimator.end();
        }

        // The margin steps from the old value to the new one over 350 ms; e.g. 300 to 500 is at
        // 400 halfway.
        baseAnimator = ValueAnimator.ofInt(preMargin, currentMargin).setDuration(350);
        baseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentContainer
                        .getLayoutParams();
                params.bottomMargin = (Integer) animation.getAnimatedValue();
                contentContainer.setLayoutParams(params);
            }
        });

        // The listener restores the controller's view visibility once the margin animation ends.
        baseAnimator.addListener(new EditAnimatorListener(PhotoEditActivity.this, baseImageView, adjustImageView,
                currentFunction));
        baseAnimator.start();
    }

    /**
     * A back release is swallowed while the controller reports hasBottomBar; otherwise the default
     * handling applies.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != editFunction && editFunction.hasBottomBar()) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Holds the views and controller of one transition. Only onAnimationEnd acts, and
     * ValueAnimator.end() also reaches it when a newer transition cuts this one short.
     */
    public static class EditAnimatorListener implements Animator.AnimatorListener {

        private Activity               activity;
        private ImageView              imageView;
        private AdjustGPUImageView     gpuView;
        private BaseEditController     currentFunction;

        EditAnimatorListener(Activity activity, ImageView imageView, AdjustGPUImageView gpuView,
                             BaseEditController currentFunction) {

            this.activity = activity;
            this.imageView = imageView;
            this.gpuView = gpuView;
            this.currentFunction = currentFunction;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Waits 100 ms after the animation before switching views.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For a full-screen controller, the GPU view is made invisible and a render is
                    // requested. A task queued on the GL thread then sets the final visibilities
                    // back on the UI thread, unless the activity is finishing, so the GPU view
                    // reappears only after the GL thread reaches that task.
                    if (currentFunction.isFullScreen()) {
                        gpuView.getGPUImage().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity.isFinishing()) {
                                    return;
                                }

                                // run on ui thread
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setVisibility(currentFunction.keepsBitmap() ? View.VISIBLE : View.GONE);
                                        gpuView.setVisibility(currentFunction.isFullScreen() ? View.VISIBLE : View.GONE);
                                    }
                                });
                            }
                        });

                        gpuView.setVisibility(View.INVISIBLE);
                        gpuView.requestRender();
                    } else {
                        // For other controllers, the visibilities switch right away.
                        imageView.setVisibility(currentFunction.keepsBitmap() ? View.VISIBLE : View.GONE);
                        gpuView.setVisibility(currentFunction.isFullScreen() ? View.VISIBLE : View.GONE);
                    }
                }
            }, 100l);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Sizes the GPU view. With adjustFullWidth it fits the bitmap's aspect ratio inside viewWidth
     * by viewHeight and centres it; otherwise it takes the given size exactly.
     */
    private void resizeImageView(int viewWidth, int viewHeight, boolean adjustFullWidth) {
        if (adjustFullWidth) {
            Bitmap bitmap = bitmapHolder.getCurrentBitmap();
            // With no bitmap there is nothing to fit, and the view keeps its size.
            if (null == bitmap) {
                return;
            }

            int imageWidth = bitmap.getWidth();
            int imageHeight = bitmap.getHeight();
            int containerWidth = viewWidth;
            int containerHeight = viewHeight;

            int resultWidth = imageWidth;
            int resultHeight = imageHeight;

            // A bitmap relatively wider than the box fills the width: 4000x3000 in 1080x1200 gives
            // 1080x810. A taller one fills the height: 3000x4000 in 1080x1200 gives 900x1200. The
            // +0.5 before truncation rounds to the nearest pixel.
            if ((imageWidth * 1f) / imageHeight >= (containerWidth * 1f) / containerHeight) {
                resultWidth = containerWidth;
                resultHeight = (int) (containerWidth / (imageWidth * 1f) * imageHeight + 0.5f);
            } else {
                resultWidth = (int) (containerHeight * 1f / imageHeight * imageWidth + 0.5f);
                resultHeight = containerHeight;
            }

            RelativeLayout.LayoutParams adjustParams = (RelativeLayout.LayoutParams) adjustImageView
                    .getLayoutParams();
            adjustParams.width = resultWidth;
            adjustParams.height = resultHeight;
            adjustParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            adjustImageView.setLayoutParams(adjustParams);

        } else {
            RelativeLayout.LayoutParams adjustParams = (RelativeLayout.LayoutParams) adjustImageView
                    .getLayoutParams();
            adjustParams.width = viewWidth;
            adjustParams.height = viewHeight;
            adjustImageView.setLayoutParams(adjustParams);
        }
    }

    /**
     * Built once and reused; back dismisses it but a touch outside does not. Confirming notifies
     * the controller and closes the screen, the same step the exit button takes when there are no
     * changes.
     */
    public void showExitDialog() {
        if (null == exitDialog) {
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
                    if (null != editFunction)
                        editFunction.canCompare();
                    finish();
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

    /**
     * Switches to a function: it updates tab selection, destroys active controllers of other
     * categories, creates or reuses the target's controller and lays out its views. A request for
     * the current id does nothing.
     */
    @Override
    public void navigationToFunction(int functionId, boolean animate) {
        boolean isDefault = false;
        if (currentFunctionId == functionId) {
            return;
        }

        // Function 1 selects no tab and only clears the one that was selected.
        if (functionId == 1) {
            View view = tabViews.get(currentFunctionId);
            if (null != view) {
                CheckableImageView icon = (CheckableImageView) view.findViewById(R.id.icon);
                icon.setChecked(false);

                TextView name = (TextView) view.findViewById(R.id.name);
                name.setTextColor(getResources().getColor(R.color.edit_text_color));
            }
        } else {
            int size = tabViews.size();
            // The id must have an entry in functionEntries; its category decides which other
            // active controllers survive.
            int category = functionEntries.get(functionId).getCategory();
            for (int i = 0; i < size; i++) {
                int key = tabViews.keyAt(i);
                View view = tabViews.valueAt(i);
                if (key == functionId) {
                    CheckableImageView icon = (CheckableImageView) view.findViewById(R.id.icon);
                    icon.setChecked(true);

                    TextView name = (TextView) view.findViewById(R.id.name);
                    name.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    CheckableImageView icon = (CheckableImageView) view.findViewById(R.id.icon);
                    icon.setChecked(false);

                    TextView name = (TextView) view.findViewById(R.id.name);
                    name.setTextColor(getResources().getColor(R.color.edit_text_color));

                    // Every tab key must also be an entry key, since the entry is used without a
                    // null check.
                    FunctionEntry entry = functionEntries.get(key);
                    BaseEditController controller = entry.getController();

                    // 如果被激活的不同分类，则销毁
                    if (null != controller && controller.isActive() && entry.getFunctionId() != category) {
                        controller.destroy();
                    }
                }
            }
        }

        currentFunctionId = functionId;


        // isDefault is true exactly when this entry had no controller before createController,
        // that is on its first creation; it is passed on to activate.
        FunctionEntry entry = functionEntries.get(currentFunctionId);
        if (null == entry.getController()) {
            isDefault = true;
        }

        BaseEditController preFunction = editFunction;
        // The previous controller is kept only so its heights can start the transition.
        editFunction = entry.createController(this, bitmapHolder);
        // Controllers that implement EditPanelCallback get the GPU view to work with directly.
        if (editFunction instanceof EditPanelCallback) {
            ((EditPanelCallback) editFunction).setAdjustImageView(adjustImageView);
        }

        updateFunctionViews(editFunction, preFunction, isDefault, animate);

    }

    @Override
    public void setBottomBarName(int resId) {
        bottomBarName.setText(resId);
    }

    /**
     * Disabled buttons are dimmed to 30% opacity; the same rule holds for every set...Enable
     * method here.
     */
    @Override
    public void setConfirmEnable(boolean b) {
        confirmButton.setEnabled(b);
        confirmButton.setAlpha(b ? 1.0f: 0.3f);
    }

    public void setCancelEnable(boolean b) {
        cancelButton.setEnabled(b);
        cancelButton.setAlpha(b? 1.0f: 0.3f);
    }

    @Override
    public void setUndoEnable(boolean b) {
        undoButton.setEnabled(b);
        undoButton.setAlpha(b? 1.0f: 0.3f);
    }

    @Override
    public void setRedoEnable(boolean b) {
        redoButton.setEnabled(b);
        redoButton.setAlpha(b ? 1.0f: 0.3f);
    }

    @Override
    public void setCompareEnable(boolean b) {
        compareButton.setEnabled(b);
        compareButton.setAlpha(b ? 1.0f: 0.3f);
    }

    public void setSaveEnable(boolean b) {
        saveButton.setEnabled(b);
        saveButton.setAlpha(b ? 1.0f: 0.3f);
    }

    public void setExitEnable(boolean b) {
        exitButton.setEnabled(b);
        exitButton.setAlpha(b ? 1.0f: 0.3f);
    }

    /**
     * Makes a controller's result the new source. Null or recycled bitmaps, and any call before
     * loading finishes, are ignored; passing the same instance again changes nothing.
     */
    @Override
    public void updateSrcBitmap(Bitmap bitmap) {
        if (null == bitmapHolder || null == bitmap || bitmap.isRecycled()) {
            return;
        }

        if (bitmapHolder.getCurrentBitmap() != bitmap) {
            bitmapHolder.set(bitmap);
            baseImageView.setImageBitmap(bitmap);

            adjustImageView.getGPUImage().clearImage();
            adjustImageView.setImage(bitmap);
        }
    }

    public void setBottomLineBgVisiable(boolean visible){
        bottomLineBg.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows a bitmap in both views without touching bitmapHolder, so saving still writes the held
     * bitmap.
     */
    public void changeCompareBitmap(Bitmap bitmap) {
        baseImageView.setImageBitmap(bitmap);
        adjustImageView.getGPUImage().clearImage();
        adjustImageView.setImage(bitmap);
    }

    public void setGPUImageViewVisible(boolean b) {
        adjustImageView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void setBaseImageViewVisible(boolean b) {
        baseImageView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        adjustImageView.setFilter(filter);
    }

    @Override
    public void requestRender() {
        adjustImageView.requestRender();
    }

    /**
     * Returns the given bitmap rendered through the filter by the GPU view.
     */
    @Override
    public Bitmap getExternalBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter) {
        return adjustImageView.getCurrentBitmap(bitmap, filter);
    }

    public Bitmap getExternalBitmapWithFilterApplied(Bitmap bitmap) {
        return adjustImageView.getCurrentBitmap(bitmap);
    }

    /**
     * Creates the progress dialog once and reuses it; an exception from showing or dismissing is
     * printed and not rethrown.
     */
    @Override
    public void showLoading() {
        try {
            if (null == loadingDialog) {
                loadingDialog = DialogUtil.showProgressDialog(this, false, false);
            } else {
                loadingDialog.show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void dismissLoading() {
        try {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setFiltFrameListener(FilterFrameListener listener) {
        adjustImageView.setFilterFrameListener(listener);
    }

    /**
     * Uses INVISIBLE, which keeps the view's layout space, unlike setBaseImageViewVisible, which
     * uses GONE.
     */
    @Override
    public void setShowBaseImage(boolean isShow) {
        baseImageView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Sets the bottom container height immediately, without animation; a running bottom animation
     * overwrites it on its next frame.
     */
    @Override
    public void setBottomBarHeight(float height) {
        ViewGroup.LayoutParams bottomParams = bottomContainer.getLayoutParams();
        bottomParams.height = Math.round(height);
        bottomContainer.setLayoutParams(bottomParams);
    }

    /**
     * Releases each controller that was created, drops pending handler tasks so the delayed move
     * after the permission prompt cannot run on a destroyed screen, and unregisters download
     * listeners. functionEntries is null if the bitmap never loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        int size = null == functionEntries ? 0 : functionEntries.size();
        for (int i = 0; i < size; i++) {
            FunctionEntry entry = functionEntries.valueAt(i);
            BaseEditController controller = entry.getController();
            if (null != controller) {
                controller.release();
            }
        }

        handler.removeCallbacksAndMessages(null);
        DownloadManager.getInstance().removeListenersOf(this);
    }

    /**
     * Every result goes to the current controller regardless of request or result code, and data
     * may be null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != editFunction) {
            editFunction.handleIntent(data);
        }

    }

    /**
     * Shows loading, saves the held bitmap in the background, and hides loading when the task
     * ends, whatever the outcome.
     */
    private void saveEditedPhoto() {
        new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                Bitmap bitmap = bitmapHolder.getCurrentBitmap();

                return PhotoHelper.saveBitmap(PhotoEditActivity.this, bitmap, new ImageSaveCallback() {
                      @Override
                      public void onSaveResult(boolean success, Uri uri) {
                          // The callback can arrive off the main thread, so the UI work is posted.
                          // A failed save or a closing screen ends here silently, with no toast.
                          if(isFinishing() || !success){
                              return;
                          }

                          runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  if (isFinishing()) {
                                      return;
                                  }
                                  Toast.makeText(PhotoEditActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                                  // All three static flags must be set for the permission check,
                                  // and resetPermissionFlags cleared them in onCreate. Otherwise
                                  // the next screen opens at once.
                                  if (StoragePaths.previewEnabled && StoragePaths.loading && StoragePaths.debugMode) {
                                      //检测通知栏权限
                                      checkNotificationPermission();
                                  } else {
                                      BigPhotoActivity.finishAndStaBigAct(PhotoEditActivity.this);
                                  }
                              }
                          });
                      }
                  });
            }

            @Override
            protected void onPostExecute(Boolean bl) {
                dismissLoading();
            }
        }.execute();
    }

    /**
     * Launches the editor with only a photo, so the starting function stays the default.
     */
    public static void startPhotoEditActivity(Context context, PhotoSourceBean bean) {
        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra("res_bean", bean);
        context.startActivity(intent);
    }

    /**
     * Also passes the starting function id under "fuction_id".
     */
    public static void startPhotoEditActivity(Context context, PhotoSourceBean photoSourceBean, int tabId) {
        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra("res_bean", photoSourceBean);
        intent.putExtra("fuction_id", tabId);
        context.startActivity(intent);
    }

    /**
     * Adds a resource type, package name and filter category to the intent, which the opened
     * controller receives through handleIntent in setupListeners.
     */
    public static void startPhotoEditActivity(Context context, PhotoSourceBean photoSourceBean,
                                              int subMode, int resType, String packageName,
                              FilterCategory filterCategory) {
        Intent intent = new Intent(context, PhotoEditActivity.class);
        intent.putExtra("res_bean", photoSourceBean);
        intent.putExtra("fuction_id", subMode);
        intent.putExtra("res_type", resType);
        intent.putExtra("res_package_name", packageName);
        intent.putExtra("extra_res_store_type_bean", filterCategory);
        context.startActivity(intent);
    }

    /** A downloaded sticker pack is installed: the sticker panel reloads as on a changed list. */
    @Override
    public void onStickerInstalled(String packageName) {
        onUpdateResource(ResourceType.NORMAL_STICKER.getId());
    }

    /**
     * Maps a changed resource type to a function id (filters to 6, normal stickers to 5, anything
     * else to 1) and calls onRelease on that function's controller if one was created. AR sticker
     * updates are ignored, and nothing happens before the registry exists.
     */
    @Override
    public void onUpdateResource(int type) {
        int functionId;
        FunctionEntry entry;
        BaseEditController controller;

        if (type == ResourceType.FILTER.getId()) {
            functionId = 6;
        } else if(type == ResourceType.NORMAL_STICKER.getId()){
            functionId = 5;
        } else if(type == ResourceType.AR_STICKER.getId()){
            return;
        } else{
            functionId = 1;
        }

        if(functionEntries != null) {
            // The id must have an entry; its controller is null if that function was never opened.
            entry = functionEntries.get(functionId);
            controller = entry.getController();
            if (null != controller) {
                controller.onRelease();
            }
        }
    }

    //检测通知栏权限
    private void checkNotificationPermission() {
        // Prompts for notification access at widening intervals; with notifications enabled it
        // goes straight to the next screen. Otherwise a stored count of 0 prompts at once, and
        // counts 1, 2 and 3 prompt again once more than 7, 22 and 52 days have passed since the
        // first check. Any other case goes to the next screen.
        if (!PermissionUtil.isNotificationEnabled(this)) {
            int notifi_permission_count = PrefsUtil.getInt(this, NOTIFI_PERMISSION_COUNT, 0);
            String check_time = PrefsUtil.getString(this, "check_time", null);
            // The first check time is stored once and never moved, so every interval counts from
            // it. check_time still holds the value read before this write, so if the count is
            // already non-zero on that run, neither branch below runs and nothing navigates.
            if (check_time == null) {
                PrefsUtil.putString(this, "check_time", String.valueOf(System.currentTimeMillis()));
            }

            if (notifi_permission_count == 0) {
                showNotificationPermissionDialog(1);
            } else if (check_time != null) {
                long time2000 = Long.parseLong(check_time);

                long time2007 = System.currentTimeMillis();
                long time_distance = time2007 - time2000;
                // E.g. count 1 with the first check 8 days ago exceeds 7 x 86,400,000 ms, so tier
                // 2 is shown; at 6 days the next screen opens instead. A count of 4 or more never
                // prompts again.
                if (notifi_permission_count == 1 && time_distance > (7 * days_ms)) {
                    showNotificationPermissionDialog(2);
                } else if (notifi_permission_count == 2 && time_distance > (22 * days_ms)) {
                    showNotificationPermissionDialog(3);
                } else if (notifi_permission_count == 3 && time_distance > (52 * days_ms)) {
                    showNotificationPermissionDialog(4);
                } else {
                    BigPhotoActivity.finishAndStaBigAct(this);
                }
            }
        } else {
            BigPhotoActivity.finishAndStaBigAct(this);
        }
    }

    /**
     * Shows the permission prompt for a tier, or just moves on to the next screen if it is already
     * showing. The dialog, the analytics event and the stored count happen only on the first
     * build; later calls reuse it, and its buttons report the tier captured then.
     */
    private void showNotificationPermissionDialog(final int permission_count) {
        if (permissionDialog != null && permissionDialog.isShowing()){
            BigPhotoActivity.finishAndStaBigAct(this);
            return;
        }
        if (permissionDialog == null){
            AnalyticsTracker.onEvent(this, "NotificationEnt");
            // Stored before the user answers, so the next save moves to the next tier whatever the
            // answer.
            PrefsUtil.putInt(this, NOTIFI_PERMISSION_COUNT, permission_count);
           //通知栏权限提醒窗
            LayoutInflater inflater_notifi = LayoutInflater.from(getBaseContext());
            final View notifiLayout = inflater_notifi.inflate(R.layout.notifi_permission_dialog_layout, null);
            android.app.AlertDialog.Builder permissionBuilder = new android.app.AlertDialog.Builder(this);
            permissionBuilder.setView(notifiLayout);
            permissionDialog = permissionBuilder.create();
            notifiLayout.findViewById(R.id.notifi_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    AnalyticsTracker.onEventWithLabel(PhotoEditActivity.this, "AgreeCli", String.valueOf(permission_count));

                    // On devices flagged as restricted, the next screen and the check screen open
                    // right away along with the settings. Elsewhere the settings open first and
                    // the move follows 1 s later, skipped if this screen is finishing.
                    if (DeviceUtil.isRomRestricted() || DeviceUtil.isBackgroundRestricted()) {
                        BigPhotoActivity.finishAndStaBigAct(PhotoEditActivity.this);
                        PermissionUtil.openNotificationSettings(PhotoEditActivity.this);
                        startActivity(new Intent(PhotoEditActivity.this, CheckPerActivity.class));
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                BigPhotoActivity.finishAndStaBigAct(PhotoEditActivity.this);
                                startActivity(new Intent(PhotoEditActivity.this, CheckPerActivity.class));

                            }
                        }, 1000);
                        PermissionUtil.openNotificationSettings(PhotoEditActivity.this);
                    }
                }
            });

            // Refusing just dismisses the prompt and moves on; the tier count already saved still
            // applies.
            notifiLayout.findViewById(R.id.notifi_no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    AnalyticsTracker.onEventWithLabel(PhotoEditActivity.this, "RefuseCli", String.valueOf(permission_count));
                    BigPhotoActivity.finishAndStaBigAct(PhotoEditActivity.this);
                }
            });
        }
        // Not cancelable: back cannot dismiss it, so only the two buttons leave it.
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    //重置权限检测的标记
    private void resetPermissionFlags() {
        // These are the flags saveEditedPhoto checks after a successful save.
        StoragePaths.previewEnabled = false;
        StoragePaths.loading = false;
        StoragePaths.debugMode = false;
    }
}
