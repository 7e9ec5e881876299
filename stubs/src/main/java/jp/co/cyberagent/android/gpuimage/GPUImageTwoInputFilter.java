// Stand-in for GPUImage's GPUImageTwoInputFilter (see GPUImageFilter: nothing is rendered). Keeps
// the second input, given as a bitmap or as a texture id.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap mBitmap;
    private int mTextureId = OpenGlUtils.NO_TEXTURE;

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }
}
