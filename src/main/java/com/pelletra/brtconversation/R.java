package com.pelletra.brtconversation;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int bg_share = 2131231009;
        public static final int ic_launcher_foreground = 2131231465;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_share;
        public static final int iv_admin_badge;
        public static final int iv_family_member_1 = 2131362803;
        public static final int iv_family_member_2 = 2131362804;
        public static final int iv_invite_avatar;
        public static final int iv_invite_avatar_one;
        public static final int iv_invite_qrcode;
        public static final int iv_invite_qrcode_one;
        public static final int iv_member_avatar;
        public static final int layout_mute_message;
        public static final int layout_top_chat;
        public static final int line_1 = 2131363646;
        public static final int line_1_one = 2131363647;
        public static final int line_2 = 2131363648;
        public static final int root_view_share;
        public static final int root_view_share_one = 2131364275;
        public static final int rv_members;
        public static final int status_view_root;
        public static final int switch_mute_message;
        public static final int switch_top_chat;
        public static final int tv_clear_message;
        public static final int tv_invite_user_name;
        public static final int tv_invite_user_name_one;
        public static final int tv_invite_verify_code;
        public static final int tv_invite_verify_code_one;
        public static final int tv_invite_watch_no;
        public static final int tv_invite_watch_no_one;
        public static final int tv_member_name;
        public static final int tv_set_background;
        public static final int tv_step_1 = 2131365285;
        public static final int tv_step_1_one = 2131365286;
        public static final int tv_step_1_text = 2131365287;
        public static final int tv_step_1_text_one = 2131365288;
        public static final int tv_step_2 = 2131365289;
        public static final int tv_step_2_one = 2131365290;
        public static final int tv_step_2_text = 2131365291;
        public static final int tv_step_2_text_one = 2131365292;
        public static final int tv_step_3 = 2131365293;
        public static final int tv_step_3_one = 2131365294;
        public static final int tv_step_3_text = 2131365295;
        public static final int tv_step_3_text_one = 2131365296;

        static {
            btn_share = 2131362180;
            iv_admin_badge = 2131362751;
            iv_invite_avatar = 2131362833;
            iv_invite_avatar_one = 2131362834;
            iv_invite_qrcode = 2131362835;
            iv_invite_qrcode_one = 2131362836;
            iv_member_avatar = 2131362842;
            layout_mute_message = 2131363624;
            layout_top_chat = 2131363631;
            root_view_share = 2131364274;
            rv_members = 2131364296;
            status_view_root = 2131364747;
            switch_mute_message = 2131364761;
            switch_top_chat = 2131364762;
            tv_clear_message = 2131364977;
            tv_invite_user_name = 2131365110;
            tv_invite_user_name_one = 2131365111;
            tv_invite_verify_code = 2131365112;
            tv_invite_verify_code_one = 2131365113;
            tv_invite_watch_no = 2131365114;
            tv_invite_watch_no_one = 2131365115;
            tv_member_name = 2131365165;
            tv_set_background = 2131365263;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_group_member_manage;
        public static final int activity_invite_group_qrcode;
        public static final int item_content_share = 2131558792;
        public static final int item_group_member;
        public static final int item_group_member_add;
        public static final int item_share = 2131558855;

        static {
            activity_group_member_manage = 2131558483;
            activity_invite_group_qrcode = 2131558494;
            item_group_member = 2131558811;
            item_group_member_add = 2131558812;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int qr_code_group_open = 2131887509;
        public static final int qrcode_group_install = 2131887510;

        private string() {
        }
    }
}
