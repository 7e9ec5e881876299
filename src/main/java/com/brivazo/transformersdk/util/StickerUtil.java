package com.brivazo.transformersdk.util;

/**
 * The geometry of moving, scaling and turning a sticker (screen coordinates: y grows downwards,
 * degrees turn clockwise).
 */
public class StickerUtil {

    /** The smallest scale at which a sticker of stickerW x stickerH still holds both buttons side by side. */
    public static float getMinScale(int button1W, int button1H, int button2W, int button2H, int stickerW, int stickerH) {
        return Math.max((float) (button1W + button2W) / stickerW, (float) (button1H + button2H) / stickerH);
    }

    /** The largest scale at which a sticker of w x h still fits in the container. */
    public static float getMaxScale(int w, int h, int containerW, int containerH) {
        return Math.min((float) containerW / w, (float) containerH / h);
    }

    public static float getDistanceBetweenTwoPoints(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /** The angle (0 to 180 degrees) at (x, y) between the lines to p1 and to p2. */
    public static float getDegree(float[] p1, float[] p2, float x, float y) {
        double a1 = Math.atan2(p1[1] - y, p1[0] - x);
        double a2 = Math.atan2(p2[1] - y, p2[0] - x);
        double d = Math.abs(Math.toDegrees(a1 - a2)) % 360;
        return (float) (d > 180 ? 360 - d : d);
    }

    /** Where (x, y) lands when turned by degree about (centerX, centerY). */
    public static float[] getCoordinateByRotate(float centerX, float centerY, float x, float y, float degree) {
        double r = Math.toRadians(degree);
        double dx = x - centerX;
        double dy = y - centerY;
        return new float[]{(float) (centerX + dx * Math.cos(r) - dy * Math.sin(r)),
                (float) (centerY + dx * Math.sin(r) + dy * Math.cos(r))};
    }

    /** The scale that puts the handle at (x, y): its distance from the centre over the initial one. */
    public static float getScale(float centerX, float centerY, float x, float y, float initialLength) {
        return getDistanceBetweenTwoPoints(centerX, centerY, x, y) / initialLength;
    }

    /** The turn that puts the handle at (x, y), less the handle's angle at rest (offset). */
    public static float getRotateDegree(float centerX, float centerY, float x, float y, float offset) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - offset;
    }
}
