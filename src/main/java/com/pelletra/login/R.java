package com.pelletra.login;

public final class R {
  private R() {}

  public static final class attr {
    public static final int customHint = 2130968988;
    public static final int customText = 2130968994;

    private attr() {}
  }

  public static final class drawable {
    public static final int back = 2131230866;
    public static final int btn_login_n = 2131231073;
    public static final int btn_login_s = 2131231074;
    public static final int icon_checkbox = 2131231584;
    public static final int icon_invisible = 2131231608;
    public static final int icon_visible = 2131231659;
    public static final int login_bg = 2131231948;
    public static final int login_btn_bg = 2131231949;
    public static final int shape_bind_verify_bg = 2131232275;

    private drawable() {}
  }

  public static final class id {
    public static final int btn_alipay;
    public static final int btn_complete;
    public static final int btn_family_send;
    public static final int btn_know;
    public static final int btn_login;
    public static final int btn_login_next;
    public static final int btn_login_register;
    public static final int btn_message;
    public static final int btn_message_login;
    public static final int btn_modify;
    public static final int btn_modify_code;
    public static final int btn_next;
    public static final int btn_obtain;
    public static final int btn_obtain_code;
    public static final int btn_register;
    public static final int btn_register_send;
    public static final int btn_wechat;
    public static final int checkbox;
    public static final int ck_status;
    public static final int constraintLayout;
    public static final int et_PassWord;
    public static final int et_confirm_pwd;
    public static final int et_family_code;
    public static final int et_family_password;
    public static final int et_family_phone;
    public static final int et_login;
    public static final int et_login_code;
    public static final int et_message_code;
    public static final int et_modify_code;
    public static final int et_modify_pwd;
    public static final int et_new_pwd;
    public static final int et_password;
    public static final int et_phone;
    public static final int et_reg_password;
    public static final int et_register_code;
    public static final int et_register_phone;
    public static final int et_retrieve;
    public static final int include;
    public static final int iv_back = 2131362759;
    public static final int iv_bg;
    public static final int iv_family_back;
    public static final int iv_register_back;
    public static final int iv_retrieve_back;
    public static final int line_left = 2131363649;
    public static final int rl = 2131364179;
    public static final int rl_back;
    public static final int rl_family_code = 2131364208;
    public static final int rl_family_phone = 2131364209;
    public static final int rl_phone = 2131364241;
    public static final int rl_reg_code = 2131364245;
    public static final int rl_reg_phone = 2131364246;
    public static final int tv_assist;
    public static final int tv_cancellation;
    public static final int tv_code_assist;
    public static final int tv_etText;
    public static final int tv_family_prompt;
    public static final int tv_family_verification;
    public static final int tv_find;
    public static final int tv_forget;
    public static final int tv_message_send;
    public static final int tv_mod_phone;
    public static final int tv_modify_send;
    public static final int tv_other = 2131365201;
    public static final int tv_privacy_policy;
    public static final int tv_register_text;
    public static final int tv_register_verification;
    public static final int tv_right = 2131365248;
    public static final int tv_switch;
    public static final int tv_user_agreement;
    public static final int tv_verification_send;

    static {
      btn_alipay = 2131362077;
      btn_complete = 2131362099;
      btn_family_send = 2131362114;
      btn_know = 2131362126;
      btn_login = 2131362130;
      btn_login_next = 2131362131;
      btn_login_register = 2131362132;
      btn_message = 2131362140;
      btn_message_login = 2131362142;
      btn_modify = 2131362143;
      btn_modify_code = 2131362144;
      btn_next = 2131362148;
      btn_obtain = 2131362150;
      btn_obtain_code = 2131362152;
      btn_register = 2131362168;
      btn_register_send = 2131362169;
      btn_wechat = 2131362193;
      checkbox = 2131362242;
      ck_status = 2131362289;
      constraintLayout = 2131362320;
      et_PassWord = 2131362461;
      et_confirm_pwd = 2131362464;
      et_family_code = 2131362470;
      et_family_password = 2131362471;
      et_family_phone = 2131362472;
      et_login = 2131362478;
      et_login_code = 2131362479;
      et_message_code = 2131362480;
      et_modify_code = 2131362482;
      et_modify_pwd = 2131362483;
      et_new_pwd = 2131362484;
      et_password = 2131362486;
      et_phone = 2131362487;
      et_reg_password = 2131362488;
      et_register_code = 2131362489;
      et_register_phone = 2131362490;
      et_retrieve = 2131362493;
      include = 2131362701;
      iv_bg = 2131362764;
      iv_family_back = 2131362802;
      iv_register_back = 2131362865;
      iv_retrieve_back = 2131362867;
      rl_back = 2131364189;
      tv_assist = 2131364920;
      tv_cancellation = 2131364964;
      tv_code_assist = 2131364978;
      tv_etText = 2131365048;
      tv_family_prompt = 2131365050;
      tv_family_verification = 2131365051;
      tv_find = 2131365052;
      tv_forget = 2131365065;
      tv_message_send = 2131365169;
      tv_mod_phone = 2131365171;
      tv_modify_send = 2131365173;
      tv_privacy_policy = 2131365218;
      tv_register_text = 2131365236;
      tv_register_verification = 2131365237;
      tv_switch = 2131365307;
      tv_user_agreement = 2131365358;
      tv_verification_send = 2131365370;
    }

