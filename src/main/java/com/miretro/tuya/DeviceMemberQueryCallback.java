/*
 * Second step of removing a shared device: it scans the device's member list for the first member
 * whose user name equals userName. It then asks TuyaUserHelper to remove that member's share for
 * devId, and the RemoveSharedDeviceCallback receives the outcome. A failed query goes straight to
 * that callback's handleError with null as its third argument.
 */
package com.miretro.tuya;

import com.calverex.smart.home.sdk.bean.SharedUserInfoBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.List;

public final class DeviceMemberQueryCallback implements IThingResultCallback {
    public final TuyaUserHelper userAccount;
    public final RemoveSharedDeviceCallback callback;
    public final String userName;
    public final String devId;

    public DeviceMemberQueryCallback(
            TuyaUserHelper userAccount, RemoveSharedDeviceCallback callback,
            String userName, String devId) {
        this.userAccount = userAccount;
        this.callback = callback;
        this.userName = userName;
        this.devId = devId;
    }

    @Override
    public void onError(String code, String message) {
        LogHelper.logWithTag("query member by device id failed, errorCode: ", code, ", errorMsg：", message, "UserAccount");
        callback.handleError(code, message, null);
    }

    @Override
    public void onSuccess(Object o) {
        List members = (List) o;
        // -1 marks "no match"; the check below treats any id of 0 or less as not found.
        long memberId = -1L;

        for (Object member : members) {
            SharedUserInfoBean sub = (SharedUserInfoBean) member;
            TuyaLogger.logDebug("UserAccount",
                    "query member succ, memberId: "
                            + sub.getMemeberId()
                            + ", member homeId: "
                            + sub.getHomeId()
                            + ", username: "
                            + sub.getUserName()
                            + ", userAccount: "
                            + sub.getUserAccount()
            );

            // Matches on user name, not user account; the first match ends the scan.
            if (userName.equals(sub.getUserName())) {
                memberId = sub.getMemeberId();
                break;
            }
        }

        if (memberId <= 0L) {
            TuyaLogger.logError("UserAccount", "user " + userName + " not found");
            // An unknown user goes to handleSuccess with null, so no removal call is made and no
            // error is raised.
            callback.handleSuccess(null);
        } else {
            TuyaUserHelper.removeShareMember(memberId, devId, callback);
        }
    }
}
