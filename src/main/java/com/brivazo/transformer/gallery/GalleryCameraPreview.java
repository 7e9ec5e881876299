package com.brivazo.transformer.gallery;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The live camera picture in the picker's camera cell: the back camera previews into this view
 * while it is shown. releaseCamera() frees the camera (before the camera app takes it).
 */
public class GalleryCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static Camera sCamera;
    private final int mRotation;
    private final int mWidth, mHeight;

    public GalleryCameraPreview(Context context, int rotation, int width, int height) {
        super(context);
        mRotation = rotation;
        mWidth = width;
        mHeight = height;
        getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            releaseCamera();
            Camera camera = Camera.open();
            if (camera == null) {
                return;
            }
            sCamera = camera;
            int[] degrees = {90, 0, 270, 180};
            camera.setDisplayOrientation(degrees[mRotation & 3]);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // no camera or it is busy: the cell stays blank and still opens the camera app
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    public static synchronized void releaseCamera() {
        if (sCamera != null) {
            sCamera.stopPreview();
            sCamera.release();
            sCamera = null;
        }
    }
}
