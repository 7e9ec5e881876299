// Stand-in for GPUImage's GPUImageView (see GPUImageFilter: nothing is rendered). A FrameLayout
// whose first child is an ImageView showing the image unfiltered, scaled as the scale type says;
// saveToBitmapSync draws the same picture into a new bitmap of the asked size.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class GPUImageView extends FrameLayout {
    private final GPUImage mGPUImage;
    private final ImageView mImageView;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(context);
        mGPUImage.mView = this;
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public GPUImage getGPUImage() {
        return mGPUImage;
    }

    public void setImage(Bitmap bitmap) {
        mGPUImage.setImage(bitmap);
    }

    void showImage(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
        requestRender();
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        mGPUImage.setScaleType(scaleType);
        mImageView.setScaleType(scaleType == GPUImage.ScaleType.CENTER_CROP
                ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    public void requestRender() {
        mImageView.invalidate();
    }

    /** The picture this view shows, drawn at width x height (may be called off the main thread). */
    public Bitmap saveToBitmapSync(int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap image = mGPUImage.getImage();
        if (image != null && !image.isRecycled()) {
            float scaleX = (float) width / image.getWidth();
            float scaleY = (float) height / image.getHeight();
            float scale = mGPUImage.getScaleType() == GPUImage.ScaleType.CENTER_CROP
                    ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - image.getWidth() * scale) / 2f,
                    (height - image.getHeight() * scale) / 2f);
            new Canvas(result).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }
}
