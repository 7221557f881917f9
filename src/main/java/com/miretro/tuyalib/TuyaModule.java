/*
 * Exposes the plug-in's functions to uni-app JS: each @UniJSMethod reads its arguments from the
 * options JSON, calls the home SDK or a helper, and hands the UniJSCallback to a result adapter.
 * Replies built here share one shape: state 1 with optional data, or state -1 with a string code
 * and error. Argument checks that fail answer at once with -101, a busy Bluetooth scan with -103,
 * and a failed file playback with -104. State that outlives a single call lives in the instance
 * fields: the scanning flag, the activators held by activatorManager and the shared audioRecorder.
 */
package com.miretro.tuyalib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.miretro.tuya.AccountResultCallback;
import com.miretro.tuya.ActivatorManager;
import com.miretro.tuya.CameraQrTokenCallback;
import com.miretro.tuya.ActiveNetCallback;
import com.miretro.tuya.AddShareCallback;
import com.miretro.tuya.AudioRecorder;
import com.miretro.tuya.DeviceActivateCallback;
import com.miretro.tuya.DeviceInfoCallback;
import com.miretro.tuya.HomeInitCallback;
import com.miretro.tuya.HomeListCallback;
import com.miretro.tuya.IpcDeviceController;
import com.miretro.tuya.LoginCallback;
import com.miretro.tuya.LogoutCallback;
import com.miretro.tuya.LogoutResetCallback;
import com.miretro.tuya.ModuleCallbackHolder;
import com.miretro.tuya.PasswordLoginCallback;
import com.miretro.tuya.PlayAudioCallback;
import com.miretro.tuya.QrCodeScanCallback;
import com.miretro.tuya.RemoveSharedCallback;
import com.miretro.tuya.RemoveSharedDeviceCallback;
import com.miretro.tuya.SendVerifyCodeCallback;
import com.miretro.tuya.StartAudioRecordCallback;
import com.miretro.tuya.SystemUtils;
import com.miretro.tuya.TuyaLogger;
import com.miretro.tuya.TuyaUserHelper;
import com.miretro.tuya.UidLoginCallback;
import com.miretro.tuya.VerifyCodeCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's JS module: accounts, homes, sharing, device activation, audio and camera DPs. Each
 * method hands its work to the class that does it and answers through the callback that class is
 * given.
 */
public class TuyaModule extends UniModule {
    /**
     * Log tag for this module's own messages, used by sendIpcDp.
     */
    private static final String tag = "DeviceModule";
    /**
     * Bound to the main looper, so the scan-timeout runnable runs on the UI thread whichever
     * thread the JS call arrived on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One per module, so stopActiveNet can stop the camera and QR activators that earlier
     * activation calls left in it.
     */
    public final ActivatorManager activatorManager = new ActivatorManager();
    /**
     * Shared by the start, stop and play methods, so stopAudioRecord and stopAudio act on whatever
     * this one instance is doing.
     */
    public final AudioRecorder audioRecorder = new AudioRecorder();
    /**
     * True from searchBluetoothDevice until its ScanFinishRunnable has run.
     */
    public boolean scanning = false;

    private Context getContext() {
        return mUniSDKInstance.getContext();
    }

    /**
     * Failure payload: state -1 with a string code and message. A null callback makes this a
     * no-op.
     */
    public final void invokeError(String code, String error, UniJSCallback callback) {
        if (null == callback) return;

        JSONObject jo = new JSONObject();
        jo.put("state", -1);
        jo.put("code", code);
        jo.put("error", error);
        callback.invoke(jo);
    }

    /**
     * Success payload; data is left out when null, so stopActiveNet answers just {"state":1}.
     */
    private void invokeSuccess(UniJSCallback callback, Object data) {
        if (null == callback) return;

        JSONObject jo = new JSONObject();
        jo.put("state", 1);
        if (data != null) {
            jo.put("data", data);
        }
        callback.invoke(jo);
    }

