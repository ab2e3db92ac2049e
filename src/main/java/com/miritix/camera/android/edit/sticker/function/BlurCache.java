/*
 * Keeps, per integer id, a source image and its blurred copy in RenderScript allocations, so the
 * same image can be re-blurred with new parameters without uploading it again. All entries share
 * one RenderScript context and one blur script, and blur sets the four parameters on that script
 * just before each run. An entry must exist through cacheIfAbsent before the other calls do
 * anything. release must come last.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Float4;
import android.support.v8.renderscript.RenderScript;
import android.util.SparseArray;

import com.effect.blur.script.ScriptC_blur;

public class BlurCache {

    private SparseArray<BlurEntry> cache = new SparseArray<>();
    private RenderScript renderScript;
    private ScriptC_blur blurScript;

    public BlurCache(Context context) {
        renderScript = RenderScript.create(context);
        blurScript = new ScriptC_blur(renderScript);
    }

    /**
     * 当前没有原始图片和处理结果，则新创建一个
     *
     * @param id    id
     * @param input 原始图片
     */
    public void cacheIfAbsent(int id, Bitmap input) {
        // An existing entry is kept even when a bitmap of a different size arrives for the same
        // id.
        if (cache.get(id) == null) {
            put(id, input);
        }
    }

    /**
     * 准备原始图片和处理结果，准备进行处理
     *
     * @param id    id
     * @param input 原始图片
     */
    private void put(int id, Bitmap input) {
        cache.put(id, new BlurEntry(input));
    }

    /**
     * 对原始图片进行在特定参数下进行处理
     *
     * @param id     id
     * @param params 处理参数
     * @return 处理结果
     */
    public Bitmap blur(int id, float[] params) {
        BlurEntry entry = cache.get(id);
        if (entry != null) {
            return entry.blur(params);
        }
        return null;
    }

    /**
     * 传入新的原始图片，用新的参数进行处理
     *
     * @param id     id
     * @param input  新的原始图片
     * @param params 处理参数
     * @return 处理结果
     */
    public Bitmap blurWithInput(int id, Bitmap input, float[] params) {
        BlurEntry entry = cache.get(id);
        if (entry != null) {
            // The new bitmap is copied into the existing input allocation, so it must match the
            // size and config of the bitmap the entry was created with.
            entry.setInput(input);
            return entry.blur(params);
        }
        return null;
    }

    /**
     * 获取未处理的原始图片
     *
     * @param id id
     * @return 原始图片
     */
    public Bitmap get(int id) {
        BlurEntry entry = cache.get(id);
        if (entry != null) {
            return entry.getResult();
        }
        return null;
    }

    /**
     * 移除id为某一个值的缓存
     *
     * @param id id
     */
    public void remove(int id) {
        BlurEntry entry = cache.get(id);
        if (entry != null) {
            entry.destroy();
            cache.remove(id);
        }
    }

    /**
     * 不再处理时，进行资源释放
     */
    public void release() {
        int size = cache.size();
        for (int i = 0; i < size; i++) {
            cache.valueAt(i).destroy();
        }
        cache.clear();
        blurScript.destroy();
        renderScript.destroy();
    }

    private class BlurEntry {

        /**
         * This is the entry's only result bitmap. Each blur and getResult call writes into it and
         * returns it, so earlier returned references change too, and destroy recycles it.
         */
        private Bitmap result;
        private Allocation inAllocation;
        private Allocation outAllocation;
        private Float4 params;
        private boolean dirty;

        public BlurEntry(Bitmap input) {
            result = Bitmap.createBitmap(input.getWidth(), input.getHeight(),
                    input.getConfig());
            outAllocation = Allocation.createFromBitmap(renderScript, result);
            // The input allocation takes the output's type, so both share the bitmap's width,
            // height and element format.
            inAllocation = Allocation.createTyped(renderScript, outAllocation.getType());
            inAllocation.copyFrom(input);
            dirty = false;
            params = new Float4();
        }

        public void setParams(float[] paramsArray) {
            params.x = paramsArray[0];
            params.y = paramsArray[1];
            params.z = paramsArray[2];
            params.w = paramsArray[3];
            blurScript.setBlurParams(params);
        }

        public void setInput(Bitmap input) {
            inAllocation.copyFrom(input);
        }

        public Bitmap blur(float[] paramsArray) {
            setParams(paramsArray);
            blurScript.blur(inAllocation, outAllocation);
            outAllocation.copyTo(result);
            dirty = true;
            return result;
        }

        /**
         * After a blur the output holds blurred pixels, so the input is copied into it and then
         * into result. Otherwise the input goes straight into result. Either way the result shows
         * the unblurred source and dirty is reset.
         */
        private Bitmap getResult() {
            if (isDirty()) {
                outAllocation.copyFrom(inAllocation);
                outAllocation.copyTo(result);
            } else {
                inAllocation.copyTo(result);
            }
            dirty = false;
            return result;
        }

        public boolean isDirty() {
            return dirty;
        }

        private void destroy() {
            result.recycle();
            inAllocation.destroy();
            outAllocation.destroy();
        }
    }
}
