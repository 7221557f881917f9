/*
 * Fetches one home's detail from HomeDetailApi when run and keeps the outcome for whoever waits on
 * the inherited latch: get returns the bean on success, and getDetailTask returns the error
 * otherwise. Both callbacks count down in finally, so the latch is released once per callback
 * whether the handling succeeded or threw.
 */
package com.calverex.sdk.home;

import android.text.TextUtils;

import androidx.core.util.Supplier;

import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.device.bean.DeviceRespBean;

/**
 * 请求家庭详情
 */
public class HomeDetailInfoRequest extends CountdownLatchHolder implements Runnable, Supplier<ThingListDataBean> {

    public static final String TAG = "HomeDetailInfoRequest";

    public HomeDetailApi api;
    public final long homeId;

    /**
     * Volatile because the callback thread writes these fields and another thread reads them after
     * the latch opens; result stays null on any failure.
     */
    public volatile ThingListDataBean result;

    public volatile ErrorInfo detailTask;

    public HomeDetailInfoRequest(HomeDetailApi api, final long homeId) {
        this.api = api;
        this.homeId = homeId;
    }

    @Override
    public ThingListDataBean get() {
        return result;
    }

    public final ErrorInfo getDetailTask() {
        return detailTask;
    }

    @Override
    public void run() {
        L.i(TAG, " run");
        api.getHomeDetailInfo(homeId, new ResultCallback<ThingListDataBean>() {
            @Override
            public void onSuccess(ThingListDataBean bean) {
                try {
                    L.d(TAG, "getHomeDetailInfo Success.");

                    //设备ownerId为空时，用homeId补全
                    if (bean.getDeviceRespBeen() != null) {
                        // Example: with homeId 42, a device whose ownerId is empty gets "42".
                        for (DeviceRespBean dev : bean.getDeviceRespBeen()) {
                            if (TextUtils.isEmpty(dev.getOwnerId()))
                                dev.setOwnerId(homeId + "");
                        }
                    }

                    result = bean;
                } catch (Throwable e) {
                    L.e(TAG, e.getMessage(), e);
                    // A failure while processing a successful response is reported with code "-1",
                    // and result is left unset.
                    detailTask = new ErrorInfo("-1", e.getMessage());
                } finally {
                    countDown();
                }
            }

            @Override
            public void onFailure(String errorCode, String error) {
                try {
                    L.e(TAG, String.format("getHomeDetailInfo error. errCode: %s, errMsg: %s", errorCode, error));
                    detailTask = new ErrorInfo(errorCode,error);

                    // A PERMISSION_DENIED code also notifies PermissionHandler for this home
                    // before the latch is counted down.
                    if (TextUtils.equals("PERMISSION_DENIED", errorCode)) {
                        PermissionHandler.onPermissionDenied(homeId);
                    }
                } catch (Throwable e) {
                    L.e(TAG, e.getMessage(), e);
                } finally {
                    countDown();
                }
            }
        });
    }

    public static class ErrorInfo{
        public String errCode;
        public String errMsg;
        public ErrorInfo( String errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
