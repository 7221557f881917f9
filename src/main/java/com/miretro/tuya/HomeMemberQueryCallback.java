/*
 * Handles the list of shared home members. It searches for the entry whose user name equals the
 * wanted username and, if found, asks TuyaUserHelper to remove that member, passing the same
 * RemoveSharedDeviceCallback on. A user who is not found is reported as success with null, and a
 * query error goes to the callback as an error.
 */
package com.miretro.tuya;

import com.calverex.smart.home.sdk.bean.SharedUserInfoBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.List;

public final class HomeMemberQueryCallback implements IThingResultCallback {

    public final TuyaUserHelper accountManager;
    public final String username;
    public final RemoveSharedDeviceCallback callback;

    public HomeMemberQueryCallback(TuyaUserHelper accountManager, String username, RemoveSharedDeviceCallback callback) {
        this.accountManager = accountManager;
        this.username = username;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        long memberId = -1L;
        // The SDK hands the list over untyped, and each element is cast to SharedUserInfoBean.
        List members = (List) obj;
        for (Object user : members) {
            SharedUserInfoBean userBean = (SharedUserInfoBean) user;
            TuyaLogger.logDebug("UserAccount", "query all shared memeber >> success, memberId: " + userBean.getMemeberId()
                    + ", member homeId: " + userBean.getHomeId() + ", username: " + userBean.getUserName());
            // The match is exact and case-sensitive, and the first matching member ends the loop.
            if (this.username.equals(userBean.getUserName())) {
                memberId = userBean.getMemeberId();
                break;
            }
        }
        // No match and a match whose id is 0 or less both end here, and both count as success
        // rather than error.
        if (memberId <= 0L) {
            TuyaLogger.logError("UserAccount", "user " + this.username + " not found");
            this.callback.handleSuccess(null);
            return;
        }

        this.accountManager.removeShareMember(memberId, "", this.callback);
    }

    @Override
    public final void onError(String errorCode, String errorMsg) {
        LogHelper.logWithTag("query member id error, errorCode: ", errorCode, ", errorMsg：", errorMsg, "UserAccount");
        this.callback.handleError(errorCode, errorMsg, null);
    }
}
