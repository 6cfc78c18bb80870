package com.welroro.library.images;

public final class R {
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int dropin=0x7f02007d;
        public static final int myspots=0x7f02008c;
        public static final int why=0x7f02009d;
        public static final int sessions=0x7f020090;
        public static final int settings=0x7f020091;
        public static final int speedmeter=0x7f020093;
        public static final int speedmeter_launcher=0x7f020094;
        public static final int topomap_05=0x7f020095;
        public static final int dropin_bg_re=0x7f02007e;
        public static final int bohdana_orange_pixel=0x7f02005a;
        public static final int button_spacer=0x7f02005b;
    }
    public static final class string {
        public static final int app_name=0x7f0a0037;
        public static final int hello=0x7f0a0036;
    }
    public static final class layout {
        public static final int main=0x7f03002c;
    }
}
