package com.pellavio.app;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int badge_bg = 2131034145;

        public static int brand_accent = 2131034146;

        public static int brand_primary = 2131034147;

        public static int brand_primary_dark = 2131034148;

        public static int bubble_in = 2131034155;

        public static int bubble_out = 2131034156;

        public static int chat_bg = 2131034165;

        public static int text_primary = 2131034887;

        public static int text_secondary = 2131034888;

        public static int white = 2131034891;
    }


    public static final class drawable {
        private drawable() {
        }

        public static int badge_bg = 2131165305;

        public static int bubble_in = 2131165314;

        public static int bubble_out = 2131165315;

        public static int circle_bg = 2131165316;

        public static int ic_launcher_fg = 2131165332;
    }


    public static final class id {
        private id() {
        }

        public static int action_group_info = 2131230781;

        public static int action_new_chat = 2131230788;

        public static int action_new_group = 2131230789;

        public static int action_settings = 2131230790;

        public static int btnAdd = 2131230822;

        public static int btnAddPhone = 2131230823;

        public static int btnCreate = 2131230824;

        public static int btnLeave = 2131230825;

        public static int btnPanic = 2131230826;

        public static int btnRequestOtp = 2131230827;

        public static int btnSend = 2131230828;

        public static int btnVerify = 2131230829;

        public static int chkPick = 2131230845;

        public static int emptyState = 2131230908;

        public static int etAddPhone = 2131230913;

        public static int etGroupName = 2131230914;

        public static int etInput = 2131230915;

        public static int etName = 2131230916;

        public static int etOtp = 2131230917;

        public static int etPhone = 2131230918;

        public static int fab = 2131230922;

        public static int otpBox = 2131231077;

        public static int rv = 2131231110;

        public static int tilName = 2131231202;

        public static int tilPhone = 2131231203;

        public static int toolbar = 2131231209;

        public static int tvApi = 2131231221;

        public static int tvAvatar = 2131231222;

        public static int tvBadge = 2131231223;

        public static int tvCount = 2131231224;

        public static int tvLast = 2131231225;

        public static int tvName = 2131231226;

        public static int tvPhone = 2131231227;

        public static int tvSender = 2131231228;

        public static int tvSub = 2131231229;

        public static int tvText = 2131231230;

        public static int tvTime = 2131231231;

        public static int tvTitle = 2131231232;

        public static int tvVersion = 2131231233;
    }


    public static final class layout {
        private layout() {
        }

        public static int activity_chat = 2131427356;

        public static int activity_chat_list = 2131427357;

        public static int activity_contacts = 2131427358;

        public static int activity_group_info = 2131427359;

        public static int activity_login = 2131427360;

        public static int activity_new_group = 2131427361;

        public static int activity_settings = 2131427362;

        public static int item_msg_in = 2131427381;

        public static int item_msg_out = 2131427382;

        public static int item_pick_contact = 2131427383;

        public static int item_thread = 2131427384;
    }


    public static final class menu {
        private menu() {
        }

        public static int chat_group = 2131558400;

        public static int chat_list = 2131558401;
    }


    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131623936;

        public static int ic_launcher_round = 2131623937;
    }


    public static final class string {
        private string() {
        }

        public static int app_name = 2131755036;
    }


    public static final class style {
        private style() {
        }

        public static int Theme_SecureChat = 2131821169;
    }


    public static final class xml {
        private xml() {
        }

        public static int data_extraction_rules = 2131951616;

        public static int network_security_config = 2131951617;
    }
}
