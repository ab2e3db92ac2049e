/*
 * Lists face beauty options from a list of FaceBeautyItem, each shown with its icon and name. One
 * index is selected at a time, starting at 0. The selected item is tinted with icon_selector_tint
 * and has pink text, and the others are black with gray text. Clicking an unselected item reports
 * it to OnFaceSelectedListener and moves the selection; setItems swaps the list and resets the
 * selection to the first item.
 */
package com.miritix.camera.android.shoot.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.shoot.fileuri.PasterViewUtils;
import com.miritix.camera.android.shoot.bean.FaceBeautyItem;

import java.util.List;

public class FaceControlAdapter extends RecyclerView.Adapter {
    private OnFaceSelectedListener onFaceSelectedListener;
    private Context context;
    private List<FaceBeautyItem> faceItems;

    /**
     * Index into faceItems; it is reset to 0 whenever the list is replaced.
     */
    private int selectedIndex = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createFaceViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((FaceControlViewHolder) viewHolder, i);
    }

    public FaceControlAdapter(Context context, List<FaceBeautyItem> faceItems) {
        this.context = context;
        this.faceItems = faceItems;
    }

    public void setItems(List<FaceBeautyItem> items) {
        this.faceItems = items;
        // Resetting to 0 keeps the highlight on an item that exists in the new list, as long as
        // that list is non-empty.
        selectedIndex = 0;
        notifyDataSetChanged();
    }

    @NonNull
    public FaceControlViewHolder createFaceViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View face_control_face_item = LayoutInflater.from(this.context).inflate(R.layout.face_control_face_item, viewGroup, false);
        return new FaceControlViewHolder(face_control_face_item);
    }

    public void bindViewHolder(@NonNull FaceControlViewHolder faceControlViewHolder, int i) {
        // Held in finals so the click listener acts on the item bound at this position.
        final int position = i;
        final FaceBeautyItem faceItem = this.faceItems.get(position);
        faceControlViewHolder.icon.setImageResource(faceItem.getIconRes());
        faceControlViewHolder.name.setText(faceItem.getName());
        faceControlViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the already selected item does nothing, so the listener only hears
                // about changes.
                if (selectedIndex == position) {
                    return;
                }
                if (onFaceSelectedListener != null) {
                    onFaceSelectedListener.onFaceSelected(faceItem);
                }

                // The selection moves even when no listener is set.
                selectedIndex = position;
                notifyDataSetChanged();
            }
        });
        // Colors depend only on selectedIndex, so notifyDataSetChanged after a click recolors both
        // the old and the new item.
        if (selectedIndex == position) {
            PasterViewUtils.tintIcon(faceItem.getIconRes(), R.color.icon_selector_tint, faceControlViewHolder.icon, context);
            faceControlViewHolder.name.setTextColor(Color.parseColor("#fd3987"));
        } else {
            PasterViewUtils.tintIcon(faceItem.getIconRes(), R.color.icon_black, faceControlViewHolder.icon, context);
            faceControlViewHolder.name.setTextColor(Color.parseColor("#FFA8A8A8"));
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows no items.
        return faceItems == null ? 0 : faceItems.size();
    }

    class FaceControlViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        ConstraintLayout layout;

        public FaceControlViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.face_beauty_iv);
            this.name = (TextView) view.findViewById(R.id.face_beauty_name);
            this.layout = (ConstraintLayout) view.findViewById(R.id.face_control_layout);
        }
    }


    public void setOnFaceSelectedListener(OnFaceSelectedListener listener) {
        this.onFaceSelectedListener = listener;
    }
    public interface OnFaceSelectedListener {
        void onFaceSelected(FaceBeautyItem faceBeautyItem);
    }


}
