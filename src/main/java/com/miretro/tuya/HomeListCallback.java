/*
 * Converts the SDK's home list into a JSON array and returns it to JS as a state 1 object under
 * homeList. Errors are logged with the module tag and forwarded to TuyaModule.invokeError.
 */
package com.miretro.tuya;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.miretro.tuyalib.TuyaModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

// 获取家庭列表回调
public final class HomeListCallback implements IThingGetHomeListCallback {
    private static final String TAG = "DeviceModule";
    public final TuyaModule tuyaModule;
    public final UniJSCallback callback;

    public HomeListCallback(TuyaModule tuyaModule, UniJSCallback callback) {
        this.tuyaModule = tuyaModule;
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<HomeBean> list) {
        JSONArray homeList = new JSONArray();
        // Each HomeBean is converted separately; an empty list yields an empty homeList array
        // rather than an error.
        for (HomeBean homeBean : list) homeList.add(JSON.toJSON(homeBean));
        // Without a JS callback the method returns before logging, so a successful query with no
        // callback leaves no log entry.
        if (callback == null) return;
        JSONObject result = new JSONObject();
        result.put("state", 1);
        result.put("homeList", homeList);
        TuyaLogger.logDebug(TAG, "query HomeBean, result: " + result);
        callback.invoke(result);
    }

    @Override
    public void onError(String code, String error) {
        LogHelper.logWithTag("query HomeBean failed, errorCode: ", code, ", error: ", error, TAG);
        tuyaModule.invokeError(code, error, callback);
    }
}
