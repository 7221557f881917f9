/*
 * Drives TuyaModule's device jobs end to end: each test calls a module method with options and
 * collects every answer in an Answers object. It then waits for the expected number of answers
 * before checking state, code and data. The jobs covered are Bluetooth scanning, Bluetooth and
 * camera-QR activation, audio recording and playback, IPC DP sends, and the Wi-Fi and location
 * queries. Playback tests start a loopback HTTP server whose /hold.pcm response stays open on a
 * latch until stopServer runs. IpcDeviceController.instance is shared state that bindCamera primes
 * before each DP test.
 */
package com.miretro.tuyalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.camera.sdk.ThingIPCSdk;
import com.miretro.tuya.IpcDeviceController;
import com.miretro.tuyalib.base.qrcode.ui.ScannerActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

/** TuyaModule's activation, audio, DP and phone-state jobs against the device SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TuyaModuleDeviceTest extends PluginTest {
    private HttpServer server;
    /**
     * Keeps the /hold.pcm response stalled after its first 100 bytes; only stopServer counts it
     * down.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    @After
    public void stopServer() {
        // Counts down before stopping, so a handler thread still blocked in release.await() can
        // finish. The server stays null in tests that never call startServer.
        release.countDown();
        if (server != null) server.stop(0);
    }

    /**
     * Polls in up to 250 rounds of settle(20) until count answers have arrived, then demands
     * exactly that many, so an extra late answer also fails. The assertion message is the full
     * list of answers, and the method returns the last one.
     */
    private static JSONObject await(Answers answers, int count) {
        for (int i = 0; i < 250 && answers.all.size() < count; i++) settle(20);
        assertEquals(answers.all.toString(), count, answers.all.size());
        return answers.last();
    }

    /**
     * Runs one job with a fresh Answers and expects exactly one answer back, which suits jobs that
     * answer once with no progress step.
     */
    private JSONObject run(Consumer<Answers> call) {
        Answers answers = new Answers();
        call.accept(answers);
        return await(answers, 1);
    }

    /**
     * A refusal is an answer with state -1 and a string code such as "-101".
     */
    private static void assertError(String code, JSONObject answer) {
        assertEquals(answer.toJSONString(), -1, answer.getIntValue("state"));
        assertEquals(code, answer.getString("code"));
    }

    /**
     * Gives a 100 ms scan 160 ms of settling and reads the last answer without checking the count,
     * so the caller gets whatever the scan answered by then.
     */
    private JSONObject scan() {
        Answers answers = new Answers();
        module.searchBluetoothDevice(options("timeout", 100), answers);
        settle(160);
        return answers.last();
    }

    /**
     * Returns the matching device as a JSON string, because activeNetByBluetooth takes its
     * "device" option in that form; an absent uuid fails the test.
     */
    private String scanned(JSONArray devices, String uuid) {
        for (int i = 0; i < devices.size(); i++) {
            if (uuid.equals(devices.getJSONObject(i).getString("uuid"))) return devices.getJSONObject(i).toJSONString();
        }
        throw new AssertionError("not found " + uuid);
    }

    /**
     * Binds to port 0 on loopback so the system picks a free port, and returns the base URL built
     * from the port actually bound.
     */
    private String startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A whole 6400-byte body of zeros, which the playback test expects to reach the AudioTrack
        // in full.
        server.createContext("/a.pcm", ex -> {
            ex.sendResponseHeaders(200, 6400);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(new byte[6400]);
            }
        });
        // Declares 64000 bytes but sends 100 and flushes, then blocks until the test ends, so
        // playback starts and stays in progress. Write errors after release, such as a closed
        // client, are swallowed.
        server.createContext("/hold.pcm", ex -> {
            ex.sendResponseHeaders(200, 64000);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(new byte[100]);
                os.flush();
                release.await();
                os.write(new byte[63900]);
            } catch (Exception ignored) {
            }
        });
        // Declares 64000 bytes but sends only 100 before closing, so the client sees a body cut
        // short; playAudio answers this with code -104.
        server.createContext("/cut.pcm", ex -> {
            ex.sendResponseHeaders(200, 64000);
            ex.getResponseBody().write(new byte[100]);
            ex.getResponseBody().close();
        });
        // Any other path gets a 404 with no body (length -1); playAudio answers it with code -107.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void searchBluetoothDeviceAnswersNamedDevicesAfterTimeout() {
        Answers answers = new Answers();
        // A 300 ms scan must already flag scanning, stay silent at 200 ms and have answered by
        // about 360 ms.
        module.searchBluetoothDevice(options("timeout", 300), answers);
        assertTrue(module.scanning);
        settle(200);
        assertTrue(answers.all.isEmpty());
        settle(160);
        JSONObject answer = await(answers, 1);
        assertEquals(1, answer.getIntValue("state"));
        // The scan answer's device_list holds two devices; the lamp entry is found by uuid because
        // the list order is not checked.
        JSONObject lamp = JSON.parseObject(scanned(answer.getJSONArray("device_list"), "ble-uuid-1"));
        assertEquals("BLE Lamp", lamp.getString("name"));
        assertEquals("https://example.invalid/lamp.png", lamp.getString("icon"));
        assertEquals(2, answer.getJSONArray("device_list").size());
        assertFalse(module.scanning);
    }

    @Test
    public void searchBluetoothDeviceLeavesListOutWhenNothingFound() throws Exception {
        // Copies the stub world without its bleDevices entry into a temp file and reruns the app
        // hook while calverex.world points at that copy. The property is cleared in finally so
        // later setups use the default world.
        JSONObject world = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/cloud.json").toPath()), "UTF-8"));
        world.remove("bleDevices");
        File file = File.createTempFile("world", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), world.toJSONString().getBytes("UTF-8"));
        System.setProperty("calverex.world", file.getPath());
        try {
            new TuyaAppProxy().onCreate(RuntimeEnvironment.getApplication());
        } finally {
            System.clearProperty("calverex.world");
        }
        JSONObject answer = scan();
        assertEquals(1, answer.getIntValue("state"));
        // With nothing found the answer is still a success, but the device_list key is absent
        // rather than an empty array.
        assertFalse(answer.toJSONString(), answer.containsKey("device_list"));
    }

    @Test
    public void activeNetByBluetoothActivatesBleAndWifiDevices() {
        JSONArray found = scan().getJSONArray("device_list");
        // A BLE-only device activates with just the device and home_id, while the Wi-Fi device
        // below also needs wifi_name and wifi_password.
        JSONObject lamp = run(a -> module.activeNetByBluetooth(options("device", scanned(found, "ble-uuid-1"), "home_id", 1001L), a));
        assertEquals(1, lamp.getIntValue("state"));
        assertEquals("ble-uuid-1", lamp.getJSONObject("device").getString("uuid"));
        assertEquals(1001L, lamp.getJSONObject("device").getLongValue("homeId"));
        JSONObject plug = run(a -> module.activeNetByBluetooth(options("device", scanned(found, "wifi-uuid-2"), "home_id", 1001L,
                "wifi_name", "home", "wifi_password", "secret"), a));
        assertEquals(1, plug.getIntValue("state"));
        assertEquals("Dual Plug", plug.getJSONObject("device").getString("name"));
    }

    @Test
    public void activeNetByBluetoothRefusesMissingDeviceHomeOrWifi() {
        String wifiDevice = "{\"uuid\":\"wifi-uuid-2\",\"productId\":\"pmm\",\"configType\":\"config_type_wifi\"}";
        // The five cases cover no device, no home_id, an empty password, a missing wifi_name, and
        // a mesh config type; each is refused with -101.
        assertError("-101", run(a -> module.activeNetByBluetooth(options("home_id", 1001L), a)));
        assertError("-101", run(a -> module.activeNetByBluetooth(options("device", wifiDevice), a)));
        assertError("-101", run(a -> module.activeNetByBluetooth(options("device", wifiDevice, "home_id", 1001L, "wifi_name", "home", "wifi_password", ""), a)));
        assertError("-101", run(a -> module.activeNetByBluetooth(options("device", wifiDevice, "home_id", 1001L, "wifi_password", "secret"), a)));
        assertError("-101", run(a -> module.activeNetByBluetooth(options("device", "{\"uuid\":\"m\",\"configType\":\"config_type_mesh\"}", "home_id", 1001L), a)));
        // No log line from these refusals may contain the Wi-Fi password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("secret"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void activeNetByCameraQrCodeSendsQrThenDevice() throws Exception {
        Answers answers = new Answers();
        module.activeNetByCameraQrCode(options("home_id", 1001L, "wifi_name", "home", "wifi_password", "secret"), answers);
        // Two answers are expected: a keep-alive progress step (state 0, desc create_qrcode)
        // carrying the QR payload, then the activated device (state 1).
        JSONObject device = await(answers, 2);
        JSONObject step = answers.all.get(0);
        assertEquals(0, step.getIntValue("state"));
        assertEquals("create_qrcode", step.getString("desc"));
        assertTrue(step.getBooleanValue("keepAlive"));
        // The QR payload is JSON with the SSID in s, the password in p and a token beginning
        // "token-1001" in t, built from home_id 1001.
        JSONObject qr = JSON.parseObject(step.getString("data"));
        assertEquals("home", qr.getString("s"));
        assertEquals("secret", qr.getString("p"));
        assertTrue(qr.getString("t").startsWith("token-1001"));
        assertEquals(1, device.getIntValue("state"));
        assertEquals(1001L, device.getJSONObject("device").getLongValue("homeId"));

        Answers withPath = new Answers();
        // With is_return_path set, the progress step's data is a file path instead of the payload.
        // The file's bytes 1 to 3 spell "PNG", as in the PNG signature.
        module.activeNetByCameraQrCode(options("home_id", 1001L, "wifi_name", "home", "wifi_password", "secret", "is_return_path", true), withPath);
        await(withPath, 2);
        byte[] png = Files.readAllBytes(new File(withPath.all.get(0).getString("data")).toPath());
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        assertEquals(1, withPath.last().getIntValue("state"));
    }

    @Test
    public void stopActiveNetStopsAndReleasesHeldActivators() {
        Answers qrAnswers = new Answers();
        Answers cameraAnswers = new Answers();
        module.activeNetByQrCode(options("home_id", 1001L, "timeout", 100), qrAnswers);
        // Feeds the scanner callback a scanned code, so the QR activation gets past scanning and
        // can hold an activator.
        ScannerActivity.resultCallback.onResult("QR:uuid-qr-1");
        module.activeNetByCameraQrCode(options("home_id", 1001L, "wifi_name", "home", "wifi_password", "secret"), cameraAnswers);
        // Runs at most four main-looper tasks, which is enough for both jobs to post their
        // activators in this setup.
        for (int i = 0; i < 4 && (module.activatorManager.qrActivator == null || module.activatorManager.cameraActivator == null); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotNull(module.activatorManager.qrActivator);
        assertNotNull(module.activatorManager.cameraActivator);
        // stopActiveNet answers success and drops both held activators.
        assertEquals(1, run(a -> module.stopActiveNet(a)).getIntValue("state"));
        assertNull(module.activatorManager.qrActivator);
        assertNull(module.activatorManager.cameraActivator);
        // After settling past the QR job's 100 ms timeout, every answer either job gave is still a
        // progress answer (state 0); neither reports success or failure after being stopped.
        settle(100);
        for (Answers answers : new Answers[] {qrAnswers, cameraAnswers}) {
            for (JSONObject answer : answers.all) assertEquals(answer.toJSONString(), 0, answer.getIntValue("state"));
        }
    }

    @Test
    public void startAudioRecordAnswersRecordedFileOnStop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Stands in for a 32-bytes-per-millisecond microphone that fills only half of each request
        // with ones and returns that half. For example, size 3200 sleeps 100 ms and returns 1600.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                java.util.Arrays.fill(data, offset, offset + size / 2, (byte) 1);
                return size / 2;
            }
        });
        Answers answers = new Answers();
        module.startAudioRecord(options("file_name", "voice.pcm"), answers);
        settle(300);
        // The recording job does not answer while recording; its single answer comes on
        // stopAudioRecord.
        assertTrue(answers.all.isEmpty());
        module.stopAudioRecord();
        JSONObject answer = await(answers, 1);
        assertEquals(1, answer.getIntValue("state"));
        File file = new File(answer.getString("data"));
        assertEquals("voice.pcm", file.getName());
        // The file may still be empty when the answer arrives, so its length is polled for up to
        // 75 rounds of settle(20).
        for (int i = 0; i < 75 && file.length() == 0; i++) settle(20);
        assertTrue(file.length() > 0);
        // Every byte must be 1, so only the bytes each read returned are saved, never the unfilled
        // half of the buffer.
        for (byte b : Files.readAllBytes(file.toPath())) assertEquals(1, b);
    }

    @Test
    public void startAudioRecordWithoutPermissionRefusesAndStopReportsNothing() {
        Answers answers = new Answers();
        module.startAudioRecord(options("file_name", "voice.pcm"), answers);
        // Without RECORD_AUDIO the refusal (-107) arrives before startAudioRecord returns. A stop
        // afterwards adds no second answer.
        assertError("-107", answers.last());
        module.stopAudioRecord();
        settle(40);
        assertEquals(answers.all.toString(), 1, answers.all.size());
    }

    @Test
    public void playAudioPlaysUrlAndStopAudioReleasesTrack() throws Exception {
        String base = startServer();
        // The count sits in an array so the listener lambda can add to it; 6400 means all of a.pcm
        // was written to the track.
        int[] written = {0};
        ShadowAudioTrack.OnAudioDataWrittenListener counter = (track, data, format) -> written[0] += data.length;
        ShadowAudioTrack.addAudioDataListener(counter);
        Answers answers = new Answers();
        module.playAudio(options("url", base + "/a.pcm"), answers);
        await(answers, 2);
        ShadowAudioTrack.removeAudioDataListener(counter);
        assertEquals(6400, written[0]);
        // Playback answers twice: a keep-alive "start" step with state 0, then success once the
        // whole body has played.
        assertEquals(0, answers.all.get(0).getIntValue("state"));
        assertEquals("start", answers.all.get(0).getString("desc"));
        assertTrue(answers.all.get(0).getBooleanValue("keepAlive"));
        assertEquals(1, answers.last().getIntValue("state"));

        module.playAudio(options("url", base + "/hold.pcm"), new Answers());
        AudioTrack track = null;
        // Polls until the module's track exists and reports PLAYSTATE_PLAYING, which the stalled
        // /hold.pcm body keeps true.
        for (int i = 0; i < 250 && (track == null || track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING); i++) {
            settle(20);
            track = module.audioRecorder.audioTrack;
        }
        assertNotNull(track);
        // stopAudio both clears audioRecorder.audioTrack and stops the track that was playing.
        module.stopAudio();
        assertNull(module.audioRecorder.audioTrack);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
    }

    @Test
    public void playAudioRefusesEmptyUrlAndFailedDownload() throws Exception {
        String base = startServer();
        // An empty url is refused at once with one answer. The failed downloads below answer
        // twice, the second being the error.
        assertError("-101", run(a -> module.playAudio(options("url", ""), a)));
        Answers answers = new Answers();
        module.playAudio(options("url", base + "/missing.pcm"), answers);
        assertError("-107", await(answers, 2));
        Answers cut = new Answers();
        module.playAudio(options("url", base + "/cut.pcm"), cut);
        assertError("-104", await(cut, 2));
        Answers next = new Answers();
        // A normal play after the 404 and the cut body still succeeds, so those failures leave
        // nothing behind that blocks the next play.
        module.playAudio(options("url", base + "/a.pcm"), next);
        assertEquals(1, await(next, 2).getIntValue("state"));
    }

    @Test
    public void playAudioFilePlaysPcmFile() throws Exception {
        File file = File.createTempFile("sound", ".pcm");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[6400]);
        // 6400 zero bytes are enough for playAudioFile to play the local PCM file to the end and
        // answer success.
        assertEquals(1, run(a -> module.playAudioFile(options("path", file.getPath()), a)).getIntValue("state"));
    }

    /**
     * Points the shared IpcDeviceController singleton at a DP helper for cam-1. The DP tests need
     * this before sending, and it persists across tests.
     */
    private void bindCamera() {
        IpcDeviceController.instance.ipcDpHelper = ThingIPCSdk.createIPCDpHelper("cam-1");
        IpcDeviceController.instance.devId = "cam-1";
    }

    @Test
    public void sendIpcDpPublishesTheValue() {
        bindCamera();
        assertEquals(1, run(a -> module.sendIpcDp(options("dpCode", "basic_flip", "dpValue", true), a)).getIntValue("state"));
        // The sent value must be readable back from the helper as a Boolean.
        assertEquals(Boolean.TRUE, IpcDeviceController.instance.ipcDpHelper.getCurrentValue("basic_flip", Boolean.class));
    }

    @Test
    public void sendIpcDpRefusesUnsupportedDp() {
        bindCamera();
        // privacy_model is refused through sendIpcDp with -101, though sendDpValue below accepts
        // it.
        assertError("-101", run(a -> module.sendIpcDp(options("dpCode", "privacy_model", "dpValue", "1"), a)));
    }

    @Test
    public void privacyModelDpFlipsPrivacyAndNotifiesListenersOnce() {
        bindCamera();
        List<Boolean> changes = new ArrayList<>();
        IpcDeviceController.instance.listeners.add(changes::add);
        // Sends privacy_model "1" twice; privacyEnable ends true and the listener hears only one
        // change, so repeating the same value does not notify again.
        for (int i = 0; i < 2; i++) {
            IpcDeviceController.instance.sendDpValue("privacy_model", "1", (success, code, message) -> assertTrue(success));
            settle(40);
        }
        assertTrue(IpcDeviceController.instance.privacyEnable);
        assertEquals(List.of(true), changes);
    }

    @Test
    public void getWifiNameAndIsLocationEnabledAnswerPhoneState() {
        // Fakes a connected network with SSID HomeNet and enables location, which is what the two
        // queries report back as data.
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        JSONObject name = run(a -> module.getWifiName(a));
        assertEquals(1, name.getIntValue("state"));
        assertEquals("HomeNet", name.getString("data"));
        JSONObject location = run(a -> module.isLocationEnabled(a));
        assertEquals(1, location.getIntValue("state"));
        assertTrue(location.getBooleanValue("data"));
    }
}
