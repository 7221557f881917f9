/*
 * Embeds a device camera's live P2P video in a uni-app page as a native container component, and
 * gives JavaScript preview, mute, speaker, talk, snapshot, recording, clarity and permission
 * operations. initComponentHostView builds the view tree: a camera view, a placeholder image and
 * optional overlay buttons inside aspect-ratio and rounded-clip layouts. Setting the devId prop
 * creates the P2P object once the home has loaded, registers the listener and reads the device's
 * video sizes. startPreview connects if needed and streams through callback objects that receive
 * this component; stopPreview reverses the view state and disconnects. The process-wide
 * IpcDeviceController reports privacy changes, which hide or restore the controls.
 */
package com.miretro.tuyalib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.calverex.smart.android.camera.sdk.api.ICameraConfigInfo;
import com.calverex.smart.android.camera.sdk.api.IThingIPCCore;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;
import com.calverex.smart.camera.middleware.widget.ThingCameraView;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.miretro.tuya.AudioTalkCallback;
import com.miretro.tuya.AudioTalkStopCallback;
import com.miretro.tuya.CameraComponentHolder;
import com.miretro.tuya.CameraP2pListener;
import com.miretro.tuya.AspectRatioLayout;
import com.miretro.tuya.DefaultConnectCallback;
import com.miretro.tuya.DensityUtil;
import com.miretro.tuya.DisconnectP2pCallback;
import com.miretro.tuya.DisconnectP2pUniJsCallback;
import com.miretro.tuya.CameraHomeInitCallback;
import com.miretro.tuya.IpcDeviceController;
import com.miretro.tuya.PrivacyStatusListener;
import com.miretro.tuya.RoundClipLayout;
import com.miretro.tuya.SetClarityCallback;
import com.miretro.tuya.SnapShotCallback;
import com.miretro.tuya.SnapshotPermissionCallback;
import com.miretro.tuya.StartRecordCallback;
import com.miretro.tuya.StopPreviewCallback;
import com.miretro.tuya.StopRecordCallback;
import com.miretro.tuya.SystemUtils;
import com.miretro.tuya.TuyaLogger;
import com.miretro.tuya.TuyaUserHelper;
import com.miretro.tuya.VideoViewCallback;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Most state is held in public or package-private fields, and every helper below
 * (StartPreviewCallback, ConnectP2pCallback, SetMuteCallback and the imported callbacks) is built
 * with this, so those helpers can read and change the fields. Check them before changing what a
 * field means.
 */
public class CameraComponent extends UniVContainer<FrameLayout> {
    private static final String tag = "CameraComponent";
    // preview view aspect ratio
    public float viewAspectRatio = 0;
    // video aspect ratio
    public float videoAspectRatio = 16f / 9;
    /**
     * 5dp in pixels. It is added to a 4dp inset for the corner buttons and used alone as the
     * bottom margin of the play button while previewing.
     */
    private final int buttonMargin = DensityUtil.dpToPx(5);
    // current video clarity
    int clarity = 2;
    public int roundRadius = DensityUtil.dpToPx(20);
    public int videoContainerWidth, videoContainerHeight;
    public final Path clipPath = new Path();
    /**
     * retryTimeLimit holds the retryTime prop; the counter retryTime starts at 0 and is not
     * changed in this class.
     */
    public int retryTime = 0, retryTimeLimit = 1;
    public ThingCameraView cameraView = null;
    public IThingSmartCameraP2P cameraP2P = null;
    ImageView placeHolderImageView = null, privacyImageView = null, playImageView = null;
    ProgressBar progressBar = null;
    /**
     * View tags that clickListener compares against. An unmatched String tag, such as fullScreen,
     * is sent to the page unchanged as the event id.
     */
    private final String TAG_PRIVACY = "privacy", TAG_PLAY = "play", TAG_FULL_SCREEN = "fullScreen";
    private final String CLICK_EVENT_NAME = "buttonClicked";
    private ImageView fullScreenImageView = null;
    /**
     * Set true as soon as startPreview commits, before any stream arrives, and cleared first thing
     * in stopPreview. A second start is therefore refused and a second stop ignored.
     */
    boolean isPreviewing = false;
    public String devId = "";
    /**
     * When handleButtonClick is false, privacy and play taps are only reported to the page.
     * isPrivacyMode mirrors the controller's privacy state and makes the enter and exit methods
     * idempotent.
     */
    private boolean handleButtonClick = true, fullScreen = false, isPrivacyMode = false;
    boolean showButton = true;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Matched in onRequestPermissionsResult to decide how the grant results are judged.
     */
    private final int requestCodeStoragePermission = 1003, requestCodeAudioPermission = 1005;
    /**
     * One pending permission callback. A second request before the result arrives replaces it, and
     * it is cleared after one answer.
     */
    private UniJSCallback uniJSCallback = null;
    /**
     * isRecording guards startRecord and stopRecord; recordStatus blocks speaker, mute, clarity
     * and talk-stop changes. This class only ever clears them; both are public fields.
     */
    public boolean isRecording = false, recordStatus = false;
    /**
     * Recomputed by each startPreview call that passes the privacy check. Any later call without a
     * callback, including the one onActivityResume makes, sets it back to false.
     */
    boolean openPreviewFromUniapp = false;

