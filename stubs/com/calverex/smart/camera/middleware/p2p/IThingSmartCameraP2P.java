// Stand-in for the device SDK: IThingSmartCameraP2P.
package com.calverex.smart.camera.middleware.p2p;

import android.content.Context;

import com.calverex.smart.camera.camerasdk.thingplayer.callback.AbsP2pCameraListener;
import com.calverex.smart.camera.camerasdk.thingplayer.callback.OperationDelegateCallBack;

public interface IThingSmartCameraP2P {
    void connect(String devId, OperationDelegateCallBack callBack);

    boolean isConnecting();

    void disconnect(OperationDelegateCallBack callBack);

    void startPreview(int clarity, OperationDelegateCallBack callBack);

    void stopPreview(OperationDelegateCallBack callBack);

    int getMute();

    void setMute(int mute, OperationDelegateCallBack callBack);

    void setVideoClarity(int clarity, OperationDelegateCallBack callBack);

    void setLoudSpeakerStatus(boolean enable);

    void snapshot(String dir, Context context, OperationDelegateCallBack callBack);

    void startRecordLocalMp4(String dir, String fileName, Context context, OperationDelegateCallBack callBack);

    void stopRecordLocalMp4(OperationDelegateCallBack callBack);

    void startAudioTalk(OperationDelegateCallBack callBack);

    void stopAudioTalk(OperationDelegateCallBack callBack);

    void registerP2PCameraListener(AbsP2pCameraListener listener);

    void removeOnP2PCameraListener(AbsP2pCameraListener listener);

    void generateCameraView(Object view);

    void destroyP2P();
}
