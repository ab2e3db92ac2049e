/*
 * Shows EditFunctionRegistry.FunctionItem entries in a RecyclerView, each as an icon and name.
 * Every cell gets the same click listener plus its item as the view tag, so the listener finds the
 * tapped function through getTag().
 */
package com.miritix.camera.android.edit.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.R;

import java.util.List;

public class FunctionAdapter extends RecyclerView.Adapter{

    private List<EditFunctionRegistry.FunctionItem> items;
    private View.OnClickListener clickListener;
    private Context context;

    public FunctionAdapter(Context context, List<EditFunctionRegistry.FunctionItem> items, View.OnClickListener clickListener){
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the RecyclerView supplies layout params when it attaches
        // the cell.
        return new FunctionViewHolder(LayoutInflater.from(context).inflate(R.layout.second_tab, null));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        EditFunctionRegistry.FunctionItem item = items.get(i);
        FunctionViewHolder holder = (FunctionViewHolder) viewHolder;
        // Listener and tag are set again on every bind, because recycled holders still carry the
        // previous item.
        holder.rootView.setOnClickListener(clickListener);
        holder.rootView.setTag(item);
        holder.iconView.setImageResource(item.getIconRes());
        holder.nameView.setText(item.getNameRes());
    }

    @Override
    public int getItemCount() {
        // A null list shows zero cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same single view type.
        return super.getItemViewType(position);
    }

    /**
     * Caches the icon and name views found once per inflated cell.
     */
    public class FunctionViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView;
        View rootView;
        public FunctionViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }

}
