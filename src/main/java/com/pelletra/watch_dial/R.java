package com.pelletra.watch_dial;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int back_mine = 0x7f080094;

    public static final int bg_dial_history_btn_delete = 0x7f08010d;

    public static final int bg_dial_history_btn_install = 0x7f08010e;

    public static final int bg_mine_ji_fen = 0x7f080118;

    public static final int bg_mine_meng_zuan = 0x7f080119;

    public static final int bg_mine_switch = 0x7f08011a;

    public static final int dial_upload = 0x7f08020e;

    public static final int dial_upload_bg = 0x7f08020f;

    public static final int ic_adjust_position = 0x7f080251;

    public static final int ic_bg_add = 0x7f080269;

    public static final int ic_color_black = 0x7f08029f;

    public static final int ic_color_blue = 0x7f0802a0;

    public static final int ic_color_green = 0x7f0802a1;

    public static final int ic_color_orange = 0x7f0802a2;

    public static final int ic_color_purple = 0x7f0802a3;

    public static final int ic_color_rainbow = 0x7f0802a4;

    public static final int ic_color_red = 0x7f0802a5;

    public static final int ic_color_white = 0x7f0802a6;

    public static final int ic_color_yellow = 0x7f0802a7;

    public static final int ic_dial_bg = 0x7f0802ae;

    public static final int ic_dial_color_bg = 0x7f0802af;

    public static final int ic_dial_fullscreen = 0x7f0802b0;

    public static final int ic_dial_history_empty = 0x7f0802b1;

    public static final int ic_dial_history_error = 0x7f0802b2;

    public static final int ic_dial_preview_close = 0x7f0802b3;

    public static final int ic_dial_save = 0x7f0802b4;

    public static final int ic_mine_collection = 0x7f0802f6;

    public static final int ic_mine_custom_dial = 0x7f0802f7;

    public static final int ic_mine_diamond = 0x7f0802f8;

    public static final int ic_mine_favorites = 0x7f0802f9;

    public static final int ic_mine_help = 0x7f0802fa;

    public static final int ic_mine_history = 0x7f0802fb;

    public static final int ic_mine_ji_fen = 0x7f0802fc;

    public static final int ic_mine_meng_zuan = 0x7f0802fd;

    public static final int ic_mine_next = 0x7f0802fe;

    public static final int ic_mine_orders = 0x7f0802ff;

    public static final int icon_dial_make = 0x7f080367;

    public static final int icon_dial_tips = 0x7f080369;

    public static final int icon_go = 0x7f080372;

    public static final int icon_jiaob_expansion = 0x7f08037b;

    public static final int icon_pack_up = 0x7f08038e;

    public static final int icon_preview = 0x7f08038f;

    public static final int icon_rotate = 0x7f080393;

    public static final int icon_search = 0x7f080395;

    public static final int icon_search_del = 0x7f080396;

    public static final int icon_search_delcet = 0x7f080397;

    public static final int icon_search_one = 0x7f080398;

    public static final int icon_search_x = 0x7f080399;

    public static final int icon_switch_one = 0x7f0803a2;

    public static final int shape_btn_blue_round = 0x7f080614;

    public static final int shape_btn_orange_round = 0x7f080615;

    public static final int shape_color_circle = 0x7f080618;

    public static final int shape_crop_action_btn = 0x7f080619;

    public static final int shape_diamond_badge_bg = 0x7f08061b;

    public static final int shape_f2f4f6 = 0x7f08061c;

    public static final int shape_fff3f3f3 = 0x7f08061d;

    public static final int title_next = 0x7f080645;

    public static final int tv_mine_ji_fen = 0x7f080686;

    public static final int tv_mine_meng_zuan = 0x7f080687;

    private drawable() {}
  }

  public static final class id {
    public static final int back_btn = 0x7f0a00eb;

    public static final int badge_diamond = 0x7f0a00f0;

    public static final int banner_view = 0x7f0a00f2;

    public static final int bottomView = 0x7f0a0107;

    public static final int btnBuy = 0x7f0a0113;

    public static final int btn_adjust_position = 0x7f0a011c;

    public static final int btn_buy = 0x7f0a0128;

    public static final int btn_buy_progress = 0x7f0a0129;

    public static final int btn_confirm = 0x7f0a0134;

    public static final int btn_device_add = 0x7f0a013a;

    public static final int btn_dial_history_empty_go = 0x7f0a013b;

    public static final int btn_dial_history_retry = 0x7f0a013c;

    public static final int btn_permanent_unlock = 0x7f0a016f;

    public static final int btn_preview = 0x7f0a0172;

    public static final int btn_rotate = 0x7f0a017f;

    public static final int btn_save_apply = 0x7f0a0181;

    public static final int card_favorites = 0x7f0a01a7;

    public static final int card_help = 0x7f0a01a8;

    public static final int card_orders = 0x7f0a01a9;

    public static final int clear_input_iv = 0x7f0a01ff;

    public static final int color_circle_preview = 0x7f0a0209;

    public static final int container_save_apply = 0x7f0a021b;

    public static final int crop_view = 0x7f0a0245;

    public static final int delete_history_iv = 0x7f0a0258;

    public static final int fl_ji_fen = 0x7f0a02f0;

    public static final int fl_meng_zuan = 0x7f0a02f1;

    public static final int grid_container = 0x7f0a0331;

    public static final int historyHostEmptyView = 0x7f0a0355;

    public static final int hue_bar = 0x7f0a035f;

    public static final int imageView = 0x7f0a036f;

    public static final int image_view = 0x7f0a0377;

    public static final int include_func = 0x7f0a038f;

    public static final int input_edt = 0x7f0a0397;

    public static final int item_custom_dial = 0x7f0a03a4;

    public static final int item_favorites = 0x7f0a03a5;

    public static final int item_help = 0x7f0a03a6;

    public static final int item_install_history = 0x7f0a03a7;

    public static final int item_my_collection = 0x7f0a03aa;

    public static final int item_orders = 0x7f0a03ab;

    public static final int iv_border = 0x7f0a03d1;

    public static final int iv_category = 0x7f0a03d3;

    public static final int iv_close = 0x7f0a03da;

    public static final int iv_color = 0x7f0a03db;

    public static final int iv_color_border = 0x7f0a03dc;

    public static final int iv_delete = 0x7f0a03e3;

    public static final int iv_dial_history_preview = 0x7f0a03e9;

    public static final int iv_diamond = 0x7f0a03ea;

    public static final int iv_element_border = 0x7f0a03ee;

    public static final int iv_element_icon = 0x7f0a03ef;

    public static final int iv_format_border = 0x7f0a03f7;

    public static final int iv_format_icon = 0x7f0a03f8;

    public static final int iv_fullscreen = 0x7f0a03fa;

    public static final int iv_grade = 0x7f0a03fb;

    public static final int iv_index_themeIconUrl = 0x7f0a0410;

    public static final int iv_menu_arrow = 0x7f0a041b;

    public static final int iv_menu_icon = 0x7f0a041d;

    public static final int iv_name = 0x7f0a0423;

    public static final int iv_name_one = 0x7f0a0425;

    public static final int iv_num = 0x7f0a0429;

    public static final int iv_search = 0x7f0a0436;

    public static final int iv_showIconUrl = 0x7f0a0438;

    public static final int iv_store = 0x7f0a0442;

    public static final int iv_switch = 0x7f0a0443;

    public static final int iv_sync_gif = 0x7f0a0444;

    public static final int iv_themeIconUrl = 0x7f0a0445;

    public static final int iv_themePreviewUrl = 0x7f0a0446;

    public static final int iv_thumbnail = 0x7f0a0447;

    public static final int iv_user_avatar = 0x7f0a044f;

    public static final int layout_dial_history_content = 0x7f0a0724;

    public static final int layout_dial_history_empty = 0x7f0a0725;

    public static final int layout_dial_history_error = 0x7f0a0726;

    public static final int ll_diamondPrice = 0x7f0a076b;

    public static final int ll_history_delete = 0x7f0a077a;

    public static final int ll_root = 0x7f0a0795;

    public static final int ll_title_more = 0x7f0a07a4;

    public static final int ll_user_info = 0x7f0a07a8;

    public static final int magic_indicator = 0x7f0a07bf;

    public static final int msv_buy = 0x7f0a082a;

    public static final int msv_dial_history = 0x7f0a082f;

    public static final int msv_dial_make = 0x7f0a0830;

    public static final int msv_recommend = 0x7f0a083f;

    public static final int msv_recommend_item = 0x7f0a0840;

    public static final int msv_theme = 0x7f0a0849;

    public static final int preview_container = 0x7f0a08e9;

    public static final int preview_edit = 0x7f0a08ea;

    public static final int preview_fullscreen = 0x7f0a08eb;

    public static final int preview_view = 0x7f0a08ec;

    public static final int recyclerView = 0x7f0a0926;

    public static final int recycler_view = 0x7f0a0927;

    public static final int recylerview = 0x7f0a092a;

    public static final int resultContentCl = 0x7f0a093d;

    public static final int ri_avatar = 0x7f0a0946;

    public static final int riv_avatar = 0x7f0a0951;

    public static final int rl_avatar = 0x7f0a095b;

    public static final int rl_buy_progress = 0x7f0a0963;

    public static final int rl_item = 0x7f0a0981;

    public static final int rl_theme = 0x7f0a09a3;

    public static final int rl_top = 0x7f0a09a4;

    public static final int root_view = 0x7f0a09b1;

    public static final int rv_backgrounds = 0x7f0a09c2;

    public static final int rv_dial_history = 0x7f0a09c4;

    public static final int rv_digital_colors = 0x7f0a09c5;

    public static final int rv_element_colors = 0x7f0a09c6;

    public static final int rv_elements = 0x7f0a09c7;

    public static final int rv_pointer_colors = 0x7f0a09cc;

    public static final int rv_time_formats = 0x7f0a09cf;

    public static final int searchHistoryView = 0x7f0a0b1c;

    public static final int searchTitleBarView = 0x7f0a0b1d;

    public static final int search_history_tv = 0x7f0a0b26;

    public static final int search_history_xfl = 0x7f0a0b27;

    public static final int search_share_fl = 0x7f0a0b2e;

    public static final int section_digital_color = 0x7f0a0b34;

    public static final int section_pointer_color = 0x7f0a0b35;

    public static final int space_view = 0x7f0a0b60;

    public static final int srf_dial_history = 0x7f0a0b71;

    public static final int srf_theme = 0x7f0a0b74;

    public static final int status_view = 0x7f0a0b89;

    public static final int sv_picker = 0x7f0a0b93;

    public static final int swipeRefreshLayout = 0x7f0a0b94;

    public static final int tabLayout = 0x7f0a0b9b;

    public static final int tab_text = 0x7f0a0b9f;

    public static final int tab_text_line = 0x7f0a0ba0;

    public static final int tvItemDescription = 0x7f0a0c1a;

    public static final int tvItemName = 0x7f0a0c1b;

    public static final int tvItemPrice = 0x7f0a0c1c;

    public static final int tvPurchasedItemDescription = 0x7f0a0c1f;

    public static final int tvPurchasedItemName = 0x7f0a0c20;

    public static final int tv_authorName = 0x7f0a0c39;

    public static final int tv_authorName_text = 0x7f0a0c3a;

    public static final int tv_category = 0x7f0a0c65;

    public static final int tv_description = 0x7f0a0c95;

    public static final int tv_device_name = 0x7f0a0c9a;

    public static final int tv_dial_history_delete = 0x7f0a0c9d;

    public static final int tv_dial_history_entry = 0x7f0a0c9e;

    public static final int tv_dial_history_install = 0x7f0a0c9f;

    public static final int tv_dial_history_tip = 0x7f0a0ca0;

    public static final int tv_diamondPrice = 0x7f0a0ca6;

    public static final int tv_diamondPrice_free = 0x7f0a0ca7;

    public static final int tv_diamond_cost = 0x7f0a0ca8;

    public static final int tv_diamond_count = 0x7f0a0ca9;

    public static final int tv_download_num = 0x7f0a0cb4;

    public static final int tv_free = 0x7f0a0cca;

    public static final int tv_hex_code = 0x7f0a0cdc;

    public static final int tv_hint = 0x7f0a0cdd;

    public static final int tv_history_item = 0x7f0a0cde;

    public static final int tv_index_themeName = 0x7f0a0cf0;

    public static final int tv_ji_fen_count = 0x7f0a0d08;

    public static final int tv_meng_zuan_count = 0x7f0a0d2e;

    public static final int tv_menu_title = 0x7f0a0d30;

    public static final int tv_name = 0x7f0a0d3d;

    public static final int tv_preview = 0x7f0a0d60;

    public static final int tv_progress = 0x7f0a0d63;

    public static final int tv_search = 0x7f0a0d87;

    public static final int tv_search_cancel = 0x7f0a0d89;

    public static final int tv_status = 0x7f0a0da2;

    public static final int tv_store_name = 0x7f0a0db6;

    public static final int tv_switch_device = 0x7f0a0dbc;

    public static final int tv_sync_message = 0x7f0a0dbd;

    public static final int tv_themeName = 0x7f0a0dca;

    public static final int tv_time = 0x7f0a0dcc;

    public static final int tv_title = 0x7f0a0dd3;

    public static final int tv_title_more = 0x7f0a0dd4;

    public static final int tv_use = 0x7f0a0dec;

    public static final int tv_user_name = 0x7f0a0df0;

    public static final int tv_version = 0x7f0a0dfb;

    public static final int viewPager = 0x7f0a0e40;

    public static final int vp_recommend = 0x7f0a0e72;

    private id() {}
  }

  public static final class layout {
    public static final int activity_background_edit = 0x7f0d0027;

    public static final int activity_color_picker = 0x7f0d0035;

    public static final int activity_dial_history = 0x7f0d003f;

    public static final int activity_dial_make = 0x7f0d0040;

    public static final int activity_dial_position_edit = 0x7f0d0042;

    public static final int activity_search = 0x7f0d0086;

    public static final int activity_store_detail = 0x7f0d0092;

    public static final int activity_theme = 0x7f0d0096;

    public static final int activity_theme_buy = 0x7f0d0097;

    public static final int device_empty_view = 0x7f0d0121;

    public static final int dialog_dial_sync = 0x7f0d0131;

    public static final int dialog_fullscreen_preview = 0x7f0d0132;

    public static final int dialog_user_switch = 0x7f0d0146;

    public static final int fragment_mine = 0x7f0d0161;

    public static final int fragment_recom = 0x7f0d0162;

    public static final int fragment_recom_item = 0x7f0d0163;

    public static final int fragment_search = 0x7f0d0166;

    public static final int item_banner = 0x7f0d017b;

    public static final int item_bg_thumbnail = 0x7f0d017c;

    public static final int item_dial_history = 0x7f0d018c;

    public static final int item_element = 0x7f0d0194;

    public static final int item_element_color = 0x7f0d0195;

    public static final int item_mine_menu = 0x7f0d01b8;

    public static final int item_recycler_view = 0x7f0d01c2;

    public static final int item_recycler_view_title = 0x7f0d01c3;

    public static final int item_search_no_data = 0x7f0d01c5;

    public static final int item_search_suggest = 0x7f0d01c6;

    public static final int item_store_buy = 0x7f0d01cc;

    public static final int item_store_category = 0x7f0d01cd;

    public static final int item_store_detail = 0x7f0d01ce;

    public static final int item_store_hot = 0x7f0d01cf;

    public static final int item_store_recommend = 0x7f0d01d0;

    public static final int item_store_standard = 0x7f0d01d1;

    public static final int item_textview_search = 0x7f0d01d2;

    public static final int item_theme = 0x7f0d01d3;

    public static final int item_theme_detail = 0x7f0d01d4;

    public static final int item_theme_grid = 0x7f0d01d5;

    public static final int item_theme_index = 0x7f0d01d6;

    public static final int item_theme_list = 0x7f0d01d7;

    public static final int item_time_format = 0x7f0d01d8;

    public static final int item_view_search_history = 0x7f0d01e0;

    public static final int item_view_search_title_bar = 0x7f0d01e1;

    public static final int layout_dial_history_empty = 0x7f0d02af;

    public static final int layout_dial_history_error = 0x7f0d02b0;

    public static final int list_item_advertisement = 0x7f0d02b8;

    public static final int tab_layout_text = 0x7f0d03b4;

    public static final int user_switch_item = 0x7f0d03ee;

    private layout() {}
  }

  public static final class mipmap {
    public static final int icon_corner_pink = 0x7f0f003d;

    public static final int icon_corner_yellow = 0x7f0f003e;

    public static final int icon_is_like = 0x7f0f0054;

    public static final int icon_is_liked = 0x7f0f0055;

    public static final int icon_pop_marks = 0x7f0f0084;

    public static final int icon_switch = 0x7f0f0093;

    public static final int icon_theme = 0x7f0f0095;

    private mipmap() {}
  }

  public static final class string {
    public static final int all = 0x7f12016c;

    public static final int author = 0x7f1201a1;

    public static final int bind_watch_hint = 0x7f1201ce;

    public static final int buy = 0x7f1201dc;

    public static final int cancel = 0x7f1201f8;

    public static final int delete_num = 0x7f1202dd;

    public static final int description = 0x7f1202e2;

    public static final int dial_history_delete = 0x7f1202e8;

    public static final int dial_history_delete_confirm = 0x7f1202e9;

    public static final int dial_history_delete_failed = 0x7f1202ea;

    public static final int dial_history_delete_success = 0x7f1202eb;

    public static final int dial_history_deleting = 0x7f1202ec;

    public static final int dial_history_device_full = 0x7f1202ed;

    public static final int dial_history_empty = 0x7f1202ee;

    public static final int dial_history_empty_go = 0x7f1202ef;

    public static final int dial_history_empty_tip = 0x7f1202f0;

    public static final int dial_history_error = 0x7f1202f1;

    public static final int dial_history_install = 0x7f1202f2;

    public static final int dial_history_install_failed = 0x7f1202f3;

    public static final int dial_history_installing = 0x7f1202f4;

    public static final int dial_history_network_error = 0x7f1202f5;

    public static final int dial_history_prompt_title = 0x7f1202f6;

    public static final int dial_history_retry = 0x7f1202f7;

    public static final int dial_history_saving = 0x7f1202f8;

    public static final int dial_history_storage_full = 0x7f1202f9;

    public static final int dial_history_sync_conflict = 0x7f1202fa;

    public static final int dial_history_sync_failed = 0x7f1202fb;

    public static final int dial_history_sync_success = 0x7f1202fc;

    public static final int dial_history_sync_timeout = 0x7f1202fd;

    public static final int dial_history_syncing = 0x7f1202fe;

    public static final int dial_history_syncing_short = 0x7f1202ff;

    public static final int dial_history_tip = 0x7f120300;

    public static final int dial_history_title = 0x7f120301;

    public static final int dowload_to_watch = 0x7f12031b;

    public static final int downloading = 0x7f12031f;

    public static final int editor = 0x7f120323;

    public static final int expansion = 0x7f120331;

    public static final int fire = 0x7f12034d;

    public static final int hello_blank_fragment = 0x7f1203a0;

    public static final int home_search_hint = 0x7f1203c9;

    public static final int home_search_hint_two = 0x7f1203ca;

    public static final int home_title = 0x7f1203cb;

    public static final int hot_search = 0x7f1203cf;

    public static final int more_title = 0x7f1204c5;

    public static final int my_download = 0x7f1204ee;

    public static final int new_download = 0x7f1204f6;

    public static final int no_data = 0x7f1204ff;

    public static final int packUp = 0x7f120520;

    public static final int play_now = 0x7f120546;

    public static final int preview = 0x7f12057b;

    public static final int search_history = 0x7f120697;

    public static final int search_txt = 0x7f1206a9;

    public static final int store_version = 0x7f1206e7;

    public static final int watch_history = 0x7f12079e;

    private string() {}
  }

  public static final class style {
    public static final int AlertDialog = 0x7f130001;

    public static final int AnimFade = 0x7f130006;

    public static final int AppNavigationBarStyle = 0x7f13000d;

    public static final int AppTheme = 0x7f13000e;

    public static final int BottomNavigationView = 0x7f13011a;

    public static final int MultipleStatusView = 0x7f130147;

    public static final int MultipleStatusView_Content = 0x7f130148;

    public static final int MyDialogStyle = 0x7f130149;

    public static final int MyEditText = 0x7f13014a;

    public static final int TabLayoutBoldTextSize = 0x7f1301b8;

    public static final int TabLayoutBoldTextSize1 = 0x7f1301b9;

    public static final int TabLayoutNormalTextSize = 0x7f1301ba;

    public static final int TabLayoutNormalTextSize1 = 0x7f1301bb;

    public static final int Theme_Transparent = 0x7f1302a9;

    public static final int camera_CameraActivity = 0x7f13047e;

    public static final int dialog_from_bottom_anim = 0x7f130482;

    public static final int dialog_scale_anim = 0x7f130483;

    public static final int splash = 0x7f1304a3;

    private style() {}
  }
}
