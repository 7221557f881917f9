/*
 * Clips its children to a rounded rectangle kept in the shared CameraComponent. Each size change
 * rebuilds clipPath to the new bounds with roundRadius corners, and each draw applies that path
 * before the children paint.
 */
package com.miretro.tuya;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.FrameLayout;

import com.miretro.tuyalib.CameraComponent;

public final class RoundClipLayout extends FrameLayout {

    public final CameraComponent component;

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // The clip has to be applied before super.dispatchDraw; otherwise the children would paint
        // unclipped.
        canvas.clipPath(this.component.clipPath);
        super.dispatchDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // reset clears the old rectangle; without it, addRoundRect would append a second shape to
        // the path.
        this.component.clipPath.reset();
        this.component.clipPath.addRoundRect(0.0F, 0.0F, (float) w, (float) h, this.component.roundRadius, this.component.roundRadius, Path.Direction.CW);
    }

    public RoundClipLayout(CameraComponent component, Context context) {
        super(context);
        this.component = component;
    }
}
