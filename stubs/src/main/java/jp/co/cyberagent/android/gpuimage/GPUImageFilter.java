// Stand-in for GPUImage's GPUImageFilter (the fork the app was built on is not on Maven Central;
// the served 2.x moved and renamed its classes). A renderer is not rebuilt here: a filter keeps
// its shader strings and the uniform values set on it, but nothing compiles or runs them, so
// images pass through unfiltered. setFloat, setFloatArray and runOnDraw are public, as the app's
// filters call them on other filters.
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<Runnable>();
    private final Map<Integer, float[]> mUniforms = new HashMap<Integer, float[]>();
    protected final String mVertexShader;
    protected final String mFragmentShader;
    /** No program is ever linked, so this stays 0. */
    protected int mGLProgId;
    protected int mOutputWidth;
    protected int mOutputHeight;
    private boolean mIsInitialized;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }

    public void onDestroy() {
    }

    public void onInit() {
    }

    public void onOutputSizeChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
    }

    public int getProgram() {
        return mGLProgId;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    protected void runPendingOnDrawTasks() {
        while (true) {
            Runnable task;
            synchronized (mRunOnDraw) {
                task = mRunOnDraw.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    public void setFloat(int location, float value) {
        synchronized (mUniforms) {
            mUniforms.put(location, new float[]{value});
        }
    }

    public void setFloatArray(int location, float[] values) {
        synchronized (mUniforms) {
            mUniforms.put(location, values != null ? values.clone() : null);
        }
    }
}
