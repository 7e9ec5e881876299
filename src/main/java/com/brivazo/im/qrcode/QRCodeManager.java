/*
 * Builds a QR code bitmap for a URL through QRCodeImageRequest and hands the result either to an
 * ImageView or to an onQRCodeCallBack. Both overloads log and return without making a request when
 * the url is null or empty.
 */
package com.brivazo.im.qrcode;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brivazo.im.log.Logger;
import com.brivazo.mgshare.QRCodeImageRequest;

/**
 * 处理二维码图片生成逻辑
 */
public class QRCodeManager {

    private static final String TAG = "QRCodeManager";

    public static void getQrCodeBitmap(String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            Logger.d(TAG, "##QRCodeManager## getQrCodeBitmap url is null");
            return;
        }
        // Only the success callback is overridden; when imageView is null the bitmap is dropped.
        QRCodeImageRequest.get(url, new QRCodeImageRequest.QRcodeCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    public static void getQrCodeBitmap(String url, final onQRCodeCallBack qrCodeCallBack) {
        if (TextUtils.isEmpty(url)) {
            Logger.d(TAG, "##QRCodeManager## getQrCodeBitmap url is null");
            return;
        }

        QRCodeImageRequest.get(url, new QRCodeImageRequest.QRcodeCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (qrCodeCallBack != null) {
                    qrCodeCallBack.callBack(bitmap);
                }
            }
        });
    }

    /**
     * Receives the generated bitmap on the second overload's success path.
     */
    public interface onQRCodeCallBack {
        void callBack(Bitmap codeBitmap);
    }
}
