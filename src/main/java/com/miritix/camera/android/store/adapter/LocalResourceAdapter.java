/*
 * Base adapter for the local resource management list, holding the items, the user's selection and
 * a thumbnail cache for subclasses. Drag events arrive through onItemMove, which swaps the pair in
 * memory and hands it to the subclass's persistMove. The confirm dialog runs the subclass's
 * deleteItems. orderChanged and deletePending record pending changes for commitChanges to report.
 * setLocalView must be called before selection or deletion, since those update localView.
 */
package com.miritix.camera.android.store.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.store.LocalResourceActivity;
import com.miritix.camera.android.store.http.StoreItemCallback;
import com.miritix.camera.android.store.view.MyBaseLocalView;
import com.miritix.camera.android.util.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LocalResourceAdapter<E> extends RecyclerView.Adapter implements StoreItemCallback {

    protected LocalResourceActivity activity;
    protected ArrayList<E> items;
    protected ArrayList<E> selectedItems;
    protected MyBaseLocalView localView;
    /**
     * Set by onItemMove and reset by a subclass commitChanges.
     */
    protected Boolean orderChanged = false;
    /**
     * Set after a confirmed deletion and reset by a subclass commitChanges.
     */
    protected Boolean deletePending = false;
    protected LinkedHashMap<String, RoundedBitmapDrawable> thumbnailCache;
    private AlertDialog deleteDialog;
    private ProgressDialog progressDialog;

    public LocalResourceAdapter(Context context, ArrayList<E> items) {
        // The context must be a LocalResourceActivity; any other context fails this cast.
        activity = (LocalResourceActivity) context;
        this.items = items;
        this.selectedItems = new ArrayList<>();
        // An access-ordered map (third argument true) works as an LRU cache: each get moves its
        // entry to the end. Once a put makes the size 51, the least recently used entry is
        // dropped, so at most 50 thumbnails are kept.
        this.thumbnailCache = new LinkedHashMap<String, RoundedBitmapDrawable>(50, 0.5f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, RoundedBitmapDrawable> eldest) {
                if (size() > 50)
                    return true;
                return super.removeEldestEntry(eldest);
            }
        };
    }

    protected class LocalViewHolder extends RecyclerView.ViewHolder  {

        protected ImageView icon;
        protected ImageView vipMask;
        protected TextView nameText;
        protected ImageView selectImg;
        protected LinearLayout rootLayout;

        public LocalViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.local_icon);
            vipMask = itemView.findViewById(R.id.vip_mask);
            nameText = itemView.findViewById(R.id.local_name);
            selectImg = itemView.findViewById(R.id.local_select_img);
            rootLayout = itemView.findViewById(R.id.item_root_layout);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.local_resource_adapter_layout, parent, false);
        return new LocalViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps in memory and animates first; persistMove then sees the already swapped list.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // 保存到数据库
        persistMove(fromPosition, toPosition);
        orderChanged = true;
    }

    /**
     * Subclasses save the new order for the two moved positions.
     */
    protected abstract void persistMove(int fromPosition, int toPosition);

    public void setLocalView(MyBaseLocalView localView) {
        this.localView = localView;
    }

    /**
     * Does nothing by default; subclasses override it to report pending order or delete changes.
     */
    public void commitChanges() {
    }

    public void confirmDelete() {
        // The dialog appears only when at least one item is selected.
        if (selectedItems.size() > 0) {
            showDeleteDialog();
        }
    }

    public void clearSelection() {
        // Rebinds every row so the check icons reset; skipped when nothing is selected.
        if (selectedItems.size() > 0) {
            selectedItems.clear();
            notifyDataSetChanged();
        }
    }

    public void selectAll() {
        if (items != null) {
            // Clears first so items already selected are not added twice.
            selectedItems.clear();
            selectedItems.addAll(items);
            localView.resetDeleteBtnBg(selectedItems.size() > 0);
            notifyDataSetChanged();
        }
    }

    public void clearThumbnailCache() {
        thumbnailCache.clear();
    }

    protected abstract void deleteItems();

    public void showDeleteDialog() {
        // The dialog is built once and reused; later calls just show it again.
        if (deleteDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion runs synchronously in the click handler, between showing and hiding
                    // the progress dialog.
                    showProgress();
                    deleteItems();
                    deletePending = true;
                    hideProgress();
                }
            });
            builder.setMessage(R.string.local_delete_tip);
            deleteDialog = builder.create();
            deleteDialog.setCancelable(true);
            // Back cancels the dialog, but a touch outside it does not.
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        } else {
            deleteDialog.show();
        }
    }

    /**
     * Created through DialogUtil on first use, then shown again on later calls.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = DialogUtil.showProgressDialog(activity, false, false);
        } else {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        // showProgress must have run first, since progressDialog stays null until then.
        progressDialog.dismiss();
    }

    public Boolean isOrderChanged() {
        return orderChanged;
    }
}
