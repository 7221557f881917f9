// Stand-in for the device SDK: ThingCameraView, a frame that holds a plain black video view.
package com.calverex.smart.camera.middleware.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class ThingCameraView extends FrameLayout {
    private AbsVideoViewCallback viewCallback;
    private View videoView;

    public ThingCameraView(Context context) {
        super(context);
    }

    public void setViewCallback(AbsVideoViewCallback callback) {
        this.viewCallback = callback;
    }

    public void createVideoView(String devId) {
        if (videoView != null) {
            removeView(videoView);
        }
        videoView = new View(getContext());
        videoView.setBackgroundColor(Color.BLACK);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (viewCallback != null) {
            viewCallback.onCreated(videoView);
        }
    }

    public Object createdView() {
        return videoView;
    }

    public void onResume() {
        // The plain view has nothing to resume.
    }

    public void onPause() {
        // The plain view has nothing to pause.
    }
}
