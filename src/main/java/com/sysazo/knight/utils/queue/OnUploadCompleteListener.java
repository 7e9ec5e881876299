package com.sysazo.knight.utils.queue;

import java.util.ArrayList;

/**
 * Told of an UploadHelper run: onUpdate after each photo, onComplete once with the photos that
 * have a server url (in the order given) and those that failed.
 */
public interface OnUploadCompleteListener {
    void onUpdate();

    void onComplete(ArrayList<ImgItem> success, ArrayList<ImgItem> failed);
}
