package com.pelletra.function;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int address_bg = 0x7f080059;

    public static final int app_select_one = 0x7f080080;

    public static final int back_health = 0x7f080093;

    public static final int bg_ble_connect_btn = 0x7f0800f7;

    public static final int bg_ble_device_card = 0x7f0800f8;

    public static final int bg_ble_func_item = 0x7f0800f9;

    public static final int bg_ble_search_btn = 0x7f0800fa;

    public static final int bg_ble_unbind_btn = 0x7f0800fb;

    public static final int bg_class_send = 0x7f08010b;

    public static final int bg_date_pick = 0x7f08010c;

    public static final int bg_dialog_top_round = 0x7f08010f;

    public static final int bg_edit_round = 0x7f080110;

    public static final int bg_gray_round_20 = 0x7f080112;

    public static final int bg_red_round_24 = 0x7f08011e;

    public static final int bg_traj = 0x7f08012e;

    public static final int bg_traj_10 = 0x7f08012f;

    public static final int bg_weekday_selector = 0x7f080137;

    public static final int bg_weekly_report_btn_later = 0x7f080138;

    public static final int bg_weekly_report_btn_view = 0x7f080139;

    public static final int bg_weekly_report_card = 0x7f08013a;

    public static final int bg_weekly_report_top = 0x7f08013b;

    public static final int bg_white_radius_10 = 0x7f08013d;

    public static final int bg_white_radius_50 = 0x7f080140;

    public static final int bind_back = 0x7f080141;

    public static final int btn_cancel = 0x7f08014f;

    public static final int btn_confirm = 0x7f080156;

    public static final int btn_rescan_bg = 0x7f08016a;

    public static final int check_disable = 0x7f0801b5;

    public static final int checkbox_n = 0x7f0801b7;

    public static final int checkbox_s = 0x7f0801b8;

    public static final int checkbox_selector = 0x7f0801b9;

    public static final int code_bg = 0x7f0801c5;

    public static final int course_bg = 0x7f0801fc;

    public static final int day_after_bg = 0x7f0801ff;

    public static final int day_after_press_bg = 0x7f080200;

    public static final int day_after_selector = 0x7f080201;

    public static final int day_before_bg = 0x7f080202;

    public static final int day_before_press_bg = 0x7f080203;

    public static final int day_before_selector = 0x7f080204;

    public static final int day_selector = 0x7f080205;

    public static final int device_line = 0x7f08020b;

    public static final int device_scan = 0x7f08020c;

    public static final int editview_corners_15 = 0x7f080224;

    public static final int fence_bg = 0x7f080229;

    public static final int fence_selector = 0x7f08022a;

    public static final int fun_user_bac = 0x7f08022f;

    public static final int ic_activate_vip = 0x7f08024d;

    public static final int ic_activate_vip_gradient = 0x7f08024e;

    public static final int ic_amplify = 0x7f080254;

    public static final int ic_app = 0x7f080255;

    public static final int ic_battery_level_0 = 0x7f08025e;

    public static final int ic_battery_level_10 = 0x7f08025f;

    public static final int ic_battery_level_100 = 0x7f080260;

    public static final int ic_battery_level_20 = 0x7f080261;

    public static final int ic_battery_level_30 = 0x7f080262;

    public static final int ic_battery_level_40 = 0x7f080263;

    public static final int ic_battery_level_50 = 0x7f080264;

    public static final int ic_battery_level_60 = 0x7f080265;

    public static final int ic_battery_level_70 = 0x7f080266;

    public static final int ic_battery_level_80 = 0x7f080267;

    public static final int ic_battery_level_zero = 0x7f080268;

    public static final int ic_ble_add = 0x7f08027a;

    public static final int ic_ble_album = 0x7f08027b;

    public static final int ic_ble_bluetooth = 0x7f08027c;

    public static final int ic_ble_call = 0x7f08027d;

    public static final int ic_ble_camera = 0x7f08027e;

    public static final int ic_ble_device_scan = 0x7f08027f;

    public static final int ic_ble_find = 0x7f080280;

    public static final int ic_ble_flashlight = 0x7f080281;

    public static final int ic_ble_message = 0x7f080282;

    public static final int ic_ble_pair_fail = 0x7f080283;

    public static final int ic_ble_pair_success = 0x7f080284;

    public static final int ic_ble_pairing = 0x7f080285;

    public static final int ic_ble_restart = 0x7f080286;

    public static final int ic_ble_scan_entry = 0x7f080287;

    public static final int ic_ble_shutdown = 0x7f080288;

    public static final int ic_ble_watch = 0x7f080289;

    public static final int ic_ble_welcome = 0x7f08028a;

    public static final int ic_bt_guide = 0x7f080292;

    public static final int ic_check_white = 0x7f08029c;

    public static final int ic_corr_search = 0x7f0802ab;

    public static final int ic_correction = 0x7f0802ac;

    public static final int ic_disable = 0x7f0802b8;

    public static final int ic_electronic_fence = 0x7f0802bb;

    public static final int ic_fence = 0x7f0802d5;

    public static final int ic_find = 0x7f0802d6;

    public static final int ic_firmware = 0x7f0802d7;

    public static final int ic_fixed_time = 0x7f0802d8;

    public static final int ic_goback = 0x7f0802db;

    public static final int ic_guardian = 0x7f0802dd;

    public static final int ic_input_del = 0x7f0802e5;

    public static final int ic_intercept = 0x7f0802e6;

    public static final int ic_ligature = 0x7f0802ea;

    public static final int ic_location = 0x7f0802ee;

    public static final int ic_map = 0x7f0802f2;

    public static final int ic_map_rate = 0x7f0802f3;

    public static final int ic_navigation = 0x7f080309;

    public static final int ic_no_1 = 0x7f08030b;

    public static final int ic_no_2 = 0x7f08030c;

    public static final int ic_no_3 = 0x7f08030d;

    public static final int ic_off_on_time = 0x7f080310;

    public static final int ic_one = 0x7f080311;

    public static final int ic_other_app = 0x7f080312;

    public static final int ic_progressbar = 0x7f08031a;

    public static final int ic_rank_1 = 0x7f08031d;

    public static final int ic_rank_2 = 0x7f08031e;

    public static final int ic_rank_3 = 0x7f08031f;

    public static final int ic_rank_bg = 0x7f080320;

    public static final int ic_rate = 0x7f080321;

    public static final int ic_reduce = 0x7f080324;

    public static final int ic_replace = 0x7f080325;

    public static final int ic_shutdown = 0x7f08032e;

    public static final int ic_sms_alert = 0x7f08032f;

    public static final int ic_sos = 0x7f080330;

    public static final int ic_temperature = 0x7f080333;

    public static final int ic_unbind_bluetooth_hint = 0x7f08033d;

    public static final int ic_upgrade_failed = 0x7f080340;

    public static final int ic_upgrade_success = 0x7f080341;

    public static final int ic_vip = 0x7f080343;

    public static final int ic_vip_gradient = 0x7f080344;

    public static final int ic_watch_loca = 0x7f080353;

    public static final int icon_add_wechat = 0x7f080358;

    public static final int icon_ble_connect = 0x7f08035c;

    public static final int icon_blu_no = 0x7f08035d;

    public static final int icon_call_next = 0x7f08035e;

    public static final int icon_checkbox_funcation = 0x7f080362;

    public static final int icon_code_ex = 0x7f080363;

    public static final int icon_device_add = 0x7f080366;

    public static final int icon_disable_add = 0x7f08036a;

    public static final int icon_disable_next = 0x7f08036b;

    public static final int icon_disable_tip = 0x7f08036c;

    public static final int icon_find_watch = 0x7f08036f;

    public static final int icon_fun_health = 0x7f080370;

    public static final int icon_func_next = 0x7f080371;

    public static final int icon_invisible_funcation = 0x7f08037a;

    public static final int icon_message = 0x7f080383;

    public static final int icon_order_one = 0x7f080387;

    public static final int icon_order_three = 0x7f080388;

    public static final int icon_order_two = 0x7f080389;

    public static final int icon_right_tip = 0x7f080392;

    public static final int icon_sos_add = 0x7f08039e;

    public static final int icon_sos_del = 0x7f08039f;

    public static final int icon_sos_status = 0x7f0803a0;

    public static final int icon_traj = 0x7f0803a3;

    public static final int icon_traj_end = 0x7f0803a4;

    public static final int icon_traj_line = 0x7f0803a5;

    public static final int icon_traj_next = 0x7f0803a6;

    public static final int icon_traj_pre = 0x7f0803a7;

    public static final int icon_traj_start = 0x7f0803a8;

    public static final int icon_trajectory = 0x7f0803aa;

    public static final int icon_visible_funcation = 0x7f0803ad;

    public static final int icon_watch_pic = 0x7f0803ae;

    public static final int icon_watch_up = 0x7f0803af;

    public static final int icon_wecaht_next = 0x7f0803b0;

    public static final int icon_wechat_dd = 0x7f0803b2;

    public static final int icon_wechat_tips = 0x7f0803b4;

    public static final int line_not_data = 0x7f0804be;

    public static final int line_texture = 0x7f0804bf;

    public static final int lock = 0x7f0804ca;

    public static final int map_type_selector = 0x7f0804dc;

    public static final int progressbar_bg = 0x7f080536;

    public static final int rounded_red_background = 0x7f080557;

    public static final int shape_map_record = 0x7f080620;

    public static final int shape_message = 0x7f080623;

    public static final int text_color_weekday_selector = 0x7f080643;

    private drawable() {}
  }

  public static final class id {
    public static final int app_bar = 0x7f0a00c7;

    public static final int banner_view = 0x7f0a00f2;

    public static final int bar = 0x7f0a00f4;

    public static final int bg = 0x7f0a00fc;

    public static final int ble_banner_view = 0x7f0a00ff;

    public static final int ble_dots_container = 0x7f0a0100;

    public static final int bmapView = 0x7f0a0102;

    public static final int bmap_view = 0x7f0a0103;

    public static final int bt_unbind = 0x7f0a0112;

    public static final int btn_add_afternoon = 0x7f0a0119;

    public static final int btn_add_contact = 0x7f0a011a;

    public static final int btn_add_morning = 0x7f0a011b;

    public static final int btn_amplify = 0x7f0a011f;

    public static final int btn_app_save = 0x7f0a0120;

    public static final int btn_back = 0x7f0a0125;

    public static final int btn_cancel = 0x7f0a012b;

    public static final int btn_confirm = 0x7f0a0134;

    public static final int btn_corr_delete = 0x7f0a0135;

    public static final int btn_current = 0x7f0a0137;

    public static final int btn_delete = 0x7f0a0138;

    public static final int btn_disable_one = 0x7f0a013f;

    public static final int btn_fence = 0x7f0a0143;

    public static final int btn_find_watch = 0x7f0a0144;

    public static final int btn_guardian = 0x7f0a0146;

    public static final int btn_lessen = 0x7f0a014f;

    public static final int btn_ligature = 0x7f0a0150;

    public static final int btn_location = 0x7f0a0151;

    public static final int btn_magnify = 0x7f0a0155;

    public static final int btn_map = 0x7f0a0156;

    public static final int btn_map_delete = 0x7f0a0158;

    public static final int btn_message_bind = 0x7f0a015d;

    public static final int btn_no_turn = 0x7f0a0165;

    public static final int btn_obtain_bind = 0x7f0a0167;

    public static final int btn_pair_allow = 0x7f0a016b;

    public static final int btn_pair_cancel = 0x7f0a016c;

    public static final int btn_pair_reject = 0x7f0a016d;

    public static final int btn_pair_single = 0x7f0a016e;

    public static final int btn_reduce = 0x7f0a0176;

    public static final int btn_refresh = 0x7f0a0177;

    public static final int btn_replace = 0x7f0a017d;

    public static final int btn_save = 0x7f0a0180;

    public static final int btn_see = 0x7f0a0183;

    public static final int btn_shutdown = 0x7f0a0185;

    public static final int btn_sos = 0x7f0a0186;

    public static final int btn_step_save = 0x7f0a0188;

    public static final int btn_submit = 0x7f0a0189;

    public static final int btn_turn = 0x7f0a018e;

    public static final int checkbox = 0x7f0a01c2;

    public static final int civ_avatar = 0x7f0a01ce;

    public static final int civ_avatar_1 = 0x7f0a01cf;

    public static final int civ_avatar_2 = 0x7f0a01d0;

    public static final int civ_avatar_3 = 0x7f0a01d1;

    public static final int civ_rank_avatar = 0x7f0a01d4;

    public static final int ck_1 = 0x7f0a01d5;

    public static final int ck_2 = 0x7f0a01d6;

    public static final int ck_3 = 0x7f0a01d7;

    public static final int ck_4 = 0x7f0a01d8;

    public static final int ck_5 = 0x7f0a01d9;

    public static final int ck_6 = 0x7f0a01da;

    public static final int ck_7 = 0x7f0a01db;

    public static final int ck_allow_use = 0x7f0a01dc;

    public static final int ck_app = 0x7f0a01dd;

    public static final int ck_app_switch = 0x7f0a01de;

    public static final int ck_auto = 0x7f0a01df;

    public static final int ck_call_reminder = 0x7f0a01e0;

    public static final int ck_disable = 0x7f0a01e2;

    public static final int ck_disable_contact = 0x7f0a01e3;

    public static final int ck_fence = 0x7f0a01e4;

    public static final int ck_fri = 0x7f0a01e5;

    public static final int ck_item_map = 0x7f0a01e7;

    public static final int ck_message_notify = 0x7f0a01e8;

    public static final int ck_mon = 0x7f0a01e9;

    public static final int ck_monitor = 0x7f0a01ea;

    public static final int ck_off = 0x7f0a01eb;

    public static final int ck_on = 0x7f0a01ec;

    public static final int ck_open = 0x7f0a01ed;

    public static final int ck_period_switch = 0x7f0a01ee;

    public static final int ck_sat = 0x7f0a01ef;

    public static final int ck_sms = 0x7f0a01f0;

    public static final int ck_status = 0x7f0a01f1;

    public static final int ck_sun = 0x7f0a01f2;

    public static final int ck_thur = 0x7f0a01f3;

    public static final int ck_tue = 0x7f0a01f4;

    public static final int ck_wed = 0x7f0a01f5;

    public static final int day = 0x7f0a024e;

    public static final int device_not_connected_view = 0x7f0a0263;

    public static final int dotsContainer = 0x7f0a0277;

    public static final int et_address = 0x7f0a029e;

    public static final int et_code = 0x7f0a029f;

    public static final int et_contactor_name = 0x7f0a02a1;

    public static final int et_contactor_phone = 0x7f0a02a2;

    public static final int et_courseName = 0x7f0a02a3;

    public static final int et_duration = 0x7f0a02a5;

    public static final int et_fence_address = 0x7f0a02a9;

    public static final int et_fence_name = 0x7f0a02aa;

    public static final int et_guardian_remark = 0x7f0a02ab;

    public static final int et_message_code_bind = 0x7f0a02b1;

    public static final int et_password = 0x7f0a02b6;

    public static final int et_phone = 0x7f0a02b7;

    public static final int et_sections = 0x7f0a02bf;

    public static final int et_sos = 0x7f0a02c0;

    public static final int fl_camera = 0x7f0a02ed;

    public static final int fl_fence = 0x7f0a02ef;

    public static final int fl_title_bar = 0x7f0a02f4;

    public static final int hour = 0x7f0a035e;

    public static final int ib_amplify = 0x7f0a0360;

    public static final int ib_corr_amplify = 0x7f0a0361;

    public static final int ib_corr_reduce = 0x7f0a0362;

    public static final int ib_mod = 0x7f0a0363;

    public static final int ib_mod_btn = 0x7f0a0364;

    public static final int ib_reduce = 0x7f0a0365;

    public static final int include_device_empty = 0x7f0a038e;

    public static final int indicator_ble = 0x7f0a0393;

    public static final int indicator_smart = 0x7f0a0395;

    public static final int iv_0 = 0x7f0a03b6;

    public static final int iv_15 = 0x7f0a03b7;

    public static final int iv_30 = 0x7f0a03b8;

    public static final int iv_5 = 0x7f0a03b9;

    public static final int iv_60 = 0x7f0a03ba;

    public static final int iv_add = 0x7f0a03bc;

    public static final int iv_add_avatar = 0x7f0a03bd;

    public static final int iv_album = 0x7f0a03c0;

    public static final int iv_app_icon = 0x7f0a03c1;

    public static final int iv_avatar = 0x7f0a03c3;

    public static final int iv_avatar_1 = 0x7f0a03c4;

    public static final int iv_avatar_2 = 0x7f0a03c5;

    public static final int iv_avatar_3 = 0x7f0a03c6;

    public static final int iv_back = 0x7f0a03c7;

    public static final int iv_banner = 0x7f0a03c8;

    public static final int iv_before = 0x7f0a03cb;

    public static final int iv_bt_guide = 0x7f0a03d2;

    public static final int iv_ble_avatar = 0x7f0a03cd;

    public static final int iv_ble_battery = 0x7f0a03ce;

    public static final int iv_ble_connecting = 0x7f0a03cf;

    public static final int iv_ble_scan = 0x7f0a03d0;

    public static final int iv_center = 0x7f0a03d4;

    public static final int iv_check = 0x7f0a03d9;

    public static final int iv_corr_search = 0x7f0a03de;

    public static final int iv_del = 0x7f0a03e1;

    public static final int iv_delete = 0x7f0a03e3;

    public static final int iv_delete_sos = 0x7f0a03e4;

    public static final int iv_device_avatar = 0x7f0a03e6;

    public static final int iv_device_connecting = 0x7f0a03e7;

    public static final int iv_device_icon = 0x7f0a03e8;

    public static final int iv_disable = 0x7f0a03eb;

    public static final int iv_disable_sos = 0x7f0a03ec;

    public static final int iv_end = 0x7f0a03f0;

    public static final int iv_find_watch = 0x7f0a03f5;

    public static final int iv_flashlight = 0x7f0a03f6;

    public static final int iv_guardian_avatar = 0x7f0a03fd;

    public static final int iv_iconUrl = 0x7f0a0403;

    public static final int iv_iconUrl_circle = 0x7f0a0404;

    public static final int iv_img = 0x7f0a040f;

    public static final int iv_image = 0x7f0a040e;

    public static final int iv_line = 0x7f0a0415;

    public static final int iv_map_avatar = 0x7f0a0417;

    public static final int iv_message = 0x7f0a0421;

    public static final int iv_next = 0x7f0a0426;

    public static final int iv_no_data = 0x7f0a0427;

    public static final int iv_pair_status = 0x7f0a042a;

    public static final int iv_scan_animation = 0x7f0a0435;

    public static final int iv_search = 0x7f0a0436;

    public static final int iv_smart_icon = 0x7f0a043b;

    public static final int iv_sos = 0x7f0a043d;

    public static final int iv_start = 0x7f0a043f;

    public static final int iv_status = 0x7f0a0440;

    public static final int iv_title = 0x7f0a0448;

    public static final int iv_trajectory = 0x7f0a044a;

    public static final int iv_unbind_hint = 0x7f0a044d;

    public static final int iv_wechat_tips = 0x7f0a0455;

    public static final int layout_1 = 0x7f0a071a;

    public static final int layout_2 = 0x7f0a071b;

    public static final int layout_3 = 0x7f0a071c;

    public static final int layout_bound = 0x7f0a0723;

    public static final int layout_pair_request = 0x7f0a0729;

    public static final int layout_pair_two_buttons = 0x7f0a072a;

    public static final int layout_rank = 0x7f0a072c;

    public static final int layout_unbound = 0x7f0a0731;

    public static final int layout_vip = 0x7f0a0733;

    public static final int ll_add = 0x7f0a074d;

    public static final int ll_add_period = 0x7f0a074e;

    public static final int ll_after = 0x7f0a074f;

    public static final int ll_app_list_container = 0x7f0a0752;

    public static final int ll_auto_entry = 0x7f0a0753;

    public static final int ll_before = 0x7f0a0756;

    public static final int ll_bt_guide = 0x7f0a0759;

    public static final int ll_ble_info = 0x7f0a0757;

    public static final int ll_bottom = 0x7f0a0758;

    public static final int ll_buttons = 0x7f0a075a;

    public static final int ll_call = 0x7f0a075b;

    public static final int ll_call_permission = 0x7f0a0760;

    public static final int ll_code = 0x7f0a0762;

    public static final int ll_connected_info = 0x7f0a0764;

    public static final int ll_connecting_info = 0x7f0a0765;

    public static final int ll_daily_limit = 0x7f0a0766;

    public static final int ll_device_info = 0x7f0a0768;

    public static final int ll_disable = 0x7f0a076c;

    public static final int ll_disconnected_info = 0x7f0a076d;

    public static final int ll_end_time = 0x7f0a0770;

    public static final int ll_flashlight = 0x7f0a0773;

    public static final int ll_guide = 0x7f0a0774;

    public static final int ll_guide_unbound = 0x7f0a0775;

    public static final int ll_health = 0x7f0a0778;

    public static final int ll_help = 0x7f0a0779;

    public static final int ll_map = 0x7f0a077d;

    public static final int ll_mobile = 0x7f0a0783;

    public static final int ll_network_group = 0x7f0a0787;

    public static final int ll_notify_desc_on = 0x7f0a0789;

    public static final int ll_open_time = 0x7f0a078c;

    public static final int ll_password = 0x7f0a078e;

    public static final int ll_permission = 0x7f0a078f;

    public static final int ll_permission_unbound = 0x7f0a0790;

    public static final int ll_scan_area = 0x7f0a0797;

    public static final int ll_select = 0x7f0a0798;

    public static final int ll_start_time = 0x7f0a079a;

    public static final int ll_tab_ble = 0x7f0a079d;

    public static final int ll_tab_smart = 0x7f0a079e;

    public static final int ll_tabs = 0x7f0a079f;

    public static final int ll_time = 0x7f0a07a0;

    public static final int ll_time_history = 0x7f0a07a1;

    public static final int ll_tips = 0x7f0a07a2;

    public static final int ll_title_user = 0x7f0a07a5;

    public static final int ll_wifi = 0x7f0a07ab;

    public static final int mapView = 0x7f0a07c0;

    public static final int min = 0x7f0a07f4;

    public static final int month = 0x7f0a07f8;

    public static final int motionChart = 0x7f0a0810;

    public static final int msv_app_disable = 0x7f0a0824;

    public static final int msv_app_manager = 0x7f0a0825;

    public static final int msv_bind = 0x7f0a0827;

    public static final int msv_corr = 0x7f0a082c;

    public static final int msv_course = 0x7f0a082d;

    public static final int msv_disable = 0x7f0a0832;

    public static final int msv_fun = 0x7f0a0833;

    public static final int msv_guardian = 0x7f0a0834;

    public static final int msv_guardian_info = 0x7f0a0835;

    public static final int msv_map_setting = 0x7f0a0838;

    public static final int msv_monitor = 0x7f0a0839;

    public static final int msv_rank = 0x7f0a083d;

    public static final int msv_rate = 0x7f0a083e;

    public static final int msv_record = 0x7f0a0841;

    public static final int msv_replace_unbind = 0x7f0a0842;

    public static final int msv_replacement = 0x7f0a0843;

    public static final int msv_watch_upgrade = 0x7f0a084d;

    public static final int msv_wechat_contact = 0x7f0a084e;

    public static final int progressBar = 0x7f0a08f1;

    public static final int rb_0 = 0x7f0a08fe;

    public static final int rb_15 = 0x7f0a08ff;

    public static final int rb_30 = 0x7f0a0900;

    public static final int rb_5 = 0x7f0a0901;

    public static final int rb_60 = 0x7f0a0902;

    public static final int rb_correction = 0x7f0a0904;

    public static final int rb_dangerous = 0x7f0a0905;

    public static final int rb_fence = 0x7f0a0907;

    public static final int rb_location = 0x7f0a0909;

    public static final int rb_map = 0x7f0a090a;

    public static final int rb_mobile = 0x7f0a090c;

    public static final int rb_navigation = 0x7f0a090f;

    public static final int rb_rate = 0x7f0a0910;

    public static final int rb_record = 0x7f0a0911;

    public static final int rb_secure = 0x7f0a0913;

    public static final int rb_settings = 0x7f0a0914;

    public static final int rb_watch_loca = 0x7f0a0915;

    public static final int rb_wifi = 0x7f0a0917;

    public static final int recyclerView = 0x7f0a0926;

    public static final int recyler_view = 0x7f0a0929;

    public static final int relative_map = 0x7f0a092d;

    public static final int rg_fence = 0x7f0a0944;

    public static final int rg_map = 0x7f0a0945;

    public static final int rl = 0x7f0a0953;

    public static final int rl_address = 0x7f0a0957;

    public static final int rl_afternoon = 0x7f0a0958;

    public static final int rl_app = 0x7f0a095a;

    public static final int rl_corr = 0x7f0a0968;

    public static final int rl_device_title = 0x7f0a096b;

    public static final int rl_disable = 0x7f0a096f;

    public static final int rl_fence = 0x7f0a0972;

    public static final int rl_frequency = 0x7f0a0974;

    public static final int rl_fun = 0x7f0a0976;

    public static final int rl_func_title = 0x7f0a0978;

    public static final int rl_guardian = 0x7f0a097a;

    public static final int rl_has_data = 0x7f0a097b;

    public static final int rl_history = 0x7f0a097e;

    public static final int rl_item_func = 0x7f0a0982;

    public static final int rl_mod_afternoon = 0x7f0a098a;

    public static final int rl_mod_morning = 0x7f0a098b;

    public static final int rl_morning = 0x7f0a098d;

    public static final int rl_no_data = 0x7f0a098e;

    public static final int rl_rank = 0x7f0a0993;

    public static final int rl_record = 0x7f0a0994;

    public static final int rl_reg_phone = 0x7f0a0996;

    public static final int rl_replace_unbind = 0x7f0a0998;

    public static final int rl_replacement = 0x7f0a0999;

    public static final int rl_target = 0x7f0a09a1;

    public static final int rl_temperature = 0x7f0a09a2;

    public static final int ruler_view = 0x7f0a09bf;

    public static final int rv_app_disable = 0x7f0a09c0;

    public static final int rv_avatar = 0x7f0a09c1;

    public static final int rv_devices = 0x7f0a09c3;

    public static final int rv_message_apps = 0x7f0a09c9;

    public static final int rv_periods = 0x7f0a09cb;

    public static final int rv_smart_control = 0x7f0a09cd;

    public static final int rv_sos_contacts = 0x7f0a09ce;

    public static final int rv_title_avatar = 0x7f0a09d0;

    public static final int rv_wechat_contact = 0x7f0a09d4;

    public static final int scan_area = 0x7f0a09dc;

    public static final int scrollView = 0x7f0a09f1;

    public static final int second = 0x7f0a0b32;

    public static final int seekbar = 0x7f0a0b36;

    public static final int srl_fun = 0x7f0a0b76;

    public static final int srl_record = 0x7f0a0b7a;

    public static final int srl_replace_unbind = 0x7f0a0b7b;

    public static final int srl_replacement = 0x7f0a0b7c;

    public static final int status_view = 0x7f0a0b89;

    public static final int status_view_detail = 0x7f0a0b8a;

    public static final int status_view_root = 0x7f0a0b8b;

    public static final int swipe_layout = 0x7f0a0b95;

    public static final int timepicker = 0x7f0a0bde;

    public static final int tl_title = 0x7f0a0be9;

    public static final int tl_title_2 = 0x7f0a0bea;

    public static final int tv = 0x7f0a0c13;

    public static final int tv1 = 0x7f0a0c14;

    public static final int tv2 = 0x7f0a0c15;

    public static final int tv_add = 0x7f0a0c29;

    public static final int tv_add_contacts = 0x7f0a0c2a;

    public static final int tv_add_guardian = 0x7f0a0c2b;

    public static final int tv_add_phone = 0x7f0a0c2c;

    public static final int tv_add_title = 0x7f0a0c2d;

    public static final int tv_afternoon = 0x7f0a0c2e;

    public static final int tv_appName = 0x7f0a0c31;

    public static final int tv_appStatus = 0x7f0a0c32;

    public static final int tv_app_disable_hint = 0x7f0a0c33;

    public static final int tv_app_list_title = 0x7f0a0c34;

    public static final int tv_app_name = 0x7f0a0c35;

    public static final int tv_app_status = 0x7f0a0c36;

    public static final int tv_auto_desc = 0x7f0a0c3b;

    public static final int tv_auto_detail = 0x7f0a0c3c;

    public static final int tv_bind = 0x7f0a0c4c;

    public static final int tv_bind_blu = 0x7f0a0c4d;

    public static final int tv_ble_battery = 0x7f0a0c4e;

    public static final int tv_ble_mac = 0x7f0a0c4f;

    public static final int tv_ble_more = 0x7f0a0c50;

    public static final int tv_ble_name = 0x7f0a0c51;

    public static final int tv_ble_reconnect = 0x7f0a0c52;

    public static final int tv_ble_status = 0x7f0a0c53;

    public static final int tv_ble_unbind = 0x7f0a0c54;

    public static final int tv_bt_go_settings = 0x7f0a0c57;

    public static final int tv_bt_guide_desc = 0x7f0a0c58;

    public static final int tv_bt_guide_title = 0x7f0a0c59;

    public static final int tv_calibrationValue = 0x7f0a0c5b;

    public static final int tv_call_reminder_status = 0x7f0a0c5e;

    public static final int tv_cancel = 0x7f0a0c63;

    public static final int tv_check = 0x7f0a0c6b;

    public static final int tv_className = 0x7f0a0c6c;

    public static final int tv_class_state = 0x7f0a0c6d;

    public static final int tv_clean = 0x7f0a0c6e;

    public static final int tv_codes = 0x7f0a0c73;

    public static final int tv_confirm = 0x7f0a0c7e;

    public static final int tv_connect = 0x7f0a0c7f;

    public static final int tv_content = 0x7f0a0c82;

    public static final int tv_content_detail = 0x7f0a0c83;

    public static final int tv_corr_location = 0x7f0a0c87;

    public static final int tv_correctionTime = 0x7f0a0c88;

    public static final int tv_correctionUser = 0x7f0a0c89;

    public static final int tv_courseName = 0x7f0a0c8b;

    public static final int tv_course_week = 0x7f0a0c8d;

    public static final int tv_current_version = 0x7f0a0c8e;

    public static final int tv_custom = 0x7f0a0c8f;

    public static final int tv_daily_limit = 0x7f0a0c90;

    public static final int tv_delete = 0x7f0a0c94;

    public static final int tv_device_add = 0x7f0a0c97;

    public static final int tv_device_battery = 0x7f0a0c98;

    public static final int tv_device_mac = 0x7f0a0c99;

    public static final int tv_device_name = 0x7f0a0c9a;

    public static final int tv_device_reconnect = 0x7f0a0c9b;

    public static final int tv_device_unbind = 0x7f0a0c9c;

    public static final int tv_disable = 0x7f0a0cae;

    public static final int tv_disable_delete = 0x7f0a0caf;

    public static final int tv_disable_end = 0x7f0a0cb0;

    public static final int tv_disable_save = 0x7f0a0cb1;

    public static final int tv_disable_start = 0x7f0a0cb2;

    public static final int tv_display = 0x7f0a0cb3;

    public static final int tv_end = 0x7f0a0cb5;

    public static final int tv_end_time = 0x7f0a0cb6;

    public static final int tv_end_title = 0x7f0a0cb7;

    public static final int tv_find_status = 0x7f0a0cbd;

    public static final int tv_find_text = 0x7f0a0cbe;

    public static final int tv_find_text_1 = 0x7f0a0cbf;

    public static final int tv_find_text_2 = 0x7f0a0cc0;

    public static final int tv_find_text_3 = 0x7f0a0cc1;

    public static final int tv_firmware_imei = 0x7f0a0cc2;

    public static final int tv_firmware_info = 0x7f0a0cc3;

    public static final int tv_fixed_off = 0x7f0a0cc4;

    public static final int tv_fixed_on = 0x7f0a0cc5;

    public static final int tv_flashlight = 0x7f0a0cc6;

    public static final int tv_frequency = 0x7f0a0ccb;

    public static final int tv_fri = 0x7f0a0ccc;

    public static final int tv_funcName = 0x7f0a0ccf;

    public static final int tv_guardian_nickname = 0x7f0a0cd2;

    public static final int tv_guardian_tel = 0x7f0a0cd5;

    public static final int tv_guardian_uId = 0x7f0a0cd6;

    public static final int tv_help_link = 0x7f0a0cdb;

    public static final int tv_hint = 0x7f0a0cdd;

    public static final int tv_how_to_add = 0x7f0a0ceb;

    public static final int tv_kilocalorie = 0x7f0a0d09;

    public static final int tv_kilometre = 0x7f0a0d0a;

    public static final int tv_known_btn = 0x7f0a0d0b;

    public static final int tv_label = 0x7f0a0d0c;

    public static final int tv_latest_current_version = 0x7f0a0d0d;

    public static final int tv_line = 0x7f0a0d10;

    public static final int tv_logo = 0x7f0a0d16;

    public static final int tv_map_aboutLocation = 0x7f0a0d18;

    public static final int tv_map_address = 0x7f0a0d19;

    public static final int tv_map_cancel = 0x7f0a0d1a;

    public static final int tv_map_createDate = 0x7f0a0d1b;

    public static final int tv_map_delete = 0x7f0a0d1c;

    public static final int tv_map_descLocation = 0x7f0a0d1d;

    public static final int tv_map_fenceName = 0x7f0a0d1e;

    public static final int tv_map_fenceType = 0x7f0a0d1f;

    public static final int tv_map_key = 0x7f0a0d20;

    public static final int tv_map_measureTime = 0x7f0a0d21;

    public static final int tv_map_name = 0x7f0a0d22;

    public static final int tv_map_poiAddr = 0x7f0a0d23;

    public static final int tv_map_title = 0x7f0a0d24;

    public static final int tv_model = 0x7f0a0d34;

    public static final int tv_mon = 0x7f0a0d36;

    public static final int tv_morning = 0x7f0a0d3a;

    public static final int tv_name = 0x7f0a0d3d;

    public static final int tv_newLocation = 0x7f0a0d3e;

    public static final int tv_new_size = 0x7f0a0d40;

    public static final int tv_new_version = 0x7f0a0d41;

    public static final int tv_nick = 0x7f0a0d42;

    public static final int tv_not_found = 0x7f0a0d47;

    public static final int tv_notify_desc_off = 0x7f0a0d48;

    public static final int tv_notify_desc_on = 0x7f0a0d49;

    public static final int tv_number = 0x7f0a0d4a;

    public static final int tv_pair_device_mac = 0x7f0a0d56;

    public static final int tv_pair_device_name = 0x7f0a0d57;

    public static final int tv_pair_fail_reason = 0x7f0a0d58;

    public static final int tv_pair_tip = 0x7f0a0d59;

    public static final int tv_pair_title = 0x7f0a0d5a;

    public static final int tv_period_label = 0x7f0a0d5b;

    public static final int tv_period_repeat = 0x7f0a0d5c;

    public static final int tv_period_time = 0x7f0a0d5d;

    public static final int tv_phone = 0x7f0a0d5e;

    public static final int tv_rank_name_1 = 0x7f0a0d68;

    public static final int tv_rank_name_2 = 0x7f0a0d69;

    public static final int tv_rank_name_3 = 0x7f0a0d6a;

    public static final int tv_rank_nickname = 0x7f0a0d6b;

    public static final int tv_rank_ranking = 0x7f0a0d6c;

    public static final int tv_rank_step = 0x7f0a0d6d;

    public static final int tv_rank_step_1 = 0x7f0a0d6e;

    public static final int tv_rank_step_2 = 0x7f0a0d6f;

    public static final int tv_rank_step_3 = 0x7f0a0d70;

    public static final int tv_rank_title = 0x7f0a0d71;

    public static final int tv_refresh_text = 0x7f0a0d73;

    public static final int tv_remark_hint = 0x7f0a0d79;

    public static final int tv_replace_imei = 0x7f0a0d7a;

    public static final int tv_replace_uId = 0x7f0a0d7b;

    public static final int tv_sat = 0x7f0a0d82;

    public static final int tv_save = 0x7f0a0d83;

    public static final int tv_scan_bind = 0x7f0a0d84;

    public static final int tv_scan_status = 0x7f0a0d85;

    public static final int tv_scan_tip = 0x7f0a0d86;

    public static final int tv_search_bind = 0x7f0a0d88;

    public static final int tv_search_help = 0x7f0a0d8a;

    public static final int tv_section_title = 0x7f0a0d8b;

    public static final int tv_sections = 0x7f0a0d8c;

    public static final int tv_selected_value = 0x7f0a0d8d;

    public static final int tv_sender = 0x7f0a0d8e;

    public static final int tv_shutdown_text = 0x7f0a0d91;

    public static final int tv_shutdown_text_1 = 0x7f0a0d92;

    public static final int tv_smart_status = 0x7f0a0d95;

    public static final int tv_smart_title = 0x7f0a0d96;

    public static final int tv_sms_count = 0x7f0a0d97;

    public static final int tv_sms_exchange = 0x7f0a0d98;

    public static final int tv_solution_link = 0x7f0a0d9b;

    public static final int tv_sourceLocation = 0x7f0a0d9c;

    public static final int tv_start = 0x7f0a0d9e;

    public static final int tv_start_time = 0x7f0a0d9f;

    public static final int tv_start_title = 0x7f0a0da0;

    public static final int tv_state = 0x7f0a0da1;

    public static final int tv_step = 0x7f0a0da3;

    public static final int tv_stepNum = 0x7f0a0da4;

    public static final int tv_step_nickname = 0x7f0a0db1;

    public static final int tv_step_ranking = 0x7f0a0db2;

    public static final int tv_step_step = 0x7f0a0db3;

    public static final int tv_stop_find = 0x7f0a0db4;

    public static final int tv_stop_scan = 0x7f0a0db5;

    public static final int tv_sun = 0x7f0a0db9;

    public static final int tv_sure = 0x7f0a0dba;

    public static final int tv_tab_ble = 0x7f0a0dbe;

    public static final int tv_tab_smart = 0x7f0a0dbf;

    public static final int tv_targetStep = 0x7f0a0dc0;

    public static final int tv_target_subtitle = 0x7f0a0dc1;

    public static final int tv_target_title = 0x7f0a0dc2;

    public static final int tv_tel = 0x7f0a0dc3;

    public static final int tv_temperature = 0x7f0a0dc4;

    public static final int tv_temperature_text = 0x7f0a0dc6;

    public static final int tv_temperature_title = 0x7f0a0dc7;

    public static final int tv_thur = 0x7f0a0dcb;

    public static final int tv_time = 0x7f0a0dcc;

    public static final int tv_time_detail = 0x7f0a0dcd;

    public static final int tv_tips = 0x7f0a0dd1;

    public static final int tv_tips_one = 0x7f0a0dd2;

    public static final int tv_title = 0x7f0a0dd3;

    public static final int tv_title_name = 0x7f0a0dd5;

    public static final int tv_title_one = 0x7f0a0dd6;

    public static final int tv_title_simple = 0x7f0a0dd7;

    public static final int tv_tue = 0x7f0a0dde;

    public static final int tv_type = 0x7f0a0ddf;

    public static final int tv_unbind_confirm = 0x7f0a0de0;

    public static final int tv_unbind_desc = 0x7f0a0de1;

    public static final int tv_unbind_title = 0x7f0a0de2;

    public static final int tv_upgrade_btn = 0x7f0a0de5;

    public static final int tv_upgrade_info = 0x7f0a0de6;

    public static final int tv_upgrade_tip = 0x7f0a0de8;

    public static final int tv_verification = 0x7f0a0df9;

    public static final int tv_vip_growth = 0x7f0a0dfe;

    public static final int tv_watch_name = 0x7f0a0e02;

    public static final int tv_wechat_id = 0x7f0a0e06;

    public static final int tv_wed = 0x7f0a0e07;

    public static final int v_afternoon = 0x7f0a0e2d;

    public static final int v_morning = 0x7f0a0e2e;

    public static final int view = 0x7f0a0e3b;

    public static final int view_bottom = 0x7f0a0e46;

    public static final int view_failed = 0x7f0a0e4c;

    public static final int view_fence = 0x7f0a0e4d;

    public static final int view_find_device = 0x7f0a0e4e;

    public static final int view_has_update = 0x7f0a0e50;

    public static final int view_latest = 0x7f0a0e51;

    public static final int view_not_connected = 0x7f0a0e57;

    public static final int view_overlay = 0x7f0a0e5a;

    public static final int view_sms = 0x7f0a0e5f;

    public static final int view_sos = 0x7f0a0e60;

    public static final int view_space = 0x7f0a0e61;

    public static final int view_weekly_dialog_later = 0x7f0a0e69;

    public static final int view_weekly_dialog_view = 0x7f0a0e6a;

    public static final int vp_device = 0x7f0a0e70;

    public static final int year = 0x7f0a0e8c;

    // MessageActivity and SmsAdapter (an older screen whose names no R.java held)
    public static final int ck_item_sms = 0x7f0a0e8d;

    public static final int item_sms_content = 0x7f0a0e8e;

    public static final int item_sms_sender = 0x7f0a0e8f;

    public static final int item_sms_time = 0x7f0a0e90;

    public static final int msv_sms = 0x7f0a0e91;

    public static final int relativeLayout = 0x7f0a0e92;

    public static final int rl_sms = 0x7f0a0e93;

    public static final int srl_sms = 0x7f0a0e94;

    public static final int tv_select_all = 0x7f0a0e95;

    public static final int tv_sms_delete = 0x7f0a0e96;

    private id() {}
  }

  public static final class layout {
    public static final int activity_app_daily_duration = 0x7f0d0020;

    public static final int activity_app_disable = 0x7f0d0021;

    public static final int activity_app_disable_detail = 0x7f0d0022;

    public static final int activity_app_disable_period = 0x7f0d0023;

    public static final int activity_app_manager = 0x7f0d0024;

    public static final int activity_bind = 0x7f0d0028;

    public static final int activity_ble_my_devices = 0x7f0d002e;

    public static final int activity_ble_scan = 0x7f0d002f;

    public static final int activity_ble_search = 0x7f0d0030;

    public static final int activity_call_reminder = 0x7f0d0032;

    public static final int activity_commit_trajectory = 0x7f0d0037;

    public static final int activity_couese_edit = 0x7f0d0039;

    public static final int activity_course = 0x7f0d003b;

    public static final int activity_detail_message = 0x7f0d003c;

    public static final int activity_disable = 0x7f0d0045;

    public static final int activity_disable_check = 0x7f0d0046;

    public static final int activity_disable_code = 0x7f0d0047;

    public static final int activity_disable_contact = 0x7f0d0048;

    public static final int activity_disable_contact_add = 0x7f0d0049;

    public static final int activity_disable_help = 0x7f0d004a;

    public static final int activity_disable_input = 0x7f0d004b;

    public static final int activity_disable_setting = 0x7f0d004c;

    public static final int activity_fence = 0x7f0d004f;

    public static final int activity_find_watch = 0x7f0d0050;

    public static final int activity_firmware = 0x7f0d0051;

    public static final int activity_fixed_time = 0x7f0d0052;

    public static final int activity_guardian = 0x7f0d0054;

    public static final int activity_guardian_info = 0x7f0d0055;

    public static final int activity_intercept = 0x7f0d005d;

    public static final int activity_lock = 0x7f0d0060;

    public static final int activity_map = 0x7f0d0065;

    public static final int activity_map_address = 0x7f0d0066;

    public static final int activity_map_correction = 0x7f0d0067;

    public static final int activity_map_fence = 0x7f0d0068;

    public static final int activity_map_rate = 0x7f0d0069;

    public static final int activity_map_rectify_record = 0x7f0d006a;

    public static final int activity_message_push = 0x7f0d006d;

    public static final int activity_monitoring = 0x7f0d0071;

    public static final int activity_new_message = 0x7f0d0074;

    public static final int activity_replace_unbind = 0x7f0d007d;

    public static final int activity_replacement = 0x7f0d007e;

    public static final int activity_shutdown = 0x7f0d0088;

    public static final int activity_sms_alerts = 0x7f0d008a;

    public static final int activity_sos = 0x7f0d008b;

    public static final int activity_sos_contact_add = 0x7f0d008c;

    public static final int activity_step_count = 0x7f0d008e;

    public static final int activity_step_history = 0x7f0d008f;

    public static final int activity_step_rank = 0x7f0d0090;

    public static final int activity_step_target = 0x7f0d0091;

    public static final int activity_temperature = 0x7f0d0094;

    public static final int activity_trajectory = 0x7f0d0098;

    public static final int activity_watch_upgrade = 0x7f0d009e;

    public static final int activity_watch_upgrade_setting = 0x7f0d009f;

    public static final int activity_wechat_contact = 0x7f0d00a1;

    public static final int device_bind_empty_view = 0x7f0d0120;

    public static final int dialog_add_sos = 0x7f0d0123;

    public static final int dialog_ble_pairing = 0x7f0d0127;

    public static final int dialog_custom_duration = 0x7f0d012e;

    public static final int dialog_daily_duration = 0x7f0d012f;

    public static final int dialog_date_select = 0x7f0d0130;

    public static final int dialog_unbind_success = 0x7f0d0145;

    public static final int dialog_weekly_report = 0x7f0d0147;

    public static final int fragment_bluetooth_bound = 0x7f0d0157;

    public static final int fragment_device = 0x7f0d0159;

    public static final int fragment_func = 0x7f0d015c;

    public static final int fragment_map_record = 0x7f0d015e;

    public static final int fragment_map_settings = 0x7f0d015f;

    public static final int item_activate_vip = 0x7f0d0171;

    public static final int item_app = 0x7f0d0173;

    public static final int item_app_builtin = 0x7f0d0174;

    public static final int item_app_daily_duration = 0x7f0d0175;

    public static final int item_app_disable_period = 0x7f0d0176;

    public static final int item_app_section_header = 0x7f0d0177;

    public static final int item_app_thirdparty = 0x7f0d0178;

    public static final int item_banner = 0x7f0d017b;

    public static final int item_ble_device = 0x7f0d017f;

    public static final int item_ble_more = 0x7f0d0180;

    public static final int item_ble_smart_control = 0x7f0d0181;

    public static final int item_ble_user = 0x7f0d0182;

    public static final int item_child_func = 0x7f0d0184;

    public static final int item_course = 0x7f0d0189;

    public static final int item_course_date = 0x7f0d018a;

    public static final int item_course_edit = 0x7f0d018b;

    public static final int item_disable_contact = 0x7f0d0190;

    public static final int item_disable_contact_add = 0x7f0d0191;

    public static final int item_disable_contact_one = 0x7f0d0192;

    public static final int item_disable_setting = 0x7f0d0193;

    public static final int item_func = 0x7f0d0199;

    public static final int item_health_fun = 0x7f0d019f;

    public static final int item_loca = 0x7f0d01af;

    public static final int item_map_address = 0x7f0d01b0;

    public static final int item_map_record = 0x7f0d01b1;

    public static final int item_map_rectify_record = 0x7f0d01b2;

    public static final int item_map_settings = 0x7f0d01b3;

    public static final int item_message_app = 0x7f0d01b7;

    public static final int item_monitoring = 0x7f0d01b9;

    public static final int item_my_device = 0x7f0d01bb;

    public static final int item_new_message = 0x7f0d01bc;

    public static final int item_replacement = 0x7f0d01c4;

    public static final int item_sms = 0x7f0d01c8;

    public static final int item_sos_contact = 0x7f0d01c9;

    public static final int item_sos_contact_add = 0x7f0d01ca;

    public static final int item_step_rank = 0x7f0d01cb;

    public static final int item_user = 0x7f0d01df;

    public static final int item_vip = 0x7f0d01e2;

    public static final int item_wechat_contact = 0x7f0d01e3;

    public static final int view_find_device = 0x7f0d03f1;

    public static final int view_watch_upgrade_failed = 0x7f0d03f4;

    public static final int view_watch_upgrade_has_update = 0x7f0d03f5;

    public static final int view_watch_upgrade_latest = 0x7f0d03f6;

    // MessageActivity and SmsAdapter (an older screen whose names no R.java held)
    public static final int activity_message = 0x7f0d03f7;

    public static final int item_message = 0x7f0d03f8;

    private layout() {}
  }

  public static final class mipmap {
    public static final int icon_2d = 0x7f0f0029;

    public static final int icon_3d = 0x7f0f002a;

    public static final int icon_activate_text = 0x7f0f002c;

    public static final int icon_activate_vip = 0x7f0f002d;

    public static final int icon_add = 0x7f0f002f;

    public static final int icon_after = 0x7f0f0031;

    public static final int icon_after_day = 0x7f0f0032;

    public static final int icon_amplify = 0x7f0f0033;

    public static final int icon_before_day = 0x7f0f0036;

    public static final int icon_below = 0x7f0f0037;

    public static final int icon_calendar = 0x7f0f0039;

    public static final int icon_correction_n = 0x7f0f003f;

    public static final int icon_correction_s = 0x7f0f0040;

    public static final int icon_course = 0x7f0f0041;

    public static final int icon_datetime = 0x7f0f0043;

    public static final int icon_destination = 0x7f0f0044;

    public static final int icon_fence_marker = 0x7f0f004a;

    public static final int icon_fence_n = 0x7f0f004b;

    public static final int icon_fence_s = 0x7f0f004c;

    public static final int icon_fresh = 0x7f0f004d;

    public static final int icon_front = 0x7f0f004e;

    public static final int icon_fun_arrow = 0x7f0f004f;

    public static final int icon_func = 0x7f0f0050;

    public static final int icon_history = 0x7f0f0053;

    public static final int icon_lessen = 0x7f0f0058;

    public static final int icon_location_n = 0x7f0f005b;

    public static final int icon_location_s = 0x7f0f005c;

    public static final int icon_magnify = 0x7f0f005e;

    public static final int icon_map_n = 0x7f0f005f;

    public static final int icon_map_s = 0x7f0f0060;

    public static final int icon_mark = 0x7f0f0061;

    public static final int icon_middle = 0x7f0f006b;

    public static final int icon_navigation_n = 0x7f0f007d;

    public static final int icon_navigation_s = 0x7f0f007e;

    public static final int icon_origin = 0x7f0f0080;

    public static final int icon_rank = 0x7f0f0087;

    public static final int icon_rank_left = 0x7f0f0088;

    public static final int icon_rate_n = 0x7f0f0089;

    public static final int icon_rate_s = 0x7f0f008a;

    public static final int icon_reduce = 0x7f0f008d;

    public static final int icon_restore = 0x7f0f008f;

    public static final int icon_target = 0x7f0f0094;

    public static final int icon_vip_bg = 0x7f0f009c;

    public static final int icon_vip_text = 0x7f0f009d;

    public static final int icon_watch_loca_n = 0x7f0f009e;

    public static final int icon_watch_loca_s = 0x7f0f009f;

    public static final int traj_disable_select = 0x7f0f00aa;

    public static final int traj_select = 0x7f0f00ab;

    private mipmap() {}
  }

  public static final class string {
    public static final int Are_you_sure_delete_guardian = 0x7f120000;

    public static final int add_contact = 0x7f120150;

    public static final int add_course = 0x7f120152;

    public static final int add_disabled = 0x7f120153;

    public static final int adult_mode = 0x7f120160;

    public static final int after_day = 0x7f120161;

    public static final int afternoon = 0x7f120162;

    public static final int all_day_traj = 0x7f12016d;

    public static final int all_day_traj_1 = 0x7f12016e;

    public static final int allow_contact = 0x7f12016f;

    public static final int app_management = 0x7f120197;

    public static final int app_management_title = 0x7f120198;

    public static final int before_day = 0x7f1201bc;

    public static final int bind = 0x7f1201bf;

    public static final int bind_account = 0x7f1201c0;

    public static final int bind_code = 0x7f1201c1;

    public static final int bind_et_phone = 0x7f1201c2;

    public static final int bind_get = 0x7f1201c3;

    public static final int bind_input_code = 0x7f1201c6;

    public static final int bind_obtain_verification = 0x7f1201c9;

    public static final int bind_phone_empty = 0x7f1201ca;

    public static final int bind_phone_err = 0x7f1201cb;

    public static final int bind_verification_code = 0x7f1201cc;

    public static final int bind_verification_send = 0x7f1201cd;

    public static final int call_audio_fail = 0x7f1201e2;

    public static final int call_video_fail = 0x7f1201e3;

    public static final int centigrade = 0x7f1201ff;

    public static final int check_status_traj = 0x7f12024e;

    public static final int class_add_contact = 0x7f120253;

    public static final int class_add_phone = 0x7f120254;

    public static final int class_allow_contact = 0x7f120255;

    public static final int class_check = 0x7f120256;

    public static final int class_code_send = 0x7f120257;

    public static final int class_disable = 0x7f120258;

    public static final int class_help = 0x7f120259;

    public static final int class_manager_name = 0x7f12025a;

    public static final int class_see_code = 0x7f12025b;

    public static final int class_see_contact = 0x7f12025c;

    public static final int clear_password = 0x7f120260;

    public static final int code_obtained = 0x7f120263;

    public static final int connect_device_fail_tip1 = 0x7f12026b;

    public static final int connect_device_fail_tip2 = 0x7f12026c;

    public static final int connect_device_fail_tip3 = 0x7f12026d;

    public static final int connect_device_fail_tip4 = 0x7f12026e;

    public static final int connect_device_fail_tip5 = 0x7f12026f;

    public static final int connect_device_fail_tip5_sub = 0x7f120270;

    public static final int connect_device_fail_title = 0x7f120271;

    public static final int correctionUser = 0x7f1202bb;

    public static final int dangerous = 0x7f1202ce;

    public static final int disable_code_content = 0x7f12030c;

    public static final int disable_code_ex = 0x7f12030d;

    public static final int disable_code_note = 0x7f12030e;

    public static final int disable_code_see = 0x7f12030f;

    public static final int disable_exit_content = 0x7f120314;

    public static final int disable_no_one = 0x7f120315;

    public static final int disable_tips_content = 0x7f120318;

    public static final int edit = 0x7f120322;

    public static final int enter_sos = 0x7f120326;

    public static final int equipment = 0x7f120327;

    public static final int equipment_unbind = 0x7f120328;

    public static final int exchange = 0x7f12032e;

    public static final int find_subtitle = 0x7f120346;

    public static final int find_text = 0x7f120347;

    public static final int find_text_1 = 0x7f120348;

    public static final int find_text_2 = 0x7f120349;

    public static final int find_text_3 = 0x7f12034a;

    public static final int find_text_4 = 0x7f12034b;

    public static final int find_title = 0x7f12034c;

    public static final int firmware = 0x7f12034e;

    public static final int fixed_on_off_time = 0x7f12034f;

    public static final int fixed_time = 0x7f120350;

    public static final int fun_unbind = 0x7f120369;

    public static final int func = 0x7f12036a;

    public static final int function_description = 0x7f12036b;

    public static final int how_to_add_contact = 0x7f1203d0;

    public static final int id = 0x7f1203d5;

    public static final int lock_content = 0x7f120445;

    public static final int lock_note = 0x7f120446;

    public static final int lock_screen_password = 0x7f120447;

    public static final int measure = 0x7f1204a1;

    public static final int morning = 0x7f1204c6;

    public static final int nickname = 0x7f1204fc;

    public static final int no_bind = 0x7f1204fd;

    public static final int no_courses = 0x7f1204fe;

    public static final int no_fill_in_tel = 0x7f120503;

    public static final int not_open = 0x7f120509;

    public static final int old_watch = 0x7f120510;

    public static final int online = 0x7f120512;

    public static final int plan_review_number = 0x7f120544;

    public static final int rank_step = 0x7f12059b;

    public static final int remark = 0x7f1205b5;

    public static final int remark_length_limit_hint = 0x7f1205b6;

    public static final int remarks = 0x7f1205b7;

    public static final int school_timetable = 0x7f1205e5;

    public static final int search_no_device_rescan = 0x7f12069d;

    public static final int search_no_device_scan_add = 0x7f12069e;

    public static final int search_no_device_tip1 = 0x7f12069f;

    public static final int search_no_device_tip2 = 0x7f1206a0;

    public static final int search_no_device_tip3 = 0x7f1206a1;

    public static final int search_no_device_tip3_sub1 = 0x7f1206a2;

    public static final int search_no_device_tip3_sub2 = 0x7f1206a3;

    public static final int search_no_device_tip4 = 0x7f1206a4;

    public static final int search_no_device_tip5 = 0x7f1206a5;

    public static final int search_no_device_title = 0x7f1206a6;

    public static final int secure = 0x7f1206aa;

    public static final int select_courses = 0x7f1206ae;

    public static final int sending_in = 0x7f1206b6;

    public static final int shutdown_subtitle = 0x7f1206c8;

    public static final int shutdown_text = 0x7f1206c9;

    public static final int shutdown_text_1 = 0x7f1206ca;

    public static final int shutdown_text_2 = 0x7f1206cb;

    public static final int shutdown_title = 0x7f1206cc;

    public static final int sms_count = 0x7f1206ce;

    public static final int sms_remind = 0x7f1206cf;

    public static final int sms_text_1 = 0x7f1206d0;

    public static final int sms_text_2 = 0x7f1206d1;

    public static final int sms_text_3 = 0x7f1206d2;

    public static final int someone = 0x7f1206d3;

    public static final int someone_message = 0x7f1206d6;

    public static final int sos_content = 0x7f1206d8;

    public static final int sos_subtitle = 0x7f1206d9;

    public static final int sos_text = 0x7f1206da;

    public static final int sos_title = 0x7f1206db;

    public static final int source_location = 0x7f1206dc;

    public static final int state = 0x7f1206e2;

    public static final int telephone = 0x7f1206f5;

    public static final int tv_bind_blu = 0x7f120755;

    public static final int tv_bind_blue_tips = 0x7f120756;

    public static final int un_bind_hint = 0x7f12076b;

    public static final int unbind_success = 0x7f12076e;

    public static final int unbinds = 0x7f12076f;

    public static final int watch_firmware = 0x7f12079d;

    public static final int watch_number = 0x7f1207a1;

    public static final int watch_upgrade = 0x7f1207a2;

    public static final int watch_upgrade_auto = 0x7f1207a3;

    public static final int watch_upgrade_auto_mobile = 0x7f1207a4;

    public static final int watch_upgrade_auto_off = 0x7f1207a5;

    public static final int watch_upgrade_auto_on = 0x7f1207a6;

    public static final int watch_upgrade_auto_wifi = 0x7f1207a7;

    public static final int watch_upgrade_btn = 0x7f1207a8;

    public static final int watch_upgrade_btn_latest = 0x7f1207a9;

    public static final int watch_upgrade_content = 0x7f1207aa;

    public static final int watch_upgrade_current_version = 0x7f1207ab;

    public static final int watch_upgrade_current_version_short = 0x7f1207ac;

    public static final int watch_upgrade_fail_check = 0x7f1207ad;

    public static final int watch_upgrade_fail_item1 = 0x7f1207ae;

    public static final int watch_upgrade_fail_item2 = 0x7f1207af;

    public static final int watch_upgrade_fail_item3 = 0x7f1207b0;

    public static final int watch_upgrade_fail_item4 = 0x7f1207b1;

    public static final int watch_upgrade_fail_reason1 = 0x7f1207b2;

    public static final int watch_upgrade_fail_reason2 = 0x7f1207b3;

    public static final int watch_upgrade_fail_reason3 = 0x7f1207b4;

    public static final int watch_upgrade_fail_reason4 = 0x7f1207b5;

    public static final int watch_upgrade_fail_retry = 0x7f1207b6;

    public static final int watch_upgrade_fail_tips = 0x7f1207b7;

    public static final int watch_upgrade_fail_title = 0x7f1207b8;

    public static final int watch_upgrade_help_link = 0x7f1207b9;

    public static final int watch_upgrade_idle_tip = 0x7f1207ba;

    public static final int watch_upgrade_ignore = 0x7f1207bb;

    public static final int watch_upgrade_is_latest = 0x7f1207bc;

    public static final int watch_upgrade_known = 0x7f1207bd;

    public static final int watch_upgrade_latest_version = 0x7f1207be;

    public static final int watch_upgrade_popup_content = 0x7f1207bf;

    public static final int watch_upgrade_request_sent = 0x7f1207c0;

    public static final int watch_upgrade_save_success = 0x7f1207c1;

    public static final int watch_upgrade_sending = 0x7f1207c2;

    public static final int watch_upgrade_setting = 0x7f1207c3;

    public static final int watch_upgrade_setting_desc = 0x7f1207c4;

    public static final int watch_upgrade_setting_mobile = 0x7f1207c5;

    public static final int watch_upgrade_setting_wifi = 0x7f1207c6;

    public static final int watch_upgrade_size = 0x7f1207c7;

    public static final int wechat_contact = 0x7f1207c9;

    public static final int wechat_contact_subtitle = 0x7f1207ca;

    public static final int wechat_contact_tips = 0x7f1207cb;

    public static final int wechat_id = 0x7f1207cc;

    public static final int week = 0x7f1207ce;

    public static final int weekly_report_dialog_later = 0x7f1207cf;

    public static final int weekly_report_dialog_subtitle = 0x7f1207d0;

    public static final int weekly_report_dialog_title = 0x7f1207d1;

    public static final int weekly_report_dialog_view = 0x7f1207d2;

    private string() {}
  }

  public static final class style {
    public static final int WeekDayCheckBox = 0x7f130310;

    private style() {}
  }
}
