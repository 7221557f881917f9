package com.calverex.smart.ipc.yuv.monitor;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int maxScaleFactor = 0x7f040300;
        public static int minScaleFactor = 0x7f04030a;
        public static int scalable = 0x7f0403c6;
        public static int supportDoubleClick = 0x7f040418;

        private attr() {
        }
    }

    public static final class styleable {
        public static int[] YUVMonitorSurfaceView = {0x7f040300, 0x7f04030a, 0x7f0403c6, 0x7f040418};
        public static int YUVMonitorSurfaceView_maxScaleFactor = 0;
        public static int YUVMonitorSurfaceView_minScaleFactor = 1;
        public static int YUVMonitorSurfaceView_scalable = 2;
        public static int YUVMonitorSurfaceView_supportDoubleClick = 3;
        public static int[] YUVMonitorTextureView = {0x7f040300, 0x7f04030a, 0x7f0403c6, 0x7f040418};
        public static int YUVMonitorTextureView_maxScaleFactor = 0;
        public static int YUVMonitorTextureView_minScaleFactor = 1;
        public static int YUVMonitorTextureView_scalable = 2;
        public static int YUVMonitorTextureView_supportDoubleClick = 3;

        private styleable() {
        }
    }
}