    public CameraComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Substitutes a DefaultConnectCallback when none is given. With no P2P object or an empty id
     * it only logs, and the caller learns nothing.
     */
    public final void connectP2P(String devId, OperationDelegateCallBack callback) {
        if (null != cameraP2P && !TextUtils.isEmpty(devId)) {
            if (null == callback) {
                callback = new DefaultConnectCallback(devId);
            }

            cameraP2P.connect(devId, callback);
            return;
        }

        TuyaLogger.logError(tag, "connect p2p failed, cameraP2P is null or devId is empty");
    }

    /**
     * Asks the SDK's camera core for a P2P object for this device. If either the core or the
     * object is missing it logs which step failed and returns null, so callers must handle null.
     */
    private IThingSmartCameraP2P createCameraP2p(String devId) {
        IThingIPCCore cameraInstance = ThingIPCSdk.getCameraInstance();
        if (cameraInstance != null) {
            IThingSmartCameraP2P p2p = cameraInstance.createCameraP2P(devId);
            if (p2p == null) {
                TuyaLogger.logError(tag, "CameraP2P Create Failed");
                return null;
            } else {
                return p2p;
            }
        } else {
            TuyaLogger.logError(tag, "cameraInstance Create Failed");
            return null;
        }
    }

    /**
     * Stops a running preview first, so no stream continues behind the overlay. It then centres
     * the privacy icon with zero margins and hides play and full-screen.
     */
    private void enterPrivacyMode() {
        if (isPrivacyMode) return;
        if (isPreviewing) {
            stopPreview(null);
        }
        if (privacyImageView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) privacyImageView.getLayoutParams();
            params.gravity = Gravity.CENTER;
            params.setMargins(0, 0, 0, 0);
            privacyImageView.setLayoutParams(params);
            privacyImageView.setVisibility(View.VISIBLE);
        }
        if (playImageView != null) playImageView.setVisibility(View.GONE);
        if (fullScreenImageView != null) fullScreenImageView.setVisibility(View.GONE);
        isPrivacyMode = true;
    }

    /**
     * Puts the privacy icon back in its bottom corner with the same 4dp plus 5dp inset used when
     * it was built, and shows the other two buttons again.
     */
    private void exitPrivacyMode() {
        if (!isPrivacyMode) return;

        if (privacyImageView != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) privacyImageView.getLayoutParams();
            params.gravity = Gravity.BOTTOM | Gravity.START;
            int margin = DensityUtil.dpToPx(4) + buttonMargin;
            params.setMargins(margin, 0, 0, margin);
            privacyImageView.setLayoutParams(params);
            privacyImageView.setVisibility(View.VISIBLE);
        }
        if (playImageView != null) playImageView.setVisibility(View.VISIBLE);
        if (fullScreenImageView != null) fullScreenImageView.setVisibility(View.VISIBLE);

        isPrivacyMode = false;
    }

    /**
     * Records showButton as false, so later preview state changes stop updating the controls. It
     * reads all three buttons, so the host view must have been built while showButton was true.
     */
    private void hideAllButton() {
        showButton = false;
        if (privacyImageView.getVisibility() != View.GONE) {
            privacyImageView.setVisibility(View.GONE);
        }
        if (playImageView.getVisibility() != View.GONE) {
            playImageView.setVisibility(View.GONE);
        }
        if (fullScreenImageView.getVisibility() != View.GONE) {
            fullScreenImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a tap into a page event, a local action, or both. The privacy button reports "privacy"
     * while not previewing. With handling left to the page it reports the current mute state.
     * Otherwise it toggles mute itself, fires no event, and disables the button until
     * showStartPreviewFinish or showStopPreviewFinishView enables it. Play toggles the preview
     * when handled and still fires its event; full-screen only fires its event.
     */
    private final View.OnClickListener clickListener = (view) -> {
        TuyaLogger.logDebug(tag, "clickListener");
        Object viewTag = view.getTag();
        if (!(viewTag instanceof String)) return;

        Map<String, Object> detailMap = new HashMap<>();
        String eventName = (String) viewTag;
        if (TAG_PRIVACY.equals(viewTag)) {
            if (!isPreviewing) {
                eventName = TAG_PRIVACY;
            } else if (!handleButtonClick) {
                // The id names the current state: getMute() returning 1 reports mute, and any
                // other value reports unmute.
                eventName = cameraP2P.getMute() == 1 ? "mute" : "unmute";
            } else {
                privacyImageView.setEnabled(false);
                int curMute = cameraP2P.getMute();
                TuyaLogger.logDebug("TuyaPlugin", "setMute curent: " + curMute);
                // Flips the state: 1 becomes 0 and any other value becomes 1. setMute refuses when
                // not previewing, but this branch is only reached while isPreviewing is true.
                if (curMute == 1) {
                    setMute(0, null);
                } else {
                    setMute(1, null);
                }
                return;
            }
        } else if (TAG_PLAY.equals(viewTag) && handleButtonClick) {
            if (isPreviewing) {
                stopPreview(null);
            } else {
                startPreview(null);
            }
        }
        // The payload is {detail: {id: eventName}}, sent as buttonClicked; a full-screen tap, for
        // example, sends {detail: {id: "fullScreen"}}.
        detailMap.put("id", eventName);
        Map<String, Object> data = new HashMap<>();
        data.put("detail", detailMap);
        TuyaLogger.logDebug(tag, "call uniapp: " + data);
        fireEvent(CLICK_EVENT_NAME, data);
    };

    /**
     * Added to the shared controller in initCameraP2p and removed in destroy. Reports that match
     * the current mode are ignored, so repeated notifications change nothing.
     */
    private final PrivacyStatusListener privacyStatusListener = enabled -> {
        if (isPrivacyMode == enabled) return;

        if (enabled) {
            enterPrivacyMode();
        } else {
            exitPrivacyMode();
        }
    };

    /**
     * Held in a field so that register and remove calls pass the very same instance.
     */
    private final AbsP2pCameraListener absP2pCameraListener = new CameraP2pListener(this);

    /**
     * Reuses an existing P2P object or creates one. The listener is registered only when creation
     * succeeds, but the video view, config parsing and controller setup run either way. When the
     * controller has no dp helper, or tracks another device, the old helper is destroyed and a new
     * one queries this device's values.
     */
    public final void initCameraP2p() {
        try {
            if (cameraP2P == null) {
                cameraP2P = createCameraP2p(devId);
            }
            if (cameraP2P == null) {
                TuyaLogger.logError(tag, "create CameraP2p failed, cameraP2P is null");
            } else {
                cameraP2P.registerP2PCameraListener(absP2pCameraListener);
            }
            // Called with devId even when P2P creation failed. parseCameraConfig then updates
            // videoAspectRatio before the view becomes visible.
            cameraView.createVideoView(devId);

            parseCameraConfig();

            cameraView.setVisibility(View.VISIBLE);

            IpcDeviceController controller = IpcDeviceController.instance;
            controller.listeners.add(privacyStatusListener);
            if (controller.ipcDpHelper == null || !devId.equals(controller.devId)) {
                if (controller.ipcDpHelper != null) controller.destroy();

                controller.devId = devId;
                controller.ipcDpHelper = ThingIPCSdk.createIPCDpHelper(devId);
                controller.queryDpValue();
            }
        } catch (Exception e) {
            TuyaLogger.log(Log.WARN, tag, "initCameraP2p failed", e);
        }
    }

    /**
     * Builds the host view: an AspectRatioLayout holding a centred RoundClipLayout. The clip
     * layout stacks the camera view (hidden until preview), a full-size placeholder and, if
     * showButton is already true, the privacy, play, progress and full-screen controls. Later
     * children draw on top, so the controls overlay the video. Because isPrivacyMode starts false,
     * the closing exit branch returns at once and leaves the layout as built.
     */
    private FrameLayout initComponentView(Context context) {
        RoundClipLayout clipLayout = new RoundClipLayout(this, context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        clipLayout.setLayoutParams(params);
        AspectRatioLayout aspectLayout = new AspectRatioLayout(this, context, clipLayout);
        cameraView = new ThingCameraView(context);
        cameraView.setViewCallback(new VideoViewCallback(this));
        cameraView.setVisibility(View.GONE);
        // A fresh copy of the match-parent params is passed, because params is already attached to
        // clipLayout.
        clipLayout.addView(cameraView, new FrameLayout.LayoutParams(params));
        placeHolderImageView = new ImageView(context);
        placeHolderImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        placeHolderImageView.setImageResource(R.drawable.preview_bg);
        clipLayout.addView(placeHolderImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TuyaLogger.logDebug(tag, "showButton: " + showButton);
        // showButton is read only at build time. If the prop arrives false before this, the
        // buttons and progress bar are never created and stay null.
        if (showButton) {
            privacyImageView = new ImageView(context);
            privacyImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            privacyImageView.setImageResource(R.drawable.privacy);
            privacyImageView.setTag(TAG_PRIVACY);
            privacyImageView.setOnClickListener(clickListener);
            int _30dp = DensityUtil.dpToPx(30);
            FrameLayout.LayoutParams privacyImageViewParams = new FrameLayout.LayoutParams(_30dp, _30dp);
            privacyImageViewParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            // 4dp plus the 5dp buttonMargin gives a 9dp inset from the bottom-left corner.
            int dp = DensityUtil.dpToPx(4) + buttonMargin;
            privacyImageViewParams.setMargins(dp, 0, 0, dp);
            clipLayout.addView(privacyImageView, privacyImageViewParams);

            playImageView = new ImageView(context);
            playImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            playImageView.setImageResource(R.drawable.play);
            playImageView.setTag(TAG_PLAY);
            playImageView.setOnClickListener(clickListener);
            // Play and progress share one centred 35dp slot; startPreview hides one and shows the
            // other.
            int _35dp = DensityUtil.dpToPx(35);
            FrameLayout.LayoutParams playImageViewParams = new FrameLayout.LayoutParams(_35dp, _35dp);
            playImageViewParams.gravity = Gravity.CENTER;
            clipLayout.addView(playImageView, playImageViewParams);

            progressBar = new ProgressBar(context);
            progressBar.setIndeterminateDrawable(context.getDrawable(R.drawable.progress_drawable));
            FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(_35dp, _35dp);
            loadingParams.gravity = Gravity.CENTER;
            progressBar.setVisibility(View.GONE);
            clipLayout.addView(progressBar, loadingParams);

            fullScreenImageView = new ImageView(context);
            fullScreenImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            fullScreenImageView.setImageResource(R.drawable.fullscreen);
            fullScreenImageView.setTag(TAG_FULL_SCREEN);
            fullScreenImageView.setOnClickListener(clickListener);
            int _24dp = DensityUtil.dpToPx(24);
            FrameLayout.LayoutParams fullParams = new FrameLayout.LayoutParams(_24dp, _24dp);
            fullParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            dp = DensityUtil.dpToPx(4) + buttonMargin;
            fullParams.setMargins(0, 0, dp, dp);
            clipLayout.addView(fullScreenImageView, fullParams);
        }

        FrameLayout.LayoutParams clipLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clipLayoutParams.gravity = Gravity.CENTER;
        aspectLayout.addView(clipLayout, clipLayoutParams);

        // Syncs with the device's last known privacy state, so a camera already in privacy mode
        // starts with the centred privacy icon.
        if (IpcDeviceController.instance.privacyEnable) {
            enterPrivacyMode();
        } else {
            exitPrivacyMode();
        }
        return aspectLayout;
    }

    /**
     * Error result for JS: {state: -1, code, error}. A null callback makes this and the other
     * invoke helpers do nothing, so callers pass through whatever the page supplied.
     */
    public final void invokeError(UniJSCallback callback, String code, String msg) {
        if (null == callback) return;

        JSONObject jo = new JSONObject();
        jo.put("state", -1);
        jo.put("code", code);
        jo.put("error", msg);
        callback.invoke(jo);
    }

    /**
     * Carries the SDK's session and request ids and a numeric code in place of a message. It is
     * public, so helper callbacks can report SDK failures in the same shape.
     */
    public final void invokeOptionError(UniJSCallback callback, int sessionId, int requestId, int errCode) {
        if (null == callback) return;

        JSONObject jo = new JSONObject();
        jo.put("state", -1);
        jo.put("session_id", sessionId);
        jo.put("request_id", requestId);
        jo.put("code", errCode);
        callback.invoke(jo);
    }

    /**
     * Success counterpart with state 1 and the SDK's message under data.
     */
    public final void invokeOptionSuccess(UniJSCallback callback, int sessionId, int requestId, String msg) {
        if (null == callback) return;

        JSONObject jo = new JSONObject();
        jo.put("state", 1);
        jo.put("session_id", sessionId);
        jo.put("request_id", requestId);
        jo.put("data", msg);
        callback.invoke(jo);
    }

    /**
     * Reads the device's raw config JSON and takes the aspect ratio from its skill.videos list.
     * Entries overwrite videoAspectRatio in order until one is 2560x1440 or 640x360; that entry
     * stops the scan and is not used. Example: [1920x1080, 2560x1440] gives 1920/1080, about
     * 1.778, while a first entry of 640x360 leaves the 16:9 default.
     */
    private void parseCameraConfig() {
        IThingIPCCore cameraInstance = ThingIPCSdk.getCameraInstance();
        TuyaLogger.logVerbose(tag, "isIPC: " + cameraInstance.isIPCDevice(devId));
        TuyaLogger.logVerbose(tag, "P2P Type: " + cameraInstance.getP2PType(devId));
        ICameraConfigInfo cameraConfig = cameraInstance.getCameraConfig(devId);
        String rawDataJsonStr = cameraConfig.getRawDataJsonStr();
        if (TextUtils.isEmpty(rawDataJsonStr)) {
            TuyaLogger.logError(tag, "raw data is empty, devId: " + devId);
        } else {
            JSONObject rawData = JSON.parseObject(rawDataJsonStr);
            if (rawData == null) {
                TuyaLogger.logWarn(tag, "raw data json is null, raw data: " + cameraConfig.getRawDataJsonStr());
            } else {
                // skill is stored as a JSON string inside the raw data, so it is parsed a second
                // time.
                JSONObject skill = JSON.parseObject(rawData.getString("skill"));
                if (skill.containsKey("videos")) {
                    JSONArray videos = skill.getJSONArray("videos");
                    for (int i = 0; i < videos.size(); i++) {
                        JSONObject video = videos.getJSONObject(i);
                        int width = video.containsKey("width") ? video.getInteger("width") : -1;
                        int height = video.containsKey("height") ? video.getInteger("height") : -1;
                        if (width == 2560 && height == 1440) {
                            break;
                        } else if (width == 640 && height == 360) {
                            break;
                        } else {
                            videoAspectRatio = (float) width / height;
                            TuyaLogger.logDebug(tag, "new videoAspectRatio: " + videoAspectRatio);
                        }
                    }
                } else {
                    TuyaLogger.logError(tag, "raw data json no videos");
                }
            }
        }
    }

    /**
     * Counterpart of hideAllButton, with the same need for the buttons to exist.
     */
    private void showAllButton() {
        showButton = true;
        if (privacyImageView.getVisibility() != View.VISIBLE) {
            privacyImageView.setVisibility(View.VISIBLE);
        }
        if (playImageView.getVisibility() != View.VISIBLE) {
            playImageView.setVisibility(View.VISIBLE);
        }
        if (fullScreenImageView.getVisibility() != View.VISIBLE) {
            fullScreenImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the placeholder for live video. If controls exist, it replaces the spinner with a
     * pause button anchored bottom-centre. privacyImageView stands in for every control because
     * initComponentView creates them all together.
     */
    final void showStartPreviewFinish() {
        placeHolderImageView.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);

        if (showButton && null != privacyImageView) {
            playImageView.setImageResource(R.drawable.pause);
            playImageView.setVisibility(View.VISIBLE);
            playImageView.setEnabled(true);
            progressBar.setVisibility(View.GONE);

            FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) playImageView.getLayoutParams();
            playParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            playParams.setMargins(0, 0, 0, buttonMargin);

            // isPreviewing is checked again, since a stop can run between the preview request and
            // this call; the mute icon is shown only for a preview that is still running.
            if (this.isPreviewing) {
                TuyaLogger.logDebug(tag, "start preview finish, show mute");
                privacyImageView.setImageResource(R.drawable.mute);
            }
            privacyImageView.setEnabled(true);
            fullScreenImageView.setEnabled(true);
        }
    }

    /**
     * Runs after the SDK finishes stopping. It enables the privacy and play buttons that
     * showStopPreviewView disabled and restores the privacy icon.
     */
    public final void showStopPreviewFinishView() {
        if (showButton && null != privacyImageView) {
            privacyImageView.setEnabled(true);
            privacyImageView.setImageResource(R.drawable.privacy);
            playImageView.setEnabled(true);
        }
    }

    /**
     * The immediate half of a stop: hide the video, show the placeholder, and disable privacy and
     * play until showStopPreviewFinishView runs. The play button returns to the centre with the
     * play icon.
     */
    private void showStopPreviewView() {
        cameraView.setVisibility(View.GONE);
        placeHolderImageView.setVisibility(View.VISIBLE);

        if (showButton && null != privacyImageView) {
            privacyImageView.setEnabled(false);
            privacyImageView.setImageResource(R.drawable.privacy);
            playImageView.setEnabled(false);
            playImageView.setImageResource(R.drawable.play);
            FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) playImageView.getLayoutParams();
            playParams.gravity = Gravity.CENTER;
            playImageView.setLayoutParams(playParams);
        }
    }

    /**
     * Reports state as a boolean, true only when RECORD_AUDIO is granted. With a null callback
     * nothing is checked.
     */
    @UniJSMethod
    public void checkAudioPermission(UniJSCallback callback) {
        if (null == callback) return;

        JSONObject jo = new JSONObject();
        boolean state = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        jo.put("state", state);
        callback.invoke(jo);
    }

    /**
     * The result is computed and logged even when there is no callback to receive it.
     */
    @UniJSMethod
    public void checkStoragePermission(UniJSCallback callback) {
        JSONObject result = new JSONObject();
        result.put("state", SystemUtils.hasStoragePermission(getContext()));
        TuyaLogger.logDebug(tag, "storage permission result: " + result);
        if (callback != null) callback.invoke(result);
    }

    /**
     * Stops a running preview while cameraP2P is still usable, then detaches the listener,
     * destroys the P2P object and unregisters from the privacy controller.
     */
    @Override
    public void destroy() {
        super.destroy();
        TuyaLogger.logDebug(tag, "destroy");
        if (isPreviewing) {
            stopPreview(null);
        }

        if (null != cameraP2P) {
            cameraP2P.removeOnP2PCameraListener(absP2pCameraListener);

            cameraP2P.destroyP2P();
        }

        IpcDeviceController.instance.listeners.remove(privacyStatusListener);
    }

    /**
     * Takes no JS callback; the outcome is handled only by DisconnectP2pCallback. isPreviewing is
     * not changed here.
     */
    @UniJSMethod
    public void disconnectP2P() {
        if (null == cameraP2P) {
            TuyaLogger.logError(tag, "connect p2p failed, cameraP2P is null or devId is empty");
            return;
        }
        cameraP2P.disconnect(new DisconnectP2pCallback(this));
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        TuyaLogger.logDebug(tag, "onActivityDestroy");
        // A no-op unless a preview is running, because stopPreview returns early.
        stopPreview(null);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        TuyaLogger.logDebug(tag, "onActivityResume");

        // Restarts the preview only if the last start came from the page with a callback.
        if (!isPreviewing && openPreviewFromUniapp) {
            startPreview(null);
        }
    }

    /**
     * The storage request counts as granted only if there is at least one result and every result
     * is granted. The audio request needs exactly one granted result. Example: [GRANTED, DENIED]
     * or an empty array (a cancelled dialog) gives false, and an unknown request code also gives
     * false. The stored callback is answered once and then cleared.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermission = false;
        switch (requestCode) {
            case requestCodeStoragePermission:
                hasPermission = grantResults.length > 0;
                for (int res : grantResults) {
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        hasPermission = false;
                        break;
                    }
                }
                break;
            case requestCodeAudioPermission:
                if (grantResults.length != 1) {
                    hasPermission = false;
                } else {
                    hasPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
        if (null != uniJSCallback) {
            JSONObject result = new JSONObject();
            result.put("state", hasPermission);
            TuyaLogger.logDebug(tag, "request permission result: " + result);
            uniJSCallback.invoke(result);
            uniJSCallback = null;
        }
    }

    /**
     * The checks run in order: no P2P gives -102, recording gives -106, a missing speaker key
     * gives -101. Only after all pass is the loudspeaker set and state 1 returned.
     */
    @UniJSMethod
    public void openSpeaker(JSONObject options, UniJSCallback callback) {
        if (null == cameraP2P) {
            TuyaLogger.logError(tag, "setMute failed, cameraP2P is null or devId is empty");
            invokeError(callback, "-102", "cameraP2P is null");
            return;
        } else if (this.recordStatus) {
            TuyaLogger.logError(tag, "current in record status, openSpeaker failed");
            invokeError(callback, "-106", "current in record status");
            return;
        } else if (!options.containsKey("speaker")) {
            TuyaLogger.logError(tag, "openSpeaker failed, error params");
            invokeError(callback, "-101", "error params");
            return;
        }

        boolean speaker = options.getBoolean("speaker");
        cameraP2P.setLoudSpeakerStatus(speaker);
        JSONObject result = new JSONObject();
        result.put("state", 1);
        if (callback != null) callback.invoke(result);
    }

    /**
     * Only the names hide_all_button and show_all_button have an effect; anything else, or a
     * missing name, is ignored. The callback is not used.
     */
    @UniJSMethod
    public void performAction(JSONObject options, UniJSCallback callback) {
        TuyaLogger.logDebug(tag, "performAction, options: " + options);
        if (options == null) {
            return;
        }

        String name = options.containsKey("name") ? options.getString("name") : "";
        if (name.equals("hide_all_button")) {
            hideAllButton();
        } else if (name.equals("show_all_button")) {
            showAllButton();
        }
    }

    /**
     * The callback is stored before the check. If the permission is already held, it is answered
     * at once with state true; otherwise onRequestPermissionsResult answers it.
     */
    @UniJSMethod
    public void requestAudioPermission(UniJSCallback callback) {
        uniJSCallback = callback;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            PermissionControler.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, requestCodeAudioPermission);
        } else {
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("state", true);
                callback.invoke(result);
            }
        }
    }

    /**
     * An immediate answer uses an integer state: 1 when already granted, -1 when there is no
     * Activity to ask from. An answer after the dialog comes from onRequestPermissionsResult as a
     * boolean.
     */
    @UniJSMethod
    public void requestStoragePermission(UniJSCallback callback) {
        if (SystemUtils.hasStoragePermission(getContext())) {
            JSONObject result = new JSONObject();
            result.put("state", 1);
            if (callback != null) {
                callback.invoke(result);
            }
        } else {
            if (getContext() instanceof Activity) {
                uniJSCallback = callback;
                PermissionControler.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestCodeStoragePermission);
            } else {
                if (callback != null) {
                    JSONObject result = new JSONObject();
                    result.put("state", -1);
                    callback.invoke(result);
                }
            }
        }
    }

    /**
     * A missing clarity key keeps the current value and so is reported as unchanged. Example: with
     * clarity 2, {clarity: 2} or {} returns -103, and {clarity: 4} goes on to the private
     * setClarity.
     */
    @UniJSMethod
    public void setClarity(JSONObject options, UniJSCallback callback) {
        int quality = this.clarity;
        if (options.containsKey("clarity")) {
            quality = options.getInteger("clarity");
        } else {
            TuyaLogger.logError(tag, "param clarity is null, current clarity: " + this.clarity);
        }

        if (quality == this.clarity) {
            invokeError(callback, "-103", "clarity is not changed");
            return;
        }

        setClarity(quality, callback);
    }

    /**
     * Acts on TuyaUserHelper.homeInitCode. At 1 the P2P is set up now. At 0 this component is
     * parked as the single pending camera, replacing any earlier one. Any other value starts a
     * home load when a usable last home id is known.
     */
    @UniComponentProp(name = "devId")
    public void setDevId(String devId) {
        this.devId = devId;
        TuyaLogger.logDebug(tag, "setDevId: " + devId + ", current devId: " + this.devId);

        int initCode = TuyaUserHelper.homeInitCode;
        if (initCode == 1) {
            initCameraP2p();
        } else if (initCode == 0) {
            TuyaUserHelper.pendingCamera = new CameraComponentHolder(this);
        } else {
            TuyaLogger.logError(tag, "home not init yet, cameraP2p init failed");

            long homeId = TuyaUserHelper.lastHomeId;
            if (homeId != -1 && homeId != 0) {
                // The code is set to 0 before the request, so startPreview polls and later
                // setDevId calls park themselves rather than starting another load.
                TuyaUserHelper.homeInitCode = 0;
                ThingHomeSdk.newHomeInstance(homeId).getHomeDetail(new CameraHomeInitCallback(this));
            }
        }
    }

    @UniComponentProp(name = "fullScreen")
    public void setFullScreen(boolean fullScreen) {
        // Only stored here; setShowButton also sets it when hiding the controls.
        this.fullScreen = fullScreen;
    }

    @UniComponentProp(name = "handleButton")
    public void setHandleButtonClick(boolean handle) {
        handleButtonClick = handle;
    }

    @UniJSMethod
    public void setMute(JSONObject options, UniJSCallback callback) {
        if (null == cameraP2P) {
            invokeError(callback, "-102", "cameraP2P is null");
            TuyaLogger.logError(tag, "setMute failed, cameraP2P is null or devId is empty");
            return;
        } else if (this.recordStatus) {
            TuyaLogger.logError(tag, "current in record status, setMute failed");
            invokeError(callback, "-106", "current in record status");
            return;
        }

        int mute = 1;
        if (options.containsKey("mute")) {
            mute = options.getBoolean("mute") ? 1 : 0;
        }
        setMute(mute, callback);
    }

    @UniComponentProp(name = "retryTime")
    public void setRetryTime(int times) {
        // The prop named retryTime sets the limit, not the counter.
        retryTimeLimit = times;
    }

    @UniComponentProp(name = "roundRadius")
    public void setRoundRadius(int radius) {
        // Used as given, in pixels; only the 20dp default is converted from dp.
        roundRadius = radius;
    }

    /**
     * Reads every control directly, so the host view must have been built with buttons. Hiding
     * also hides the progress bar and sets fullScreen to true.
     */
    @UniComponentProp(name = "showButton")
    public void setShowButton(boolean show) {
        showButton = show;
        if (show) {
            privacyImageView.setVisibility(View.VISIBLE);
            playImageView.setVisibility(View.VISIBLE);
            fullScreenImageView.setVisibility(View.VISIBLE);
        } else {
            privacyImageView.setVisibility(View.GONE);
            playImageView.setVisibility(View.GONE);
            fullScreenImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            fullScreen = true;
        }
    }

    @UniJSMethod
    public void snapShot(UniJSCallback callback) {
        // Up to Android 10 (API 29), writing to the public DCIM folder needs storage permission.
        // Without an Activity the call returns and the callback is never invoked. Otherwise the
        // snapshot waits for the request's answer, which takes it again once granted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && !SystemUtils.hasStoragePermission(getContext())) {
            if (!(getContext() instanceof Activity)) {
                return;
            }
            requestStoragePermission(new SnapshotPermissionCallback(this, callback));
            return;
        }
        // Snapshots go to DCIM/Camera, which is created with any missing parents before the SDK
        // writes to it.
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        cameraP2P.snapshot(dir, getContext(), new SnapShotCallback(this, callback));
    }

    /**
     * Without microphone permission it starts a request with no callback, which also clears any
     * stored permission callback, and reports -107 at once. The page has to call again after the
     * user grants access.
     */
    @UniJSMethod
    public void startAudioTalk(UniJSCallback callback) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestAudioPermission(null);
            TuyaLogger.logError(tag, "startAudioTalk failed, lack audio permission");
            invokeError(callback, "-107", "lack audio permission");
            return;
        }
        cameraP2P.startAudioTalk(new AudioTalkCallback(this, callback));
    }

    /**
     * Refuses during privacy mode, then creates the P2P object lazily. While the home load is
     * pending it retries later; once loaded it initialises now; otherwise it fails with -102.
     * After that it shows the spinner and marks the preview as running. It connects first when
     * isConnecting() is false; otherwise it asks the SDK to stream at the current clarity straight
     * away.
     */
    @UniJSMethod
    public void startPreview(UniJSCallback callback) {
        if (isPrivacyMode) {
            TuyaLogger.logError(tag, "startPreview failed, current in privacy mode");
            invokeError(callback, "-106", "current in privacy mode");
            return;
        }
        openPreviewFromUniapp = callback != null;
        TuyaLogger.logDebug(tag, "startPreview, devId: " + this.devId);
        if (null == cameraP2P) {
            int initCode = TuyaUserHelper.homeInitCode;
            if (initCode == 0) {
                // Polls every 200 ms while the home load is pending. Each retry runs from the top,
                // including the privacy check, and keeps the same callback.
                cameraView.postDelayed(() -> startPreview(callback), 200);
                return;
            } else if (initCode != 1) {
                TuyaLogger.logError(tag, "preview failed, cameraP2P is null");
                invokeError(callback, "-102", "cameraP2P is null");
                return;
            }
            initCameraP2p();
        }

        if (null == cameraP2P) {
            TuyaLogger.logError(tag, "cameraP2p second init failed");
            invokeError(callback, "-102", "cameraP2P is null");
            return;
        } else if (isPreviewing) {
            TuyaLogger.logError(tag, "preview failed, current is previewing");
            invokeError(callback, "-106", "current is previewing");
            return;
        }

        if (null != playImageView && showButton) {
            playImageView.setVisibility(View.GONE);
            playImageView.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }
        // Set before the asynchronous connect, so a second call in the meantime gets -106.
        isPreviewing = true;
        cameraView.onResume();

        StartPreviewCallback previewCallback = new StartPreviewCallback(this, callback);
        if (!cameraP2P.isConnecting()) {
            OperationDelegateCallBack connectCallback = new ConnectP2pCallback(this, previewCallback, callback);
            cameraP2P.connect(devId, connectCallback);
        } else {
            cameraP2P.startPreview(clarity, previewCallback);
        }
    }

    @UniJSMethod
    public void startRecord(UniJSCallback callback) {
        if (isRecording) {
            TuyaLogger.logError(tag, "startRecord failed, current in record status");
            invokeError(callback, "-103", "current in record status");
            return;
        }
        // On Android 10 and below, without storage permission, it asks for permission and fails
        // with -108; the page must start recording again afterwards. With no Activity the check is
        // skipped and recording is attempted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && !SystemUtils.hasStoragePermission(getContext()) && getContext() instanceof Activity) {
            TuyaLogger.logError(tag, "startRecord failed, lack storage permission");
            PermissionControler.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, requestCodeStoragePermission);
            invokeError(callback, "-108", "lack storage permission");
            return;
        }

        File recordDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ScreenRecorder");
        if (!recordDir.exists()) {
            // mkdir creates only the last level, so this relies on DCIM already existing.
            recordDir.mkdir();
        }
        // The file is named by the current epoch millis, for example a clock of 123456 ms gives
        // 123456.mp4, so each start gets a new file.
        String fileName = System.currentTimeMillis() + ".mp4";
        TuyaLogger.logDebug(tag, "startRecord, recordDir: " + recordDir.getPath() + ", fileName: " + fileName);
        cameraP2P.startRecordLocalMp4(recordDir.getPath(), fileName, getContext(), new StartRecordCallback(this, callback));
    }

    @UniJSMethod
    public void stopAudioTalk(UniJSCallback callback) {
        if (null == cameraP2P) {
            TuyaLogger.logError(tag, "stopAudioTalk failed, cameraP2P is null");
            invokeError(callback, "-102", "cameraP2P is null");
            return;
        } else if (this.recordStatus) {
            TuyaLogger.logError(tag, "stopAudioTalk failed, current not in record status");
            invokeError(callback, "-106", "current not in record status");
            return;
        }
        // The SDK result reaches the page through AudioTalkStopCallback.
        cameraP2P.stopAudioTalk(new AudioTalkStopCallback(this, callback));
    }

    @UniJSMethod
    public void stopPreview(UniJSCallback callback) {
        TuyaLogger.logDebug(tag, "stopPreview");
        // Returns without calling back when no preview is running.
        if (!isPreviewing) return;

        // The flag is cleared and the view paused before the P2P null check, so even the failing
        // path leaves the component marked as stopped.
        isPreviewing = false;
        cameraView.onPause();
        if (null == cameraP2P) {
            TuyaLogger.logError(tag, "stopPreview failed, cameraP2P is null");
            return;
        }

        // Posted to the view's queue so the UI change runs on the view's thread after this call
        // returns.
        cameraView.post(this::showStopPreviewView);
        cameraP2P.stopPreview(new StopPreviewCallback(this));
        // Detaches the shared listener; only initCameraP2p registers it again.
        cameraP2P.removeOnP2PCameraListener(absP2pCameraListener);
        // The page callback is answered only through the disconnect path. When isConnecting() is
        // false it is not invoked from here.
        if (cameraP2P.isConnecting()) {
            cameraP2P.disconnect(new DisconnectP2pUniJsCallback(this, callback));
        }
    }

    @UniJSMethod
    public void stopRecord(UniJSCallback callback) {
        // recordStatus is cleared before the guard, so even a refused stop releases the speaker,
        // mute, clarity and talk-stop blocks.
        recordStatus = false;
        if (!isRecording) {
            TuyaLogger.logError(tag, "stopRecord failed, current not in record status");
            invokeError(callback, "-103", "current not in record status");
            return;
        }

        // isRecording is cleared before the SDK call, so a second stopRecord is refused while the
        // first is still pending.
        isRecording = false;
        cameraP2P.stopRecordLocalMp4(new StopRecordCallback(this, callback));
    }

    @Override
    public FrameLayout initComponentHostView(@NonNull Context context) {
        TuyaLogger.logDebug(tag, "initComponentHostView");
        return initComponentView(context);
    }

    /**
     * Shared checks for changing clarity: no P2P gives -102, recording gives -106. clarity is
     * stored before the SDK reports back, so the next startPreview uses the new value whatever the
     * result.
     */
    private void setClarity(int quality, UniJSCallback callback) {
        if (null == cameraP2P) {
            TuyaLogger.logError(tag, "setClarity failed, cameraP2P is null or devId is empty");
            invokeError(callback, "-102", "cameraP2P is null");
            return;
        } else if (this.recordStatus) {
            TuyaLogger.logError(tag, "current in record status, setClarity failed");
            invokeError(callback, "-106", "current in record status");
            return;
        }
        this.clarity = quality;
        cameraP2P.setVideoClarity(quality, new SetClarityCallback(this, callback));
    }

    /**
     * Works only while previewing. cameraP2P is not re-checked here; the JS setMute checks it
     * first, and the click listener calls this only during a preview.
     */
    private void setMute(int muteStatus, UniJSCallback callback) {
        if (!isPreviewing) {
            invokeError(callback, "-106", "camera not preview, disable option");
            return;
        }
        TuyaLogger.logDebug(tag, "set mute: " + muteStatus);
        cameraP2P.setMute(muteStatus, new SetMuteCallback(this, callback));
    }
}
