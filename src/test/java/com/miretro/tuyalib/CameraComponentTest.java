/*
 * Tests a CameraComponent whose host view sits at 720x405 on a FrameLayout page in a Robolectric
 * activity. Each call gets an Answers callback, and the test checks the last payload's "state" and
 * "code". The helpers build on each other: camera() marks the home as ready, binds "cam-1" and
 * settles, and preview() adds a started preview on top. Each asynchronous call must be followed by
 * settle() so that background work and main-looper posts finish before the assertions. PluginTest
 * resets the static state in TuyaUserHelper and IpcDeviceController before each test, and values
 * such as homeInitCode and published dps rely on that reset.
 */
package com.miretro.tuyalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Region;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.miretro.tuya.AspectRatioLayout;
import com.miretro.tuya.IpcDeviceController;
import com.miretro.tuya.RoundClipLayout;
import com.miretro.tuya.TuyaUserHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The camera view component bound to a page as the host binds it, over the stand-in's cameras. */
@RunWith(RobolectricTestRunner.class)
public class CameraComponentTest extends PluginTest {
    /**
     * The activity's content view; every component bound by bind() is added here.
     */
    private FrameLayout page;
    private CameraComponent component;

    @Before
    public void bindComponent() {
        page = new FrameLayout(activity);
        activity.setContentView(page);
        component = bind();
    }

    /**
     * Returns a new component each time so a test can hold several at once (now, reload, second)
     * on the same page, each at 720x405.
     */
    private CameraComponent bind() {
        CameraComponent c = new CameraComponent(instance, null, null);
        page.addView(c.getHostView(), new FrameLayout.LayoutParams(720, 405));
        return c;
    }

    /**
     * Looks the button up by view tag under the host view; the tags used are "privacy", "play" and
     * "fullScreen".
     */
    private View button(String tag) {
        return component.getHostView().findViewWithTag(tag);
    }

    /**
     * With homeInitCode at 1, setDevId connects at once instead of queueing in
     * TuyaUserHelper.pendingCamera or reloading the last home, as
     * devIdStartsNowWaitsForHomeOrReloadsLastHome shows.
     */
    private void camera() {
        TuyaUserHelper.homeInitCode = 1;
        component.setDevId("cam-1");
        settle(40);
    }

    /**
     * Asserts success here so tests that call it begin from a component that is already
     * previewing.
     */
    private Answers preview() {
        camera();
        Answers a = new Answers();
        component.startPreview(a);
        settle(100);
        ok(a);
        return a;
    }

    /**
     * With ms at 0, settle runs no rounds, so only answers given synchronously inside the call are
     * recorded.
     */
    private Answers call(java.util.function.Consumer<Answers> method, int ms) {
        Answers a = new Answers();
        method.accept(a);
        settle(ms);
        return a;
    }

    private static void ok(Answers a) {
        // Uses the whole answer list as the failure message, so a wrong state shows every payload
        // received.
        assertEquals(a.all.toString(), 1, a.last().getIntValue("state"));
    }

    /**
     * Codes are compared as strings, for example "-106" rather than -106.
     */
    private static void error(Answers a, String code) {
        assertEquals(-1, a.last().getIntValue("state"));
        assertEquals(code, a.last().getString("code"));
    }

