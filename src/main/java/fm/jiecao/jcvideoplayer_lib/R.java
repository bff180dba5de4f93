package fm.jiecao.jcvideoplayer_lib;

public final class R {
    public static final class anim {
        public static final int quit_fullscreen = 2130771982;
        public static final int start_fullscreen = 2130771983;

        private anim() {
        }
    }

    public static final class color {
        public static final int white = 2131034308;

        private color() {
        }
    }

    public static final class dimen {
        public static final int jc_progress_dialog_margin_top = 2131099691;
        public static final int jc_volume_dialog_margin_left = 2131099692;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int jc_back = 2131165185;
        public static final int jc_back_tiny_normal = 2131165186;
        public static final int jc_back_tiny_pressed = 2131165187;
        public static final int jc_backward_icon = 2131165188;
        public static final int jc_click_back_tiny_selector = 2131165189;
        public static final int jc_click_error_selector = 2131165190;
        public static final int jc_click_play_selector = 2131165191;
        public static final int jc_dialog_progress = 2131165192;
        public static final int jc_dialog_progress_bg = 2131165193;
        public static final int jc_enlarge = 2131165194;
        public static final int jc_error_normal = 2131165195;
        public static final int jc_error_pressed = 2131165196;
        public static final int jc_forward_icon = 2131165197;
        public static final int jc_loading = 2131165198;
        public static final int jc_loading_bg = 2131165199;
        public static final int jc_play_normal = 2131165200;
        public static final int jc_play_pressed = 2131165201;
        public static final int jc_play_small = 2131165202;
        public static final int jc_progress = 2131165203;
        public static final int jc_seek_progress = 2131165204;
        public static final int jc_title_bg = 2131165205;
        public static final int jc_volume_icon = 2131165206;
        public static final int jc_volume_progress_bg = 2131165207;
        public static final int m4399_ic_pause = 2131165351;
        public static final int m4399_ic_pause_full_screen = 2131165352;
        public static final int m4399_ic_vedio_pause = 2131165439;
        public static final int m4399_ic_vedio_play_nl = 2131165440;
        public static final int m4399_ic_vedio_zoom_out = 2131165441;

        private drawable() {
        }
    }

    public static final class id {
        public static final int back = 2131230768;
        public static final int back_tiny = 2131230769;
        public static final int bottom_progressbar = 2131230773;
        public static final int bottom_start = 2131230774;
        public static final int cache = 2131230780;
        public static final int current = 2131230811;
        public static final int duration_image_tip = 2131230818;
        public static final int duration_progressbar = 2131230819;
        public static final int fullscreen = 2131230834;
        public static final int jc_id_fullscreen = 2131230897;
        public static final int jc_id_tiny = 2131230898;
        public static final int layout_bottom = 2131230899;
        public static final int layout_top = 2131230900;
        public static final int loading = 2131230910;
        public static final int progress = 2131231680;
        public static final int progress_dialog_content = 2131231681;
        public static final int reload_tip = 2131231695;
        public static final int start = 2131231717;
        public static final int surface_container = 2131231722;
        public static final int thumb = 2131231728;
        public static final int title = 2131231730;
        public static final int total = 2131231732;
        public static final int tv_current = 2131231736;
        public static final int tv_duration = 2131231741;
        public static final int volume_progressbar = 2131231751;

        private id() {
        }
    }
    
    public static final class layout {
        public static final int jc_layout_base = 2131427329;
        public static final int jc_layout_standard = 2131427330;
        public static final int jc_layout_standard_fullscreen = 2131427331;
        public static final int jc_progress_dialog = 2131427332;
        public static final int jc_volume_dialog = 2131427333;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689501;
        public static final int ijkplayer_dummy = 2131689603;
        public static final int no_url = 2131689960;
        public static final int tips_not_wifi = 2131690242;
        public static final int tips_not_wifi_cancel = 2131690243;
        public static final int tips_not_wifi_confirm = 2131690244;
        public static final int tips_reload = 2131690245;

        private string() {
        }
    }

    public static final class style {
        public static final int jc_popup_toast_anim = 2131755135;
        public static final int jc_style_dialog_progress = 2131755136;
        public static final int jc_vertical_progressBar = 2131755137;

        private style() {
        }
    }

    private R() {
    }
}