    /**
     * A missing key yields "", so later checks such as TextUtils.isEmpty treat absent and blank
     * alike; e.g. options {"phone":"123"} give region "".
     */
    private static String getString(JSONObject options, String key) {
        return options.containsKey(key) ? options.getString(key) : "";
    }

    @UniJSMethod
    public void sendVerifyCode(JSONObject options, UniJSCallback callback) {
        // type defaults to 1 when absent and goes to the SDK as is.
        int type = options.containsKey("type") ? options.getInteger("type") : 1;
        ThingHomeSdk.getUserInstance().sendVerifyCodeWithUserName(getString(options, "phone"), getString(options, "region"),
                getString(options, "countryCode"), type, new SendVerifyCodeCallback(this, callback));
    }

    @UniJSMethod
    public void registerByVerifyCode(JSONObject options, UniJSCallback callback) {
        TuyaUserHelper.registerAccountWithPhone(options, new VerifyCodeCallback(this, callback));
    }

    @UniJSMethod
    public void loginByVerifyCode(JSONObject options, UniJSCallback callback) {
        ThingHomeSdk.getUserInstance().loginWithPhone(getString(options, "countryCode"), getString(options, "phone"),
                getString(options, "verifyCode"), new LoginCallback(this, callback));
    }

    @UniJSMethod
    public void loginWithPhonePassword(JSONObject options, UniJSCallback callback) {
        ThingHomeSdk.getUserInstance().loginWithPhonePassword(getString(options, "countryCode"), getString(options, "phone"),
                getString(options, "password"), new PasswordLoginCallback(this, callback));
    }

    @UniJSMethod
    public void loginOrRegisterByUid(JSONObject options, UniJSCallback callback) {
        ThingHomeSdk.getUserInstance().loginOrRegisterWithUid(getString(options, "countryCode"), getString(options, "uid"),
                getString(options, "password"), new UidLoginCallback(this, callback));
    }

    @UniJSMethod
    public void logout(UniJSCallback callback) {
        // LogoutResetCallback clears the cached home and pending camera before the inner
        // LogoutCallback replies.
        ThingHomeSdk.getUserInstance().logout(new LogoutResetCallback(TuyaUserHelper.INSTANCE, new LogoutCallback(this, callback)));
    }

    @UniJSMethod
    public void cancelAccount(UniJSCallback callback) {
        ThingHomeSdk.getUserInstance().cancelAccount(new AccountResultCallback(TuyaUserHelper.INSTANCE, new ModuleCallbackHolder(this, callback)));
    }

    @UniJSMethod
    public void queryHomeList(UniJSCallback callback) {
        ThingHomeSdk.getHomeManagerInstance().queryHomeList(new HomeListCallback(this, callback));
    }

    @UniJSMethod
    public void initHome(JSONObject options, UniJSCallback callback) {
        // Only the key's presence is checked; the value itself is not validated before use.
        if (!options.containsKey("home_id")) {
            invokeError("-101", "home_id is null", callback);
            return;
        }
        long homeId = options.getLong("home_id");
        // A camera set while the home loads waits for it (homeInitCode 0), as in
        // CameraComponent.setDevId.
        TuyaUserHelper.lastHomeId = homeId;
        TuyaUserHelper.homeInitCode = 0;
        // The reply comes from HomeInitCallback once the home detail loads or fails.
        ThingHomeSdk.newHomeInstance(homeId).getHomeDetail(new HomeInitCallback(this, callback));
    }

    @UniJSMethod
    public void addShareWithHomeId(JSONObject options, UniJSCallback callback) {
        // home_id must be present and account non-empty; a missing and a blank account are
        // rejected alike.
        if (!options.containsKey("home_id") || TextUtils.isEmpty(getString(options, "account"))) {
            invokeError("-101", "home_id or account is empty", callback);
            return;
        }
        long homeId = options.getLong("home_id");
        String account = options.getString("account");
        // No devIds key means an empty list; when present it is read as a JSON array of strings.
        List<String> devIds = options.containsKey("devIds") ? options.getJSONArray("devIds").toJavaList(String.class) : new ArrayList<>();
        ThingHomeSdk.getDeviceShareInstance().addShareWithHomeId(homeId, getString(options, "countryCode"), account, devIds,
                new AddShareCallback(TuyaUserHelper.INSTANCE, callback, homeId, account));
    }

