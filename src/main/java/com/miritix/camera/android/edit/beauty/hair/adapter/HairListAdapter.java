/*
 * Shows the hair color presets as a list whose index 0 is a made-up "original" entry, with the
 * presets at positions 1 and up. The constructor copies the caller's list behind that entry.
 * onBindViewHolder draws each row and installs a click handler that moves the single selection,
 * tells the HairSelectListener, and rebinds the old and new rows through notifySelectionChanged.
 * selectedPosition and previousPosition are the only selection state and are shared by binding and
 * clicks; resetSelection puts them back without refreshing any row.
 */
package com.miritix.camera.android.edit.beauty.hair.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.edit.beauty.hair.callback.HairSelectListener;
import com.miritix.camera.android.edit.beauty.hair.color.HairItem;
import com.miritix.camera.android.util.DensityUtil;

import java.util.ArrayList;

public class HairListAdapter extends RecyclerView.Adapter{

    /**
     * Adapter index of the current choice; 1 picks the first preset at start, and 0 means the
     * original entry.
     */
    private int selectedPosition = 1;
    /**
     * Row to rebind on the next selection change; it is copied from selectedPosition just before
     * each change.
     */
    private int previousPosition = -1;
    private Context context;
    private ArrayList<HairItem> items;
    private HairItem emptyItem;

    private HairSelectListener listener;
    public HairListAdapter(Context context, ArrayList<HairItem> items){
        // Placeholder kept at index 0, so each adapter position is one more than the preset's
        // index in the caller's list.
        emptyItem = new HairItem(-1,-1);
        this.context = context;
        this.items = new ArrayList<>();
        updateItems(items);


    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(context).inflate(R.layout.adapter_hair_list,viewGroup,false);
        return new HairViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        HairViewHolder viewHolder = (HairViewHolder)holder;
        HairItem item = items.get(position);
        // Both layouts are reset first because holders are recycled, and a holder last bound at
        // position 0 would otherwise keep its preset image hidden.
        viewHolder.imageLayout.setVisibility(View.VISIBLE);
        viewHolder.originalLayout.setVisibility(View.GONE);
        if (position == 0){
            viewHolder.originalImage.setBackgroundResource(R.drawable.filter_item_no_select_original_cornor_bg);
            viewHolder.imageLayout.setVisibility(View.GONE);
            viewHolder.originalLayout.setVisibility(View.VISIBLE);
        }
        // A new rounded drawable is decoded from the item's icon resource on every bind, including
        // position 0.
        RoundedBitmapDrawable tempBitmap = createRoundedBitmap(BitmapFactory.decodeResource(context.getResources(),item.getIconRes()));
        viewHolder.hairIcon.setImageDrawable(tempBitmap);
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the current choice returns at once, so the listener is not called twice
                // for the same item.
                if (position == selectedPosition){
                    return;
                }
                TalkingDataTracker.onEventWithLabel(context, "HairPositionClick", position+"");
                previousPosition = selectedPosition;
                selectedPosition = position;
                if (listener != null){
                    // Choosing position 0 sends null for the original entry; any other index sends
                    // the item at that adapter index, so position 3 sends the third preset.
                    if (selectedPosition == 0){
                        listener.onHairSelected(null);
                    }else {
                        listener.onHairSelected(items.get(selectedPosition));
                    }
                }
                notifySelectionChanged();
            }
        });
        // When the original is chosen, every row hides its check mark and this background replaces
        // the one set above; it shows only at position 0, because originalLayout is hidden on
        // every other row.
        if (selectedPosition == 0){
            viewHolder.selectedIcon.setVisibility(View.GONE);
            viewHolder.originalImage.setBackgroundResource(R.drawable.filter_item_select_original_cornor_bg);
        }else {
            viewHolder.selectedIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        }
    }



    @Override
    public int getItemCount() {
        // items is always created in the constructor, so the count is the preset count plus one,
        // for example 17 for 16 presets, or 0 if the constructor got null.
        return items != null ? items.size() : 0;
    }

    private class HairViewHolder extends RecyclerView.ViewHolder{

        private ImageView hairIcon;
        private ImageView selectedIcon;
        private ImageView originalImage;
        private final RelativeLayout imageLayout;
        private final RelativeLayout originalLayout;
        private final RelativeLayout rootLayout;

        public HairViewHolder(View itemView) {
            super(itemView);
            hairIcon = (ImageView)itemView.findViewById(R.id.hair_icon);
            originalImage = (ImageView)itemView.findViewById(R.id.original_image);
            selectedIcon = (ImageView)itemView.findViewById(R.id.hair_select_icon);
            originalLayout = (RelativeLayout)itemView.findViewById(R.id.original_layout);
            imageLayout = (RelativeLayout)itemView.findViewById(R.id.image_layout);
            rootLayout = (RelativeLayout)itemView.findViewById(R.id.hair_item_root_layout);
        }
    }


    private void updateItems(ArrayList<HairItem> items){
        // A null list leaves the contents as they are, so at construction the adapter stays empty,
        // without even the placeholder.
        if (items != null){
            this.items.clear();
            this.items.add(emptyItem);
            this.items.addAll(items);

        }
    }

    public void resetSelection(){
        // Only the fields change and no notify call is made, so rows already bound keep their old
        // check marks until they are rebound.
        selectedPosition = 1;
        previousPosition = -1;
    }

    private void notifySelectionChanged(){
        // Both rows are rebound so that the old one loses its check mark and the new one gains it.
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    public RoundedBitmapDrawable createRoundedBitmap(Bitmap input){
        RoundedBitmapDrawable roundBitmap = RoundedBitmapDrawableFactory.create(context.getResources(), input);
        // The 5 dp radius is converted to pixels for the device density before it is applied.
        roundBitmap.setCornerRadius(DensityUtil.dpToPx(context, 5.0F));
        roundBitmap.setAntiAlias(true);
        return roundBitmap;
    }

    public void setListener(HairSelectListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        // The value is an adapter index: 0 is the original entry, and the preset at list index n
        // sits at n + 1.
        return selectedPosition;
    }
}
