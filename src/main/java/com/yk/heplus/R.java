package com.yk.heplus;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f06001f;
        public static final int activity_vertical_margin=0x7f060020;
    }
    public static final class drawable {
        public static final int general__camera__device2=0x7f02008d;
        public static final int general__camera__device_normal=0x7f02008e;
        public static final int general__camera__device_pressed=0x7f02008f;
        public static final int general__connect__error=0x7f020090;
        public static final int general__connect__ok=0x7f020091;
        public static final int general__share__back=0x7f020099;
        public static final int general__share__back2=0x7f02009a;
        public static final int general__share__check=0x7f02009b;
        public static final int general__share__close=0x7f02009c;
        public static final int general__share__connect_bg=0x7f02009d;
        public static final int general__share__setting=0x7f0200a3;
        public static final int general__share__shoot=0x7f0200a5;
        public static final int general__share__thumber=0x7f0200a8;
        public static final int general__share__uncheck=0x7f0200a9;
        public static final int heplus__device_remark=0x7f0200bf;
        public static final int heplus__device_setting=0x7f0200c0;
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
    public static final class raw {
        public static final int dictionary=0x7f050001;
    }
    public static final class string {
        public static final int action_settings=0x7f090365;
        public static final int app_name=0x7f090368;
        public static final int hello_world=0x7f0903ce;
        public static final int heplus__device__connect_retry=0x7f0900e1;
        public static final int heplus__device__connect_to=0x7f0900e2;
        public static final int heplus__device__connected=0x7f0900e3;
        public static final int heplus__device__device_manager=0x7f0900e4;
        public static final int heplus__device__gopro=0x7f0900e5;
        public static final int heplus__device__noconnect=0x7f0900e6;
        public static final int heplus__device__retry=0x7f0900e7;
        public static final int heplus__device__shoot=0x7f0900e8;
        public static final int heplus__device__shoot_now=0x7f0900e9;
        public static final int heplus__device__wifi_setting=0x7f0900ea;
        public static final int heplus__device_manager__add_device=0x7f0900eb;
        public static final int heplus__device_manager__device=0x7f0900ec;
        public static final int heplus__device_manager__no_device=0x7f0900ed;
        public static final int heplus__media_list__no_selection=0x7f0900ee;
        public static final int heplus__share__camera_battery=0x7f0900ef;
        public static final int heplus__share__connect_stauts=0x7f0900f0;
        public static final int heplus__share__phone_battery=0x7f0900f1;
        public static final int heplus__upload__device_media=0x7f0900f2;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070004;
        public static final int general__shared__app_theme=0x7f070079;
    }
}
