/*
 * Tests the QR activation job started by activeNetByQrCode, with home 1001 and timeout 100,
 * through the ScannerActivity it opens. Some tests feed the camera NV21 preview frames built from
 * a PNG holding a code; others go through PhotoActivity with a picked file, or call
 * ScannerActivity.resultCallback directly. Success is a series of kept-alive progress steps and
 * then a final state 1 carrying device uuid-qr-1. Failure is one -100 answer. Native graphics mode
 * and PickedImageShadow make bitmaps decode real pixels from files.
 */
package com.miretro.tuyalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.miretro.tuya.QrDecodeTask;
import com.miretro.tuyalib.base.qrcode.ui.PhotoActivity;
import com.miretro.tuyalib.base.qrcode.ui.ScannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The QR scanner screen and the QR activation job behind activeNetByQrCode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PickedImageShadow.class)
public class QrScanTest extends PluginTest {
    /**
     * A relative path, resolved from the test working directory; the code in this image reads as
     * "QR:uuid-qr-1".
     */
    private static final String DEVICE_QR = "src/test/resources/example/qr-device.png";
    /**
     * Shared by every job in a test; emptyScanResultFails clears it between its two rounds.
     */
    private final Answers answers = new Answers();

    private void startJob() {
        module.activeNetByQrCode(options("home_id", 1001, "timeout", 100), answers);
    }

