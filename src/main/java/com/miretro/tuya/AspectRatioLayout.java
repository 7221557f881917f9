/*
 * Measures itself to the full size it is given and sizes its RoundClipLayout child to the largest
 * box of the video's aspect ratio that fits. It writes the view ratio and the chosen box back into
 * the shared CameraComponent.
 */
package com.miretro.tuya;

import android.content.Context;
import android.widget.FrameLayout;

import com.miretro.tuyalib.CameraComponent;

public final class AspectRatioLayout extends FrameLayout {

    public final CameraComponent component;
    public final RoundClipLayout videoContainer;

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        this.component.viewAspectRatio = (float) parentWidth / (float) parentHeight;
        float aspectDiff = this.component.viewAspectRatio - this.component.videoAspectRatio;
        TuyaLogger.logVerbose("CameraComponent", "viewAspectRatio: " + this.component.viewAspectRatio + ", videoAspectRatio: " + this.component.videoAspectRatio + ", aspectDiff: " + aspectDiff);

        // A view wider than the video gets side bars. For example, 1920×1080 with a 4/3 video
        // gives a diff of 1.78−1.33 > 0.01, so the height stays 1080 and the width becomes 1440.
        if (aspectDiff > 0.01F) {
            this.component.videoContainerHeight = parentHeight;
            this.component.videoContainerWidth = (int) ((float) parentHeight * this.component.videoAspectRatio);
        } else if (aspectDiff < -0.01F) {
            this.component.videoContainerWidth = parentWidth;
            this.component.videoContainerHeight = (int) ((float) parentWidth / this.component.videoAspectRatio);
        } else {
            this.component.videoContainerWidth = parentWidth;
            this.component.videoContainerHeight = parentHeight;
        }

        // Only the child's size is fixed here; where it sits is left to FrameLayout's layout pass.
        this.videoContainer.measure(
                MeasureSpec.makeMeasureSpec(this.component.videoContainerWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(this.component.videoContainerHeight, MeasureSpec.EXACTLY)
        );

        setMeasuredDimension(parentWidth, parentHeight);
    }

    public AspectRatioLayout(CameraComponent component, Context context, RoundClipLayout videoContainer) {
        super(context);
        this.component = component;
        this.videoContainer = videoContainer;
    }
}
