// Stand-in for the device SDK: QrScanBean.
package com.calverex.smart.sdk.bean;

public class QrScanBean {
    private Object actionData;

    public Object getActionData() {
        return actionData;
    }

    public void setActionData(Object actionData) {
        this.actionData = actionData;
    }
}
