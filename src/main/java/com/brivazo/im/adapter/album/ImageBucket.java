/*
 * Groups album images under a bucket name with a stored image count.
 */
package com.brivazo.im.adapter.album;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
