// Stand-in for the device SDK: the home manager returned by ThingHomeSdk.getHomeManagerInstance().
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback;

import java.util.ArrayList;
import java.util.List;

public class ThingHomeManager {

    public void queryHomeList(IThingGetHomeListCallback callback) {
        JSONObject account = World.currentAccount();
        if (account == null) {
            World.post(() -> callback.onError("NOT_LOGGED_IN", "nobody is logged in"));
            return;
        }
        List<HomeBean> homes = new ArrayList<>();
        for (Object homeId : World.list(account, "homes")) {
            JSONObject home = World.home(Long.parseLong(String.valueOf(homeId)));
            if (home != null) {
                homes.add(World.toHomeBean(home));
            }
        }
        World.post(() -> callback.onSuccess(homes));
    }
}
