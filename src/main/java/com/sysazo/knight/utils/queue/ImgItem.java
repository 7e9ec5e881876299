package com.sysazo.knight.utils.queue;

/**
 * One photo of an upload: imgStr is what the grid shows (a local file path or an http URL), url
 * the image's path on the server once it is uploaded ("" until then).
 */
public class ImgItem {
    public String imgStr = "";
    public String url = "";
}
