/*
 * Flattens groups into a single list in which each group's header row comes before its items.
 * getItemCount, locate and the bind methods all use the same walk over the groups. For example,
 * with groups of 2 and 3 items, position 0 is header 0, positions 1 and 2 are its items, position
 * 3 is header 1, and positions 4 to 6 are its items.
 */
package com.miritix.camera.android.main.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter of groups: each group is a header row followed by its items. In a grid
 * the header takes the whole row.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_ITEM = 1;

    public abstract int getGroupCount();

    public abstract int getItemCount(int groupPosition);

    public abstract RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int groupViewType);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int itemViewType);

    public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition, int childPosition);

    @Override
    public final int getItemCount() {
        int count = 0;
        // Counts one header row for each group, plus that group's items.
        for (int g = 0; g < getGroupCount(); g++) {
            count += 1 + getItemCount(g);
        }
        return count;
    }

    /** {group, child} of a flat position; child is -1 for a header. */
    public int[] locate(int position) {
        // Each lookup walks the groups from the start, so its cost grows with the group count.
        // Tracing locate(4) with sizes 2 and 3: 4 becomes 3, then 1 after group 0, then 0 in group
        // 1, giving {1, 0}.
        for (int g = 0; g < getGroupCount(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int n = getItemCount(g);
            if (position < n) {
                return new int[]{g, position};
            }
            position -= n;
        }
        // A position past the end also has child -1, so isGroupPosition treats it as a header.
        return new int[]{-1, -1};
    }

    public boolean isGroupPosition(int position) {
        return locate(position)[1] == -1;
    }

    @Override
    public int getItemViewType(int position) {
        return isGroupPosition(position) ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType)
                : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] == -1) {
            onBindGroupViewHolder(holder, at[0]);
        } else {
            onBindItemViewHolder(holder, at[0], at[1]);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers span every column of the grid, while each item takes one.
                    return isGroupPosition(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
