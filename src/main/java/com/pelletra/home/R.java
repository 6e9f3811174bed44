package com.pelletra.home;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int average = 2130968640;
        public static final int averageText = 2130968641;
        public static final int averageUnitText = 2130968642;
        public static final int background = 2130968643;
        public static final int customText = 2130968994;
        public static final int least = 2130969505;
        public static final int leastText = 2130969506;
        public static final int leastUnitText = 2130969507;
        public static final int lineColor = 2130969516;
        public static final int max = 2130969600;
        public static final int maxText = 2130969608;
        public static final int maxUnitText = 2130969609;
        public static final int rangUnit = 2130969750;
        public static final int rangeText = 2130969752;
        public static final int src = 2130969866;
        public static final int text = 2130969991;
        public static final int yAxisMax = 2130970197;
        public static final int yAxisMin = 2130970198;

        private attr() {
        }
    }

    public static final class color {
        public static final int mood_background = 2131100636;
        public static final int mood_grid_line = 2131100637;
        public static final int mood_primary_text = 2131100638;
        public static final int mood_secondary_text = 2131100639;
        public static final int mood_toggle_selected = 2131100640;
        public static final int mood_toggle_unselected = 2131100641;
        private color() {
        }
    }

    public static final class dimen {
        public static final int dp_283 = 2131165574;
        public static final int dp_30_min = 2131165575;
        public static final int dp_35 = 2131165576;
        public static final int dp_35_min = 2131165577;
        public static final int dp_400 = 2131165580;
        public static final int dp_75 = 2131165581;
        public static final int dp_90_min = 2131165582;
        public static final int sp_14 = 2131166675;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bg_btn_refresh_loc = 2131230972;
        public static final int bg_call = 2131230974;
        public static final int bg_card_white = 2131230986;
        public static final int bg_home = 2131230995;
        public static final int bg_legend_container = 2131230996;
        public static final int bg_location = 2131230997;
        public static final int bg_map_oline = 2131230998;
        public static final int bg_map_point = 2131230999;
        public static final int bg_refresh = 2131231007;
        public static final int bg_time = 2131231017;
        public static final int bg_toggle_container = 2131231020;
        public static final int bg_toggle_selected = 2131231021;
        public static final int bg_videochat = 2131231030;
        public static final int contactor_bg = 2131231181;
        public static final int gif_loc = 2131231282;
        public static final int gif_loc_refresh = 2131231283;
        public static final int guide1 = 2131231293;
        public static final int guide2 = 2131231294;
        public static final int guide3 = 2131231295;
        public static final int health_next = 2131231300;
        public static final int heart_chart = 2131231303;
        public static final int home_sign = 2131231308;
        public static final int ic_battery = 2131231325;
        public static final int ic_health_empty = 2131231454;
        public static final int ic_home_app = 2131231456;
        public static final int ic_home_notice = 2131231459;
        public static final int ic_locate = 2131231468;
        public static final int ic_notice = 2131231502;
        public static final int ic_oxygen_empty = 2131231508;
        public static final int ic_watch = 2131231570;
        public static final int icon_baby_details = 2131231577;
        public static final int icon_bad_mood = 2131231578;
        public static final int icon_base = 2131231579;
        public static final int icon_date_down = 2131231589;
        public static final int icon_happy_mood = 2131231603;
        public static final int icon_head_edit = 2131231604;
        public static final int icon_health_home = 2131231605;
        public static final int icon_health_line = 2131231606;
        public static final int icon_heart = 2131231607;
        public static final int icon_low_location = 2131231612;
        public static final int icon_low_location_gray = 2131231613;
        public static final int icon_low_note = 2131231614;
        public static final int icon_low_weixing = 2131231615;
        public static final int icon_low_weixing_gray = 2131231616;
        public static final int icon_low_wifi = 2131231617;
        public static final int icon_low_wifi_gray = 2131231618;
        public static final int icon_mood_start = 2131231620;
        public static final int icon_nice_mood = 2131231621;
        public static final int icon_normal_mood = 2131231622;
        public static final int icon_oxy = 2131231626;
        public static final int icon_oxy_health = 2131231627;
        public static final int icon_oxy_high = 2131231628;
        public static final int icon_oxy_low = 2131231629;
        public static final int icon_sleep_health = 2131231644;
        public static final int icon_so_mood = 2131231645;
        public static final int icon_traj_white = 2131231657;
        public static final int icon_wei_xing = 2131231669;
        public static final int icon_wifi = 2131231670;
        public static final int more_select = 2131231992;
        public static final int oxy_chart = 2131232028;
        public static final int sleep_chart = 2131232305;
        public static final int unread = 2131232432;

        private drawable() {
        }
    }

    public static final class id {
        public static final int back_img = 2131362028;
        public static final int barChatView = 2131362037;
        public static final int bmapView = 2131362050;
        public static final int bottom_sheet = 2131362058;
        public static final int btn_baby_save = 2131362083;
        public static final int btn_batchAdd = 2131362086;
        public static final int btn_binding = 2131362087;
        public static final int btn_chat = 2131362094;
        public static final int btn_delete = 2131362104;
        public static final int btn_detection = 2131362105;
        public static final int btn_device_add = 2131362106;
        public static final int btn_home_next = 2131362122;
        public static final int btn_no_turn = 2131362149;
        public static final int btn_operate = 2131362154;
        public static final int btn_phone = 2131362160;
        public static final int btn_relation_next = 2131362171;
        public static final int btn_save = 2131362176;
        public static final int btn_turn = 2131362190;
        public static final int checkbox = 2131362242;
        public static final int civ_baby_avatar = 2131362258;
        public static final int civ_baby_editor = 2131362259;
        public static final int ck_detection = 2131362273;
        public static final int cl_con = 2131362294;
        public static final int cl_fam = 2131362295;
        public static final int cl_track = 2131362300;
        public static final int cl_user = 2131362301;
        public static final int ctv_view = 2131362374;
        public static final int dayHorizontalScrollView = 2131362383;
        public static final int dayScrollView = 2131362384;
        public static final int dotsContainer = 2131362423;
        public static final int et_contactor_name = 2131362465;
        public static final int et_contactor_phone = 2131362466;
        public static final int et_family_phone = 2131362472;
        public static final int et_relation = 2131362491;
        public static final int et_watch_code = 2131362499;
        public static final int et_watch_imei = 2131362500;
        public static final int et_watch_phone = 2131362501;
        public static final int heart = 2131362643;
        public static final int include_home = 2131362705;
        public static final int isenseChat = 2131362716;
        public static final int iv = 2131362733;
        public static final int iv1 = 2131362734;
        public static final int iv2 = 2131362735;
        public static final int iv3 = 2131362736;
        public static final int iv_Read = 2131362747;
        public static final int iv_add = 2131362748;
        public static final int iv_add_avatar = 2131362749;
        public static final int iv_avatar = 2131362755;
        public static final int iv_battery = 2131362762;
        public static final int iv_before = 2131362763;
        public static final int iv_chat = 2131362773;
        public static final int iv_chat_oxy = 2131362775;
        public static final int iv_chat_sleep = 2131362776;
        public static final int iv_contactor = 2131362781;
        public static final int iv_device = 2131362789;
        public static final int iv_electricity = 2131362797;
        public static final int iv_facility = 2131362801;
        public static final int iv_guardian_avatar = 2131362813;
        public static final int iv_home_app = 2131362815;
        public static final int iv_home_contactor = 2131362816;
        public static final int iv_home_state = 2131362817;
        public static final int iv_icon_next_one = 2131362821;
        public static final int iv_icon_next_oxy = 2131362822;
        public static final int iv_icon_one = 2131362823;
        public static final int iv_icon_oxy = 2131362824;
        public static final int iv_icon_oxy_name = 2131362825;
        public static final int iv_icon_sleep = 2131362826;
        public static final int iv_icon_sleep_name = 2131362827;
        public static final int iv_img = 2131362831;
        public static final int iv_map_avatar = 2131362839;
        public static final int iv_map_descLocation = 2131362840;
        public static final int iv_map_off = 2131362841;
        public static final int iv_name_arrow = 2131362852;
        public static final int iv_next = 2131362854;
        public static final int iv_notice = 2131362856;
        public static final int iv_qeCode = 2131362861;
        public static final int iv_qr_avatar = 2131362863;
        public static final int iv_refreshing = 2131362864;
        public static final int iv_sign = 2131362873;
        public static final int iv_sleep_next = 2131362874;
        public static final int iv_step = 2131362881;
        public static final int iv_title = 2131362888;
        public static final int iv_view = 2131362897;
        public static final int iv_watchUserAvatar = 2131362898;
        public static final int iv_watch_avatar = 2131362899;
        public static final int lineChartView = 2131363645;
        public static final int ll_avgPercentage = 2131363668;
        public static final int ll_common = 2131363683;
        public static final int ll_electricity = 2131363694;
        public static final int ll_empty = 2131363695;
        public static final int ll_facility = 2131363697;
        public static final int ll_fam = 2131363698;
        public static final int ll_location = 2131363708;
        public static final int ll_map_descLocation = 2131363710;
        public static final int ll_map_loc = 2131363711;
        public static final int ll_mood_card = 2131363716;
        public static final int ll_more = 2131363717;
        public static final int ll_no_location = 2131363720;
        public static final int ll_one = 2131363722;
        public static final int ll_refresh_btn = 2131363730;
        public static final int ll_refreshing_btn = 2131363731;
        public static final int ll_step = 2131363739;
        public static final int ll_title = 2131363747;
        public static final int mBatteryView = 2131363773;
        public static final int marqueeRoot = 2131363778;
        public static final int moodTableView = 2131363839;
        public static final int moodWeekTableView = 2131363840;
        public static final int moodYAxisView = 2131363841;
        public static final int msv_baby = 2131363878;
        public static final int msv_bindMessage = 2131363880;
        public static final int msv_broadcast = 2131363881;
        public static final int msv_contactor = 2131363883;
        public static final int msv_detection = 2131363886;
        public static final int msv_notice = 2131363898;
        public static final int msv_qrcode = 2131363900;
        public static final int msv_srl_bindList = 2131363910;
        public static final int msv_srl_constact = 2131363911;
        public static final int msv_srl_home = 2131363912;
        public static final int nestedScrollView = 2131363974;
        public static final int oxygen = 2131364018;
        public static final int rb_15 = 2131364095;
        public static final int rb_30 = 2131364096;
        public static final int rb_60 = 2131364098;
        public static final int rb_90 = 2131364099;
        public static final int rb_correction = 2131364100;
        public static final int rb_day = 2131364102;
        public static final int rb_fence = 2131364103;
        public static final int rb_location = 2131364105;
        public static final int rb_map = 2131364106;
        public static final int rb_moon = 2131364109;
        public static final int rb_more = 2131364110;
        public static final int rb_navigation = 2131364111;
        public static final int rb_rate = 2131364112;
        public static final int rb_refresh = 2131364114;
        public static final int rb_week = 2131364118;
        public static final int recycle_view = 2131364131;
        public static final int rg = 2131364161;
        public static final int rg_detection = 2131364163;
        public static final int rg_map = 2131364165;
        public static final int rim = 2131364176;
        public static final int rl = 2131364179;
        public static final int rl_age = 2131364185;
        public static final int rl_app = 2131364186;
        public static final int rl_bindList = 2131364192;
        public static final int rl_bindMessage = 2131364193;
        public static final int rl_broadcast = 2131364194;
        public static final int rl_contactor = 2131364197;
        public static final int rl_contactorList = 2131364198;
        public static final int rl_device = 2131364202;
        public static final int rl_family_phone = 2131364209;
        public static final int rl_height = 2131364220;
        public static final int rl_map_point = 2131364228;
        public static final int rl_notice = 2131364239;
        public static final int rl_relation = 2131364247;
        public static final int rl_sex = 2131364251;
        public static final int rl_step = 2131364255;
        public static final int rl_watch_phone = 2131364266;
        public static final int rl_weight = 2131364268;
        public static final int root_heart = 2131364271;
        public static final int root_oxygen = 2131364272;
        public static final int scan_area = 2131364316;
        public static final int srf_notice = 2131364722;
        public static final int srl_constact = 2131364725;
        public static final int status_view = 2131364745;
        public static final int switch_mood_detect = 2131364760;
        public static final int tl_notice = 2131364840;
        public static final int tv1 = 2131364884;
        public static final int tv2 = 2131364885;
        public static final int tv3 = 2131364886;
        public static final int tv_average = 2131364925;
        public static final int tv_average_unit = 2131364926;
        public static final int tv_avgPercentage = 2131364927;
        public static final int tv_baby_age = 2131364929;
        public static final int tv_baby_age_title = 2131364930;
        public static final int tv_baby_height = 2131364931;
        public static final int tv_baby_imei = 2131364932;
        public static final int tv_baby_name = 2131364933;
        public static final int tv_baby_name_title = 2131364934;
        public static final int tv_baby_sex = 2131364935;
        public static final int tv_baby_step = 2131364936;
        public static final int tv_baby_weight = 2131364938;
        public static final int tv_broadcastContent = 2131364950;
        public static final int tv_className = 2131364972;
        public static final int tv_common_text = 2131364988;
        public static final int tv_contactor_name = 2131364992;
        public static final int tv_contactor_phone = 2131364993;
        public static final int tv_data = 2131365009;
        public static final int tv_data_oxy = 2131365010;
        public static final int tv_data_sleep = 2131365011;
        public static final int tv_details = 2131365014;
        public static final int tv_family_phone = 2131365049;
        public static final int tv_frequency = 2131365067;
        public static final int tv_guardian_postscript = 2131365075;
        public static final int tv_guardian_username = 2131365079;
        public static final int tv_health_pbm = 2131365080;
        public static final int tv_health_text = 2131365081;
        public static final int tv_health_time = 2131365082;
        public static final int tv_hint = 2131365085;
        public static final int tv_home_app = 2131365087;
        public static final int tv_home_className = 2131365088;
        public static final int tv_home_electricity = 2131365089;
        public static final int tv_home_id = 2131365090;
        public static final int tv_home_iv_electricity_text = 2131365091;
        public static final int tv_home_state = 2131365092;
        public static final int tv_home_step = 2131365093;
        public static final int tv_home_step_text = 2131365094;
        public static final int tv_home_time = 2131365095;
        public static final int tv_home_title = 2131365096;
        public static final int tv_home_unread = 2131365097;
        public static final int tv_icon_one_name = 2131365100;
        public static final int tv_instruct_bottom = 2131365109;
        public static final int tv_item_contactor_name = 2131365116;
        public static final int tv_item_contactor_phone = 2131365117;
        public static final int tv_least = 2131365134;
        public static final int tv_least_unit = 2131365135;
        public static final int tv_location_fail_hint = 2131365137;
        public static final int tv_locationing_hint = 2131365138;
        public static final int tv_logo = 2131365142;
        public static final int tv_map_aboutLocation = 2131365144;
        public static final int tv_map_address = 2131365145;
        public static final int tv_map_descLocation = 2131365149;
        public static final int tv_max = 2131365159;
        public static final int tv_max_unit = 2131365160;
        public static final int tv_mood_auto_detect = 2131365175;
        public static final int tv_mood_hint = 2131365176;
        public static final int tv_naick = 2131365180;
        public static final int tv_name = 2131365181;
        public static final int tv_no_data_heart = 2131365189;
        public static final int tv_no_data_oxy = 2131365190;
        public static final int tv_offline_hint = 2131365196;
        public static final int tv_oxygen_sao = 2131365202;
        public static final int tv_oxygen_text = 2131365203;
        public static final int tv_oxygen_time = 2131365204;
        public static final int tv_qr_id = 2131365222;
        public static final int tv_qr_name = 2131365223;
        public static final int tv_sex_title = 2131365264;
        public static final int tv_summarize = 2131365304;
        public static final int tv_text = 2131365320;
        public static final int tv_text_title = 2131365321;
        public static final int tv_time = 2131365324;
        public static final int tv_time_oxy = 2131365326;
        public static final int tv_time_sleep = 2131365327;
        public static final int tv_title = 2131365331;
        public static final int tv_unit = 2131365347;
        public static final int tv_unit_oxy = 2131365348;
        public static final int tv_value = 2131365366;
        public static final int tv_value_oxy = 2131365367;
        public static final int tv_value_sleep = 2131365368;
        public static final int tv_watchUserName = 2131365376;
        public static final int tv_watch_name = 2131365378;
        public static final int tv_watch_phone = 2131365379;
        public static final int tv_watch_phone_title = 2131365380;
        public static final int tv_watch_tel = 2131365381;
        public static final int view1 = 2131365436;
        public static final int view2 = 2131365437;
        public static final int view3 = 2131365438;
        public static final int vp_view = 2131365491;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_add_contactor = 2131558429;
        public static final int activity_baby_details = 2131558437;
        public static final int activity_baby_relation = 2131558438;
        public static final int activity_bind_list = 2131558441;
        public static final int activity_bind_message = 2131558442;
        public static final int activity_bind_qrcode = 2131558444;
        public static final int activity_binding = 2131558445;
        public static final int activity_broadcast = 2131558449;
        public static final int activity_commit_mood = 2131558454;
        public static final int activity_contactor = 2131558456;
        public static final int activity_detection = 2131558461;
        public static final int activity_detection_details = 2131558462;
        public static final int activity_health = 2131558487;
        public static final int activity_heart_rate = 2131558488;
        public static final int activity_home_family = 2131558489;
        public static final int activity_home_watch_phone = 2131558490;
        public static final int activity_import_contactor = 2131558491;
        public static final int activity_mood = 2131558514;
        public static final int activity_mood_detection = 2131558515;
        public static final int activity_notice = 2131558517;
        public static final int activity_oxygen = 2131558518;
        public static final int activity_positon_instruct = 2131558520;
        public static final int activity_scan = 2131558533;
        public static final int device_empty_view = 2131558689;
        public static final int dialog_guidance = 2131558708;
        public static final int fragment_home = 2131558749;
        public static final int item_add_contactor = 2131558770;
        public static final int item_baby_relation = 2131558778;
        public static final int item_bind_message = 2131558781;
        public static final int item_bind_watch = 2131558782;
        public static final int item_broadcast = 2131558787;
        public static final int item_contactor = 2131558790;
        public static final int item_contacts = 2131558791;
        public static final int item_health = 2131558814;
        public static final int item_home_app = 2131558816;
        public static final int item_home_common = 2131558817;
        public static final int item_home_device = 2131558818;
        public static final int item_home_guardian = 2131558819;
        public static final int item_home_health = 2131558820;
        public static final int item_home_health_empty = 2131558821;
        public static final int item_home_marquee = 2131558822;
        public static final int item_home_notice = 2131558823;
        public static final int item_home_oxygen = 2131558824;
        public static final int item_home_oxygen_empty = 2131558825;
        public static final int item_home_text = 2131558826;
        public static final int item_hotapp = 2131558827;
        public static final int item_instruct = 2131558829;
        public static final int item_instruct_bottom = 2131558830;
        public static final int item_mood = 2131558842;
        public static final int item_notice = 2131558845;
        public static final int item_track = 2131558873;
        public static final int view_loca = 2131559410;
        public static final int view_map_flag = 2131559411;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int home_back = 2131689475;
        public static final int home_code = 2131689476;
        public static final int home_number = 2131689477;
        public static final int ic_call = 2131689479;
        public static final int ic_con_end = 2131689481;
        public static final int ic_con_text = 2131689482;
        public static final int ic_correction = 2131689484;
        public static final int ic_device = 2131689485;
        public static final int ic_device_bg = 2131689486;
        public static final int ic_fam_end = 2131689488;
        public static final int ic_fam_text = 2131689489;
        public static final int ic_home_bottom = 2131689490;
        public static final int ic_home_correction = 2131689491;
        public static final int ic_home_facility = 2131689492;
        public static final int ic_home_fence = 2131689493;
        public static final int ic_home_location = 2131689494;
        public static final int ic_home_map = 2131689495;
        public static final int ic_home_navigation = 2131689496;
        public static final int ic_home_rate = 2131689497;
        public static final int ic_home_top = 2131689498;
        public static final int ic_map_off = 2131689502;
        public static final int ic_map_point = 2131689503;
        public static final int ic_refresh = 2131689507;
        public static final int ic_track_bottom = 2131689509;
        public static final int ic_track_end = 2131689510;
        public static final int ic_track_text = 2131689511;
        public static final int ic_videochat = 2131689512;
        public static final int icon_face = 2131689545;
        public static final int icon_heart = 2131689554;
        public static final int icon_left = 2131689559;
        public static final int icon_loc_refresh = 2131689561;
        public static final int icon_notice = 2131689599;
        public static final int icon_oxygen = 2131689602;
        public static final int icon_right = 2131689616;
        public static final int icon_step = 2131689618;
        public static final int icon_unread = 2131689624;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int add_Device = 2131886414;
        public static final int add_contactor = 2131886417;
        public static final int address_hint = 2131886431;
        public static final int age = 2131886435;
        public static final int average_heart = 2131886501;
        public static final int average_oxygen = 2131886502;
        public static final int baby_details = 2131886503;
        public static final int batch_add = 2131886517;
        public static final int bind_hint = 2131886533;
        public static final int contactor = 2131886752;
        public static final int contactor_name = 2131886753;
        public static final int contactor_name_hint = 2131886754;
        public static final int contactor_phone = 2131886755;
        public static final int contactor_phone_hint = 2131886756;
        public static final int correct = 2131886778;
        public static final int day = 2131886807;
        public static final int family_hint = 2131886904;
        public static final int family_phone_hint = 2131886906;
        public static final int fence = 2131886912;
        public static final int frequency = 2131886949;
        public static final int frequency_setting = 2131886950;
        public static final int get_contact_permission_fail = 2131886957;
        public static final int get_watch_loc_fail = 2131886959;
        public static final int hb = 2131887001;
        public static final int health = 2131887002;
        public static final int heart_health = 2131887003;
        public static final int heart_new_content = 2131887004;
        public static final int heart_text = 2131887005;
        public static final int heart_unit = 2131887006;
        public static final int height = 2131887007;
        public static final int historical_hint = 2131887015;
        public static final int historical_route = 2131887016;
        public static final int hoem_family_text = 2131887044;
        public static final int home = 2131887046;
        public static final int home_family_phone = 2131887047;
        public static final int home_frequency = 2131887048;
        public static final int home_watch_phone = 2131887052;
        public static final int imei = 2131887062;
        public static final int improt = 2131887063;
        public static final int instuct_bottom = 2131887071;
        public static final int keep_health = 2131887085;
        public static final int location_fail_hint = 2131887170;
        public static final int location_instruct = 2131887171;
        public static final int locationing = 2131887172;
        public static final int map = 2131887237;
        public static final int max_heart = 2131887260;
        public static final int max_oxgen = 2131887261;
        public static final int max_oxygen = 2131887262;
        public static final int min_heart = 2131887274;
        public static final int min_oxygen = 2131887275;
        public static final int minute = 2131887276;
        public static final int model_apply = 2131887277;
        public static final int modify_contactor = 2131887280;
        public static final int monitor = 2131887290;
        public static final int mood_auto_detect = 2131887291;
        public static final int mood_detect_hint = 2131887292;
        public static final int mood_detection = 2131887293;
        public static final int mood_explain = 2131887294;
        public static final int mood_help = 2131887295;
        public static final int moon = 2131887296;
        public static final int my_location = 2131887343;
        public static final int name_length_limit_hint = 2131887346;
        public static final int navigation = 2131887349;
        public static final int no_data = 2131887359;
        public static final int offline_prompt = 2131887372;
        public static final int on_off = 2131887377;
        public static final int oxy_explain = 2131887386;
        public static final int oxy_hint_percent = 2131887387;
        public static final int oxy_new_content = 2131887388;
        public static final int oxy_note = 2131887389;
        public static final int oxygen_health = 2131887390;
        public static final int oxygen_text = 2131887391;
        public static final int phone = 2131887411;
        public static final int plan_review_number = 2131887428;
        public static final int recent_health = 2131887516;
        public static final int refresh_loading = 2131887527;
        public static final int refresh_update = 2131887528;
        public static final int relation = 2131887538;
        public static final int relation_length_limit_hint = 2131887539;
        public static final int sex = 2131887810;
        public static final int sleep = 2131887821;
        public static final int state = 2131887842;
        public static final int step = 2131887844;
        public static final int tableSideVersUpdate = 2131887856;
        public static final int text_offline_solve = 2131887874;
        public static final int toast_contacts_permissions_fail = 2131887889;
        public static final int update_content = 2131887989;
        public static final int video = 2131888017;
        public static final int watch_code = 2131888028;
        public static final int watch_imei = 2131888031;
        public static final int weeks = 2131888083;
        public static final int weight = 2131888084;

        private string() {
        }
    }

    public static final class styleable {
        public static final int CustomView_background = 0;
        public static final int CustomView_customText = 1;
        public static final int CustomView_subtitle = 2;
        public static final int CustomView_textSize = 3;
        public static final int CustomView_textcolor = 4;
        public static final int CustomView_title = 5;
        public static final int[] CustomView;
        public static final int CustomTextView_average = 0;
        public static final int CustomTextView_averageText = 1;
        public static final int CustomTextView_averageUnitText = 2;
        public static final int CustomTextView_background = 3;
        public static final int CustomTextView_least = 4;
        public static final int CustomTextView_leastText = 5;
        public static final int CustomTextView_leastUnitText = 6;
        public static final int CustomTextView_max = 7;
        public static final int CustomTextView_maxText = 8;
        public static final int CustomTextView_maxUnitText = 9;
        public static final int CustomTextView_src = 10;
        public static final int CustomTextView_text = 11;
        public static final int[] CustomTextView;
        public static final int IsenseChart_lineColor = 0;
        public static final int IsenseChart_rangUnit = 1;
        public static final int IsenseChart_rangeText = 2;
        public static final int IsenseChart_yAxisMax = 3;
        public static final int IsenseChart_yAxisMin = 4;
        public static final int[] IsenseChart;

        static {
            CustomTextView = new int[]{
                    2130968640, 2130968641, 2130968642, 2130968643,
                    2130969505, 2130969506, 2130969507, 2130969600,
                    2130969608, 2130969609, 2130969866, 2130969991
            };
            CustomView = new int[]{
                    2130968643, 2130968994, 2130969941,
                    2130970052, 2130970057, 2130970083
            };
            IsenseChart = new int[]{
                    2130969516, 2130969750, 2130969752,
                    2130970197, 2130970198
            };
        }

        private styleable() {
        }
    }

}
