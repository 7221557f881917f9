/*
 * Reports the outcome of a home initialisation first to the JavaScript callback, then to the
 * static onHomeInitResult hook. Success sends state 1 with the home bean as JSON, then passes 1
 * and the bean to the hook. Failure goes through the module's invokeError, then passes -1 and a
 * null bean.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public final class HomeInitCallback implements IThingHomeResultCallback {
    public final UniJSCallback callback;
    public final TuyaModule module;

    public HomeInitCallback(TuyaModule module, UniJSCallback callback) {
        this.module = module;
        this.callback = callback;
    }

    @Override
    public void onError(String errorCode, String errorMsg) {
        LogHelper.logWithTag("init home error >> errorCode: ", errorCode, ", errorMsg: ", errorMsg, "DeviceModule");
        module.invokeError(errorCode, errorMsg, callback);
        // The hook runs on both paths, even when callback is null.
        TuyaUserHelper.onHomeInitResult(-1, null);
    }

    @Override
    public void onSuccess(HomeBean bean) {
        JSONObject result = new JSONObject();
        result.put("state", 1);
        result.put("home_bean", JSON.toJSON(bean));
        TuyaLogger.logDebug("DeviceModule", "init home success >> " + result);
        if (callback != null) {
            callback.invoke(result);
        }
        TuyaUserHelper.onHomeInitResult(1, bean);
    }
}
