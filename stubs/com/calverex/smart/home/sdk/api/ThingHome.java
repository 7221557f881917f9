// Stand-in for the device SDK: one home, returned by ThingHomeSdk.newHomeInstance(homeId).
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;

public class ThingHome {
    private final long homeId;

    public ThingHome(long homeId) {
        this.homeId = homeId;
    }

    public void getHomeDetail(IThingHomeResultCallback callback) {
        JSONObject home = World.home(homeId);
        if (home == null) {
            World.post(() -> callback.onError("HOME_NOT_EXIST", "no home with id " + homeId));
            return;
        }
        HomeBean bean = World.toHomeBean(home);
        World.post(() -> callback.onSuccess(bean));
    }
}
