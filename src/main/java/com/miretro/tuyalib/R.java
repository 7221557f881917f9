package com.miretro.tuyalib;

public final class R {
    private R() {
    }

    public static final class string {
        public static int cancel = 2131820666;
        public static int network_config_failed = 2131821177;
        public static int scancode_camera_not_support = 2131821672;
        public static int scancode_camera_unauthorized = 2131821673;
        public static int scancode_import = 2131821674;
        public static int storage_permission_unauthorized = 2131821681;

        private string() {
        }
    }

    public static final class layout {
        public static int activity_photo = 2131492897;
        public static int activity_scanner = 2131492898;

        private layout() {
        }
    }

    public static final class drawable {
        public static int fullscreen = 2131231093;
        public static int mute = 2131231179;
        public static int pause = 2131231197;
        public static int play = 2131231512;
        public static int preview_bg = 2131231514;
        public static int privacy = 2131231515;
        public static int progress_drawable = 2131231516;
        public static int spinner = 2131231539;
        public static int unmute = 2131231591;

        private drawable() {
        }
    }

    public static final class id {
        public static int cancel = 2131296503;
        public static int photo = 2131297184;
        public static int photo_import = 2131297185;
        public static int preview_view = 2131297206;
        public static int root = 2131297280;
        public static int view_finder_view = 2131297580;

        private id() {
        }
    }

    public static final class color {
        public static int possible_result_points = 2131100381;
        public static int viewfinder_laser = 2131100449;
        public static int viewfinder_mask = 2131100450;

        private color() {
        }
    }
}
