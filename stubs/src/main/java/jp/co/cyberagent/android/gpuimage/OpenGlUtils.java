// Stand-in for GPUImage's OpenGlUtils (see GPUImageFilter: nothing is rendered). loadTexture
// uploads nothing; it hands out a texture id (the one given, or a new one) and recycles the bitmap
// when asked, as the real call would.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public class OpenGlUtils {
    public static final int NO_TEXTURE = -1;

    private static final AtomicInteger sNextTextureId = new AtomicInteger(1);

    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        int id = usedTexId != NO_TEXTURE ? usedTexId : sNextTextureId.getAndIncrement();
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        return id;
    }
}
