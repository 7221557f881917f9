package com.calverex.smart.camera.timeline;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int bottomTextMargin = 0x7f040073;
        public static int bubbleColor = 0x7f040086;
        public static int bubbleTextColor = 0x7f040087;
        public static int landscapeBgColor = 0x7f04025b;
        public static int linesColor = 0x7f0402b5;
        public static int portraitBgColor = 0x7f040385;
        public static int smallRulerHeight = 0x7f0403ec;
        public static int timeScaleColor = 0x7f040483;
        public static int topTextMargin = 0x7f0404a0;

        private attr() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f110028;
        public static int timer_am = 0x7f110477;
        public static int timer_pm = 0x7f110478;

        private string() {
        }
    }

    public static final class styleable {
        public static int[] ThingTimelineView = {0x7f040073, 0x7f040086, 0x7f040087, 0x7f04025b, 0x7f0402b5, 0x7f040385, 0x7f0403ec, 0x7f040483, 0x7f0404a0};
        public static int ThingTimelineView_bottomTextMargin = 0;
        public static int ThingTimelineView_bubbleColor = 1;
        public static int ThingTimelineView_bubbleTextColor = 2;
        public static int ThingTimelineView_landscapeBgColor = 3;
        public static int ThingTimelineView_linesColor = 4;
        public static int ThingTimelineView_portraitBgColor = 5;
        public static int ThingTimelineView_smallRulerHeight = 6;
        public static int ThingTimelineView_timeScaleColor = 7;
        public static int ThingTimelineView_topTextMargin = 8;

        private styleable() {
        }
    }
}
