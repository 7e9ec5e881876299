/*
 * Decodes an image stream into a bitmap, closes the stream and posts the bitmap to a fixed upload
 * address, with the parsed MGImageData reported through the callback.
 */
package com.sysazo.knight.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sysazo.knight.web.data.MGImageData;
import com.bellano.api.BaseApi;
import com.bellano.api.UICallback;

import java.io.IOException;
import java.io.InputStream;

public class UtilApi
{

	protected static final String IMAGE_UPLOAD_URL = "http://www.imagehost.example/upload/image";

	public static void updateImageUrl(InputStream is, UICallback<MGImageData> callback)
	{
		Bitmap bitmap = null;
		if (is != null) {
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		// A null stream leaves the bitmap null, and it is posted anyway.
		BaseApi.getInstance().postImage(IMAGE_UPLOAD_URL, "image", bitmap, 100, MGImageData.class, true, callback);
	}


}
