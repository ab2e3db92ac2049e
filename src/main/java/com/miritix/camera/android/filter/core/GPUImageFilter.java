/*
 * Base of every pass: it holds the shader sources, builds the program when init runs on the GL
 * thread, and draws a four-vertex textured triangle strip into the bound framebuffer. Uniform
 * setters never call GL directly; they queue Runnables that onDraw runs right after glUseProgram,
 * so the values land on this program. Subclasses hook in through onInit to look up uniforms after
 * super, onInitialized to push starting values, onDrawArraysPre to set per-draw uniforms, and
 * onDestroy. Output size, rotation and intensity are plain fields that subclasses read.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.PointF;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One GLES 2 pass: a program built from a vertex and a fragment shader that draws the input
 * texture over the quad into the bound framebuffer. Work for the GL thread is queued with
 * runOnDraw and run at the start of the next draw.
 */
public class GPUImageFilter {
    /**
     * This vertex shader passes the position through unchanged and forwards the texture
     * coordinate, for filters that only change colours in the fragment stage.
     */
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + " \n"
            + "varying vec2 textureCoordinate;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + " \n"
            + "uniform sampler2D inputImageTexture;\n"
            + " \n"
            + "void main()\n"
            + "{\n"
            + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /**
     * True when the GL context can render into half-float textures and has shader derivatives.
     * Updated each time a filter is initialised on the GL thread; the effects read it when they
     * are built.
     */
    public static boolean isSupportGLExtensions = false;

    /**
     * Both runOnDraw and runPendingOnDrawTasks lock this list, so adding tasks from another thread
     * cannot interleave with the GL thread draining them.
     */
    private final LinkedList<Runnable> mRunOnDraw;
    private final String mVertexShader;
    private final String mFragmentShader;
    protected int mGLProgId;
    protected int mGLAttribPosition;
    protected int mGLUniformTexture;
    protected int mGLAttribTextureCoordinate;
    protected int mOutputWidth;
    protected int mOutputHeight;
    protected Rotation mRotation = Rotation.NORMAL;
    protected boolean mFlipHorizontal;
    protected boolean mFlipVertical;
    protected float mIntensity = 1.0f;
    private boolean mIsInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        mRunOnDraw = new LinkedList<Runnable>();
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    /**
     * onInit builds the program and locations before the flag is set and before onInitialized
     * runs, so setters called in onInitialized queue uploads with real locations.
     */
    public final void init() {
        onInit();
        mIsInitialized = true;
        onInitialized();
    }

    public void onInit() {
        // Needs a current GL context. A null reply counts as unsupported. Every filter's onInit
        // overwrites the static flag.
        String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        isSupportGLExtensions = extensions != null && extensions.contains("GL_OES_texture_half_float")
                && extensions.contains("GL_EXT_color_buffer_half_float")
                && extensions.contains("GL_OES_standard_derivatives");
        mGLProgId = OpenGlUtils.loadProgram(mVertexShader, mFragmentShader);
        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgId, "inputImageTexture");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        // The flag is also set here, so a subclass that reaches onInit without going through init
        // is still marked ready.
        mIsInitialized = true;
    }

    public void onInitialized() {
    }

    public final void destroy() {
        onDestroy();
    }

    /**
     * Deletes the program; filters that own more GL objects delete them after calling this.
     */
    public void onDestroy() {
        mIsInitialized = false;
        // mGLProgId keeps the deleted name; a later init builds and stores a new program.
        GLES20.glDeleteProgram(mGLProgId);
    }

    public void onOutputSizeChanged(final int width, final int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    /**
     * Rotation and flips of the picture this filter draws; two-input filters hand them to their
     * second texture.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mRotation = rotation;
        mFlipHorizontal = flipHorizontal;
        mFlipVertical = flipVertical;
    }

    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // glUniform calls act on the program in use, so this must come before the queued uploads
        // run. Tasks still run when the filter is not initialized; only the drawing is skipped.
        GLES20.glUseProgram(mGLProgId);
        runPendingOnDrawTasks();
        if (!mIsInitialized) {
            return;
        }

        // The buffer positions are reset because glVertexAttribPointer reads from the current
        // position. Each vertex is two tightly packed floats, so a quad needs eight.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,
                textureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);
        // When the id is NO_TEXTURE, no texture is bound here, so the sampler reads whatever is
        // already bound to the active unit.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTextureTarget(), textureId);
            GLES20.glUniform1i(mGLUniformTexture, 0);
        }
        onDrawArraysPre();
        // Four vertices as a triangle strip cover the quad with two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // Unbinds the input texture so that a later pass or framebuffer use does not find it still
        // bound.
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    protected void onDrawArraysPre() {
    }

    /**
     * Kind of texture the input is bound as; the camera's external texture overrides it.
     */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * Tasks run while the lock is held. Java locks are reentrant, so a task that calls runOnDraw
     * adds to this list and runs in the same loop.
     */
    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public int getOutputWidth() {
        return mOutputWidth;
    }

    public int getOutputHeight() {
        return mOutputHeight;
    }

    /**
     * Strength of the effect, 0..1; filters that blend by it override setIntensity.
     */
    public void setIntensity(float intensity) {
        mIntensity = intensity;
    }

    public float getIntensity() {
        return mIntensity;
    }

    /**
     * Whether setIntensity changes what this filter draws.
     */
    public boolean isSupportIntensity() {
        return false;
    }

    public int getProgram() {
        return mGLProgId;
    }

    /**
     * The location is captured when the setter is called, not when the task runs, so setters must
     * follow onInit to reach the right uniform.
     */
    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // FloatBuffer.wrap shares the array, so whatever the array holds when the task
                // runs is what gets uploaded.
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setPoint(final int location, final PointF point) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The PointF reference is captured, so its x and y are read at draw time rather
                // than at call time.
                GLES20.glUniform2fv(location, 1, new float[]{point.x, point.y}, 0);
            }
        });
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }
}
