/*
 * Runs the camera side of QR scanning: the surface callback opens the camera once the preview
 * surface exists and camera permission is granted, then a CaptureHandler takes over decoding. If
 * permission is missing, the permission result retries the open only while the surface is still
 * alive. onDestroy stops the decode work and releases the camera.
 */
package com.miretro.tuyalib.base.qrcode.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.miretro.tuya.CameraConfigManager;
import com.miretro.tuya.CaptureHandler;
import com.miretro.tuya.StringCallback;
import com.miretro.tuya.TuyaLogger;
import com.miretro.tuyalib.R;

/**
 * Scans QR codes with the back camera until one is read; its text goes to resultCallback and the
 * screen closes. The import button hands the choice to PhotoActivity instead.
 */
public class ScannerActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    /**
     * Only one permission request is ever made, so the result handler does not check this code.
     */
    private static final int requestCodeCamera = 1;
    /**
     * Static: set by the caller before the screen starts, read when a code is found.
     */
    public static StringCallback resultCallback;
    public CameraConfigManager cameraManager;
    public CaptureHandler captureHandler;
    public Result lastResult;
    private SurfaceHolder surfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        cameraManager = new CameraConfigManager();
        SurfaceView previewView = findViewById(R.id.preview_view);
        previewView.getHolder().addCallback(this);
        // The scanner closes when import is chosen, so the photo screen replaces it on the back
        // stack.
        findViewById(R.id.photo_import).setOnClickListener(view -> {
            startActivity(new Intent(this, PhotoActivity.class));
            finish();
        });
    }

    private void initCamera() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCodeCamera);
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // The handler is created only after the camera opens; on failure none exists, so
            // onDestroy skips the decode shutdown.
            captureHandler = new CaptureHandler(this);
        } catch (Exception e) {
            TuyaLogger.logError("ScannerActivity", "open camera failed: " + e.getMessage());
            Toast.makeText(this, R.string.scancode_camera_not_support, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One permission was asked for, so a single granted result is required; surfaceHolder is
        // null if the surface went away during the prompt.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (surfaceHolder != null) {
                initCamera();
            }
        } else {
            Toast.makeText(this, R.string.scancode_camera_unauthorized, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first surface opens the camera; surfaceDestroyed clears the holder so a
        // recreated surface opens it again.
        if (surfaceHolder == null) {
            surfaceHolder = holder;
            initCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    protected void onDestroy() {
        if (captureHandler != null) {
            // Message 2002 goes to the decode thread's handler before this handler's queue is
            // cleared, so no pending result reaches the closing screen.
            Message.obtain(captureHandler.decodeThread.handler, 2002).sendToTarget();
            captureHandler.removeCallbacksAndMessages(null);
            captureHandler = null;
        }
        // Does nothing when the camera never opened, since closeDriver checks cameraInfo first.
        cameraManager.closeDriver();
        super.onDestroy();
    }
}