    private id() {}
  }

  public static final class layout {
    public static final int activity_agreement = 2131558431;
    public static final int activity_bind_phone;
    public static final int activity_cancellation;
    public static final int activity_family;
    public static final int activity_login;
    public static final int activity_login_code;
    public static final int activity_login_pass_word;
    public static final int activity_modify_password;
    public static final int activity_prompt;
    public static final int activity_register;
    public static final int activity_reset_password;
    public static final int activity_retrieve;
    public static final int activity_single_login;
    public static final int dialog_assist;
    public static final int item_password_editview;

    static {
      activity_bind_phone = 2131558443;
      activity_cancellation = 2131558452;
      activity_family = 2131558478;
      activity_login = 2131558497;
      activity_login_code = 2131558498;
      activity_login_pass_word = 2131558499;
      activity_modify_password = 2131558512;
      activity_prompt = 2131558521;
      activity_register = 2131558524;
      activity_reset_password = 2131558529;
      activity_retrieve = 2131558530;
      activity_single_login = 2131558537;
      dialog_assist = 2131558693;
      item_password_editview = 2131558847;
    }

    private layout() {}
  }

  public static final class string {
    public static final int and = 2131886448;
    public static final int assist_text_1 = 2131886491;
    public static final int assist_text_2 = 2131886492;
    public static final int bind_input_phone = 2131886535;
    public static final int cancellation;
    public static final int china = 2131886672;
    public static final int confirm_password = 2131886698;
    public static final int consistent;
    public static final int country = 2131886780;
    public static final int custom_register;
    public static final int custom_slogan = 2131886791;
    public static final int custom_title = 2131886792;
    public static final int custom_toast;
    public static final int family_phone = 2131886905;
    public static final int family_text = 2131886907;
    public static final int family_title = 2131886908;
    public static final int find = 2131886917;
    public static final int inconsistent;
    public static final int login = 2131887176;
    public static final int login_account_login = 2131887177;
    public static final int login_agree = 2131887178;
    public static final int login_btn_password = 2131887180;
    public static final int login_btn_phone = 2131887181;
    public static final int login_code;
    public static final int login_complete = 2131887183;
    public static final int login_et_phone = 2131887184;
    public static final int login_forgot_password = 2131887185;
    public static final int login_input_code = 2131887186;
    public static final int login_new_password = 2131887187;
    public static final int login_obtain_verification = 2131887188;
    public static final int login_other = 2131887189;
    public static final int login_phone_empty;
    public static final int login_phone_err;
    public static final int login_please_code;
    public static final int login_please_confirm_password;
    public static final int login_please_password;
    public static final int login_please_phone;
    public static final int login_privacy_policy = 2131887197;
    public static final int login_receive_verification = 2131887198;
    public static final int login_register_phone = 2131887200;
    public static final int login_retrieve_password = 2131887201;
    public static final int login_tips = 2131887203;
    public static final int login_tips_hint = 2131887204;
    public static final int login_user_agreement = 2131887205;
    public static final int login_verification = 2131887206;
    public static final int login_verification_code = 2131887207;
    public static final int login_verification_text = 2131887209;
    public static final int login_verification_title = 2131887210;
    public static final int login_verify_login = 2131887211;
    public static final int message_login = 2131887270;
    public static final int new_password = 2131887352;
    public static final int password = 2131887393;
    public static final int password_length = 2131887395;
    public static final int password_text;
    public static final int please_confirm_password = 2131887431;
    public static final int please_new_password;
    public static final int register = 2131887531;
    public static final int register_phone = 2131887532;
    public static final int register_text = 2131887533;
    public static final int reset_password_text = 2131887553;
    public static final int reset_password_titlr = 2131887554;
    public static final int see = 2131887788;
    public static final int switch_msg = 2131887853;
    public static final int text_bind = 2131887866;
    public static final int text_bind_phone_content = 2131887867;
    public static final int text_bind_phone_title = 2131887868;
    public static final int text_bind_title = 2131887869;
    public static final int text_bind_verification;
    public static final int unable_code = 2131887981;
    public static final int welcome_login = 2131888087;

    static {
      cancellation = 2131886585;
      consistent = 2131886708;
      custom_register = 2131886790;
      custom_toast = 2131886793;
      inconsistent = 2131887067;
      login_code = 2131887182;
      login_phone_empty = 2131887191;
      login_phone_err = 2131887192;
      login_please_code = 2131887193;
      login_please_confirm_password = 2131887194;
      login_please_password = 2131887195;
      login_please_phone = 2131887196;
      password_text = 2131887396;
      please_new_password = 2131887432;
      text_bind_verification = 2131887870;
    }

    private string() {}
  }

  public static final class styleable {
    public static final int CustomEditText_customHint;
    public static final int CustomEditText_customText;
    public static final int[] CustomEditText;

    static {
      CustomEditText_customHint = 0;
      CustomEditText_customText = 1;
      CustomEditText = new int[]{ 2130968988, 2130968994 };
    }

    private styleable() {}
  }
}
