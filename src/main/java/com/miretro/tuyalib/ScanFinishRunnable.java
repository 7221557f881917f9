/*
 * Finishes a scan: builds a result with state 1 and any found devices, calls the module's
 * stopBleScan, passes the result to the JS callback if one was given, then clears the module's
 * scanning flag.
 */
package com.miretro.tuyalib;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class ScanFinishRunnable implements Runnable {
    public final TuyaModule module;
    public final JSONArray deviceList;
    public final UniJSCallback callback;


    public ScanFinishRunnable(TuyaModule module, JSONArray deviceList, UniJSCallback callback) {
        this.module = module;
        this.deviceList = deviceList;
        this.callback = callback;
    }

    @Override
    public void run() {
        JSONObject map = new JSONObject();
        map.put("state", 1);   //Scan the end
        // An empty list leaves device_list out of the result entirely.
        if (!deviceList.isEmpty()) {
            map.put("device_list", deviceList);
        }
        module.stopBleScan();
        if (callback != null) {
            callback.invoke(map);
        }
        module.scanning = false;
    }
}
