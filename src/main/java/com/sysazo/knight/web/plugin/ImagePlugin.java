/*
 * Cordova plugin that lets a page pick an image from the camera or the album, uploads it, and
 * returns the server reply to the page's callback. execute saves the callback and shows a chooser.
 * Results come back later through the public handleImageFile or onImgCropDone, and the static
 * instance lets code outside the plugin reach them. Both of these reach narrowBitmap, which writes
 * a JPEG temp file and streams it to updateImgComment for upload. Success and failure both go to
 * the one saved CallbackContext, so a newer execute call replaces the earlier caller.
 */
package com.sysazo.knight.web.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.ixronex.image.ImageCaptureHelp;
import com.ixronex.image.ImageUtils;
import com.google.gson.Gson;
import com.sysazo.knight.R;
import com.sysazo.knight.web.MGWebViewActivity;
import com.sysazo.knight.web.UtilApi;
import com.sysazo.knight.web.data.MGImageData;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;
import com.brivazo.webcontainer4android.core.mgevent.MGEventParam;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.webplugins.MGBasePlugin;

public class ImagePlugin extends MGBasePlugin {

    private static final String TAG= "ImageUpdatePlugin";

    private PopupWindow mPhotoPopWindow = null;
    private View mShadowView = null;

    /**
     * Set in initialize, so it always points at the most recently initialized plugin.
     */
    public static ImagePlugin instance;

    /**
     * Holds only the latest imageUpdate caller; every later result or error from the chooser, crop
     * or upload is sent here.
     */
    private CallbackContext callbackContext;

    /**
     * Width-to-height ratio. It stays -1 until an argument parses, and a parsed value carries over
     * to later calls that pass no argument.
     */
    private float mAspectRatio = -1;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        instance = this;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean res = false;
        // Only imageUpdate is claimed, and not while the activity is finishing; any other case
        // returns false, which Cordova treats as an unknown action.
        if (!cordova.getActivity().isFinishing() && action.equals("imageUpdate")) {
            res = true;
            if (args.length() == 1) {
                try {
                    // Example: "4/3" gives 4.0 / 3.0 ≈ 1.333. A value with no slash throws on
                    // aspectSplit[1], and a non-number throws in Float.valueOf; both are swallowed
                    // and leave the earlier ratio.
                    String aspectSplit[] = args.getString(0).split("/");
                    mAspectRatio = Float.valueOf(aspectSplit[0]) / Float.valueOf(aspectSplit[1]);
                } catch (Exception e) {

                }
            }

            // Saved before the dialog opens, because the answer arrives asynchronously, long after
            // execute returns.
            this.callbackContext=callbackContext;
            showAlertDialog();
        }
        return res;
    }

    private void showAlertDialog() {
        // Index 0 is the camera and index 1 is the album, matching the cases in onClick below.
        String[] from_chs = {
                cordova.getActivity().getResources().getString(R.string.user_info_upload_from_camera),
                cordova.getActivity().getResources().getString(R.string.user_info_upload_from_album)
        };

        AlertDialog.Builder b = new AlertDialog.Builder(
                cordova.getActivity());
        b.setItems(from_chs, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ImageCaptureHelp.toImgFromCamera(cordova.getActivity());
                        break;
                    case 1:
                        ImageCaptureHelp.toImgFromAlbum(cordova.getActivity());
                        break;
                    default:

                }
                dialog.dismiss();
            }
        });
        // Cancelling only closes the dialog; no capture helper is started.
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = b.create();
        ad.show();
    }

    public void handleImageFile(String imgFilePath) {
        processImgFile(imgFilePath);
    }

    /**
     * event.data must be a Bitmap, or the cast throws ClassCastException; a null payload reports
     * an error to the page.
     */
    public void onImgCropDone(MGEventParam event) {
        if (event.data != null) {
            Bitmap bitmap = (Bitmap) event.data;
            narrowBitmap(bitmap);
        } else {
            sendCallbackContextError(callbackContext);
        }
    }

    private void processImgFile(String imgFilePath) {
        if (!TextUtils.isEmpty(imgFilePath) && new File(imgFilePath).exists()) {
            // ImageUtils is given the width value 480; if it returns null, narrowBitmap does
            // nothing.
            Bitmap bitmap = ImageUtils.getFixedWidthBitmap(imgFilePath, 480);

            narrowBitmap(bitmap);
        }
    }

    private void narrowBitmap(Bitmap bitmap){

        if(bitmap != null){
            try {
                // Written under the default cache dir with the same name, tmp.jpg, on every
                // upload.
                File tmpFile = ImageUtils.saveBitmapCompressJPG(bitmap,
                        ImageUtils.getDefaultCacheFileDir(), "tmp.jpg", 90);
                if (tmpFile != null && tmpFile.exists()) {
                    // The stream is opened through the ContentResolver with a file Uri and is not
                    // closed here; the upload callbacks close it.
                    InputStream is = cordova.getActivity().getContentResolver().openInputStream(Uri.fromFile(tmpFile));
                    updateImgComment(is);
                    // The bitmap is recycled only after the JPEG was written and opened.
                    // Exceptions send an error callback to the page.
                    recycleBitmap(bitmap);
                }

            } catch (Exception e) {
                sendCallbackContextError(callbackContext);
            }
        }
    }

    /**
     * 上传图片
     */
    private void updateImgComment(final InputStream in) {
        // Progress display needs MGWebViewActivity, so the upload runs only when the plugin sits
        // in that activity.
        if (cordova.getActivity() instanceof MGWebViewActivity) {
            final MGWebViewActivity act = (MGWebViewActivity) cordova.getActivity();

            act.showProgress();
            UtilApi.updateImageUrl(in, new UICallback<MGImageData>() {
                @Override
                public void onSuccess(MGImageData mgImageData) {
                    // Both callbacks close the stream, hide progress and delete the temp capture
                    // file before reporting, so cleanup runs whatever the outcome.
                    releaseInputStream(in);
                    act.hideProgress();
                    ImageUtils.deleteTempCaptureFile();
                    // BaseApi.checkData decides whether the reply counts as a success; otherwise
                    // the page gets an error.
                    if (BaseApi.checkData(mgImageData)) {
                        uploadImgCommentSuccess(mgImageData);
                    } else {
                        sendCallbackContextError(callbackContext);
                    }

                }

                @Override
                public void onFailure(int i, String s) {
                    releaseInputStream(in);
                    act.hideProgress();
                    ImageUtils.deleteTempCaptureFile();
                    sendCallbackContextError(callbackContext);
                }
            });
        }
    }

    private void uploadImgCommentSuccess(MGImageData imageData) {
        try {
            // Round-trips through Gson so the page gets the serialized MGImageData, including
            // result, as a JSONObject; if parsing fails, the page gets JSON_EXCEPTION status
            // instead.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(imageData));
            PluginResult pr = new PluginResult(PluginResult.Status.OK, jsonObject);
            sendCallbackContextResult(callbackContext, pr);
        } catch (JSONException e) {
            e.printStackTrace();
            PluginResult pr = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            sendCallbackContextResult(callbackContext, pr);
        }


    }

    private void releaseInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Skips null and already-recycled bitmaps.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
