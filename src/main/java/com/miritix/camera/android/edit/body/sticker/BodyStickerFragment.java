/*
 * Runs the body sticker editor for three kinds of sticker. The function id picks which one: 27 is
 * male abs, 28 is female abs and 29 is chest. The id also picks the resource type, the bottom bar
 * label and the analytics events. Each activation resets the controls and then loads the sticker
 * list. The load runs at once, or after ResourceInitManager reports that the type's resources are
 * ready. The list is queried and flattened on a pool thread, then handed to the adapter on the UI
 * thread, where any tag requested during the load is applied. Adapter position 0 is the "no
 * sticker" cell. The loading and pendingTag fields hold back selectSticker calls until the list
 * exists. onAttach unregisters the listener, resets the view, releases the decoder and detaches
 * the adapter.
 */
package com.miritix.camera.android.edit.body.sticker;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.DataStateListener;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.body.sticker.adapter.StickerAdapter;
import com.miritix.camera.android.edit.body.sticker.model.StickerItem;
import com.miritix.camera.android.edit.plugin.info.StickerInfo;
import com.miritix.camera.android.edit.sticker.decode.StickerDecoder;
import com.miritix.camera.android.edit.sticker.util.StickerEditListener;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.util.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class BodyStickerFragment extends BaseEditController {

    private RecyclerView stickerRecyclerView;
    /**
     * One entry per icon across all records, in record order; adapter position p shows entry p -
     * 1.
     */
    private List<StickerItem> stickerItems;
    /**
     * Assigned on the pool thread in loadStickers and read on the UI thread after the post.
     * selectSticker walks these records to turn a package tag into an adapter position.
     */
    private List<MaterialInfo> stickerRecords;
    private StickerAdapter stickerAdapter;
    private ImageView resetButton;
    private AppCompatSeekBar seekBar;
    /**
     * A new decoder is created on every activation and released in onAttach. The adapter receives
     * it only when the list is delivered.
     */
    private StickerDecoder stickerDecoder;
    /**
     * 资源加载状态监听器
     */
    private DataStateListener stickerLoadListener;
    /**
     * True from the start of loadStickers until its UI-thread callback runs; while true,
     * selectSticker only records the tag.
     */
    private boolean loading;
    /**
     * Each deferred selectSticker call overwrites this, so only the latest tag is applied after
     * loading.
     */
    private String pendingTag;

    @Override
    public View createMainView() {
        return createStickerView();
    }

    @Override
    public View createBottomView() {
        return null;
    }

    @Override
    public void onActiveChanged(boolean active) {
        // True shows the original bitmap and false shows the bitmap with stickers applied.
        if (active) {
            ((StickerEditView) mainView).showOriginalBitmap();
        } else {
            ((StickerEditView) mainView).showEffect();
        }
    }

    @Override
    protected void onActivate(EditSession session, boolean createView) {
        // Views and listeners are wired only when createView is true. The listeners read mainView,
        // stickerAdapter and stickerDecoder at event time, so later reassignments take effect. The
        // state reset further down runs on every activation.
        if (createView) {
            stickerRecyclerView = (RecyclerView) subView.findViewById(R.id.body_sticker_recyclerview);
            stickerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.HORIZONTAL, false));
            stickerRecyclerView.addItemDecoration(new StickerSpacingDecoration());
            // Removing the item animator stops the default change animation when
            // setSelectedPosition calls notifyItemChanged.
            stickerRecyclerView.setItemAnimator(null);
            seekBar = (AppCompatSeekBar) subView.findViewById(R.id.body_sticker_seekbar);
            resetButton = (ImageView) subView.findViewById(R.id.body_sticker_reset);
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StickerEditView) mainView).deleteAllSticker();
                    // Clearing every sticker also moves the highlight back to position 0, the "no
                    // sticker" cell.
                    stickerAdapter.setSelectedPosition(0);
                }
            });

            ((StickerEditView) mainView).setListener(new StickerEditListener() {
                @Override
                public void onStickersChanged(boolean hasTarget) {
                    // Confirm, reset and the seek bar all follow whether a sticker target exists.
                    // Without one, reset is disabled and drawn at 0.3 alpha, and the seek bar is
                    // hidden and zeroed.
                    setConfirmEnable(hasTarget);
                    resetButton.setEnabled(hasTarget);
                    resetButton.setAlpha(hasTarget ? 1.0F : 0.3F);
                    if (hasTarget) {
                        seekBar.setVisibility(View.VISIBLE);
                    } else {
                        seekBar.setVisibility(View.INVISIBLE);
                        seekBar.setProgress(0);
                    }
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are applied, so the setProgress(0) calls made here do not
                    // change the sticker. The value passed is 100 minus progress: progress 0
                    // passes 100 and progress 30 passes 70.
                    if (fromUser) {
                        ((StickerEditView) mainView).setAlphaProgress(getStickerType(), 100 - progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            stickerAdapter = new StickerAdapter(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null tag marks the no-sticker cell, because the adapter sets it there; any
                    // other tag is the StickerItem bound to that cell. The sticker bitmap is
                    // decoded synchronously on the UI thread before it is added.
                    if (v.getTag() == null) {
                        ((StickerEditView) mainView).deleteAllSticker();
                        stickerAdapter.setSelectedPosition(0);
                    } else {
                        StickerItem item = (StickerItem) v.getTag();
                        ((StickerEditView) mainView).addReplaceSticker(item.getStickerName(), item.getPackageName(), stickerDecoder.decodeSync(item.getStickerName(), item.getPackageName(), item.getResources()), getStickerType(), true, true);
                        stickerAdapter.selectItem(item);
                        // The analytics label is "package:stickerName", and the event is chosen by
                        // the same id mapping as getStickerType.
                        int functionId = getFunctionId();
                        if (functionId == 27) {
                            TalkingDataTracker.onEventWithLabel(getContext(), "MaleAbsUsed", item.getPackageName() + ":" + item.getStickerName());
                        } else if (functionId == 28) {
                            TalkingDataTracker.onEventWithLabel(getContext(), "FemaleAbsUsed", item.getPackageName() + ":" + item.getStickerName());
                        } else if (functionId == 29) {
                            TalkingDataTracker.onEventWithLabel(getContext(), "ChestUsed", item.getPackageName() + ":" + item.getStickerName());
                        }
                    }
                }
            });
        }
        ((StickerEditView) mainView).setImageBitmap(bitmapSource.getCurrentBitmap());
        ((StickerEditView) mainView).enableEditMode(getStickerType(), 2);
        // This new decoder replaces the one released in onAttach, and the adapter gets it in the
        // loadStickers callback.
        stickerDecoder = new StickerDecoder();

        // Every activation starts with no target, matching onStickersChanged(false): the seek bar
        // is hidden at 0, confirm is disabled, and reset is disabled and dimmed.
        seekBar.setVisibility(View.INVISIBLE);
        seekBar.setProgress(0);
        setBottomBarName(getBottomBarNameRes());
        setCompareEnable(true);
        setConfirmEnable(false);
        resetButton.setEnabled(false);
        resetButton.setAlpha(0.3F);

        // The listener is created once and reused until onAttach clears it. It ignores its type
        // argument and reacts only to completed notifications, which load stickers and dismiss the
        // loading indicator.
        if (!ResourceInitManager.getInstance().isResourceReady(getStickerType())) {
            showLoading();
            if (stickerLoadListener == null) {
                stickerLoadListener = new DataStateListener() {
                    @Override
                    public void onDataStateChanged(ResourceType type, boolean completed) {
                        if (completed) {
                            loadStickers();
                            dismissLoading();
                        }
                    }
                };
            }
            ResourceInitManager.getInstance().register(getStickerType(), stickerLoadListener);
        } else {
            loadStickers();
        }

        int functionId = getFunctionId();
        if (functionId == 27) {
            TalkingDataTracker.onEvent(getContext(), "MaleAbsCli");
        } else if (functionId == 28) {
            TalkingDataTracker.onEvent(getContext(), "FemaleAbsCli");
        } else if (functionId == 29) {
            TalkingDataTracker.onEvent(getContext(), "ChestCli");
        }
    }

    /**
     * Any id other than 27, 28 or 29 falls back to the male abs type. This also runs on the pool
     * thread inside loadStickers.
     */
    private ResourceType getStickerType() {
        ResourceType type = ResourceType.MALE_ABS_STICKER;

        int functionId = getFunctionId();
        if (functionId == 27) {
            type = ResourceType.MALE_ABS_STICKER;
        } else if (functionId == 28) {
            type = ResourceType.FEMALE_ABS_STICKER;
        } else if (functionId == 29) {
            type = ResourceType.CHEST_STICKER;
        }
        return type;
    }

    /**
     * The label follows the same id mapping, with the male abs string as the fallback.
     */
    private int getBottomBarNameRes() {
        int name = R.string.edit_male_abs;

        int functionId = getFunctionId();
        if (functionId == 27) {
            name = R.string.edit_male_abs;
        } else if (functionId == 28) {
            name = R.string.edit_female_abs;
        } else if (functionId == 29) {
            name = R.string.edit_chest;
        }

        return name;
    }

    /**
     * If the controller is no longer active once the query finishes, the results are dropped and
     * nothing is posted to the UI thread.
     */
    private void loadStickers() {
        loading = true;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                stickerRecords = ResourceDatabase.getInstance(getContext()).getStickerDao().queryByType(getStickerType(), true);
                final List<StickerItem> items = buildItems(stickerRecords);
                if (!isActive()) {
                    return;
                }
                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        stickerItems = items;
                        stickerAdapter.setDecoder(stickerDecoder);
                        stickerAdapter.setItems(stickerItems);
                        stickerRecyclerView.setAdapter(stickerAdapter);
                        // With no records, or with no pending tag, the highlight goes to position
                        // 0. A pending tag resolves right away, because loading is already false,
                        // and is then cleared.
                        if (stickerRecords == null || stickerRecords.isEmpty()) {
                            stickerAdapter.setSelectedPosition(0);
                        } else {
                            if (pendingTag != null) {
                                selectSticker(pendingTag);
                                pendingTag = null;
                            } else {
                                stickerAdapter.setSelectedPosition(0);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Each record's icon names and sticker names are paired by index. Every pair is tagged with
     * the record's package name and resources. Records without StickerInfo add nothing, and null
     * or empty input gives an empty list. Example: record A with 3 icons and record B with 2 icons
     * yield 5 items, A's first.
     */
    private List<StickerItem> buildItems(List<MaterialInfo> records) {
        List<StickerItem> items = new ArrayList<>();

        if (records == null || records.isEmpty()) {
            return items;
        }
        for (MaterialInfo record : records) {
            String tag = record.getPackageName();
            StickerInfo info = record.getStickerInfo();
            if (info != null) {
                String[] ids = info.getIconNames();
                String[] names = info.getStickerNames();
                Resources res = info.getResources();
                for (int i = 0, size = ids.length; i < size; i += 1) {
                    items.add(new StickerItem(ids[i], names[i], tag, res));
                }
            }
        }
        return items;
    }

    /**
     * The loop adds up the icon counts of earlier records to find the first adapter position of
     * the matching package. Example: if A has 3 icons, tag B gives index 3 and position 4. A tag
     * that matches no record leaves the selection unchanged.
     */
    private void selectSticker(String tag) {
        if (loading) {
            pendingTag = tag;
            return;
        }
        if (stickerRecords == null || stickerRecords.isEmpty()) {
            stickerAdapter.setSelectedPosition(0);
        } else {
            int index = 0;
            for (int i = 0, size = stickerRecords.size(); i < size; i += 1) {
                MaterialInfo record = stickerRecords.get(i);
                if (tag.equals(record.getPackageName())) {
                    // adapter position 0 is the "no sticker" item
                    stickerAdapter.setSelectedPosition(index + 1);
                    return;
                }
                StickerInfo info = record.getStickerInfo();
                if (info != null) {
                    index += info.getIconNames().length;
                }
            }
        }
    }

    @Override
    protected void onAttach(EditSession session) {
        // Unregistering here means a completion that arrives after teardown cannot trigger
        // loadStickers. Nulling the listener makes the next activation create a fresh one.
        if (stickerLoadListener != null) {
            ResourceInitManager.getInstance().unregister(getStickerType(), stickerLoadListener);
            stickerLoadListener = null;
        }

        ((StickerEditView) mainView).reset();
        stickerDecoder.release();
        stickerRecyclerView.setAdapter(null);
    }

    @Override
    public boolean acceptsIntent(Intent intent) {
        // A non-empty resource name is accepted and selected, or deferred to pendingTag while a
        // load is running. An empty or missing name is declined.
        String stickerTag = EditIntentHelper.getResName(intent);
        if (!TextUtils.isEmpty(stickerTag)) {
            selectSticker(stickerTag);
            return true;
        }
        return false;
    }

    @Override
    public void release() {
    }

    public StickerEditView createStickerView() {
        // Every cast of mainView in this class relies on it being this StickerEditView.
        StickerEditView tempImageView = new StickerEditView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tempImageView.setLayoutParams(params);
        return tempImageView;
    }

    @Override
    public View createSubView() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // The layout is inflated without a parent, so its layout params are set here: full width,
        // height wrapping the content.
        View subView = mInflater.inflate(R.layout.body_sticker_layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subView.setLayoutParams(layoutParams);
        return subView;
    }

    @Override
    public boolean isAvailable() {
        // Before returning true, this pushes the final bitmap to updateSrcBitmap, calls
        // enterDefaultFunction and sets the shared StoragePaths.loading flag.
        updateSrcBitmap(((StickerEditView) mainView).getFinalBitmap());
        enterDefaultFunction();
        StoragePaths.loading = true;
        return true;
    }

    @Override
    public boolean canApply() {
        enterDefaultFunction();
        return true;
    }

    @Override
    public boolean isCompareSupported() {
        return true;
    }

    @Override
    public boolean hasBottomBar() {
        // This goes through canApply, so asking for the bottom bar also calls
        // enterDefaultFunction.
        return canApply();
    }

    @Override
    public boolean needsTabBar() {
        return true;
    }

    @Override
    public float getLargeTabHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getDefaultTabHeight() {
        return getResources2().getDimension(R.dimen.edit_default_tab_Height);
    }
}
