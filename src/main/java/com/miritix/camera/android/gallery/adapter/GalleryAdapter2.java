/*
 * Backs a grouped RecyclerView of photos in which each AlbumGroup becomes a header row followed by
 * one square cell per photo, sized so that four cells fit across the screen. A tap on a photo cell
 * is routed by the sourceType given to the constructor. Some values start a particular editing
 * screen or hand the photo back to the caller. Other nonzero values open the photo editor. Zero
 * keeps the gallery's own behaviour: a tap toggles selection in check mode, or reports the photo
 * as opened through ItemListener. Check mode is read when cells are bound, so callers change it
 * with setCheckMode and then refresh the adapter.
 */
package com.miritix.camera.android.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.TimeMachine.TimeMachineActivity;
import com.miritix.camera.android.analytics.AnalyticsTracker;
import com.miritix.camera.android.artfilter.ArtFilterActivity;
import com.miritix.camera.android.collage.callback.CollageCallback;
import com.miritix.camera.android.cutout.ui.CutoutActivity;
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.gallery.model.AlbumGroup;
import com.miritix.camera.android.gallery.holder.GroupViewHolder;
import com.miritix.camera.android.gallery.holder.PhotoViewHolder;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.livewallpaper.WallpaperActivity;
import com.miritix.camera.android.main.base.BaseRecyclerAdapter;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;

import java.util.ArrayList;

/**
 * 图库二级界面列表图
 */

public class GalleryAdapter2 extends BaseRecyclerAdapter {

    /**
     * Groups in display order. A null list gives zero groups, and a null group gives zero photos
     * and its header is not bound. The constructor and setItems store the caller's list reference,
     * so this adapter and the caller share one list.
     */
    private ArrayList<AlbumGroup> items;
    /**
     * The constructor casts its context to GalleryActivity, so the adapter can only be built with
     * that activity. It is used to start screens, finish the gallery, read the result type and
     * package name, and convert dp for cell sizing.
     */
    private GalleryActivity activity;
    /**
     * With sourceType 0, true makes a tap flip the photo's checked flag instead of opening it; it
     * is also passed to each holder when a cell is bound.
     */
    private boolean checkMode;
    /**
     * Decides what a tap does. 30 and 31 go to the collage callback, 32 to wallpaper, 35 to time
     * machine, 36 to art filter, 37 to cutout, and 38 returns the photo as a result. Any other
     * nonzero value opens the photo editor, and 0 selects or opens inside the gallery.
     */
    private int sourceType;
    private ItemListener itemListener;
    private CollageCallback collageCallback;

    public GalleryAdapter2(ArrayList<AlbumGroup> items, Context context, int sourceType) {
        super();
        this.activity = (GalleryActivity) context;
        this.items = items;
        this.sourceType = sourceType;
    }

