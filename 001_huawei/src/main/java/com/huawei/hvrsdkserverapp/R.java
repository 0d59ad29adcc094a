package com.huawei.hvrsdkserverapp;

public final class R {

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
    }

    public static final class drawable {
        public static final int alarm = 2130837504;
        public static final int background = 2130837505;
        public static final int bluetooth_disable = 2130837506;
        public static final int camera = 2130837507;
        public static final int charge = 2130837508;
        public static final int com_huawei_hwmarket_vr = 2130837509;
        public static final int controller_connected = 2130837510;
        public static final int controller_disconnected = 2130837511;
        public static final int controller_pairing = 2130837512;
        public static final int controllerlowpower = 2130837513;
        public static final int helmetlowpower_0 = 2130837514;
        public static final int helmetlowpower_1 = 2130837515;
        public static final int message = 2130837516;
        public static final int phonelowpower_0 = 2130837517;
        public static final int phonelowpower_1 = 2130837518;
        public static final int screenshot = 2130837519;
        public static final int volume = 2130837520;
        public static final int vrglass = 2130837521;
        public static final int wechat = 2130837522;
        public static final int wificonnect = 2130837523;
        public static final int wifidisconnect = 2130837524;
    }

    public static final class id {
        public static final int action_settings = 2131296258;
        public static final int button = 2131296257;
        public static final int textView1 = 2131296256;
    }

    public static final class layout {
        public static final int activity_main = 2130968576;
    }

    public static final class menu {
        public static final int main = 2131230720;
    }

    public static final class mipmap {
        public static final int com_huawei_hwmarket_vr = 2130903040;
    }

    public static final class string {
        public static final int Hvr_WiFi_connected = 2131099681;
        public static final int Hvr_WiFi_disconnect = 2131099679;
        public static final int Hvr_WiFi_disconnect_wait = 2131099680;
        public static final int Hvr_back_double = 2131099651;
        public static final int Hvr_back_long = 2131099674;
        public static final int Hvr_back_short = 2131099673;
        public static final int Hvr_bluetooth_check = 2131099667;
        public static final int Hvr_bluetooth_enabled = 2131099696;
        public static final int Hvr_bluetooth_enabled_check = 2131099697;
        public static final int Hvr_camera_nopermission = 2131099700;
        public static final int Hvr_camera_nopermission_allowed = 2131099701;
        public static final int Hvr_connected = 2131099682;
        public static final int Hvr_controller_battery_low = 2131099665;
        public static final int Hvr_controller_check = 2131099666;
        public static final int Hvr_controller_connected = 2131099694;
        public static final int Hvr_controller_disconnected = 2131099695;
        public static final int Hvr_controller_error = 2131099692;
        public static final int Hvr_controller_error_check = 2131099693;
        public static final int Hvr_controller_lowbattery = 2131099690;
        public static final int Hvr_controller_lowbattery_replace = 2131099691;
        public static final int Hvr_enter = 2131099703;
        public static final int Hvr_headset_one = 2131099659;
        public static final int Hvr_headset_two = 2131099660;
        public static final int Hvr_helmet_hot_one = 2131099683;
        public static final int Hvr_helmet_hot_two = 2131099708;
        public static final int Hvr_helmet_lowbattery = 2131099687;
        public static final int Hvr_helmet_lowbattery_toolow = 2131099689;
        public static final int Hvr_helmet_lowbattery_twenty = 2131099688;
        public static final int Hvr_home_double = 2131099650;
        public static final int Hvr_home_long = 2131099675;
        public static final int Hvr_home_short = 2131099672;
        public static final int Hvr_huaweiVR_open = 2131099661;
        public static final int Hvr_left_controller_battery_low = 2131099707;
        public static final int Hvr_left_controller_connected = 2131099709;
        public static final int Hvr_left_controller_disconnected = 2131099710;
        public static final int Hvr_miss_interactive_fun = 2131099713;
        public static final int Hvr_mobile_network = 2131099656;
        public static final int Hvr_phone_battery_toolow = 2131099663;
        public static final int Hvr_phone_hot_one = 2131099648;
        public static final int Hvr_phone_hot_three = 2131099649;
        public static final int Hvr_phone_hot_two = 2131099658;
        public static final int Hvr_phone_low_battery = 2131099662;
        public static final int Hvr_phone_lowbattery = 2131099684;
        public static final int Hvr_phone_lowbattery_five = 2131099686;
        public static final int Hvr_phone_lowbattery_ten = 2131099685;
        public static final int Hvr_phone_mode = 2131099670;
        public static final int Hvr_phone_power_off = 2131099664;
        public static final int Hvr_press_phonescreen = 2131099652;
        public static final int Hvr_press_touchpad = 2131099653;
        public static final int Hvr_right_controller_battery_low = 2131099706;
        public static final int Hvr_right_controller_connected = 2131099711;
        public static final int Hvr_right_controller_disconnected = 2131099712;
        public static final int Hvr_screen_noise_points = 2131099669;
        public static final int Hvr_screen_noisepoints = 2131099702;
        public static final int Hvr_screen_power_off = 2131099655;
        public static final int Hvr_screen_power_on = 2131099654;
        public static final int Hvr_screenshot_failed = 2131099698;
        public static final int Hvr_screenshot_failed_check = 2131099699;
        public static final int Hvr_screenshot_succeed = 2131099668;
        public static final int Hvr_trigger = 2131099671;
        public static final int Hvr_volume_short = 2131099704;
        public static final int Hvr_wifi = 2131099657;
        public static final int action_settings = 2131099678;
        public static final int agreement_title_9 = 2131099705;
        public static final int app_name = 2131099676;
        public static final int hello_world = 2131099677;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
    }
}
