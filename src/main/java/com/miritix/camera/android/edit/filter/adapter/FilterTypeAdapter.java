/*
 * Binds a list of filter categories to rows showing each category's name, and keeps one selected
 * index whose row gets a visible underline and the selected text colour while all others get the
 * unselected colour. A click on a different row moves the selection, refreshes only the old and
 * new rows through notifySelectionChanged, and then reports the new index to the listener. Row
 * padding depends on position so the first row is inset from the left edge and the last row has
 * less trailing space.
 */
package com.miritix.camera.android.edit.filter.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.edit.filter.control.FilterTypeSelectListener;
import com.miritix.camera.android.util.DensityUtil;

import java.util.ArrayList;

public class FilterTypeAdapter extends RecyclerView.Adapter {
    private ArrayList<FilterCategory> filterTypes;
    private Context context;
    /**
     * Starts at 0, so the first category is highlighted before any click.
     */
    private int selectedIndex = 0;
    private int previousIndex;
    private FilterTypeSelectListener selectListener;

    /**
     * Pixel sizes are computed once, when the class is loaded, from the application context, so
     * that context must exist before the first adapter is created.
     */
    private static final int firstItemPadding = DensityUtil.dpToPx(CameraApp.getApplication(), 15f);
    private static final int lastItemPadding = DensityUtil.dpToPx(CameraApp.getApplication(), 6f);
    private static final int itemSpacing = DensityUtil.dpToPx(CameraApp.getApplication(), 35f);

    public FilterTypeAdapter(ArrayList<FilterCategory> types,
                             Context context,
                             FilterTypeSelectListener listener) {
        filterTypes = types;
        this.context = context;
        selectListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_type_adapter_layout,
                viewGroup,
                false);
        return new FilterTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        FilterTypeViewHolder holder = (FilterTypeViewHolder) viewHolder;
        FilterCategory type = filterTypes.get(position);
        holder.nameView.setText(type.getName());


        // With a single category, position 0 is also the last position, but the first branch wins:
        // it gets 15dp left padding and 35dp right padding.
        if(position == 0) {
            holder.rootView.setPadding(firstItemPadding, 0, itemSpacing, 0);
        }
        else if(position == filterTypes.size() - 1) {
            holder.rootView.setPadding(0, 0, lastItemPadding, 0);
        }
        else{
            holder.rootView.setPadding(0, 0, itemSpacing, 0);
        }

        // The listener captures the position passed to this bind. Clicking the row that is already
        // selected returns early, so the listener never fires twice for the same category.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position ==  selectedIndex){
                    return;
                }

                previousIndex = selectedIndex;
                selectedIndex = position;
                notifySelectionChanged();
                if(selectListener != null){
                    selectListener.onTypeSelected(position);
                }
            }
        });

        // Every bind sets both the visibility and the colour, because recycled holders keep the
        // state of the row they last showed.
        if(position == selectedIndex){
            holder.selectLineView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.filter_type_select_color));
        }
        else{
            holder.selectLineView.setVisibility(View.INVISIBLE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.filter_type_unselect_color));
        }
    }

    /**
     * Only the previous and new rows are rebound, rather than the whole list.
     */
    public void notifySelectionChanged(){
        notifyItemChanged(previousIndex);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return filterTypes == null ? 0 : filterTypes.size();
    }

    /**
     * Does not notify the adapter, so the caller must refresh the rows itself.
     */
    public void resetSelection(){
        selectedIndex = 0;
        previousIndex = -1;
    }

    /**
     * Leaves previousIndex unchanged and notifies nothing, so the caller must refresh the whole
     * list, as selectFilter in the view does with notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private class FilterTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View selectLineView;
        private View rootView;

        public FilterTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.filter_type);
            rootView = itemView.findViewById(R.id.root_view);
            selectLineView = itemView.findViewById(R.id.select_line);
        }
    }
}