    @UniJSMethod
    public void removeShareMember(JSONObject options, UniJSCallback callback) {
        // -1 stands for an absent home_id or memberId; queryShareMembers receives both together
        // with userName and devId, each "" when missing, and answers through the
        // RemoveSharedDeviceCallback.
        long homeId = options.containsKey("home_id") ? options.getLong("home_id") : -1L;
        long memberId = options.containsKey("memberId") ? options.getLong("memberId") : -1L;
        TuyaUserHelper.INSTANCE.queryShareMembers(getString(options, "userName"), getString(options, "devId"), homeId, memberId,
                new RemoveSharedDeviceCallback(this, callback));
    }

    @UniJSMethod
    public void removeSharedDevice(JSONObject options, UniJSCallback callback) {
        ThingHomeSdk.getDeviceShareInstance().removeReceivedDevShare(getString(options, "devId"),
                new RemoveSharedCallback(TuyaUserHelper.INSTANCE, callback));
    }

    /**
     * Scans for timeout ms (default 10000). Each device found is added to the answer once its
     * product info arrives; ScanFinishRunnable stops the scan and answers.
     */
    @UniJSMethod
    public void searchBluetoothDevice(JSONObject options, UniJSCallback callback) {
        // Only one scan at a time: a second call while scanning is true fails with -103 and starts
        // nothing.
        if (scanning) {
            invokeError("-103", "bluetooth is scanning", callback);
            return;
        }
        // Milliseconds; the same value bounds both the scan and the delayed finish.
        int timeout = options.containsKey("timeout") ? options.getInteger("timeout") : 10000;
        // Set before the scan starts so a call arriving during it is refused.
        scanning = true;
        // Filled by DeviceInfoCallback as product info arrives and read by ScanFinishRunnable, so
        // the answer holds what has been added by the time the runnable runs.
        JSONArray deviceList = new JSONArray();
        // Each scanned bean triggers a product-info lookup keyed by its product id, uuid and MAC.
        ThingHomeSdk.getBleOperator().startLeScan(timeout, bean -> ThingHomeSdk.getActivatorInstance()
                .getActivatorDeviceInfo(bean.getProductId(), bean.getUuid(), bean.getMac(), new DeviceInfoCallback(bean, deviceList)));
        // Posted with the scan's own timeout, e.g. 5000 ms for both, so the answer is sent about
        // when the scan window closes.
        mainHandler.postDelayed(new ScanFinishRunnable(this, deviceList, callback), timeout);
    }

    /**
     * Not annotated, so JS cannot call it; it ends the BLE scan started in searchBluetoothDevice.
     */
    public void stopBleScan() {
        ThingHomeSdk.getBleOperator().stopLeScan();
    }

    @UniJSMethod
    public void activeNetByBluetooth(JSONObject options, UniJSCallback callback) {
        // options goes to the callback too, so the result handler can read the request's fields.
        ActivatorManager.activateDevice(options, new ActiveNetCallback(this, callback, options));
    }

    @UniJSMethod
    public void activeNetByQrCode(JSONObject options, UniJSCallback callback) {
        // Unlike the Bluetooth path, this uses the module's ActivatorManager instance together
        // with the page context.
        activatorManager.activateByQrCode(getContext(), options, new QrCodeScanCallback(this, callback));
    }

    @UniJSMethod
    public void activeNetByCameraQrCode(JSONObject options, UniJSCallback callback) {
        if (!options.containsKey("home_id")) {
            invokeError("-101", "home_id is null", callback);
            return;
        }
        // The token is fetched for the home; CameraQrTokenCallback then checks the Wi-Fi fields
        // and stores the new activator in activatorManager.
        ThingHomeSdk.getActivatorInstance().getActivatorToken(options.getLong("home_id"),
                new CameraQrTokenCallback(activatorManager, options, new DeviceActivateCallback(this, callback), getContext()));
    }

