/*
 * Message constants: history paging directions (UP 1, DOWN 2) and display_type codes grouped into
 * base, business and prompt kinds.
 */
package com.brivazo.im.config;

public class MessageConstant {

    public static final class HisDirection {
        public static final int UP = 1;
        public static final int DOWN = 2;
    }

    /**
     * 消息显示类型
     */
    public static final class BaseType {
        /**
         * Text is 7, the same value the messages table uses as its display_type default, so a row
         * stored without a display type reads as text.
         */
        public static final int DISPLAY_TYPE_TEXT = 0x7;
        public static final int DISPLAY_TYPE_AUDIO = 0x8;
        public static final int DISPLAY_TYPE_IMAGE = 0x9;
        public static final class Emotion {
            public static final int DISPLAY_TYPE_EMOTION_GIF = 0xE;
            public static final int DISPLAY_TYPE_EMOTION_IMAGE = 0xF;
        }
    }

    public static final class BizType {
        public static final int DISPLAY_TYPE_SYS_PUSH = 0xC;
    }

    public static final class PromptType {
        public static final int DISPLAY_TYPE_FORBIDUSER_SEND_ERROR_TIPS = 0x11;
        public static final int DISPLAY_TYPE_UNKNOWN = 0x64;
    }
}
