/*
 * Holds one shared camera DP helper and device id, and tracks whether the bound camera reports
 * privacy mode. queryDpValue reads the device_status DP, first from the helper's current values
 * and otherwise from the remote side. It feeds the result to onPrivacyStatusRefreshed, which
 * notifies listeners only when the privacy flag changes. sendDpValue publishes a DP through the
 * same helper, and destroy releases the helper and clears devId. The helper and devId are public
 * and assigned from outside this class; until both are set, queries fail with "-102".
 */
package com.miretro.tuya;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.api.IThingIPCDpHelper;

import java.util.ArrayList;

public final class IpcDeviceController {
    /**
     * The single shared instance; every field below is state shared by all callers that use it.
     */
    public static final IpcDeviceController instance = new IpcDeviceController();
    public IThingIPCDpHelper ipcDpHelper = null;
    public String devId = null;

    /**
     * Last privacy state seen, starting as false. Listeners hear only transitions from this value,
     * so a camera that already has privacy on triggers a true notification on the first successful
     * refresh.
     */
    public boolean privacyEnable = false;
    /**
     * Notified in the order they were added, on the thread that calls onPrivacyStatusRefreshed.
     */
    public final ArrayList<PrivacyStatusListener> listeners = new ArrayList<>();

    /**
     * Failures are ignored and the stored flag keeps its value. On success, deviceStatus is parsed
     * as a JSON object; privacy 1 means enabled and any other number means disabled. For example,
     * {"privacy":0} with privacyEnable true sets the flag to false and notifies each listener with
     * false, while a status without a privacy key changes nothing.
     */
    public void onPrivacyStatusRefreshed(boolean success, String errorCode, String deviceStatus) {
        TuyaLogger.logDebug("", "refresh privacy status, success: " + success + ", device status: " + deviceStatus);
        if (success) {
            JSONObject jsonState = JSON.parseObject(deviceStatus);
            if (jsonState.containsKey("privacy")) {
                int privacy = jsonState.getInteger("privacy");
                boolean privacyEnable = privacy == 1;
                if (this.privacyEnable != privacyEnable) {
                    this.privacyEnable = privacyEnable;
                    this.listeners.forEach(listener -> listener.onPrivacyChanged(privacyEnable));
                }
            }
        }
    }

    public void queryDpValue() {
        // The query result always flows into onPrivacyStatusRefreshed, so this method refreshes
        // the privacy flag and returns nothing to callers.
        final DpResultCallback dpResultCallback = this::onPrivacyStatusRefreshed;
        final String dpCode = "device_status";
        TuyaLogger.logVerbose("", "query dp value, dpCode: " + dpCode);
        // Both the device id and the helper must be present; otherwise the -102 result is dropped
        // by onPrivacyStatusRefreshed and the flag keeps its last value.
        if (TextUtils.isEmpty(devId) || ipcDpHelper == null) {
            // 返回初始化IPCDpHelper失败
            TuyaLogger.logError("", "query dp value failed, ipcDpHelper is null");
            dpResultCallback.onResult(false, "-102", "ipcDpHelper is null");
            return;
        }

        if (TextUtils.isEmpty(dpCode)) {
            TuyaLogger.logError("", "query dp value failed, dpCode is empty");
            dpResultCallback.onResult(false, "-101", "dpCode is empty");
            return;
        }

        // 先查询当前dp点值,查询不到在读取远端缓存
        String value = ipcDpHelper.getCurrentValue(dpCode, String.class);
        // An empty local value counts as unknown and triggers a remote query, with the same
        // dpResultCallback handed to QueryDpsCallback for the remote result.
        if (!TextUtils.isEmpty(value))
            dpResultCallback.onResult(true, "", value);
        else
            ipcDpHelper.queryDpValueFromRemote(dpCode, new QueryDpsCallback(dpResultCallback), String.class);
    }

    /**
     * Called when an activity of the app resumes: with a camera bound, its privacy state is read
     * again, so a change made while the app was away reaches the listeners.
     */
    public void onActivityLifecycle() {
        // This checks the same precondition as queryDpValue, so resuming without a bound camera
        // neither queries nor logs the -102 error.
        if (ipcDpHelper != null && !TextUtils.isEmpty(devId)) {
            queryDpValue();
        }
    }

    /**
     * Unlike queryDpValue, this checks only the helper and not devId. The outcome goes to the
     * caller's dpResultCallback, which must not be null because the early failures call it
     * directly.
     */
    public void sendDpValue(String dpCode, Object dpValue, DpResultCallback dpResultCallback) {
        TuyaLogger.logVerbose("", "send ipc dp, dpCode: " + dpCode + ", dpValue: " + dpValue);
        if (ipcDpHelper == null) {
            // 返回初始化IPCDpHelper失败
            TuyaLogger.logError("", "publishDps failed, ipcDpHelper is null");
            dpResultCallback.onResult(false, "-102", "ipcDpHelper is null");
            return;
        }

        if (TextUtils.isEmpty(dpCode)) {
            TuyaLogger.logError("", "send ipc dp failed, dpCode is empty");
            dpResultCallback.onResult(false, "-101", "dpCode is empty");
            return;
        }
        ipcDpHelper.publishDps(dpCode, dpValue, new SendDpCallback(this, dpResultCallback, dpCode, dpValue));
    }

    /**
     * Exact, case-sensitive allow-list of DP codes; a null dpCode throws NullPointerException
     * rather than returning false.
     */
    public static boolean isSupportedDp(String dpCode) {
        return dpCode.equals("basic_flip") ||
                dpCode.equals("basic_osd") ||
                dpCode.equals("basic_private") ||
                dpCode.equals("motion_sensitivity") ||
                dpCode.equals("basic_nightvision") ||
                dpCode.equals("movement_detect_pic") ||
                dpCode.equals("ptz_stop") ||
                dpCode.equals("sd_format_state") ||
                dpCode.equals("ptz_control") ||
                dpCode.equals("siren_sound") ||
                dpCode.equals("motion_switch") ||
                dpCode.equals("wireless_awake") ||
                dpCode.equals("record_mode") ||
                dpCode.equals("basic_device_volume") ||
                dpCode.equals("motion_tracking") ||
                dpCode.equals("device_restart") ||
                dpCode.equals("motion_area_switch") ||
                dpCode.equals("motion_area") ||
                dpCode.equals("flight_bright_mode") ||
                dpCode.equals("memory_point_set") ||
                dpCode.equals("alarm_message") ||
                dpCode.equals("pet_detection") ||
                dpCode.equals("initiative_message");
    }

    /**
     * Releases the helper and forgets the device, but keeps the listeners and the privacy flag, so
     * a later binding reports only changes from the last known state. devId is cleared only when a
     * helper existed. An exception from onDestroy is logged and swallowed, leaving both fields as
     * they were.
     */
    @SuppressWarnings("DataFlowIssue")
    public void destroy() {
        TuyaLogger.logDebug("", "destroy device controller");
        try {
            if (ipcDpHelper != null) {
                ipcDpHelper.onDestroy();
                ipcDpHelper = null;
                devId = null;
            }
        } catch (Exception e) {
            TuyaLogger.logError("", "destroy device controller error: " + e.getMessage());
        }
    }
}
