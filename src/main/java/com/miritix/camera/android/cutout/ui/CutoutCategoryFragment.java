/*
 * Shows the cutout templates of one category in a two-column grid. loadTemplates runs the database
 * query on a shared background pool and posts the result back to the UI thread, where it goes to
 * the adapter if the view already exists. initView always hands the adapter the current list.
 * Either order therefore ends with the loaded templates on screen, whether the query finishes
 * before or after the view is built.
 */
package com.miritix.camera.android.cutout.ui;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.cutout.adapter.MaterialListAdapter;
import com.miritix.camera.android.cutout.widget.GridSpacingItemDecoration;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.StringListConverter;
import com.miritix.camera.android.database.cutout.CutoutTemplate;
import com.miritix.camera.android.shoot.fragment.BaseFragment;
import com.miritix.camera.android.util.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class CutoutCategoryFragment extends BaseFragment {
    /**
     * Replaced as a whole by the background query rather than filled in, so initView, run after a
     * fast query, still sees the loaded list.
     */
    List<CutoutTemplate> templates = new ArrayList<>();
    private MaterialListAdapter adapter;
    /**
     * Zero-based tab index, not the database type; the query adds one.
     */
    private int categoryIndex = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cutout_layout;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView)rootView.findViewById(R.id.cutout_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getBaseActivity(),2,GridLayoutManager.VERTICAL,false));
        adapter = new MaterialListAdapter(getBaseActivity());
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(false));
        adapter.setItems(templates,categoryIndex);
        recyclerView.setAdapter(adapter);
    }

    public void loadTemplates(final int index){
        // Stored before the query starts so initView passes the right category to the adapter even
        // if the query has not returned yet.
        this.categoryIndex = index;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Database types are one-based: tab 0 queries type 1 and tab 3 queries type 4. The
                // value is wrapped in an array only because the converter takes an int array.
                int [] tmpCategory = {index+1};
                templates = ResourceDatabase.getInstance(CameraApp.getApplication()).getCutoutTemplateDao().loadByTypes(StringListConverter.fromIntArray(tmpCategory));
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Before initView the adapter is null, so only the field is updated and
                        // initView picks the list up later.
                        if(adapter!=null){
                            adapter.setItems(templates, index);
                        }
                    }
                });

            }
        });
    }
}
