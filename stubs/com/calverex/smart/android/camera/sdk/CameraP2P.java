// Stand-in for the device SDK: the P2P camera session made by IThingIPCCore.createCameraP2P(devId).
package com.calverex.smart.android.camera.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;
import com.calverex.smart.camera.middleware.p2p.IThingSmartCameraP2P;
import com.calverex.smart.home.sdk.World;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CameraP2P implements IThingSmartCameraP2P {
    static final int ERROR_NOT_CONNECTED = -1;
    static final int ERROR_NO_PREVIEW = -2;
    static final int ERROR_NOT_CAMERA = -3;
    static final int ERROR_NOT_RECORDING = -4;
    static final int ERROR_FILE = -5;

    /** Start of an MP4 file: an "ftyp" box. */
    private static final byte[] MP4_HEADER = {
        0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
        'i', 's', 'o', 'm', 'm', 'p', '4', '2'
    };

    private static int lastSessionId;

    private int sessionId = -1;
    private int requestId;
    private String devId;
    private boolean connected;
    private boolean previewing;
    private int mute = 1;
    private int clarity;
    private File recording;

    @Override
    public void connect(String devId, OperationDelegateCallBack callBack) {
        int request = ++requestId;
        if (World.camera(devId) == null) {
            fail(callBack, request, ERROR_NOT_CAMERA);
            return;
        }
        this.devId = devId;
        connected = true;
        sessionId = ++lastSessionId;
        ok(callBack, request, devId);
    }

    @Override
    public boolean isConnecting() {
        return connected;
    }

    @Override
    public void disconnect(OperationDelegateCallBack callBack) {
        int request = ++requestId;
        int session = sessionId;
        connected = false;
        previewing = false;
        sessionId = -1;
        post(callBack, () -> callBack.onSuccess(session, request, devId));
    }

    @Override
    public void startPreview(int clarity, OperationDelegateCallBack callBack) {
        int request = ++requestId;
        if (!connected) {
            fail(callBack, request, ERROR_NOT_CONNECTED);
            return;
        }
        previewing = true;
        this.clarity = clarity;
        ok(callBack, request, String.valueOf(clarity));
    }

    @Override
    public void stopPreview(OperationDelegateCallBack callBack) {
        int request = ++requestId;
        if (!previewing) {
            fail(callBack, request, ERROR_NO_PREVIEW);
            return;
        }
        previewing = false;
        ok(callBack, request, String.valueOf(clarity));
    }

    @Override
    public int getMute() {
        return mute;
    }

    @Override
    public void setMute(int mute, OperationDelegateCallBack callBack) {
        int request = ++requestId;
        this.mute = mute;
        ok(callBack, request, String.valueOf(mute));
    }

    @Override
    public void setVideoClarity(int clarity, OperationDelegateCallBack callBack) {
        int request = ++requestId;
        this.clarity = clarity;
        ok(callBack, request, String.valueOf(clarity));
    }

    @Override
    public void setLoudSpeakerStatus(boolean enable) {
    }

    @Override
    public void snapshot(String dir, Context context, OperationDelegateCallBack callBack) {
        int request = ++requestId;
        if (!previewing) {
            fail(callBack, request, ERROR_NO_PREVIEW);
            return;
        }
        File file = new File(dir, "snapshot_" + System.currentTimeMillis() + ".png");
        // The saved image is always a blank 16 by 12 dark grey PNG, unlike the SDK, whose snapshot
        // saves a frame from the camera's video.
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        boolean written;
        try {
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            written = false;
        } finally {
            bitmap.recycle();
        }
        if (!written) {
            fail(callBack, request, ERROR_FILE);
            return;
        }
        ok(callBack, request, file.getAbsolutePath());
    }

    @Override
    public void startRecordLocalMp4(String dir, String fileName, Context context, OperationDelegateCallBack callBack) {
        int request = ++requestId;
        if (!previewing) {
            fail(callBack, request, ERROR_NO_PREVIEW);
            return;
        }
        File file = new File(dir, fileName);
        try {
            file.getParentFile().mkdirs();
            // Starting only creates the empty file here; nothing is streamed into it while
            // recording, unlike the SDK, which records the camera's video into the file.
            file.createNewFile();
        } catch (IOException e) {
            fail(callBack, request, ERROR_FILE);
            return;
        }
        recording = file;
        ok(callBack, request, file.getAbsolutePath());
    }

    @Override
    public void stopRecordLocalMp4(OperationDelegateCallBack callBack) {
        int request = ++requestId;
        File file = recording;
        if (file == null) {
            fail(callBack, request, ERROR_NOT_RECORDING);
            return;
        }
        recording = null;
        try (OutputStream out = new FileOutputStream(file)) {
            // Stopping writes only the fixed MP4_HEADER bytes, so the file holds no video, unlike
            // the SDK, whose recording holds the footage captured between start and stop.
            out.write(MP4_HEADER);
        } catch (IOException e) {
            fail(callBack, request, ERROR_FILE);
            return;
        }
        ok(callBack, request, file.getAbsolutePath());
    }

    @Override
    public void startAudioTalk(OperationDelegateCallBack callBack) {
        int request = ++requestId;
        if (!connected) {
            fail(callBack, request, ERROR_NOT_CONNECTED);
            return;
        }
        ok(callBack, request, "1");
    }

    @Override
    public void stopAudioTalk(OperationDelegateCallBack callBack) {
        int request = ++requestId;
        if (!connected) {
            fail(callBack, request, ERROR_NOT_CONNECTED);
            return;
        }
        ok(callBack, request, "0");
    }

    /**
     * The listener is dropped, so onSessionStatusChanged is never called in this stub, unlike the
     * SDK, which reports session status changes to registered listeners.
     */
    @Override
    public void registerP2PCameraListener(AbsP2pCameraListener listener) {
    }

    @Override
    public void removeOnP2PCameraListener(AbsP2pCameraListener listener) {
    }

    @Override
    public void generateCameraView(Object view) {
    }

    @Override
    public void destroyP2P() {
        connected = false;
        previewing = false;
        sessionId = -1;
        recording = null;
    }

    private void ok(OperationDelegateCallBack callBack, int request, String data) {
        int session = sessionId;
        post(callBack, () -> callBack.onSuccess(session, request, data));
    }

    private void fail(OperationDelegateCallBack callBack, int request, int errCode) {
        int session = sessionId;
        post(callBack, () -> callBack.onFailure(session, request, errCode));
    }

    private static void post(OperationDelegateCallBack callBack, Runnable answer) {
        if (callBack != null) {
            World.post(answer);
        }
    }
}
