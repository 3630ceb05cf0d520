package com.taldenix.wnallt.resources;

public final class R {
    private R() {
    }

    public static final class anim {
        private anim() {
        }

        public static final int pop_enter_anim_bottom = 2130771992;

        public static final int pop_enter_anim_center = 2130771993;

        public static final int pop_enter_anim_top = 2130771994;

        public static final int pop_exit_anim_bottom = 2130771995;

        public static final int pop_exit_anim_center = 2130771996;

        public static final int pop_exit_anim_top = 2130771997;
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 2130968624;

        public static final int colorPrimary = 2130968625;

        public static final int colorPrimaryDark = 2130968626;

        public static final int color_1ba6ff = 2130968627;

        public static final int colorbg = 2130968628;

        public static final int transparent = 2130968693;

        public static final int white = 2130968694;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131034190;

        public static final int activity_vertical_margin = 2131034191;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int album = 2131099734;

        public static final int camera = 2131099744;

        public static final int ic_launcher = 2131099768;

        public static final int plus = 2131099790;

        public static final int shape_btn_send = 2131099791;

        public static final int shape_et_bg = 2131099792;
    }

    public static final class id {
        private id() {
        }

        public static final int action_settings = 2131165240;

        public static final int et_input = 2131165295;

        public static final int ll_bottom = 2131165318;

        public static final int tv_album = 2131165392;

        public static final int tv_camera = 2131165393;

        public static final int tv_send = 2131165394;

        public static final int vw_fenge = 2131165400;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 2131361820;

        public static final int widget_input_panel = 2131361854;
    }

    public static final class menu {
        private menu() {
        }

        public static final int main = 2131427328;
    }

    public static final class string {
        private string() {
        }

        public static final int action_settings = 2131492891;

        public static final int app_name = 2131492892;

        public static final int facebook_app_id = 2131492916;

        public static final int fb_login_protocol_scheme = 2131492917;

        public static final int hello_world = 2131492919;
    }

    public static final class style {
        private style() {
        }

        /**
         * Base application theme.
         */
        public static final int AppBaseTheme = 2131558405;

        /**
         * Application theme.
         */
        public static final int AppTheme = 2131558406;

        public static final int easy_dialog_style = 2131558786;

        public static final int popwindow_anim_inbottom = 2131558787;

        public static final int popwindow_anim_incenter = 2131558788;

        public static final int popwindow_anim_intop = 2131558789;
    }

    public static final class xml {
        private xml() {
        }

        public static final int file_paths = 2131689472;

        public static final int file_provider_paths = 2131689473;

        public static final int network_security_config = 2131689474;

        public static final int wechat_share_provider_paths = 2131689475;
    }
}
