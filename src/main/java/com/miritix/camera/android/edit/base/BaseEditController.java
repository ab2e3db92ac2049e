/*
 * Base for one photo-editing function's controller. It holds three views that are created lazily,
 * a bitmap source, a function id, a fallback function id and the resource types it accepts, and it
 * forwards all session calls to the navigator. activate() sets the active flag before running the
 * subclass hook. destroy() clears the flag and detaches the views. switchFunction() either
 * destroys the views or only hides them, then asks the navigator to open another function. Every
 * capability query defaults to false until a subclass overrides it.
 */
package com.miritix.camera.android.edit.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.listener.FilterFrameListener;
import com.miritix.camera.android.log.Logger;

import java.util.List;

/**
 * @param <C>  MainView
 * @param <O>  SubView
 * @param <OT> BubbleView
 */
public abstract class BaseEditController<C extends View, O extends View, OT extends View> implements EditSession {

    /**
     * 控制它的导航者
     */
    private EditSession navigator;

    /**
     * Id this controller was registered under, set by EditFunctionRegistry.FunctionEntry.
     */
    private int functionId;

    /**
     * Function opened by enterDefaultFunction(). The registry fills it with the entry's category,
     * so brightness (id 9, category 2) falls back to function 2.
     */
    private int defaultFunction;

    /**
     * Stays null until getMainView() creates it, so code that reads the field directly must allow
     * null.
     */
    protected C mainView;

    protected O subView;

    protected OT bottomView;

    /**
     * Shared with subclasses, and replaced on each FunctionEntry.createController call.
     */
    protected BitmapHolder<Bitmap> bitmapSource;

    /**
     * Resource types that handleIntent() accepts. When it is null or empty, every intent is
     * rejected.
     */
    private List<ResourceType> filters;

    /**
     * True between activate() and destroy(). The hide-only branch of switchFunction() leaves it
     * true.
     */
    private boolean active = false;

    public void setNavigator(EditSession navigator) {
        this.navigator = navigator;
    }

    public EditSession getNavigator() {
        return navigator;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public int getFunctionId() {
        return functionId;
    }

    public void setDefaultFunction(int defaultFunction) {
        this.defaultFunction = defaultFunction;
    }

    public void setFilters(List<ResourceType> filters) {
        this.filters = filters;
    }

    public void setBitmapSource(BitmapHolder<Bitmap> bitmapSource) {
        this.bitmapSource = bitmapSource;
    }

    public BitmapHolder<Bitmap> getBitmapSource() {
        return bitmapSource;
    }


    public boolean isActive() {
        return active;
    }

    /**
     * Final, so a subclass cannot skip setting the flag. Because the flag is set first,
     * onActivate() already sees isActive() as true.
     */
    public final void activate(EditSession navigator, boolean fromSub) {
        active = true;
        onActivate(navigator, fromSub);
        if (Logger.isEnabled()) {
            Logger.debug(this.getClass().getName(), "激活Controller");
        }
    }

    protected abstract void onActivate(EditSession navigator, boolean fromSub);

    /**
     * Empty hook that nothing in this class calls.
     */
    public void onActiveChanged(boolean active) {

    }

    /**
     * destroy all views and detach them from their parents
     */
    public void destroy() {
        // The fields are not cleared, so the getters return the same views later, now detached and
        // reset to VISIBLE after any GONE set by switchFunction().
        active = false;
        prepareView(mainView);
        prepareView(subView);
        prepareView(bottomView);
        // Runs only after all three views have left their parents.
        onAttach(navigator);
        if (Logger.isEnabled()) {
            Logger.debug(this.getClass().getName(), "销毁Controller");
        }
    }

    public abstract boolean canApply();

    protected abstract void onAttach(EditSession navigator);

    /**
     * All the capability flags below answer false unless a subclass overrides them.
     */
    public boolean needsConfirm() {
        return false;
    }

    public boolean canUndo2() {
        return false;
    }

    public boolean canRedo2() {
        return false;
    }

    public boolean canCompare() {
        return false;
    }

    public boolean isFullScreen() {
        return false;
    }

    public boolean keepsBitmap() {
        return false;
    }

    public boolean isTouchEnabled() {
        return false;
    }

    public boolean loadsOnEnter() {
        return false;
    }

    public boolean isCompareSupported() {
        return false;
    }

    public boolean hasBottomBar() {
        return false;
    }

    public boolean isBottomLineHidden() {
        return false;
    }

    public boolean needsTabBar() {
        return false;
    }


    public boolean isBottomBarVisible() {
        return false;
    }

    public boolean needsFilterPreview() {
        return false;
    }

    /**
     * For example, FilterEditPage is registered with [FILTER], so an intent carrying FILTER
     * reaches acceptsIntent(). A controller registered with no types returns false.
     */
    public boolean handleIntent(Intent intent) {
        if (intent != null && hasFilter(EditIntentHelper.getResourceType(intent))) {
            return acceptsIntent(intent);
        }
        return false;
    }

    public abstract boolean acceptsIntent(Intent intent);

    public abstract boolean isAvailable();

    /**
     * Assumes any parent is a ViewGroup. Visibility is restored before the view is removed, so it
     * is shown whenever it is attached again.
     */
    public void prepareView(View view) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
    }

