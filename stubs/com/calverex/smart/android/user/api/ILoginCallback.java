// Stand-in for the device SDK: ILoginCallback.
package com.calverex.smart.android.user.api;

import com.calverex.smart.android.user.bean.User;

public interface ILoginCallback {
    void onSuccess(User user);

    void onError(String code, String error);
}
