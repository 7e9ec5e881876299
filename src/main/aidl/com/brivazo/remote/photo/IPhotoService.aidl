package com.brivazo.remote.photo;

// The photo index service's interface (PhotoServiceRemote serves it, PhotoServiceLocal binds it):
// fetchAll answers the folders of the photos larger than the limits, folder -> list of PhotoData.
interface IPhotoService {
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
    Map fetchAll(int heightLimit, int widthLimit);
}
