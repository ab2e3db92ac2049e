/*
 * Face beauty panel: a three-column grid of beauty items (skin, enlarge, face lift) and a
 * six-column grid of levels. Picking an item shows its stored level. Picking a level updates the
 * item, sends the level times 0.2 to the face listener and saves it in preferences, so the next
 * initSettingValue restores it. Two icons forward their view ids to an outside listener, and the
 * view swallows all touches.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.shoot.adapter.BeautyLevelAdapter;
import com.miritix.camera.android.shoot.adapter.FaceControlAdapter;
import com.miritix.camera.android.shoot.bean.FaceBeautyItem;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.faceunity.OnFUControlListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 人脸美化控件
 */

public class BeautyControlView extends FrameLayout {

    // 人脸美化效果
    private RecyclerView faceRecycler;

    private RecyclerView levelRecycler;

    private List<FaceBeautyItem> beautyItems;

    private FaceControlAdapter beautyAdapter;

    private BeautyLevelAdapter levelAdapter;

    private OnFUControlListener faceUnityListener;

    private Context context;

    /**
     * Levels read from preferences, with defaults of 3 for skin and 2 for the other two.
     */
    private int skinLevel, enlargeLevel, liftLevel;

    /**
     * The item the level grid currently edits; initSettingValue resets it to the skin item.
     */
    private FaceBeautyItem selectedItem;

    private FaceControlListener iconClickListener;

    public void setOnFUControlListener(@NonNull OnFUControlListener listener) {
        faceUnityListener = listener;
    }

    public BeautyControlView(@NonNull Context context) {
        this(context, null);
    }

    public BeautyControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.beauty_control_face, this);
        initViews();
    }

    private void initViews() {
        faceRecycler = findViewById(R.id.face_recycler);
        levelRecycler = findViewById(R.id.beauty_level_recycer);

        GridLayoutManager levelLayout = new GridLayoutManager(context, 6);
        levelRecycler.setLayoutManager(levelLayout);
        levelAdapter = new BeautyLevelAdapter(context);
        levelRecycler.setAdapter(levelAdapter);


        ImageView pasterIv = findViewById(R.id.face_control_paster_iv);
        ImageView filterIv = findViewById(R.id.face_control_filter_iv);

        // Must run before the face adapter is built, since it creates beautyItems and
        // selectedItem. levelAdapter already exists, so it also gets the selected level here.
        initSettingValue();
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        faceRecycler.setLayoutManager(manager);
        beautyAdapter = new FaceControlAdapter(context, beautyItems);
        faceRecycler.setAdapter(beautyAdapter);
        levelAdapter.setSelectedLevel(selectedItem.getLevel());
        beautyAdapter.setOnFaceSelectedListener(new FaceControlAdapter.OnFaceSelectedListener() {
            @Override
            public void onFaceSelected(FaceBeautyItem item) {
                selectedItem = item;
                levelAdapter.setSelectedLevel(selectedItem.getLevel());
                // Re-sends the item's stored level on every selection; for example, level 3
                // becomes 0.6f.
                onChangeFaceBeautyLevel(selectedItem.getName(), selectedItem.getLevel() * 0.2f);
            }
        });
        levelAdapter.setOnLevelClickListener(new BeautyLevelAdapter.OnLevelClickListener() {
            @Override
            public void onLevelClick(int level) {
                // Changes the item object itself, which beautyItems also holds.
                selectedItem.setLevel(level);
                onChangeFaceBeautyLevel(selectedItem.getName(), level * 0.2f);
                //缓存值
                saveSelectedLevel(level);
            }
        });
        pasterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener != null) {
                    iconClickListener.onIconClick(R.id.face_control_paster_iv);
                }
            }
        });
        filterIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iconClickListener != null) {
                    iconClickListener.onIconClick(R.id.face_control_filter_iv);
                }
            }
        });
    }

    private void saveSelectedLevel(int level) {
        // Items are told apart by their localized display names, the same strings initSettingValue
        // builds them with, so each key matches the one it reads back.
        if (selectedItem.getName().equals(getResources().getString(R.string.beauty_skin))) {
            PrefsUtil.putInt(context, "beauty_face_skin", level);
        }else if (selectedItem.getName().equals(getResources().getString(R.string.beauty_enlarge))) {
            PrefsUtil.putInt(context, "beauty_face_enlarge", level);
        }else if (selectedItem.getName().equals(getResources().getString(R.string.beauty_facelift))) {
            PrefsUtil.putInt(context, "beauty_face_lift", level);
        }
    }

    /**
     * 修改美颜级别
     *
     * @param faceType 对应人脸美颜级别类型
     * @param level    匹配美颜级别
     */
    public void onChangeFaceBeautyLevel(String faceType, final float level) {
        // Without a listener, level changes are dropped; nothing is queued for later.
        if (faceUnityListener == null)
            return;

        // Names other than the three beauty strings fall through with no call.
        if (faceType.equals(getResources().getString(R.string.beauty_skin))) {
            faceUnityListener.onSkinLevelChanged(level);

        } else if (faceType.equals(getResources().getString(R.string.beauty_enlarge))) {
            faceUnityListener.onEnlargeLevelChanged(level);

        } else if (faceType.equals(getResources().getString(R.string.beauty_facelift))) {
            faceUnityListener.onFaceLiftLevelChanged(level);
        }
    }

    /**
     * Rebuilds the three items from preferences in the same list and selects skin. When called
     * again after setup, it pushes the list and the level into the existing adapters.
     */
    public void initSettingValue() {
        if (beautyItems == null) {
            beautyItems = new ArrayList<>();
        } else {
            beautyItems.clear();
        }

        skinLevel = PrefsUtil.getInt(context, "beauty_face_skin", 3);
        enlargeLevel = PrefsUtil.getInt(context, "beauty_face_enlarge", 2);
        liftLevel = PrefsUtil.getInt(context, "beauty_face_lift", 2);

        FaceBeautyItem item = new FaceBeautyItem(getResources().getString(R.string.beauty_skin),
                R.mipmap.face_skin_icon, skinLevel);

        selectedItem = item;
        beautyItems.add(item);

        beautyItems.add(new FaceBeautyItem(getResources().getString(R.string.beauty_enlarge),
                R.mipmap.face_enlarge_icon, enlargeLevel));
        beautyItems.add(new FaceBeautyItem(getResources().getString(R.string.beauty_facelift),
                R.mipmap.face_lift_icon, liftLevel));

        // Null during the first call from initViews, because the face adapter is not built yet.
        if (beautyAdapter != null) {
            beautyAdapter.setItems(beautyItems);
        }
        if (levelAdapter != null) {
            levelAdapter.setSelectedLevel(selectedItem.getLevel());
        }
    }

    public void setOnIconClickListener(FaceControlListener listener) {
        iconClickListener = listener;
    }

    public interface FaceControlListener {
        void onIconClick(int id);
    }

    /**
     * Returning true consumes every touch, so none reaches the views behind the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
