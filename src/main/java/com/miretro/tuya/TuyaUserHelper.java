/*
 * Wraps the home SDK for phone registration and for removing users from device or home sharing,
 * and hands a waiting camera component its P2P start once home initialization reports back.
 * onHomeInitResult records the result code and consumes pendingCamera, so a camera queued before
 * initialization finishes is started or dropped exactly once. The account and sharing methods
 * report bad input through their callbacks with string codes such as "-101", and otherwise pass
 * the work to SDK calls with wrapper callbacks. queryShareMembers either removes a known member
 * directly or first queries the share list, by device or by home, handing this helper, the
 * callback and the user name to the query callback.
 */
package com.miretro.tuya;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.ThingHomeSdk;
import com.calverex.smart.home.sdk.bean.HomeBean;

public final class TuyaUserHelper {
    /**
     * Holds at most one camera waiting for home initialization; onHomeInitResult clears it on code
     * 1 or -1, so its P2P init is started at most once.
     */
    public static CameraComponentHolder pendingCamera;
    /**
     * Starts at -1, which is also the failure code below, so reading it alone cannot tell "not
     * reported yet" from "failed".
     */
    public static int homeInitCode = -1;
    public static long lastHomeId = -1L;
    public static final TuyaUserHelper INSTANCE = new TuyaUserHelper();

    public static void onHomeInitResult(int code, HomeBean homeBean) {
        homeInitCode = code;
        // Only 1 and -1 are acted on. Any other code is recorded, and a pending camera stays
        // queued for a later call.
        if (code == 1) {
            if (pendingCamera != null) {
                pendingCamera.component.initCameraP2p();
                pendingCamera = null;
            }
        } else if (code == -1 && pendingCamera != null) {
            // The log carries a fixed "-100" rather than the incoming code.
            LogHelper.logWithTag("home init failed, code: ", "-100", ", msg: ", "home init failed", "CameraComponent");
            pendingCamera = null;
        }
    }

    public static void registerAccountWithPhone(JSONObject params, VerifyCodeCallback callback) {
        // Only the keys are logged so the password does not end up in the log
        TuyaLogger.logVerbose("UserAccount", "registerAccountWithPhone >> params: " + params.keySet());
        try {
            // Each missing key leaves its value as "", so the single emptiness check below covers
            // both absent and blank fields. countryCode is not checked and may reach the SDK as
            // "".
            String phone = "";
            if (params.containsKey("phone")) {
                phone = params.getString("phone");
            }
            String verifyCode = "";
            if (params.containsKey("verifyCode")) {
                verifyCode = params.getString("verifyCode");
            }
            String password = "";
            if (params.containsKey("password")) {
                password = params.getString("password");
            }
            String country = "";
            if (params.containsKey("countryCode")) {
                country = params.getString("countryCode");
            }
            // For example, {"phone":"123","password":"x"} has no verifyCode, so the result is
            // "-101" and the SDK is never called.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(password)) {
                callback.onVerifyCodeError("-101", "phone or verifyCode or password is empty", null);
                return;
            }
            ThingHomeSdk.getUserInstance().registerAccountWithPhone(country, phone, password, verifyCode, new RegisterCallback(callback));
        } catch (Exception e) {
            // Any exception inside the try becomes error "-104" carrying the exception message,
            // which may be null.
            e.printStackTrace();
            callback.onVerifyCodeError("-104", e.getMessage(), null);
        }
    }

    public final void queryShareMembers(String userName, String devId, long homeId, long memberId, RemoveSharedDeviceCallback callback) {
        // A positive memberId skips every lookup. Otherwise userName is required, and devId
        // decides between a per-device and a home-wide query. For example, memberId 0, devId "",
        // homeId 5 and userName "bob" leads to queryUserShareList(5, ...).
        if (memberId > 0) {
            removeShareMember(memberId, devId, callback);
        } else if (TextUtils.isEmpty(userName)) {
            callback.handleError("-101", "memberId or homeId or userId is invalid", null);
        } else {
            if (!TextUtils.isEmpty(devId)) {
                ThingHomeSdk.getDeviceShareInstance().queryDevShareUserList(devId, new DeviceMemberQueryCallback(this, callback, userName, devId));
            } else {
                // Reached only with an empty devId, so homeId must be positive here.
                if (homeId > 0 && !TextUtils.isEmpty(userName)) {
                    TuyaLogger.logDebug("UserAccount", "query all shared memeber, homeId: " + homeId);
                    ThingHomeSdk.getDeviceShareInstance()
                        .queryUserShareList(homeId, new HomeMemberQueryCallback(this, userName, callback));
                } else {
                    TuyaLogger.logError("UserAccount", "query member failed, homeId or userId is invalid");
                    callback.handleError("-101", "homeId is invalid", null);
                }
            }
        }
    }

    public static void removeShareMember(long memberId, String devId, RemoveSharedDeviceCallback callback) {
        // Checked again because this public static method can be called directly, not only from
        // queryShareMembers.
        if (memberId <= 0) {
            callback.handleError("-101", "memberId is invalid", null);
        } else if (!TextUtils.isEmpty(devId)) {
            ThingHomeSdk.getDeviceShareInstance().disableDevShare(devId, memberId, new DisableDeviceShareCallback(callback));
        } else {
            ThingHomeSdk.getDeviceShareInstance().removeUserShare(memberId, new RemoveHostDeviceCallback(callback));
        }
    }

}
