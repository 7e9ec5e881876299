package com.brivazo.im.ui.tools;

import android.content.Context;

import com.brivazo.im.libs.emoji.utils.EmojiParser;

/**
 * Puts emoji images into text, through the emoji parser; without emoji data the text stays as it is.
 */
public class Emoparser {
    private final EmojiParser parser;

    private Emoparser(EmojiParser parser) {
        this.parser = parser;
    }

    public static Emoparser getInstance(Context context) {
        EmojiParser parser;
        try {
            parser = EmojiParser.getInstance(context);
        } catch (Exception e) {
            parser = null;
        }
        return new Emoparser(parser);
    }

    public CharSequence emoCharsequence(CharSequence text) {
        return parser == null || text == null ? text : parser.emoCharsequence(text);
    }

    /** The same, for the full-screen preview of a text message. */
    public CharSequence emoCharsequenceForPreview(String text) {
        return emoCharsequence(text);
    }
}