    private static File dcim(String folder) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
    }

    /**
     * Grants on the application shadow, so later permission checks by the component see them as
     * held.
     */
    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void viewHasPlaceholderButtonsClipAndCameraRatio() {
        // The clip layout is the host's first child and the placeholder image is the clip's second
        // child.
        RoundClipLayout clip = (RoundClipLayout) component.getHostView().getChildAt(0);
        ImageView placeholder = (ImageView) clip.getChildAt(1);
        assertEquals(R.drawable.preview_bg, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
        for (String tag : new String[] {"privacy", "play", "fullScreen"}) {
            assertEquals(View.VISIBLE, button(tag).getVisibility());
        }
        camera();
        // The camera reports 1280x960, a ratio of 4/3. In a 720x405 host the height stays at 405
        // and the width becomes 405 × 4/3 = 540.
        assertEquals(1280f / 960, component.videoAspectRatio, 0.001f);
        assertEquals(540, clip.getWidth());
        assertEquals(405, clip.getHeight());
    }

    @Test
    public void devIdStartsNowWaitsForHomeOrReloadsLastHome() {
        // Logs in first so that initHome can run; initHome is then left pending while setDevId is
        // called.
        ok(call(a -> module.loginWithPhonePassword(options("phone", "13800000001", "password", "pass123", "countryCode", "86"), a), 60));
        Answers home = new Answers();
        module.initHome(options("home_id", 1001), home);
        component.setDevId("cam-1");
        // While the home is still initialising, the component is parked as the pending camera and
        // no P2P camera exists yet.
        assertSame(component, TuyaUserHelper.pendingCamera.component);
        assertNull(component.cameraP2P);
        settle(60);
        // Once the home answers, the parked component is connected and the pending slot is
        // cleared.
        ok(home);
        assertNotNull(component.cameraP2P);
        assertNull(TuyaUserHelper.pendingCamera);

        CameraComponent now = bind();
        now.setDevId("cam-1");
        assertNotNull(now.cameraP2P);

        // With homeInitCode at -1, setDevId sets the code to 0 at once and to 1 once the reload of
        // the last home finishes, after which the camera connects.
        TuyaUserHelper.homeInitCode = -1;
        CameraComponent reload = bind();
        reload.setDevId("cam-1");
        assertEquals(0, TuyaUserHelper.homeInitCode);
        settle(60);
        assertEquals(1, TuyaUserHelper.homeInitCode);
        assertNotNull(reload.cameraP2P);
    }

    @Test
    public void previewStartsStopsAndPlayButtonStarts() {
        preview();
        assertTrue(component.isPreviewing);
        ok(call(component::stopPreview, 100));
        assertFalse(component.isPreviewing);

        // The play button both starts the preview and reports a buttonClicked event carrying id
        // "play".
        button("play").performClick();
        settle(100);
        assertTrue(component.isPreviewing);
        assertTrue(events.contains("buttonClicked {\"detail\":{\"id\":\"play\"}}"));
    }

    @Test
    public void muteAndSpeakerWhilePreviewing() {
        preview();
        ok(call(a -> component.setMute(options("mute", false), a), 60));
        assertEquals(0, component.cameraP2P.getMute());
        // While previewing, each click on the privacy button toggles mute and reports "mute" or
        // "unmute" as the event id.
        button("privacy").performClick();
        settle(60);
        assertEquals(1, component.cameraP2P.getMute());
        assertTrue(events.contains("buttonClicked {\"detail\":{\"id\":\"mute\"}}"));
        button("privacy").performClick();
        settle(60);
        assertTrue(events.contains("buttonClicked {\"detail\":{\"id\":\"unmute\"}}"));
        ok(call(a -> component.openSpeaker(options("speaker", true), a), 0));
        // A null callback must not throw.
        component.openSpeaker(options("speaker", false), null);
    }

    @Test
    public void setClarityChangesClarity() {
        camera();
        Answers a = call(x -> component.setClarity(options("clarity", 4), x), 60);
        ok(a);
        // The chosen clarity comes back as the string "4" in the data field.
        assertEquals("4", a.last().getString("data"));
    }

    @Test
    public void snapShotSavesToDcimCamera() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        preview();
        // Storage permissions are already granted, so the snapshot is saved at once and its path
        // is returned in data.
        Answers a = call(component::snapShot, 60);
        ok(a);
        File file = new File(a.last().getString("data"));
        assertTrue(file.length() > 0);
        assertEquals(dcim("Camera"), file.getParentFile());
    }

    @Test
    public void snapShotUpToAndroid10WaitsForStoragePermission() {
        preview();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static field that the JVM shares across tests, so the finally block puts it
        // back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            Answers denied = call(component::snapShot, 60);
            // At API 29 the snapshot waits for the storage permission request, so nothing has been
            // answered yet.
            assertTrue(denied.all.toString(), denied.all.isEmpty());
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // A result of -1 for both permissions (PERMISSION_DENIED) makes the waiting snapshot
            // fail with -107.
            component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1});
            error(denied, "-107");
            // Uses settle(0) so that nothing runs before the grant and its result are delivered.
            Answers granted = call(component::snapShot, 0);
            grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
            settle(60);
            ok(granted);
            // Exactly one answer shows the granted snapshot completes once and is not answered
            // twice.
            assertEquals(1, granted.all.size());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void recordSavesMp4InScreenRecorder() {
        preview();
        ok(call(component::startRecord, 60));
        // stopRecord returns the saved file path in data; the file must end in .mp4, hold bytes
        // and sit under DCIM/ScreenRecorder.
        Answers stop = call(component::stopRecord, 60);
        ok(stop);
        File file = new File(stop.last().getString("data"));
        assertTrue(file.getName().endsWith(".mp4") && file.length() > 0);
        assertEquals(dcim("ScreenRecorder"), file.getParentFile());
    }

    @Test
    public void audioTalkStartsAndStops() {
        // RECORD_AUDIO is granted before the talk starts so that the talk call is not refused.
        grant(Manifest.permission.RECORD_AUDIO);
        preview();
        ok(call(component::startAudioTalk, 60));
        ok(call(component::stopAudioTalk, 60));
    }

    @Test
    public void permissionsCheckedRequestedAndAnswered() {
        // Nothing is granted yet, so both checks answer state false.
        assertFalse(call(component::checkAudioPermission, 0).last().getBooleanValue("state"));
        assertFalse(call(component::checkStoragePermission, 0).last().getBooleanValue("state"));
        // A null callback must not throw.
        component.checkStoragePermission(null);

        Answers audio = call(component::requestAudioPermission, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // A result of 0 is PERMISSION_GRANTED, so the audio request answers true.
        component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        assertTrue(audio.last().getBooleanValue("state"));

        Answers storage = call(component::requestStoragePermission, 0);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Storage asks for write then read; one denial in {0, -1} makes the single answer false.
        component.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, -1});
        assertFalse(storage.last().getBooleanValue("state"));
        assertEquals(1, storage.all.size());

        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(call(component::checkAudioPermission, 0).last().getBooleanValue("state"));
        assertTrue(call(component::checkStoragePermission, 0).last().getBooleanValue("state"));
    }

    @Test
    public void privacyDpPutsViewInPrivacyMode() {
        // Publishes privacy on before camera() so that the component starts out in privacy mode.
        ThingIPCSdk.createIPCDpHelper("cam-1").publishDps("device_status", options("privacy", 1), null);
        camera();
        // In privacy mode a preview is refused with -106. Play and full screen are hidden, and the
        // privacy button moves to the centre.
        error(call(component::startPreview, 60), "-106");
        assertEquals(View.GONE, button("play").getVisibility());
        assertEquals(View.GONE, button("fullScreen").getVisibility());
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) button("privacy").getLayoutParams()).gravity);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void buttonPropsActionsAndEvents() {
        component.performAction(options("name", "hide_all_button"), null);
        assertEquals(View.GONE, button("privacy").getVisibility());
        assertEquals(View.GONE, button("fullScreen").getVisibility());
        component.performAction(options("name", "show_all_button"), null);
        assertEquals(View.VISIBLE, button("play").getVisibility());
        component.setShowButton(false);
        assertEquals(View.GONE, button("play").getVisibility());
        component.setShowButton(true);

        camera();
        // With click handling off, play and full screen only report events; no preview starts.
        component.setHandleButtonClick(false);
        button("play").performClick();
        button("fullScreen").performClick();
        settle(60);
        assertFalse(component.isPreviewing);
        assertTrue(events.contains("buttonClicked {\"detail\":{\"id\":\"play\"}}"));
        assertTrue(events.contains("buttonClicked {\"detail\":{\"id\":\"fullScreen\"}}"));

        CameraComponent square = new CameraComponent(instance, null, null);
        // A radius of 0 gives a square clip, so the corner pixel (1, 1) lies inside it. The
        // default rounded clip leaves that pixel out.
        square.setRoundRadius(0);
        page.removeAllViews();
        page.addView(square.getHostView(), new FrameLayout.LayoutParams(720, 405));
        // Lets the new view lay out so that its clip path is built before the path is read.
        settle(40);
        Region region = new Region();
        region.setPath(square.clipPath, new Region(0, 0, 720, 405));
        assertTrue(region.contains(1, 1));
        region.setPath(component.clipPath, new Region(0, 0, 720, 405));
        assertFalse(region.contains(1, 1));
    }

    @Test
    public void disconnectResumeActivityDestroyAndDestroy() {
        preview();
        // Destroying the activity stops the preview and drops the connection. A later resume
        // reconnects and starts the preview again.
        component.onActivityDestroy();
        settle(60);
        assertFalse(component.isPreviewing);
        assertFalse(component.cameraP2P.isConnecting());
        component.onActivityResume();
        settle(100);
        assertTrue(component.isPreviewing);
        component.disconnectP2P();
        settle(60);
        assertFalse(component.cameraP2P.isConnecting());
        // The component keeps one listener on the shared controller until destroy() removes it.
        assertEquals(1, IpcDeviceController.instance.listeners.size());
        component.destroy();
        assertTrue(IpcDeviceController.instance.listeners.isEmpty());
    }

    @Test
    public void connectToNonCameraRetriesThenFails() {
        TuyaUserHelper.homeInitCode = 1;
        // Sets two retries for a device that is not a camera; however many tries are made, the
        // page gets one -3 answer.
        component.setRetryTime(2);
        component.setDevId("plug-9");
        Answers a = call(component::startPreview, 200);
        error(a, "-3");
        assertEquals(1, a.all.size());
        // The retry setting stays at the value that was set.
        assertEquals(2, component.retryTime);
        assertFalse(component.isPreviewing);
    }

    @Test
    public void startPreviewRefusals() {
        component.setDevId("cam-1");
        // The home is still at -1 from the reset, so a preview before any connection is refused
        // with -102.
        error(call(component::startPreview, 0), "-102");
        preview();
        // A second start while already previewing is refused with -106.
        error(call(component::startPreview, 0), "-106");
    }

    @Test
    public void clarityRecordAndMuteRefusals() {
        camera();
        // Mute needs a running preview, so it is refused with -106 here; clarity and stopRecord
        // are refused with -103 before a preview.
        error(call(a -> component.setMute(options("mute", true), a), 0), "-106");
        error(call(a -> component.setClarity(options("clarity", 2), a), 0), "-103");
        error(call(component::stopRecord, 0), "-103");
        preview();
        ok(call(component::startRecord, 60));
        // Changing mute while recording is refused with -106.
        error(call(a -> component.setMute(options("mute", false), a), 0), "-106");
    }

    @Test
    public void ratioScanStopsAt2560x1440And640x360() throws Exception {
        // Builds a world from stubs/cloud.json with a copy of the first device as cam-2, then
        // gives each camera its own list of video sizes.
        JSONObject world = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/cloud.json")), StandardCharsets.UTF_8));
        JSONArray devices = world.getJSONArray("devices");
        JSONObject cam2 = JSON.parseObject(devices.getJSONObject(0).toJSONString());
        cam2.put("devId", "cam-2");
        devices.add(cam2);
        devices.getJSONObject(0).getJSONObject("camera").getJSONObject("rawData").getJSONObject("skill")
            .put("videos", JSON.parseArray("[{width:1000,height:1000},{width:2560,height:1440},{width:800,height:400}]"));
        cam2.getJSONObject("camera").getJSONObject("rawData").getJSONObject("skill")
            .put("videos", JSON.parseArray("[{width:640,height:360},{width:800,height:400}]"));
        Path file = Files.createTempFile("world", ".json");
        Files.write(file, world.toJSONString().getBytes(StandardCharsets.UTF_8));
        try {
            // The property is read while the app hook runs again. It is cleared, and the temp file
            // deleted, even if loading fails.
            System.setProperty("calverex.world", file.toString());
            new TuyaAppProxy().onCreate(RuntimeEnvironment.getApplication());
        } finally {
            System.clearProperty("calverex.world");
            Files.delete(file);
        }
        camera();
        // cam-1 is expected at 1.0, the ratio of its 1000x1000 entry, even though 2560x1440
        // follows it in the list.
        assertEquals(1f, component.videoAspectRatio, 0.001f);
        CameraComponent second = bind();
        second.setDevId("cam-2");
        // cam-2 is expected at 16/9, the ratio of 640x360, rather than the 2.0 of 800x400.
        assertEquals(16f / 9, second.videoAspectRatio, 0.001f);
    }

    @Test
    public void aspectLayoutFitsVideoInWiderAndTallerView() {
        // Built before any camera is bound, so the component's ratio has not been set by a device.
        RoundClipLayout clip = new RoundClipLayout(component, activity);
        AspectRatioLayout layout = new AspectRatioLayout(component, activity, clip);
        layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        // The expected sizes match 16:9: for 1000x500, the height is held at 500 and the width is
        // 500 × 16/9 = 888.9, cut to 888.
        assertEquals(888, clip.getMeasuredWidth());
        assertEquals(500, clip.getMeasuredHeight());
        layout.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY));
        assertEquals(500, clip.getMeasuredWidth());
        // For 500x1000, the width is held at 500 and the height is 500 × 9/16 = 281.25, cut to
        // 281, while the outer layout keeps its full 1000 height.
        assertEquals(281, clip.getMeasuredHeight());
        assertEquals(1000, layout.getMeasuredHeight());
    }
}