    /**
     * Builds the scanner from the intent the module just started, so startJob must run first.
     */
    private ScannerActivity openScanner() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
    }

    /** Opens the scanner, creates its preview surface and grants the camera it asks for. */
    private ScannerActivity openCamera() {
        ScannerActivity scanner = openScanner();
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // The callbacks are run by hand so that the scanner sees a created surface before the
        // camera permission request is checked.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        ShadowActivity.PermissionsRequest request = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A result of 0 reports the camera as granted, after which the camera is set up and
        // cameraInfo can be read.
        scanner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        return scanner;
    }

    /** An NV21 frame of the camera's size: white, with the image's luminance centred (none if null). */
    private static byte[] frame(ScannerActivity scanner, String file) {
        int width = scanner.cameraManager.cameraInfo.width;
        int height = scanner.cameraManager.cameraInfo.height;
        // NV21 is a full Y plane of width × height followed by interleaved V/U at half that size,
        // so 640x480 takes 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Luma 255 is white, and chroma 128 on both channels carries no colour.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        if (file != null) {
            Bitmap image = BitmapFactory.decodeFile(file);
            // Centring assumes the image fits inside the frame; a larger image would give negative
            // offsets.
            int left = (width - image.getWidth()) / 2;
            int top = (height - image.getHeight()) / 2;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int p = image.getPixel(x, y);
                    // Writes the plain average of R, G and B into the Y plane only.
                    frame[(top + y) * width + left + x] = (byte) ((Color.red(p) + Color.green(p) + Color.blue(p)) / 3);
                }
            }
        }
        return frame;
    }

    private static void show(ScannerActivity scanner, byte[] frame) {
        // Delivers the same frame up to 20 times, 100 ms apart, and stops as soon as the scanner
        // is finishing.
        for (int i = 0; i < 20 && !scanner.isFinishing(); i++) {
            shadowOf(scanner.cameraManager.cameraInfo.camera).invokePreviewCallback(frame);
            settle(100);
        }
    }

    /** Kept-alive progress step(s), then the activated device of the world's QR code. */
    private void assertActivated() {
        // Gives the activation job time to send its final answer before the list is read.
        settle(200);
        List<JSONObject> all = answers.all;
        assertTrue(all.toString(), all.size() >= 2);
        // Every answer before the last is a progress step: state 0, kept alive, and named by
        // "step".
        for (JSONObject step : all.subList(0, all.size() - 1)) {
            assertEquals(step.toString(), 0, step.getIntValue("state"));
            assertTrue(step.getBooleanValue("keepAlive"));
            assertNotNull(step.getString("step"));
        }
        JSONObject last = answers.last();
        assertEquals(last.toString(), 1, last.getIntValue("state"));
        // The final answer is a plain invoke, so it has no keepAlive mark.
        assertFalse(last.containsKey("keepAlive"));
        assertEquals("uuid-qr-1", last.getJSONObject("device").getString("uuid"));
    }

    private void assertScanFailed() {
        assertEquals(1, answers.all.size());
        // JSONObject equality compares the maps, so the one answer must hold exactly these three
        // keys and values.
        assertEquals(options("state", -1, "code", "-100", "error", "qrcode scan failed"), answers.last());
    }

    /** Q1: a code shown to the camera is parsed and activated, and the scanner closes. */
    @Test
    public void cameraScanActivatesDevice() {
        startJob();
        ScannerActivity scanner = openCamera();
        show(scanner, frame(scanner, DEVICE_QR));
        assertTrue(scanner.isFinishing());
        assertActivated();
    }

    /** Q2: the same code imported from a photo through PhotoActivity ends the same way. */
    @Test
    public void photoImportActivatesDevice() {
        startJob();
        ScannerActivity scanner = openScanner();
        // Importing from the scanner closes it and starts PhotoActivity with the next intent.
        scanner.findViewById(R.id.photo_import).performClick();
        assertTrue(scanner.isFinishing());
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        Intent picker = shadowOf(photo).getNextStartedActivity();
        Uri uri = Uri.fromFile(new File(DEVICE_QR).getAbsoluteFile());
        // The picked file's Uri is returned as the picker result, and PickedImageShadow decodes
        // the actual image behind it.
        shadowOf(photo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        photo.findViewById(R.id.photo_import).performClick();
        assertTrue(photo.isFinishing());
        // Waits up to 2 seconds for the first answer before the full check.
        for (int i = 0; i < 20 && answers.all.isEmpty(); i++) {
            settle(100);
        }
        assertActivated();
    }

    /** A frame with no code asks for the next frame and scanning goes on until a code is seen. */
    @Test
    public void frameWithoutCodeKeepsScanning() {
        startJob();
        ScannerActivity scanner = openCamera();
        // A frame with no code is delivered once. Right after delivery the preview callback has no
        // handler.
        shadowOf(scanner.cameraManager.cameraInfo.camera).invokePreviewCallback(frame(scanner, null));
        assertNull(scanner.cameraManager.previewCallback.handler);
        // The handler being set again shows that the next frame was asked for after the empty
        // decode.
        for (int i = 0; i < 20 && scanner.cameraManager.previewCallback.handler == null; i++) {
            settle(50);
        }
        assertNotNull(scanner.cameraManager.previewCallback.handler);
        assertEquals(1, scanner.captureHandler.state);
        assertFalse(scanner.isFinishing());
        assertTrue(answers.all.isEmpty());
        show(scanner, frame(scanner, DEVICE_QR));
        assertTrue(scanner.isFinishing());
    }

    /** An empty scan result (null or "") fails with -100 without parsing. */
    @Test
    public void emptyScanResultFails() {
        for (String result : new String[]{null, ""}) {
            answers.all.clear();
            startJob();
            // Calls the callback the job installed, bypassing the camera entirely.
            ScannerActivity.resultCallback.onResult(result);
            settle(100);
            assertScanFailed();
        }
    }

    /** An unknown QR content reports the parse error to JS as -100. */
    @Test
    public void unknownQrContentFails() {
        startJob();
        // Content with the QR: prefix but not known to the job still ends in -100.
        ScannerActivity.resultCallback.onResult("QR:unknown-9");
        settle(100);
        assertScanFailed();
    }

    /** A photo decode hands null to the result callback when no code is found, else the code's text. */
    @Test
    public void photoDecodeHandsTextOrNullToResultCallback() {
        List<String> results = new ArrayList<>();
        // No job is started here; the callback records results directly.
        ScannerActivity.resultCallback = results::add;
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // Both decodes run on the test thread, and idling the main looper runs what they post
        // before the list is read: null for the blank bitmap, then the code's text.
        new QrDecodeTask(photo, blank).run();
        new QrDecodeTask(photo, BitmapFactory.decodeFile(DEVICE_QR)).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(null, "QR:uuid-qr-1"), results);
    }
}
