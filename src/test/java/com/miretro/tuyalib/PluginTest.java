/*
 * Shared base for the plug-in tests. Before each test it clears the static state held by
 * TuyaUserHelper, IpcDeviceController and ScannerActivity, and runs the app hook on the
 * application. It then builds a resumed activity and wraps it in a UniSDKInstance whose fireEvent
 * is recorded into events. Finally it creates a TuyaModule bound to that instance. Answers
 * collects callback payloads, and settle() advances both real threads and the main looper between
 * a call and its assertions.
 */
package com.miretro.tuyalib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miretro.tuya.IpcDeviceController;
import com.miretro.tuya.TuyaUserHelper;
import com.miretro.tuyalib.base.qrcode.ui.ScannerActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the plug-in as the host does (app hook, then a module on a page activity) on a fresh
 * world, and records what reaches the page.
 */
public abstract class PluginTest {
    /**
     * A page callback that keeps every payload; kept alive ones are marked with "keepAlive".
     */
    public static class Answers implements UniJSCallback {
        /**
         * Holds every payload, each converted to a JSONObject, in arrival order.
         */
        public final List<JSONObject> all = new ArrayList<>();

        /**
         * Synchronized so that payloads from different threads are appended one at a time.
         */
        @Override
        public synchronized void invoke(Object data) {
            all.add((JSONObject) JSON.toJSON(data));
        }

        @Override
        public synchronized void invokeAndKeepAlive(Object data) {
            JSONObject json = (JSONObject) JSON.toJSON(data);
            json.put("keepAlive", true);
            all.add(json);
        }

        /**
         * Returns null when nothing has arrived, so ok() and error() then fail with a
         * NullPointerException instead of an assertion message.
         */
        public synchronized JSONObject last() {
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }
    }

    protected Activity activity;
    protected UniSDKInstance instance;
    protected TuyaModule module;
    /**
     * Each entry is the event type, a space, then the JSON data, for example buttonClicked
     * {"detail":{"id":"play"}}.
     */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void startPlugin() {
        // The statics outlive a single test, so they are reset here before the app hook runs and
        // sees them.
        TuyaUserHelper.pendingCamera = null;
        TuyaUserHelper.homeInitCode = -1;
        TuyaUserHelper.lastHomeId = -1L;
        IpcDeviceController.instance.ipcDpHelper = null;
        IpcDeviceController.instance.devId = null;
        IpcDeviceController.instance.privacyEnable = false;
        IpcDeviceController.instance.listeners.clear();
        ScannerActivity.resultCallback = null;
        new TuyaAppProxy().onCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String type, Map<String, Object> data) {
                events.add(type + " " + JSON.toJSONString(data));
            }
        };
        module = new TuyaModule();
        // Sets the module's instance field directly, so module callbacks and events go through the
        // recording instance.
        module.mUniSDKInstance = instance;
    }

    /**
     * Lets background threads work and runs what was posted to the main looper, delayed posts
     * included, for about ms of time.
     */
    protected static void settle(int ms) {
        // Each round sleeps 20 ms of real time for background threads, then advances the paused
        // looper clock by 20 ms. settle(60) runs three rounds, settle(50) also runs three (0, 20
        // and 40), and 0 runs none.
        for (int t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps going with the remaining rounds.
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Takes alternating keys and values; options("mute", false) gives {"mute":false}. Keys must be
     * Strings, and an odd count throws on the last key.
     */
    protected static JSONObject options(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }
}
