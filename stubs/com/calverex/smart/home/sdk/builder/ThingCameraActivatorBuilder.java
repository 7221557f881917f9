// Stand-in for the device SDK: ThingCameraActivatorBuilder.
package com.calverex.smart.home.sdk.builder;

import android.content.Context;

import com.calverex.smart.sdk.api.IThingSmartCameraActivatorListener;

public class ThingCameraActivatorBuilder {
    private String ssid;
    private String password;
    private String token;
    private IThingSmartCameraActivatorListener listener;

    public ThingCameraActivatorBuilder setContext(Context context) {
        return this;
    }

    public ThingCameraActivatorBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public ThingCameraActivatorBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public ThingCameraActivatorBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public ThingCameraActivatorBuilder setTimeOut(long timeOut) {
        return this;
    }

    public ThingCameraActivatorBuilder setListener(IThingSmartCameraActivatorListener listener) {
        this.listener = listener;
        return this;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public IThingSmartCameraActivatorListener getListener() {
        return listener;
    }
}
