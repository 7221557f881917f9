// Stand-in for the device SDK: the sharing manager returned by ThingHomeSdk.getDeviceShareInstance().
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.home.sdk.bean.SharedUserInfoBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.List;

public class ThingDeviceShare {

    /** Adds the account with phone userAccount as a member of the home and shares the listed devices with it. */
    public void addShareWithHomeId(long homeId, String countryCode, String userAccount, List<String> devIds,
                                   IThingResultCallback<SharedUserInfoBean> callback) {
        JSONObject home = World.home(homeId);
        if (home == null) {
            World.post(() -> callback.onError("HOME_NOT_EXIST", "no home with id " + homeId));
            return;
        }
        JSONObject account = World.accountByPhone(userAccount);
        if (account == null) {
            World.post(() -> callback.onError("USER_NOT_EXIST", "no account with phone " + userAccount));
            return;
        }
        JSONArray members = World.list(home, "members");
        if (World.find(members, "userAccount", userAccount) != null) {
            World.post(() -> callback.onError("REPETITION_SHARE", userAccount + " is already a member of home " + homeId));
            return;
        }
        JSONObject member = new JSONObject();
        member.put("memberId", World.newMemberId());
        member.put("userName", account.getString("username"));
        member.put("userAccount", userAccount);
        member.put("homeId", homeId);
        members.add(member);
        if (devIds != null) {
            for (String devId : devIds) {
                JSONObject dev = World.device(devId);
                if (dev != null) {
                    World.list(dev, "shares").add(member.clone());
                    JSONArray received = World.list(account, "receivedDevices");
                    if (!World.contains(received, devId)) {
                        received.add(devId);
                    }
                }
            }
        }
        SharedUserInfoBean bean = World.toShareBean(member);
        World.post(() -> callback.onSuccess(bean));
    }

    public void queryUserShareList(long homeId, IThingResultCallback<List<SharedUserInfoBean>> callback) {
        JSONObject home = World.home(homeId);
        if (home == null) {
            World.post(() -> callback.onError("HOME_NOT_EXIST", "no home with id " + homeId));
            return;
        }
        List<SharedUserInfoBean> beans = World.toShareBeans(World.list(home, "members"));
        World.post(() -> callback.onSuccess(beans));
    }

    public void queryDevShareUserList(String devId, IThingResultCallback<List<SharedUserInfoBean>> callback) {
        JSONObject dev = World.device(devId);
        if (dev == null) {
            World.post(() -> callback.onError("DEVICE_NOT_EXIST", "no device with id " + devId));
            return;
        }
        List<SharedUserInfoBean> beans = World.toShareBeans(World.list(dev, "shares"));
        World.post(() -> callback.onSuccess(beans));
    }

    public void removeUserShare(long memberId, IResultCallback callback) {
        JSONArray homes = World.list("homes");
        for (int i = 0; i < homes.size(); i++) {
            JSONArray members = World.list(homes.getJSONObject(i), "members");
            JSONObject member = World.find(members, "memberId", memberId);
            if (member != null) {
                members.remove(member);
                World.post(callback::onSuccess);
                return;
            }
        }
        World.post(() -> callback.onError("MEMBER_NOT_EXIST", "no home member with id " + memberId));
    }

    public void disableDevShare(String devId, long memberId, IResultCallback callback) {
        JSONObject dev = World.device(devId);
        if (dev == null) {
            World.post(() -> callback.onError("DEVICE_NOT_EXIST", "no device with id " + devId));
            return;
        }
        JSONArray shares = World.list(dev, "shares");
        JSONObject share = World.find(shares, "memberId", memberId);
        if (share == null) {
            World.post(() -> callback.onError("MEMBER_NOT_EXIST", "device " + devId + " is not shared with member " + memberId));
            return;
        }
        shares.remove(share);
        World.post(callback::onSuccess);
    }

    public void removeReceivedDevShare(String devId, IResultCallback callback) {
        JSONObject account = World.currentAccount();
        if (account == null) {
            World.post(() -> callback.onError("NOT_LOGGED_IN", "nobody is logged in"));
            return;
        }
        if (!World.remove(World.list(account, "receivedDevices"), devId)) {
            World.post(() -> callback.onError("SHARE_NOT_EXIST", "device " + devId + " is not shared to this account"));
            return;
        }
        World.post(callback::onSuccess);
    }
}
