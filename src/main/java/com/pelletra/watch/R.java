package com.pelletra.watch;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int colorAccent=2131100001;

    public static final int colorPrimary=2131100002;

    public static final int colorPrimaryDark=2131100003;
  }

  public static final class drawable {
    private drawable() {}

    public static final int bg_recycler_fold_demo_screen=2131231005;

    public static final int dot_normal=2131231264;

    public static final int dot_selected=2131231265;

    public static final int guide_1=2131231296;

    public static final int guide_2=2131231297;

    public static final int guide_3=2131231298;

    public static final int guide_4=2131231299;

    public static final int selector_bottom_eqiupment=2131232263;

    public static final int selector_bottom_guard=2131232264;

    public static final int selector_bottom_my=2131232265;

    public static final int selector_bottom_navigation=2131232266;

    public static final int selector_bottom_notif=2131232267;

    public static final int selector_bottom_popular=2131232268;

    public static final int selector_bottom_text_navigation=2131232269;

    public static final int splash_bg=2131232307;
  }

  public static final class font {
    private font() {}

    // BottomNavBar (a newer bar whose font no R.java held)
    public static final int anzoregular=0x7f090003;
  }

  public static final class id {
    private id() {}

    public static final int bnv=2131362052;

    public static final int btn_guide=2131362121;

    public static final int dot_layout=2131362422;

    public static final int fl_content=2131362542;

    public static final int foldCardBody=2131362556;

    public static final int foldCardTag=2131362557;

    public static final int foldCardTitle=2131362558;

    public static final int foldDemoRecyclerView=2131362559;

    public static final int foldDemoSubtitle=2131362560;

    public static final int foldDemoTitle=2131362561;

    public static final int iv_splash=2131362878;

    public static final int tv_count=2131365002;

    public static final int tv_msg_count=2131365179;

    public static final int tv_type=2131365343;

    public static final int viewPage=2131365439;

    public static final int viewPager2=2131365441;

    public static final int w1=2131365492;

    public static final int w2=2131365493;

    public static final int w3=2131365494;

    public static final int w4=2131365495;

    public static final int w5=2131365496;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_guide=2131558486;

    public static final int activity_main=2131558500;

    public static final int activity_recycler_fold_demo=2131558523;

    public static final int activity_splash=2131558541;

    public static final int activity_test_running=2131558549;

    public static final int item_recycler_fold_card=2131558849;

    public static final int menu_badge=2131559120;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher=2131689499;

    public static final int ic_launcher_round=2131689501;

    public static final int icon_nav_equipment_base=2131689582;

    public static final int icon_nav_equipment_white=2131689583;

    public static final int icon_nav_equipment_yellow=2131689584;

    public static final int icon_nav_guard_base=2131689585;

    public static final int icon_nav_guard_white=2131689586;

    public static final int icon_nav_guard_yellow=2131689587;

    public static final int icon_nav_my_base=2131689588;

    public static final int icon_nav_my_white=2131689589;

    public static final int icon_nav_my_yellow=2131689590;

    public static final int icon_nav_notif_base=2131689591;

    public static final int icon_nav_notif_white=2131689592;

    public static final int icon_nav_notif_yellow=2131689593;

    public static final int icon_nav_popular_base=2131689594;

    public static final int icon_nav_popular_white=2131689595;

    public static final int icon_nav_popular_yellow=2131689596;

    public static final int white_one=2131689645;

    public static final int yellow_one=2131689646;
  }

  public static final class string {
    private string() {}

    public static final int app_name=2131886489;

    public static final int back_application=2131886504;

    public static final int recycler_fold_demo_subtitle=2131887524;

    public static final int recycler_fold_demo_title=2131887525;
  }

  public static final class style {
    private style() {}

    public static final int AppTheme=2131951630;

    public static final int style_bnv_tx=2131952804;
  }
}
