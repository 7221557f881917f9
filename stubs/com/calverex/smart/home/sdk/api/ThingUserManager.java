// Stand-in for the device SDK: the user (account) manager returned by ThingHomeSdk.getUserInstance().
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.user.api.ILoginCallback;
import com.calverex.smart.android.user.api.ILogoutCallback;
import com.calverex.smart.android.user.api.IRegisterCallback;
import com.calverex.smart.android.user.api.IUidLoginCallback;
import com.calverex.smart.android.user.bean.User;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.sdk.api.IResultCallback;

public class ThingUserManager {

    public void sendVerifyCodeWithUserName(String userName, String region, String countryCode, int type,
                                           IResultCallback callback) {
        String code = World.map("verifyCodes").getString(userName);
        if (code == null) {
            World.post(() -> callback.onError("INVALID_PHONE", "no verify code can be sent to " + userName));
            return;
        }
        World.rememberCode(userName, code);
        World.post(callback::onSuccess);
    }

    public void registerAccountWithPhone(String countryCode, String phone, String passwd, String code,
                                         IRegisterCallback callback) {
        if (World.accountByPhone(phone) != null) {
            World.post(() -> callback.onError("USER_EXIST", "an account already uses phone " + phone));
            return;
        }
        if (!codeMatches(phone, code)) {
            World.post(() -> callback.onError("INVALID_CODE", "verify code " + code + " was not sent to " + phone));
            return;
        }
        JSONObject account = World.addAccount(countryCode, phone, passwd, World.newUid(), phone, new JSONArray());
        World.login(account.getString("uid"));
        User user = World.toUser(account);
        World.post(() -> callback.onSuccess(user));
    }

    public void loginWithPhone(String countryCode, String phone, String code, ILoginCallback callback) {
        JSONObject account = World.accountByPhone(phone);
        if (account == null) {
            World.post(() -> callback.onError("USER_NOT_EXIST", "no account with phone " + phone));
            return;
        }
        if (!codeMatches(phone, code)) {
            World.post(() -> callback.onError("INVALID_CODE", "verify code " + code + " was not sent to " + phone));
            return;
        }
        World.login(account.getString("uid"));
        User user = World.toUser(account);
        World.post(() -> callback.onSuccess(user));
    }

    public void loginWithPhonePassword(String countryCode, String phone, String passwd, ILoginCallback callback) {
        JSONObject account = World.accountByPhone(phone);
        if (account == null) {
            World.post(() -> callback.onError("USER_NOT_EXIST", "no account with phone " + phone));
            return;
        }
        if (!World.same(account.getString("password"), passwd)) {
            World.post(() -> callback.onError("PASSWORD_ERROR", "wrong password for " + phone));
            return;
        }
        World.login(account.getString("uid"));
        User user = World.toUser(account);
        World.post(() -> callback.onSuccess(user));
    }

    public void loginOrRegisterWithUid(String countryCode, String uid, String passwd, IUidLoginCallback callback) {
        JSONObject account = World.accountByUid(uid);
        if (account != null && !World.same(account.getString("password"), passwd)) {
            World.post(() -> callback.onError("PASSWORD_ERROR", "wrong password for uid " + uid));
            return;
        }
        if (account == null) {
            JSONObject home = World.addHome(uid + " Home");
            JSONArray homes = new JSONArray();
            homes.add(home.getLongValue("homeId"));
            account = World.addAccount(countryCode, null, passwd, uid, uid, homes);
        }
        JSONArray homes = World.list(account, "homes");
        long homeId = homes.isEmpty() ? 0 : homes.getLongValue(0);
        World.login(uid);
        User user = World.toUser(account);
        World.post(() -> callback.onSuccess(user, homeId));
    }

    public void logout(ILogoutCallback callback) {
        if (World.currentAccount() == null) {
            World.post(() -> callback.onError("NOT_LOGGED_IN", "nobody is logged in"));
            return;
        }
        World.logout();
        World.post(callback::onSuccess);
    }

    public void cancelAccount(IResultCallback callback) {
        JSONObject account = World.currentAccount();
        if (account == null) {
            World.post(() -> callback.onError("NOT_LOGGED_IN", "nobody is logged in"));
            return;
        }
        World.list("accounts").remove(account);
        World.logout();
        World.post(callback::onSuccess);
    }

    private static boolean codeMatches(String phone, String code) {
        return World.same(World.sentCode(phone), code);
    }
}
