/*
 * Feeds the registry's mosaic types into a horizontal RecyclerView, one icon per row, and tracks
 * which row is selected. A click stores the new index, rebinds the old and new rows so their
 * frames swap, then reports the type to the listener. selectedIndex -1 means no selection;
 * setSelectedIndex lets the owner clear or set it.
 */
package com.miritix.camera.android.edit.mosaic.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.mosaic.MosaicTypeRegistry;
import com.miritix.camera.android.edit.mosaic.model.MosaicType;

import java.util.List;

public class MosaicTypeAdapter extends RecyclerView.Adapter {
    Context context;
    private List<MosaicType> types;
    /**
     * Highlighted row, -1 for none; previousIndex holds the row to redraw unselected after a
     * click.
     */
    private int selectedIndex = -1;
    private int previousIndex = -1;
    private OnTypeSelectedListener typeListener;

    public MosaicTypeAdapter(Context context) {
        this.context = context;
        types = MosaicTypeRegistry.types;
    }

    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.mosaic_list_item_layout, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void bindItem(@NonNull ItemViewHolder holder, final int position) {
        final MosaicType type = types.get(position);
        // An icon of 0 is skipped, leaving whatever image a recycled holder showed before.
        if (type.getIconRes() != 0) {
            holder.icon.setImageResource(type.getIconRes());
        }
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with row 2 selected, a click on row 5 sets previousIndex 2 and
                // selectedIndex 5, and both rows rebind with the other frame.
                previousIndex = selectedIndex;
                selectedIndex = position;
                notifyItemChanged(previousIndex);
                notifyItemChanged(selectedIndex);
                if (typeListener != null) {
                    typeListener.onTypeSelected(type, position);
                }
            }
        });
        if (selectedIndex == position) {
            holder.icon.setBackgroundResource(R.drawable.mosaic_item_select_frame);
        } else {
            holder.icon.setBackgroundResource(R.drawable.mosaic_item_unselect_frame);
        }
    }

    /**
     * Redraws every row, since the old highlight is not tracked separately here; the fragment
     * passes -1 on eraser click and on attach.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        this.previousIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    public void setTypeListener(OnTypeSelectedListener listener) {
        this.typeListener = listener;
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(MosaicType mosaicType, int index);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.mosaic_type_icon);
        }
    }
}
