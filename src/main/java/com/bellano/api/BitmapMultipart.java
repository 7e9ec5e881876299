package com.bellano.api;

import android.graphics.Bitmap;

/**
 * One image of a multipart upload: the form field name and the bitmap.
 */
public class BitmapMultipart {
	public final String title;
	public final Bitmap bitmap;

	public BitmapMultipart(String title, Bitmap bitmap) {
		this.title = title;
		this.bitmap = bitmap;
	}
}
