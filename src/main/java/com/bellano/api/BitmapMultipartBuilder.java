/*
 * Builds a multipart/form-data body in memory: text fields first, then each bitmap compressed to
 * JPEG, all framed by one random boundary.
 */
package com.bellano.api;

import android.graphics.Bitmap;

import com.ixronex.net.AMMediaType;
import com.ixronex.net.AMRequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Builds multipart/form-data bodies: the parameters as text fields, each bitmap as a JPEG file
 * field named by its title.
 */
final class BitmapMultipartBuilder {
	private BitmapMultipartBuilder() {
	}

	static BitmapMultipart makeBitmapMultipart(String title, Bitmap bitmap) {
		return bitmap == null ? null : new BitmapMultipart(title, bitmap);
	}

	static AMRequestBody makePostImageRequestBody(Map<String, String> params, List<BitmapMultipart> bitmaps, int quality) {
		// A UUID without dashes gives a boundary unlikely to appear in any field or in the JPEG
		// data.
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Each part starts with "--" and the boundary and ends with CRLF; a null value
					// is sent as an empty field.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
				}
			}
			if (bitmaps != null) {
				for (BitmapMultipart part : bitmaps) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.title + "\"; filename=\""
							+ part.title + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
					// The JPEG bytes go straight into the stream between the part headers and its
					// CRLF; quality uses Bitmap.compress's 0 to 100 scale.
					part.bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
		}
		// The content type carries the same boundary, which the receiver needs to split the parts.
		return AMRequestBody.create(AMMediaType.parse("multipart/form-data; boundary=" + boundary), out.toByteArray());
	}
}
