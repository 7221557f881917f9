/*
 * Turns the result of sharing a home with an account into a JSON reply for the script callback.
 * Success sends state 1 with the returned SharedUserInfoBean converted by fastjson. A
 * REPETITION_SHARE error is also answered as state 1, with a bean built from the stored home id
 * and account and the error message as desc. Any other error sends state -1 with the code and
 * error.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.bean.SharedUserInfoBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class AddShareCallback implements IThingResultCallback {
    public final TuyaUserHelper userAccount;
    public final UniJSCallback callback;
    public final long homeId;
    public final String account;

    public AddShareCallback(TuyaUserHelper userAccount, UniJSCallback callback, long homeId, String account) {
        this.userAccount = userAccount;
        this.callback = callback;
        this.homeId = homeId;
        this.account = account;
    }

    @Override
    public void onError(String code, String message) {
        LogHelper.logWithTag("addShareWithHomeId >> failed, errorCode: ", code, ", errorMsg：", message, "UserAccount");
        JSONObject result;
        // An existing share counts as success, but the bean here has only home id and user account
        // set; member id and user name stay at the bean's defaults.
        if ("REPETITION_SHARE".equals(code)) {
            result = new JSONObject();
            result.put("state", 1);
            SharedUserInfoBean bean = new SharedUserInfoBean();
            bean.setHomeId(homeId);
            bean.setUserAccount(account);
            result.put("data", JSON.toJSON(bean));
            result.put("desc", message);
            // A null callback drops the reply, so the outcome then appears only in the log line
            // above.
            if (callback != null) {
                callback.invoke(result);
            }
            return;
        }
        if (callback != null) {
            result = new JSONObject();
            result.put("state", -1);
            result.put("code", code);
            result.put("error", message);
            callback.invoke(result);
        }
    }

    @Override
    public void onSuccess(Object o) {
        SharedUserInfoBean bean = (SharedUserInfoBean) o;
        TuyaLogger.logDebug("UserAccount", "addShareWithHomeId >> success, memberId: " + bean.getMemeberId()
                + ", member homeId: " + bean.getHomeId() + ", username: " + bean.getUserName());
        JSONObject result = new JSONObject();
        result.put("state", 1);
        result.put("data", JSON.toJSON(bean));
        if (callback != null) {
            callback.invoke(result);
        }
    }
}
