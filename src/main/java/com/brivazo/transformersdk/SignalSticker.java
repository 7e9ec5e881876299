package com.brivazo.transformersdk;

import android.content.Context;

/**
 * A sticker of type 1 (StickerData.type); it behaves as a plain sticker.
 */
public class SignalSticker extends Sticker {
    public SignalSticker(Context context) {
        super(context);
    }
}
