package com.zalrevio.libmediapreviewer;

public final class R {
    private R() {}

    public static final class anim {
        public static final int mediapreviewer_rotate_left = 2130772009;
        public static final int mediapreviewer_rotate_right = 2130772010;

        private anim() {}
    }

    public static final class array {
        public static final int dialog_item = 2130903042;

        private array() {}
    }

    public static final class drawable {
        public static final int mediapreviewer_bg_bottom = 2131231033;
        public static final int mediapreviewer_bg_play = 2131231034;
        public static final int mediapreviewer_bg_top = 2131231035;
        public static final int mediapreviewer_icon_close = 2131231036;
        public static final int mediapreviewer_icon_exitfullscreen = 2131231037;
        public static final int mediapreviewer_icon_fullscreen = 2131231038;
        public static final int mediapreviewer_icon_image_error = 2131231039;
        public static final int mediapreviewer_icon_rotate_letf = 2131231040;
        public static final int mediapreviewer_icon_rotate_right = 2131231041;
        public static final int mediapreviewer_icon_video_pause = 2131231042;
        public static final int mediapreviewer_icon_video_play = 2131231043;
        public static final int mediapreviewer_icon_video_play_big = 2131231044;
        public static final int mediapreviewer_shadow_bg = 2131231045;

        private drawable() {}
    }

    public static final class id {
        public static final int bottom_bar = 2131296369;
        public static final int close_btn = 2131296482;
        public static final int exo_duration = 2131296583;
        public static final int exo_pause = 2131296588;
        public static final int exo_play = 2131296589;
        public static final int exo_position = 2131296590;
        public static final int image_view = 2131296710;
        public static final int iv_full_screen = 2131296742;
        public static final int iv_rotate_left = 2131296750;
        public static final int iv_rotate_right = 2131296751;
        public static final int ll_rotate = 2131296795;
        public static final int mediapreviewer_container = 2131296835;
        public static final int page_number = 2131296916;
        public static final int play_btn = 2131296931;
        public static final int player_view = 2131296939;
        public static final int progress_bar = 2131296944;
        public static final int save_btn = 2131297019;
        public static final int save_progress = 2131297022;
        public static final int shadow_shape = 2131297050;
        public static final int top_bar = 2131297177;
        public static final int tv_bottom_left = 2131297196;
        public static final int tv_bottom_right = 2131297197;
        public static final int tv_description = 2131297207;
        public static final int view_pager = 2131297264;

        private id() {}
    }

    public static final class layout {
        public static final int mediapreviewer_fragment_media_image_item = 2131493009;
        public static final int mediapreviewer_fragment_media_pre_item = 2131493010;
        public static final int mediapreviewer_fragment_media_previewer = 2131493011;
        public static final int mediapreviewer_fragment_media_video_item = 2131493012;
        public static final int mediapreviewer_layout_video_control_view = 2131493013;

        private layout() {}
    }

    public static final class string {
        public static final int media_preview_parameter_err = 2131755318;
        public static final int media_preview_replace_position_err = 2131755319;
        public static final int media_preview_save = 2131755320;
        public static final int media_preview_save_success = 2131755321;
        public static final int media_preview_video_loading_err = 2131755322;

        private string() {}
    }
}
