package com.brivazo.im.libs.emoji;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads a GIF: counts its frames and shows its first image for each of them.
 */
public class GifDecoder {
    private Bitmap image;
    private int frameCount;
    private int frame;

    /** Returns 0 when the data is a GIF, 1 otherwise. */
    public int read(byte[] data) {
        image = null;
        frameCount = 0;
        frame = 0;
        if (data == null || data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return 1;
        }
        image = BitmapFactory.decodeByteArray(data, 0, data.length);
        frameCount = Math.max(countFrames(data), image == null ? 0 : 1);
        return image == null ? 1 : 0;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public Bitmap getNextFrame() {
        return image;
    }

    public void advance() {
        frame = frameCount == 0 ? 0 : (frame + 1) % frameCount;
    }

    /** Walks the GIF blocks and counts the image descriptors. */
    private static int countFrames(byte[] d) {
        int p = 13;
        if ((d[10] & 0x80) != 0) {
            p += 3 * (1 << ((d[10] & 7) + 1));
        }
        int n = 0;
        while (p < d.length) {
            int b = d[p++] & 0xff;
            if (b == 0x2C) {
                n++;
                if (p + 9 > d.length) {
                    break;
                }
                int flags = d[p + 8] & 0xff;
                p += 9;
                if ((flags & 0x80) != 0) {
                    p += 3 * (1 << ((flags & 7) + 1));
                }
                p++;
                p = skipBlocks(d, p);
            } else if (b == 0x21) {
                p++;
                p = skipBlocks(d, p);
            } else {
                break;
            }
        }
        return n;
    }

    private static int skipBlocks(byte[] d, int p) {
        while (p < d.length) {
            int size = d[p++] & 0xff;
            if (size == 0) {
                break;
            }
            p += size;
        }
        return p;
    }
}
