package com.brivazo.transformersdk.data;

import java.util.ArrayList;
import java.util.List;

/**
 * An edited image as the app keeps it: the original, the picture to upload (without tags), the
 * whole picture, the filter and its strength, and what lies on it.
 */
public class EditedImageData {
    public String imagePathOriginal;
    public String imagePathUpload;
    public String imagePathEdited;
    public int filterID;
    public int adjust;
    private List<StickerData> stickerList = new ArrayList<StickerData>();
    private List<TagData> tagList = new ArrayList<TagData>();
    private List<LightlyTagData> lightlyTagList = new ArrayList<LightlyTagData>();

    public List<StickerData> getStickerList() {
        return stickerList;
    }

    public List<TagData> getTagList() {
        return tagList;
    }

    public List<LightlyTagData> getLightlyTagList() {
        return lightlyTagList;
    }
}
