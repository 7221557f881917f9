/*
 * Handles the result of home initialisation for the camera. On success it reports status 1 with
 * the home to TuyaUserHelper, then starts P2P setup on the component. On error it logs and reports
 * -1 with no home, and P2P setup is not started.
 */
package com.miretro.tuya;

import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.miretro.tuyalib.CameraComponent;

public final class CameraHomeInitCallback implements IThingHomeResultCallback {

    public final CameraComponent component;

    public CameraHomeInitCallback(CameraComponent cameraComponent) {
        this.component = cameraComponent;
    }

    @Override
    public final void onSuccess(HomeBean homeBean) {
        TuyaUserHelper.onHomeInitResult(1, homeBean);
        // P2P setup starts only after the home result has been recorded.
        this.component.initCameraP2p();
    }

    @Override
    public final void onError(String errorCode, String errorMsg) {
        LogHelper.logWithTag("home init failed, code: ", errorCode, ", msg: ", errorMsg, "CameraComponent");
        TuyaUserHelper.onHomeInitResult(-1, null);
    }
}
