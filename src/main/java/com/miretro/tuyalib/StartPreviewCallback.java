/*
 * Handles the result of startPreview, which ConnectP2pCallback calls once connected. Success sets
 * isPreviewing and posts showStartPreviewFinish. Failure clears isPreviewing, posts a reset of the
 * play, progress and privacy views, and clears openPreviewFromUniapp. Either way the result is
 * forwarded to the callback.
 */
package com.miretro.tuyalib;

import android.view.View;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.miretro.tuya.TuyaLogger;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class StartPreviewCallback implements OperationDelegateCallBack {
    public final CameraComponent component;

    public final UniJSCallback callback;

    public StartPreviewCallback(CameraComponent component, UniJSCallback callback) {
        this.component = component;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int sessionId, int requestId, String data) {
        TuyaLogger.logDebug("CameraComponent", "startPreview success, sessionId: " + sessionId
            + ", requestId: " + requestId + ", data: " + data);
        // 播放成功
        component.isPreviewing = true;
        // The flag is set before the post, so the UI code running later on the view's thread
        // already sees isPreviewing as true.
        component.placeHolderImageView.post(() -> {
            component.showStartPreviewFinish();
        });
        component.invokeOptionSuccess(callback, sessionId, requestId, data);
    }

    @Override
    public final void onFailure(int sessionId, int requestId, int errorCode) {
        TuyaLogger.logError("CameraComponent", "startPreview failed, sessionId: " + sessionId
            + ", requestId: " + requestId + ", errorCode: " + errorCode);
        // 播放失败
        component.isPreviewing = false;
        // The view reset happens only when buttons are shown and playImageView exists. Its post
        // runs on the UI thread.
        if (component.playImageView != null && component.showButton) {
            component.playImageView.post(() -> {
                component.playImageView.setEnabled(true);
                component.playImageView.setVisibility(View.VISIBLE);
                component.progressBar.setVisibility(View.GONE);
                component.privacyImageView.setImageResource(R.drawable.privacy);
            });
        }
        // Like the exhausted-retry branch in ConnectP2pCallback, this flag and the error report
        // run at once, not inside the post.
        component.openPreviewFromUniapp = false;
        component.invokeOptionError(callback, sessionId, requestId, errorCode);
    }
}
