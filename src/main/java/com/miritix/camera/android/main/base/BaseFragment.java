package com.miritix.camera.android.main.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the gallery pages: inflates getLayoutId(), hands the view to initView, then runs the
 * first loadData. The host activity is the one set by setActivity, else the attached one.
 */
public abstract class BaseFragment extends Fragment {

    private Activity hostActivity;

    public void setActivity(Activity activity) {
        this.hostActivity = activity;
    }

    public Activity getHostActivity() {
        return hostActivity != null ? hostActivity : getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        loadData();
    }

    protected abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void loadData();
}