    public void setItems(ArrayList<AlbumGroup> items) {
        this.items = items;
        // Redraws everything, since every header and cell position comes from the whole list.
        notifyDataSetChanged();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setCollageCallback(CollageCallback collageCallback) {
        this.collageCallback = collageCallback;
    }

    public interface ItemListener {
        void onItemChecked(PhotoSourceBean checkedItem);

        void onItemOpened(PhotoSourceBean itemToOpen);
    }

    @Override public int getGroupCount() {
        return items == null ? 0 : items.size();
    }

    @Override public int getItemCount(int groupPosition) {
        // The group position is used without a range check; a null group counts as empty, so no
        // cells are laid out under it.
        return items.get(groupPosition) == null ? 0 : items.get(groupPosition).getPhotos().size();
    }

    @Override public RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent,
                                                                     int groupViewType) {
        return new GroupViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.bum_list_header_item,
                        parent, false));
    }

    @Override public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
                                                                    int itemViewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bum_list_content_item, parent, false);

        ImageView cardView = (ImageView) view.findViewById(R.id.iv_gall);
        // The cell side is a quarter of the screen width less 2dp, rounded. For example, on a
        // 1080px screen where dpToPx returns 6, (1080 - 6) / 4 = 268.5, which rounds to 269. The
        // params are RelativeLayout ones, so the image is expected to sit in a RelativeLayout in
        // the item layout.
        int size = Math
                .round(((ScreenUtil.screenWidth - DensityUtil.dpToPx(activity, 2.0f)) / 4.0f));
        cardView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

        return new PhotoViewHolder(view);
    }

    /**
     * Only stores the flag and redraws nothing; AllAlbumFragment calls notifyDataSetChanged right
     * after calling this.
     */
    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override public void onBindGroupViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition) {
        if (items.get(groupPosition) != null) {
            ((GroupViewHolder) viewHolder).bind(activity, groupPosition, items.get(groupPosition),
                    checkMode);
        }
    }

    @Override public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int groupPosition,
                                               int childPosition) {
        // Captured as final so that the listener set below acts on the photo this holder was just
        // bound to. The listener is replaced on every bind, so a recycled holder never keeps an
        // earlier photo.
        final PhotoSourceBean bean = (PhotoSourceBean) items.get(groupPosition).getPhotos().get(childPosition);
        if (bean != null) {
            ((PhotoViewHolder) viewHolder)
                    .bind(activity, groupPosition, childPosition, bean, checkMode,
                            sourceType);

        }
        ((PhotoViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // picking a photo for a collage
                if (sourceType == 30
                        || sourceType == 31) {
                    // With no callback set, a tap in collage mode does nothing. The drawable
                    // already shown in the cell is passed along with the bean, so the photo need
                    // not be decoded again.
                    if (collageCallback != null) {
                        ImageView cardView = (ImageView) v.findViewById(R.id.iv_gall);
                        collageCallback.onCollagePhotoSelected(cardView.getDrawable(), bean);
                    }
                    return;
                } else if (sourceType == 32) {
                    WallpaperActivity.startWallPaperActivity(activity, bean, 1);
                    // The gallery closes once the wallpaper screen has been started.
                    activity.finish();
                    return;
                } else if (sourceType == 37) {
                    // A second quick tap on the same view id is dropped, so the cutout screen is
                    // not opened twice.
                    if (ClickUtil.isFastClick(v.getId())) {
                        return;
                    }

                    CutoutActivity.startCutoutActivity(activity, bean);
                    return;
                } else if (sourceType == 38) {
                    // hand the chosen photo back to the caller
                    Intent intent = new Intent();
                    // The caller gets the bean under "res_bean" with result code
                    // RESULT_BACKGROUND_CODE. Whatever reads this result must use the same key and
                    // code.
                    intent.putExtra("res_bean", bean);
                    activity.setResult(CutoutCompoundActivity.RESULT_BACKGROUND_CODE, intent);
                    // Finishing right after setResult delivers the chosen photo to the screen that
                    // opened the gallery.
                    activity.finish();
                    return;
                } else if (sourceType == 36) {
                    ArtFilterActivity
                            .startArtFilterActivity(activity, bean, 1);
                    AnalyticsTracker.onEventWithLabel(activity,
                            "ArtFilterEnt",
                            "home_edit");
                    return;
                } else if (sourceType == 35) {
                    TimeMachineActivity.startTimeMachineActivity(activity, bean);
                    return;
                }

                if (sourceType != 0) {
                    // The longer editor call, which also carries the store bean, is used only when
                    // the activity holds a result type other than -1 and a non-empty package name;
                    // otherwise the plain call is used.
                    if (activity.getResType() != -1 && !TextUtils.isEmpty(activity.getPkgName())) {
                        PhotoEditActivity
                                .startPhotoEditActivity(activity, bean, sourceType,
                                        activity.getResType(),
                                        activity.getPkgName(), activity.getStoreTypeBean());
                    } else {
                        PhotoEditActivity.startPhotoEditActivity(activity, bean, sourceType);
                    }
                    if (sourceType == 0) {
                        AnalyticsTracker.onEvent(activity,
                                "GalleryPhotoCli");
                    } else if (sourceType == 1) {

                    } else if (sourceType == 3) {
                        // Only source types 3 and 5 record an entry event after the editor starts.
                        AnalyticsTracker.onEvent(activity,
                                "BeautyEditEnt");
                    } else if (sourceType == 5) {
                        AnalyticsTracker.onEvent(activity,
                                "EffectsEditEnt");
                    }
                } else {
                    // The flag is flipped on the bean itself before the listener is called, so the
                    // listener sees the new state. For example, a photo that was checked arrives
                    // unchecked.
                    if (checkMode) {
                        if (bean.isCheck()) {
                            bean.setCheck(false);
                        } else {
                            bean.setCheck(true);
                        }
                        if (itemListener != null) {
                            itemListener.onItemChecked(bean);
                        }
                    } else {
                        // Outside check mode the tap is logged and opening is left to the
                        // listener; with no listener set, nothing opens.
                        AnalyticsTracker.onEvent(activity,
                                "GalleryPhotoCli");
                        if (itemListener != null) {
                            itemListener.onItemOpened(bean);
                        }
                    }

                    // Only the sourceType 0 path reaches this. It redraws every cell so that the
                    // tapped photo's check state is shown.
                    notifyDataSetChanged();
                }
            }
        });
    }
}
