/*
 * Base for the shoot screen's fragments: subclasses supply a layout id, initView and initData,
 * which run in that order once the view exists, followed by the lazy-load check. Visibility
 * callbacks come from resume and pause. The selected flag survives state saves through one bundle
 * key. Scroll requests go to a delegate, which must be set before enableScroll or unEnableScroll
 * is called.
 */
package com.miritix.camera.android.shoot.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.main.base.HomeListener;

public abstract class BaseFragment extends Fragment implements HomeListener {

    /**
     * Saved under "selected_state" and read back in onViewStateRestored.
     */
    public boolean selected;

    protected boolean dataLoaded = false;

    protected View rootView;

    /**
     * Lets the first onResume pass without firing onVisible; later resumes fire it.
     */
    protected boolean skipFirstResume = true;

    protected boolean scrollEnabled = true;

    protected boolean autoLoad = true;

    private HomeListener controllerDelegate;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(null != context){
            // A null context leaves the previous value in place.
            this.context = context;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();

        // Runs after initView and initData, so a lazy load sees a fully set-up view.
        lazyInit();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (skipFirstResume) {
            skipFirstResume = false;
            return;
        }

        if (getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike onResume there is no first-time skip, so the first pause of a visible fragment
        // fires onInvisible even though its first resume fired no onVisible.
        if (getUserVisibleHint()) {
            onInvisible();
        }
    }

    protected void onLazyLoad() {
    }

    /**
     * The first view creation only sets dataLoaded. Each later one calls onLazyLoad instead, for
     * example when the view is rebuilt while this instance lives on.
     */
    private synchronized void lazyInit() {
        if (dataLoaded) {
            onLazyLoad();
        } else {
            dataLoaded = true;
        }
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    abstract protected void initView();

    abstract protected void initData();

    abstract protected int getLayoutId();

    public void onOptionChanged(String optionName, boolean enabled) {

    }

    public void markSelected() {
        selected = true;
    }

    public void markUnselected() {
        selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    public BaseFragment() {
    }

    public void setControllerDelegate(HomeListener controllerDelegate) {
        this.controllerDelegate = controllerDelegate;
    }

    @Override
    public void enableScroll(Fragment fragment) {
        // Fails fast rather than dropping the request when no delegate was set.
        if (controllerDelegate == null) {
            throw new RuntimeException("create BaseFragment you need setControllerDelegate");
        }

        controllerDelegate.enableScroll(fragment);
    }

    @Override
    public void unEnableScroll() {
        if (controllerDelegate == null) {
            throw new RuntimeException("create BaseFragment you need setControllerDelegate");
        }

        controllerDelegate.unEnableScroll();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // onViewStateRestored reads the same key, so renaming it on one side breaks the restore.
        outState.putBoolean("selected_state", isSelected());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        boolean selected = false;
        // With no saved bundle the flag keeps its current value.
        if (savedInstanceState != null) {
            selected = savedInstanceState.getBoolean("selected_state", false);
            if(selected){
                markSelected();
            }else {
                markUnselected();
            }
        }

    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    private BaseActivity activity;
    public Context context;

}
