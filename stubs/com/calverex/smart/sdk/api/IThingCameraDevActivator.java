// Stand-in for the device SDK: IThingCameraDevActivator.
package com.calverex.smart.sdk.api;

public interface IThingCameraDevActivator {
    void createQRCode();

    void start();

    void stop();

    void onDestroy();
}