    @UniJSMethod
    public void stopActiveNet(UniJSCallback callback) {
        // Each activator is stopped, destroyed and nulled, so a repeated call finds nothing to
        // stop; the reply is success even when no activation was running.
        if (activatorManager.cameraActivator != null) {
            activatorManager.cameraActivator.stop();
            activatorManager.cameraActivator.onDestroy();
            activatorManager.cameraActivator = null;
        }
        if (activatorManager.qrActivator != null) {
            activatorManager.qrActivator.stop();
            activatorManager.qrActivator.onDestroy();
            activatorManager.qrActivator = null;
        }
        invokeSuccess(callback, null);
    }

    /**
     * Records 16 kHz mono PCM into file_name under the app's music directory. The callback is
     * answered with the file's path when stopAudioRecord ends the recording.
     */
    @UniJSMethod
    public void startAudioRecord(JSONObject options, UniJSCallback callback) {
        // The path must be set before recording starts; a missing file_name is passed as "".
        audioRecorder.setFilePath(getContext(), getString(options, "file_name"));
        audioRecorder.startRecording(getContext(), new StartAudioRecordCallback(this, callback));
    }

    @UniJSMethod
    public void stopAudioRecord() {
        // Ends the recording that startAudioRecord began; that call's callback gets the reply,
        // since this method takes none.
        audioRecorder.stopRecording();
    }

    @UniJSMethod
    public void playAudio(JSONObject options, UniJSCallback callback) {
        audioRecorder.playAudioUrl(getString(options, "url"), new PlayAudioCallback(this, callback));
    }

    @UniJSMethod
    public void stopAudio() {
        audioRecorder.stopPlayback();
    }

    /**
     * Plays a PCM file off the UI thread and answers once it has been played.
     */
    @UniJSMethod
    public void playAudioFile(JSONObject options, UniJSCallback callback) {
        String path = getString(options, "path");
        if (TextUtils.isEmpty(path)) {
            invokeError("-101", "path is empty", callback);
            return;
        }
        // Playback blocks until done, so it runs on its own thread; the callback is then invoked
        // from that thread.
        new Thread(() -> {
            String result = audioRecorder.playAudioFile(path);
            // playAudioFile returns "success" or an error text, which becomes the message of a
            // -104 error.
            if ("success".equals(result)) {
                invokeSuccess(callback, null);
            } else {
                invokeError("-104", result, callback);
            }
        }, "PlayAudioFile Thread").start();
    }

    @UniJSMethod
    public void sendIpcDp(JSONObject options, UniJSCallback callback) {
        String dpCode = getString(options, "dpCode");
        // Unsupported DP codes are refused with -101 before reaching the controller.
        if (!IpcDeviceController.isSupportedDp(dpCode)) {
            TuyaLogger.logError(tag, "sendIpcDp failed, dpCode not supported: " + dpCode);
            invokeError("-101", "dpCode is not supported", callback);
            return;
        }
        // dpValue is passed as whatever JSON type the page sent; the controller's result maps to
        // success without data or to an error with its code and message.
        IpcDeviceController.instance.sendDpValue(dpCode, options.get("dpValue"), (success, code, message) -> {
            if (success) {
                invokeSuccess(callback, null);
            } else {
                invokeError(code, message, callback);
            }
        });
    }

    @UniJSMethod
    public void getWifiName(UniJSCallback callback) {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        invokeSuccess(callback, SystemUtils.getWifiName(wifiManager));
    }

    @UniJSMethod
    public void isLocationEnabled(UniJSCallback callback) {
        // Answers success with whatever SystemUtils reports as data; a null result leaves data
        // out.
        invokeSuccess(callback, SystemUtils.isLocationEnabled(getContext()));
    }
}
