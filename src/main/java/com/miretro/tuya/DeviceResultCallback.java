package com.miretro.tuya;

import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * Activation progress listener. onStep reports intermediate steps, onSuccess carries the added
 * device, and onFailure carries the error code and message.
 */
public interface DeviceResultCallback {

    /**
     * Sending activator step.
     *
     * @param step           the activator events
     * @param controllerBean the current step controller bean
     */
    void onStep(String step, Object controllerBean);

    /**
     * Add device success.
     *
     * @param deviceBean the device bean
     */
    void onSuccess(DeviceBean deviceBean);

    /**
     * Add device failed.
     *
     * @param code     the exception error code
     * @param errorMsg the fail message
     */
    void onFailure(String code, String errorMsg);
}
