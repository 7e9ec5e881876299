/*
 * Holds one gallery picture's full image path and its thumbnail path; both are set once in the
 * constructor and have no setters.
 */
package com.brivazo.im.adapter.album;

/**
 * A picture of the phone's gallery.
 */
public class ImageItem {
    private String imagePath;
    private String thumbnailPath;

    public ImageItem(String imagePath, String thumbnailPath) {
        this.imagePath = imagePath;
        this.thumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
