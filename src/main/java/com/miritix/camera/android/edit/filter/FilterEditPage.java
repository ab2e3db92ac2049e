/*
 * Drives the filter step of the photo editor by forwarding lifecycle events, intents and
 * confirmation to a FilterOperationView that serves as its sub view. On the first activation it
 * makes itself the view's delegate and fills the filter list. If the filter resources are not
 * ready yet, it shows a progress dialog and waits on ResourceInitManager. It also asks
 * FilterLoader for store filter groups. Confirming either opens the subscription screen for a VIP
 * filter or bakes the chosen filter into the source bitmap. Most methods cast the inherited
 * subView to FilterOperationView.
 */
package com.miritix.camera.android.edit.filter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AnalyticsTracker;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.DataStateListener;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.stickerparse.FilterGroupData;
import com.miritix.camera.android.database.stickerparse.FilterLoader;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.view.FilterOperationView;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DialogUtil;

public class FilterEditPage extends BaseEditController {
    private ProgressDialog progressDialog;

    @Override
    public View createSubView() {
        return createOperationView();
    }

    @Override
    public View createMainView() {
        return null;
    }

    @Override
    public void onActivate(EditSession session, boolean isNew) {

        // Only the first activation wires the delegate and starts loading; later activations only
        // reset the bottom-bar state below.
        if (isNew) {
            ((FilterOperationView) subView).setPhotoEditDelegate(this);
            loadFilters();

            // Store filter groups arrive asynchronously through storeListener, which hands them to
            // the sub view.
            FilterLoader.getInstance().load(ResourceType.FILTER, true, storeListener);
        }
        // Confirm and compare start disabled on every activation, new or not.
        setConfirmEnable(false);
        setCompareEnable(false);
        setBottomBarName(R.string.edit_filter);
        AnalyticsTracker.onEvent(getContext(), "EditFilterEditCli");
    }


    /**
     * Registered by loadFilters while resources are not ready; when the state changes it closes
     * that progress dialog, if one is showing, and refreshes the list whatever the success flag
     * says.
     */
    private DataStateListener filterLoadListener = new DataStateListener() {
        @Override
        public void onDataStateChanged(ResourceType type, boolean sucess) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ((FilterOperationView) subView).updateDatas();
        }
    };

    /**
     * 加载滤镜
     */

    private void loadFilters() {
        // Ready resources fill the list at once; otherwise the list is filled later by
        // filterLoadListener, with a progress dialog covering the wait.
        if (ResourceInitManager.getInstance().isResourceReady(ResourceType.FILTER)) {
            ((FilterOperationView) subView).updateDatas();
        } else {
            progressDialog = DialogUtil.showProgressDialog(getContext(), true, false);
            ResourceInitManager.getInstance().register(ResourceType.FILTER, filterLoadListener);
        }
    }

    @Override
    public void onAttach(EditSession session) {
        // Resetting the sub view and unregistering the resource listener here keeps a load started
        // by an earlier activation from refreshing the list after reattaching.
        releaseFilters();
    }

    private void releaseFilters() {
        if (subView != null) {
            ((FilterOperationView) subView).reset();
        }
        ResourceInitManager.getInstance().unregister(ResourceType.FILTER, filterLoadListener);
    }


    @Override
    public boolean acceptsIntent(Intent intent) {
        // An intent is claimed only when it names a filter resource; that filter is then selected
        // in the sub view together with the category read from the same intent.
        String filterPkg = EditIntentHelper.getResName(intent);
        FilterCategory category = EditIntentHelper.getFilterCategory(intent);

        if (!TextUtils.isEmpty(filterPkg)) {
            selectFilterByPkg(filterPkg, category);
            return true;
        }
        return false;
    }


    /**
     * 跟据滤镜包名选择合适的滤镜
     */

    private void selectFilterByPkg(String filterPkg, FilterCategory category) {
        ((FilterOperationView) subView).selectFilter(filterPkg, category);
    }


    public FilterOperationView createOperationView() {
        // The view is inflated without a parent, so its layout params are set here: full width,
        // height wrapping its content.
        FilterOperationView filterView = (FilterOperationView) LayoutInflater.from(getContext()).inflate(R.layout.view_edit_filter_operation_layout, null);
        filterView.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        return filterView;
    }

    /**
     * 这里指确认
     */

    @Override
    public boolean isAvailable() {
        // A VIP filter opens the subscription screen and leaves the image unchanged. Any other
        // filter is applied to the current bitmap, logged with its package name, and the editor
        // returns to its default function. The method returns false in both cases.
        if (((FilterOperationView) subView).isUseVipResource()) {
            SubscribeActivity.startActivity(getContext(), 6);
        } else {
            updateSrcBitmap(getExternalBitmapWithFilterApplied(bitmapSource.getCurrentBitmap(), ((FilterOperationView) subView).getApplyCurrentFilter()));

            AnalyticsTracker.onEventWithLabel(getContext(), "EditFilterUsed", ((FilterOperationView) subView).getApplyCurrentFilterPkg());
            enterDefaultFunction();
            StoragePaths.debugMode = true;
        }
        return false;
    }

    @Override
    public boolean canApply() {
        enterDefaultFunction();
        return false;
    }

    @Override
    public boolean hasBottomBar() {
        enterDefaultFunction();
        return true;
    }

    @Override
    public boolean needsTabBar() {
        return true;
    }

    @Override
    public boolean needsConfirm() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isTouchEnabled() {
        return false;
    }

    @Override
    public boolean loadsOnEnter() {
        return false;
    }

    @Override
    public boolean isCompareSupported() {
        return true;
    }

    @Override
    public View createBottomView() {
        return null;
    }

    /**
     * Passes the press state straight to the sub view, which handles the before/after comparison
     * while a touch is held.
     */
    @Override
    public void onActiveChanged(boolean isTouchDown) {
        ((FilterOperationView) subView).onTouchCompare(isTouchDown);
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        super.setFilter(filter);
    }

    /**
     * The filter tab has its own height dimension, while the large height reuses the edit bottom
     * bar's dimension.
     */
    @Override
    public float getDefaultTabHeight() {
        return getResources2().getDimension(R.dimen.edit_filter_tab_Height);
    }

    @Override
    public float getLargeTabHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    /**
     * release destroys the sub view's state, whereas onRelease below only refreshes its data; both
     * do nothing when no sub view exists.
     */
    @Override
    public void release() {
        if (subView != null) {
            ((FilterOperationView) subView).onDestroy(true);
        }
    }

    @Override
    public void onRelease() {
        if (subView != null) {
            ((FilterOperationView) subView).refleshDatas();
        }
    }

    /**
     * Receives the groups requested in onActivate and pushes them into the sub view.
     */
    private FilterLoader.FilterLoadCallback storeListener = new FilterLoader.FilterLoadCallback() {
        @Override
        public void onLoaded(ResourceType type, FilterGroupData groupData) {
            ((FilterOperationView) subView).setStoreDatas(groupData);
        }
    };
}
