/*
 * Static table of the photo editor's functions. createControllers() builds a map from function id
 * to FunctionEntry, which creates the matching controller by reflection on first request and
 * caches it. Each entry's category is copied into the controller as its fallback function: 2, 3
 * and 4 match the adjust, beauty and body tab entries, 1 marks top-level tabs, and 0 is used only
 * by wallpaper. The four list methods supply the ids and resources the menus show. Every listed id
 * has its own entry in the map.
 */
package com.miritix.camera.android.edit.base;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.adjust.AdjustFunctionTab;
import com.miritix.camera.android.edit.adjust.AdjustTab;
import com.miritix.camera.android.edit.beauty.BeautyPanel;
import com.miritix.camera.android.edit.beauty.eye.EyeEnlargePage;
import com.miritix.camera.android.edit.beauty.facelift.FaceLiftPage;
import com.miritix.camera.android.edit.beauty.hair.HairEditMode;
import com.miritix.camera.android.edit.beauty.skin.SkinPage;
import com.miritix.camera.android.edit.beauty.smooth.SmoothEditMode;
import com.miritix.camera.android.edit.blur.BlurPanel;
import com.miritix.camera.android.edit.body.BodyEditTab;
import com.miritix.camera.android.edit.body.sexy.SexyEditFragment;
import com.miritix.camera.android.edit.body.slim.SlimController;
import com.miritix.camera.android.edit.body.sticker.BodyStickerFragment;
import com.miritix.camera.android.edit.body.taller.TallerController;
import com.miritix.camera.android.edit.crop.CropEditPanel;
import com.miritix.camera.android.edit.filter.FilterEditPage;
import com.miritix.camera.android.edit.mosaic.MosaicEditFragment;
import com.miritix.camera.android.edit.rotate.RotateController;
import com.miritix.camera.android.edit.sticker.StickerEditor;
import com.miritix.camera.android.edit.text.TextEditPlugin;
import com.miritix.camera.android.edit.wallpaper.WallpaperEditPanel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditFunctionRegistry {
    /**
     * Each call returns a fresh map with fresh entries, so cached controllers live only as long as
     * the map that holds them. Every key equals the entry's own id.
     */
    public static SparseArray<FunctionEntry> createControllers(){
        SparseArray<FunctionEntry> controllers = new SparseArray<FunctionEntry>();
        //壁纸编辑
        controllers.put(1, new FunctionEntry<WallpaperEditPanel>(1, 0, WallpaperEditPanel.class));
        //美颜
        controllers.put(3, new FunctionEntry<BeautyPanel>(3, 1, BeautyPanel.class));
        //调整
        controllers.put(2, new FunctionEntry<AdjustTab>(2, 1, AdjustTab.class));
        //身材
        controllers.put(4, new FunctionEntry<BodyEditTab>(4, 1, BodyEditTab.class));
        //滤镜
        controllers.put(6, new FunctionEntry<FilterEditPage>(6, 1, FilterEditPage.class, ResourceType.FILTER));
        //贴纸
        controllers.put(5, new FunctionEntry<StickerEditor>(5, 1, StickerEditor.class, ResourceType.NORMAL_STICKER));
        //亮度
        controllers.put(9, new FunctionEntry<AdjustFunctionTab>(9, 2, AdjustFunctionTab.class));
        //对比度
        controllers.put(10, new FunctionEntry<AdjustFunctionTab>(10, 2, AdjustFunctionTab.class));
        //暗角
        controllers.put(11, new FunctionEntry<AdjustFunctionTab>(11, 2, AdjustFunctionTab.class));
        //高斯
        controllers.put(12, new FunctionEntry<BlurPanel>(12, 2, BlurPanel.class));
        //褪色
        controllers.put(13, new FunctionEntry<AdjustFunctionTab>(13, 2, AdjustFunctionTab.class));
        //色温
        controllers.put(14, new FunctionEntry<AdjustFunctionTab>(14, 2, AdjustFunctionTab.class));
        //饱和度
        controllers.put(15, new FunctionEntry<AdjustFunctionTab>(15, 2, AdjustFunctionTab.class));
        //锐化
        controllers.put(16, new FunctionEntry<AdjustFunctionTab>(16, 2, AdjustFunctionTab.class));
        //旋转
        controllers.put(8, new FunctionEntry<RotateController>(8, 2, RotateController.class));
        //裁剪
        controllers.put(7, new FunctionEntry<CropEditPanel>(7, 2, CropEditPanel.class));
        //苗条
        controllers.put(24, new FunctionEntry<SlimController>(24, 4, SlimController.class));
        //性感
        controllers.put(25, new FunctionEntry<SexyEditFragment>(25, 4, SexyEditFragment.class));
        //长腿
        controllers.put(26, new FunctionEntry<TallerController>(26, 4, TallerController.class));
        //磨皮
        controllers.put(17, new FunctionEntry<SmoothEditMode>(17, 3, SmoothEditMode.class));
        //美白
        controllers.put(18, new FunctionEntry<SkinPage>(18, 3, SkinPage.class));
        //脸型
        controllers.put(19, new FunctionEntry<FaceLiftPage>(19, 3, FaceLiftPage.class));
        //大眼
        controllers.put(20, new FunctionEntry<EyeEnlargePage>(20, 3, EyeEnlargePage.class));
        //发色
        controllers.put(22, new FunctionEntry<HairEditMode>(22, 3, HairEditMode.class));

        // Three ids share one class but are separate entries, so each has its own instance, and
        // each instance can tell its function apart through getFunctionId().
        controllers.put(27, new FunctionEntry<BodyStickerFragment>(27, 4, BodyStickerFragment.class));
        controllers.put(28, new FunctionEntry<BodyStickerFragment>(28, 4, BodyStickerFragment.class));
        controllers.put(29, new FunctionEntry<BodyStickerFragment>(29, 4, BodyStickerFragment.class));

        //马赛克
        controllers.put(33, new FunctionEntry<MosaicEditFragment>(33, 2, MosaicEditFragment.class));

        //文字
        controllers.put(34, new FunctionEntry<TextEditPlugin>(34, 2, TextEditPlugin.class));

        return controllers;
    }

    /**
     * One registry slot. It is lazy, and after the first createController call it holds one
     * controller instance.
     */
    public static class FunctionEntry<T extends BaseEditController>{
        /**
         * Null until the first createController call.
         */
        BaseEditController controller;
        int functionId;
        /**
         * Copied into the controller as its default function, not used for lookup.
         */
        int category;
        Class<T> controllerClass;
        /**
         * Fixed-size list backed by the varargs array.
         */
        List<ResourceType> filters;

        /**
         * With no types passed, filters becomes an empty list, and that controller's
         * handleIntent() returns false.
         */
        public FunctionEntry(int id, int category, Class<T> controllerClass, ResourceType ...filters){
            this.functionId = id;
            this.category = category;
            this.controllerClass = controllerClass;
            this.filters = Arrays.asList(filters);
        }

        /**
         * Only the first call builds and wires the controller. Later calls replace just the bitmap
         * source, so the navigator stays the one passed first.
         */
        public BaseEditController createController(EditSession navigator, BitmapHolder<Bitmap> bitmapSource){
            if(controller != null) {
                controller.setBitmapSource(bitmapSource);
            }else {
                try {
                    // Needs an accessible no-arg constructor. Missing access, abstract classes and
                    // exceptions thrown by the constructor all land in the catch.
                    controller = controllerClass.newInstance();
                    controller.setFunctionId(functionId);
                    controller.setDefaultFunction(category);
                    controller.setFilters(filters);
                    controller.setNavigator(navigator);
                    controller.setBitmapSource(bitmapSource);
                } catch (Throwable e) {
                    e.printStackTrace();
                    controller = new WallpaperEditPanel();
                    controller.setFunctionId(functionId);
                    controller.setDefaultFunction(category);
                    controller.setFilters(filters);
                    controller.setNavigator(navigator);
                    controller.setBitmapSource(bitmapSource);
                }
            }
            return controller;
        }

        public BaseEditController getController(){
            return controller;
        }

        public int getFunctionId() {
            return functionId;
        }
        public int getCategory() {
            return category;
        }
    }

    /**
     * Top-level tabs, ids 2 to 6 in display-list order. Function 1 is not offered here.
     */
    public static List<FunctionItem> getCategories(){
        List<FunctionItem> list = new ArrayList<FunctionItem>();
        list.add(new FunctionItem(2, R.string.edit_adjust, R.mipmap.edit_adjust));
        list.add(new FunctionItem(3, R.string.edit_beauty, R.mipmap.edit_beauty));
        list.add(new FunctionItem(4, R.string.edit_body, R.mipmap.edit_body));
        list.add(new FunctionItem(5, R.string.edit_stickers, R.mipmap.edit_stickers));
        list.add(new FunctionItem(6, R.string.edit_filter, R.mipmap.edit_filter));
        return list;
    }


    /**
     * The twelve category-2 functions, with crop, rotate, mosaic and text first.
     */
    public static List<FunctionItem> getBasicTools(){
        List<FunctionItem> list = new ArrayList<FunctionItem>();
        //调整分类
        list.add(new FunctionItem(7, R.string.edit_crop, R.mipmap.edit_crop));
        list.add(new FunctionItem(8, R.string.edit_rotation, R.mipmap.edit_rotate));
        list.add(new FunctionItem(33, R.string.edit_mosaic, R.mipmap.mosaic_icon));
        list.add(new FunctionItem(34, R.string.edit_text, R.mipmap.edit_text));
        list.add(new FunctionItem(9, R.string.edit_brightness, R.mipmap.edit_brightness));
        list.add(new FunctionItem(10, R.string.edit_constrast, R.mipmap.edit_contrast));
        list.add(new FunctionItem(11, R.string.edit_vignette, R.mipmap.edit_vignette));
        list.add(new FunctionItem(12, R.string.edit_blur, R.mipmap.edit_blur));
        list.add(new FunctionItem(13, R.string.edit_fade, R.mipmap.edit_fade));
        list.add(new FunctionItem(14, R.string.edit_temperature, R.mipmap.edit_temperature));
        list.add(new FunctionItem(15, R.string.edit_saturation,R.mipmap.edit_saturation));
        list.add(new FunctionItem(16, R.string.edit_sharpen, R.mipmap.edit_sharpen));
        return list;
    }

    /**
     * The six category-4 body functions, 24 to 29.
     */
    public static List<FunctionItem> getBodyTools(){
        List<FunctionItem> list = new ArrayList<FunctionItem>();
        list.add(new FunctionItem(24, R.string.edit_slim, R.mipmap.edit_slim));
        list.add(new FunctionItem(25, R.string.edit_sexy, R.mipmap.edit_sexy));
        list.add(new FunctionItem(26, R.string.edit_taller, R.mipmap.edit_taller));
        list.add(new FunctionItem(27, R.string.edit_male_abs, R.mipmap.edit_male_abs));
        list.add(new FunctionItem(28, R.string.edit_female_abs, R.mipmap.edit_female_abs));
        list.add(new FunctionItem(29, R.string.edit_chest, R.mipmap.edit_chest));
        return list;
    }

    /**
     * The five category-3 beauty functions. No entry exists for id 21.
     */
    public static List<FunctionItem> getBeautyTools(){
        List<FunctionItem> list = new ArrayList<FunctionItem>();
        list.add(new FunctionItem(17, R.string.edit_smooth, R.mipmap.edit_smooth));
        list.add(new FunctionItem(18, R.string.edit_skin, R.mipmap.edit_skin));
        list.add(new FunctionItem(19, R.string.edit_facelift, R.mipmap.edit_facelift));
        list.add(new FunctionItem(20, R.string.edit_enlarge, R.mipmap.edit_enlarge));
        list.add(new FunctionItem(22, R.string.edit_female_hair, R.mipmap.edit_hair));
        return list;
    }

    public static class FunctionItem {
        int nameRes;
        int functionId;
        int iconRes;
        /**
         * The argument order is id, name string, then icon.
         */
        public FunctionItem(int function, int nameRes, int iconRes) {
            this.functionId = function;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getFunctionId() {
            return functionId;
        }

        public int getNameRes() {
            return nameRes;
        }
    }
}