    /**
     * The hide branch keeps the views attached but GONE. Either branch needs a non-null navigator
     * at the end.
     */
    public void switchFunction(int id, boolean destroy, boolean recreate) {
        if (destroy) {
            destroy();
        } else {
            if (subView != null) {
                subView.setVisibility(View.GONE);
            }
            if (mainView != null) {
                mainView.setVisibility(View.GONE);
            }
            if (bottomView != null) {
                bottomView.setVisibility(View.GONE);
                ((PhotoEditActivity) getContext()).setBottomLineBgVisiable(true);
            }
            if (Logger.isEnabled()) {
                Logger.debug(this.getClass().getName(), "隐藏Controller");
            }
        }

        navigator.navigationToFunction(id, recreate);
    }

    public void enterFunction(int id) {
        // Fully detaches, and asks the navigator to recreate the target.
        switchFunction(id, true, true);
    }

    public void enterDefaultFunction() {
        enterFunction(defaultFunction);
    }

    /**
     * Called when this controller acts as another one's session. It destroys itself and forwards
     * with recreate always false, whatever recreate value was passed in.
     */
    @Override
    public void navigationToFunction(int id, boolean recreate) {
        switchFunction(id, true, false);
    }

    /**
     * Creates the view on first use and caches it. The other two getters follow the same pattern.
     */
    public C getMainView() {
        if (mainView == null) {
            mainView = createMainView();
        }
        return mainView;
    }

    public O getSubView() {
        if (subView == null) {
            subView = createSubView();
        }
        return subView;
    }

    public OT getBottomView() {
        if (bottomView == null) {
            bottomView = createBottomView();
        }
        return bottomView;
    }

    //渲染主视图
    public abstract C createMainView();

    //渲染工具条，二级菜单
    public abstract O createSubView();

    //渲染气泡
    public abstract OT createBottomView();

    public boolean hasFilter(ResourceType type) {
        // The null and empty checks mean an unset list never throws.
        return filters != null && !filters.isEmpty() && filters.contains(type);
    }

    public abstract void release();

    public float getLargeTabHeight() {
        // Needs a navigator with a context, like every delegate below.
        return getResources2().getDimension(R.dimen.edit_large_tab_list_Height);
    }

    public float getDefaultTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }

    //***********************************navigator***********************************
    @Override
    public void setBottomBarName(int id) {
        // Each method below only forwards to the navigator, so setNavigator() must have run first.
        navigator.setBottomBarName(id);
    }

    @Override
    public void setConfirmEnable(boolean enable) {
        navigator.setConfirmEnable(enable);
    }

    @Override
    public void setUndoEnable(boolean enable) {
        navigator.setUndoEnable(enable);
    }

    @Override
    public void setRedoEnable(boolean enable) {
        navigator.setRedoEnable(enable);
    }

    @Override
    public void setCompareEnable(boolean enable) {
        navigator.setCompareEnable(enable);
    }

    @Override
    public void updateSrcBitmap(Bitmap bitmap) {
        navigator.updateSrcBitmap(bitmap);
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        navigator.setFilter(filter);
    }

    @Override
    public void requestRender() {
        navigator.requestRender();
    }

    @Override
    public Activity getContext() {
        return navigator.getContext();
    }

    public Resources getResources2() {
        return getContext().getResources();
    }

    /**
     * Empty hook for subclasses.
     */
    public void onRelease() {

    }


    @Override
    public Bitmap getExternalBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter) {
        return navigator.getExternalBitmapWithFilterApplied(bitmap, filter);
    }

    @Override
    public void showLoading() {
        navigator.showLoading();
    }

    @Override
    public void dismissLoading() {
        navigator.dismissLoading();
    }

    @Override
    public void setFiltFrameListener(FilterFrameListener filterFrameListener) {
        navigator.setFiltFrameListener(filterFrameListener);
    }

    @Override
    public void setShowBaseImage(boolean show) {
        navigator.setShowBaseImage(show);
    }
    @Override
    public void setBottomBarHeight(float height){
        navigator.setBottomBarHeight(height);
    }

}
