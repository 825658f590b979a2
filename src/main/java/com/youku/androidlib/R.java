package com.youku.androidlib;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f06001f;
        public static final int activity_vertical_margin=0x7f060020;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f0200c4;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0216;
        public static final int button1=0x7f0b0025;
        public static final int button2=0x7f0b0026;
    }
    public static final class layout {
        public static final int activity_main=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f090365;
        public static final int app_name=0x7f090368;
        public static final int hello_world=0x7f0903ce;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070004;
    }
}
