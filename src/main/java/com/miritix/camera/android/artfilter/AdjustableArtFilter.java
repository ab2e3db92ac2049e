/*
 * Single-shader GPU filter that exposes level and offset controls by forwarding them to an
 * optional FilterAdjustable listener. Without a listener, the setters do nothing and both getters
 * report 1.
 */
package com.miritix.camera.android.artfilter;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.artfilter.factory.FilterAdjustable;

public class AdjustableArtFilter extends GPUImageFilter implements FilterAdjustable {
    private FilterAdjustable listener;

    public AdjustableArtFilter(String vertexShaderSource, String fragmentShaderSource) {
        super(vertexShaderSource, fragmentShaderSource);
    }

    @Override
    public void setLevel(int level) {
        if (listener != null) {
            listener.setLevel(level);
        }
    }

    @Override
    public void setOffset(int level) {
        if (listener != null) {
            listener.setOffset(level);
        }
    }

    @Override
    public float getOffset() {
        if (listener != null) {
            return listener.getOffset();
        }
        // This default of 1 is what the activity turns into seek-bar positions when no listener is
        // set.
        return 1f;
    }

    public void setListener(FilterAdjustable listener) {
        this.listener = listener;
    }

    @Override
    public float getLevel() {
        if (listener != null) {
            return listener.getLevel();
        }
        return 1f;
    }


    /**
     * 按position(0-100)在start和end之间插值
     */
    protected float interpolate(int position, float start, float end) {
        // Linear map of a 0-100 position onto the range; for example, position 50 between 0.4 and
        // 1.6 gives 1.2 * 50 / 100 + 0.4 = 1.0.
        return (end - start) * position / 100f + start;
    }
}
