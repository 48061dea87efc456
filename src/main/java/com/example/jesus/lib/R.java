package com.example.jesus.lib;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int end_angle = 2130968859;
        public static final int init_position = 2130968935;
        public static final int max = 2130969046;
        public static final int pointer_color = 2130969123;
        public static final int pointer_halo_color = 2130969124;
        public static final int pointer_size = 2130969125;
        public static final int show_text = 2130969225;
        public static final int start_angle = 2130969251;
        public static final int text_color = 2130969331;
        public static final int text_size = 2130969332;
        public static final int wheel_active_color = 2130969394;
        public static final int wheel_size = 2130969395;
        public static final int wheel_unactive_color = 2130969396;

        private attr() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755048;

        private string() {
        }
    }

    public static final class styleable {
        public static final int HoloCircleSeekBar_end_angle = 0;
        public static final int HoloCircleSeekBar_init_position = 1;
        public static final int HoloCircleSeekBar_max = 2;
        public static final int HoloCircleSeekBar_pointer_color = 3;
        public static final int HoloCircleSeekBar_pointer_halo_color = 4;
        public static final int HoloCircleSeekBar_pointer_size = 5;
        public static final int HoloCircleSeekBar_show_text = 6;
        public static final int HoloCircleSeekBar_start_angle = 7;
        public static final int HoloCircleSeekBar_text_color = 8;
        public static final int HoloCircleSeekBar_text_size = 9;
        public static final int HoloCircleSeekBar_wheel_active_color = 10;
        public static final int HoloCircleSeekBar_wheel_size = 11;
        public static final int HoloCircleSeekBar_wheel_unactive_color = 12;
        public static final int[] HoloCircleSeekBar = {2130968859, 2130968935, 2130969046, 2130969123, 2130969124, 2130969125, 2130969225, 2130969251, 2130969331, 2130969332, 2130969394, 2130969395, 2130969396};

        private styleable() {
        }
    }
}
