/*
 * Shows the filters of one category in a vertical RecyclerView driven by FilterAdapter, with the
 * category name above it. The launching intent carries the StoreItem list, the FilterCategory and
 * an entrance code, which startActivityForResult writes and onCreate reads back. The entrance code
 * stays readable and writable through public accessors. When the screen is destroyed it asks
 * DownloadManager to remove the listeners tied to it.
 */
package com.miritix.camera.android.store.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.store.adapter.FilterAdapter;

import java.util.ArrayList;

public class FilterDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys for the item list and the category; they must match between onCreate and
     * startActivityForResult.
     */
    public static final String EXTRA_TYPE_DATA = "type_datas";
    public static final String EXTRA_TYPE_BEAN = "type_bean";

    private ArrayList<StoreItem> items;
    private FilterCategory typeBean;
    private TextView nameView;
    private RecyclerView recyclerView;

    /**
     * Entrance code from the "extra_entrance" extra, 0 when absent.
     */
    private int storeEntrance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_detail_activity);
        final Intent intent = getIntent();
        if (null != intent) {
            // Unchecked cast: startActivityForResult stores an ArrayList of StoreItem under this
            // key.
            items = (ArrayList<StoreItem>) getIntent().getSerializableExtra(EXTRA_TYPE_DATA);
            storeEntrance = intent.getIntExtra("extra_entrance", 0);
            typeBean = (FilterCategory) getIntent().getSerializableExtra(EXTRA_TYPE_BEAN);
            // An absent or empty list means there is nothing to show, so the screen finishes.
            if (items == null || items.size() == 0) {
                finish();
            }
        }
        initViews();
        bindData();
    }

    private void bindData() {

        nameView.setText(typeBean.getName());
        // Vertical and not reversed, so items appear top to bottom in list order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives this activity along with the items and their category.
        FilterAdapter adapter = new FilterAdapter(this, items, typeBean);
        recyclerView.setAdapter(adapter);

    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        nameView = findViewById(R.id.type_name);
        recyclerView = findViewById(R.id.recylerview);

    }

    public int getStoreEntrance() {
        return storeEntrance;
    }

    public void setStoreEntrance(int storeEntrance) {
        this.storeEntrance = storeEntrance;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        }
    }

    public static void startActivityForResult(Activity activity, ArrayList<StoreItem> list, FilterCategory typeBean, int entrance, int requestCode) {
        Intent intent = new Intent(activity, FilterDetailActivity.class);
        intent.putExtra(EXTRA_TYPE_DATA, list);
        intent.putExtra(EXTRA_TYPE_BEAN, typeBean);
        intent.putExtra("extra_entrance", entrance);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the DownloadManager listeners registered against this activity.
        DownloadManager.getInstance().removeListenersOf(this);
    }
}
