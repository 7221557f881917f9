// Stand-in for the device SDK: IRegisterCallback.
package com.calverex.smart.android.user.api;

import com.calverex.smart.android.user.bean.User;

public interface IRegisterCallback {
    void onSuccess(User user);

    void onError(String code, String error);
}
