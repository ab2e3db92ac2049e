/*
 * Shows a page of local resources in a vertical RecyclerView, with select-all, delete and cancel
 * buttons whose clicks go to the adapter. The subclass supplies that adapter through
 * getPageAdapter. That method is called from this constructor, so it runs before the subclass's
 * own field initializers and constructor body. An ItemTouchHelper with a DragDeleteCallback
 * handles touch gestures on items through the same adapter.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.store.adapter.LocalResourceAdapter;
import com.miritix.camera.android.store.http.DragDeleteCallback;

public abstract class MyBaseLocalView extends FrameLayout implements View.OnClickListener {

    protected RecyclerView recyclerView;
    protected LocalResourceAdapter adapter;
    protected Context context;
    private TextView deleteButton;

    public MyBaseLocalView(Context context) {
        this(context, null);
    }

    public MyBaseLocalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.local_resource_page_layout, this);
        recyclerView = (RecyclerView) findViewById(R.id.recylerview);
        findViewById(R.id.local_all).setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.local_delete);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.local_cancel).setOnClickListener(this);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager mgr = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mgr);
        adapter = getPageAdapter();
        // Gives the adapter a reference back to this view before the adapter is attached to the
        // list.
        adapter.setLocalView(this);
        DragDeleteCallback ddc = new DragDeleteCallback(adapter);
        ItemTouchHelper ith = new ItemTouchHelper(ddc);
        ith.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.local_delete) {
            adapter.confirmDelete();
        } else if (id == R.id.local_cancel) {
            // Cancel also switches the delete button back to its unselected background.
            adapter.clearSelection();
            resetDeleteBtnBg(false);
        } else if (id == R.id.local_all) {
            adapter.selectAll();
        }
    }

    public void onRefleshDatas() {
        adapter.commitChanges();
    }

    /**
     * true selects the enabled selector background, and false the unselected one.
     */
    public void resetDeleteBtnBg(boolean enable) {
        deleteButton
                .setBackgroundResource(enable ? R.drawable.local_delete_bg_selector
                        : R.drawable.local_delete__bg_unselected);
    }

    public void onDestroy() {
        // Only the adapter's thumbnail cache is cleared here.
        adapter.clearThumbnailCache();
    }

    protected abstract LocalResourceAdapter getPageAdapter();

}
