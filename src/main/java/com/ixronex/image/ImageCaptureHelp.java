package com.ixronex.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the camera or the gallery for a picture; the activity gets the result with request code
 * {@link #REQUEST_CAMERA} (photo in {@link ImageUtils#getCaptureTempFile()}) or
 * {@link #REQUEST_ALBUM} (the picked image's Uri as the result data).
 */
public final class ImageCaptureHelp {
    public static final int REQUEST_CAMERA = 288;
    public static final int REQUEST_ALBUM = 320;

    private ImageCaptureHelp() {
    }

    public static void toImgFromCamera(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getCaptureTempFile()));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void toImgFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }
}
