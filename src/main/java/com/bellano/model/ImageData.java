package com.bellano.model;

/**
 * A banner image: its url, size and the link opened on a tap.
 */
public class ImageData {
	public int w;
	public int h;
	public String img;
	public String link;
	/** A local drawable shown instead of img when not 0. */
	public int imgRes;

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	public String getImg() {
		return img;
	}

	public int getImgRes() {
		return imgRes;
	}
}
