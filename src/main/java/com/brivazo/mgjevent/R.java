package com.brivazo.mgjevent;

public final class R {
    public static final class string {
        public static final int action_settings = 0x7f0800f8;
        public static final int app_name = 0x7f080108;
        public static final int hello_world = 0x7f08018f;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a0057;
        public static final int activity_vertical_margin = 0x7f0a0000;
    }
}
