// Stand-in for the device SDK: the activator manager returned by ThingHomeSdk.getActivatorInstance().
package com.calverex.smart.home.sdk.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.home.sdk.World;
import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;
import com.calverex.smart.home.sdk.builder.ThingCameraActivatorBuilder;
import com.calverex.smart.home.sdk.builder.ThingQRCodeActivatorBuilder;
import com.calverex.smart.sdk.api.IThingActivator;
import com.calverex.smart.sdk.api.IThingActivatorGetToken;
import com.calverex.smart.sdk.api.IThingCameraDevActivator;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.QrScanBean;

public class ThingActivatorManager {

    public void getActivatorToken(long homeId, IThingActivatorGetToken callback) {
        if (World.home(homeId) == null) {
            World.post(() -> callback.onFailure("HOME_NOT_EXIST", "no home with id " + homeId));
            return;
        }
        String token = World.issueToken(homeId);
        World.post(() -> callback.onSuccess(token));
    }

    public void getActivatorDeviceInfo(String productId, String uuid, String mac,
                                       IThingDataCallback<ConfigProductInfoBean> callback) {
        JSONObject ble = World.bleDevice(uuid);
        if (ble == null || !World.same(ble.getString("productId"), productId)) {
            World.post(() -> callback.onError("DEVICE_NOT_EXIST",
                    "no device in range with product " + productId + " and uuid " + uuid));
            return;
        }
        ConfigProductInfoBean bean = new ConfigProductInfoBean();
        bean.setName(ble.getString("productName"));
        bean.setIcon(ble.getString("icon"));
        World.post(() -> callback.onSuccess(bean));
    }

    public void deviceQrCodeParse(String content, IThingDataCallback<QrScanBean> callback) {
        String uuid = content == null ? null : World.map("qrCodes").getString(content);
        if (uuid == null) {
            World.post(() -> callback.onError("INVALID_QR_CODE", "unknown QR content " + content));
            return;
        }
        QrScanBean bean = new QrScanBean();
        bean.setActionData(uuid);
        World.post(() -> callback.onSuccess(bean));
    }

    public IThingActivator newQRCodeDevActivator(ThingQRCodeActivatorBuilder builder) {
        return new QRCodeDevActivator(builder);
    }

    public IThingCameraDevActivator newCameraDevActivator(ThingCameraActivatorBuilder builder) {
        return new CameraDevActivator(builder);
    }

    /** Whether some world QR code names this uuid. */
    static boolean knownQrUuid(String uuid) {
        JSONArray uuids = new JSONArray();
        uuids.addAll(World.map("qrCodes").values());
        return World.contains(uuids, uuid);
    }
}
