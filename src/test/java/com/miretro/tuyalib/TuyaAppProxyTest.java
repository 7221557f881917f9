/*
 * Checks the app hook that PluginTest has already run. A phone login answers state 1, which shows
 * the SDK is ready. The controller is then pointed at "cam-1" by hand and a privacy dp is
 * published. privacyEnable changes only after a new activity is built and resumed, which shows
 * that activity resumes are what refresh it.
 */
package com.miretro.tuyalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.miretro.tuya.IpcDeviceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app hook as the base starts it: SDK stand-in ready, activity resumes refresh the privacy state. */
@RunWith(RobolectricTestRunner.class)
public class TuyaAppProxyTest extends PluginTest {
    @Test
    public void startInitsSdkAndResumeRefreshesPrivacy() {
        Answers login = new Answers();
        module.loginWithPhonePassword(options("phone", "13800000001", "password", "pass123", "countryCode", "86"), login);
        settle(60);
        assertEquals(1, login.last().getIntValue("state"));

        IpcDeviceController controller = IpcDeviceController.instance;
        // Sets the controller's helper and device directly, with no camera component involved.
        controller.ipcDpHelper = ThingIPCSdk.createIPCDpHelper("cam-1");
        controller.devId = "cam-1";
        controller.ipcDpHelper.publishDps("device_status", options("privacy", 1), null);
        settle(40);
        // Publishing the dp alone leaves the flag unchanged.
        assertFalse(controller.privacyEnable);

        // setup() drives the new activity through create, start and resume, and that resume
        // refreshes the privacy state.
        Robolectric.buildActivity(Activity.class).setup();
        settle(40);
        assertTrue(controller.privacyEnable);
    }
}
