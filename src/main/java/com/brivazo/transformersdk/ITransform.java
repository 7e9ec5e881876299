package com.brivazo.transformersdk;

/**
 * What a spirit on the stage can be made to do.
 */
public interface ITransform {
    void dragBy(int dragDistanceX, int dragDistanceY);

    void scaleTo(float scale);

    void rotateTo(float rotateDegree);

    void flip();
}
