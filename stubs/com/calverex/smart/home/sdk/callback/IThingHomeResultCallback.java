// Stand-in for the device SDK: IThingHomeResultCallback.
package com.calverex.smart.home.sdk.callback;

import com.calverex.smart.home.sdk.bean.HomeBean;

public interface IThingHomeResultCallback {
    void onSuccess(HomeBean bean);

    void onError(String code, String error);
}
