// Stand-in for the device SDK: ICameraConfigInfo.
package com.calverex.smart.android.camera.sdk.api;

public interface ICameraConfigInfo {
    String getRawDataJsonStr();
}
