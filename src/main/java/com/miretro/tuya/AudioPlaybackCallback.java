/*
 * Receives the OkHttp response of a playAudioUrl request and streams its body as raw 16 kHz mono
 * 16-bit PCM into the recorder's shared AudioTrack, creating the track when none exists. The
 * streaming runs on OkHttp's callback thread and blocks until the body is exhausted, then stops
 * the track and reports onSuccess. A non-200 status reports -107. A missing body, a transport
 * failure or an exception while streaming reports -104.
 */
package com.miretro.tuya;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public final class AudioPlaybackCallback implements Callback {
    public final AudioRecorder recorder;
    public final PlayAudioCallback listener;

    public AudioPlaybackCallback(AudioRecorder recorder, PlayAudioCallback listener) {
        this.recorder = recorder;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        TuyaLogger.logError("AudioRecorder", "playAudioUrlByAudioTrack: " + e.getMessage());
        // Transport errors such as connect failures, timeouts or cancellation arrive here without
        // any response, and the exception message is passed on.
        listener.onFailure("-104", e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is checked before the status, so a non-200 response without a body reports
            // -104 rather than -107.
            if (response.body() != null) {
                if (response.code() == 200) {
                    // This size sets both the track's buffer and the chunk size used for each
                    // write below, so no single write is larger than the minimum buffer.
                    int bufferSizeInBytes = AudioTrack.getMinBufferSize(16000,
                            AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    if (recorder.audioTrack == null) {
                        recorder.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                bufferSizeInBytes, AudioTrack.MODE_STREAM);
                    }
                    // Kept locally so a stopPlayback on another thread can't clear it under the
                    // writes below.
                    AudioTrack track = recorder.audioTrack;
                    ResponseBody body = response.body();
                    BufferedSource source = body.source();
                    track.play();
                    byte[] buffer = new byte[bufferSizeInBytes];
                    // exhausted() blocks until at least one more byte arrives or the body ends, so
                    // each pass of this loop writes at least one byte.
                    while (!source.exhausted()) {
                        int offset = 0;
                        // Fills the buffer completely before each write, stopping early only at
                        // the end of the stream, where only the bytes read are written.
                        while (offset < buffer.length) {
                            int readPos = source.read(buffer, offset, buffer.length - offset);
                            if (readPos == -1) break;
                            offset += readPos;
                        }
                        track.write(buffer, 0, offset);
                    }
                    // stopPlayback releases the track and nulls recorder.audioTrack, so the next
                    // request builds a fresh track and is not refused as still playing.
                    recorder.stopPlayback();
                    source.close();
                    listener.onSuccess(null);
                } else {
                    String errMsg = "request failed, code: " + response.code() + ", message: " + response.message();
                    // The body is never read on this path, so the response is closed explicitly to
                    // free the connection.
                    response.close();
                    listener.onFailure("-107", errMsg);
                    TuyaLogger.logError("AudioRecorder", errMsg);
                }
            } else {
                listener.onFailure("-104", "response body is null");
                TuyaLogger.logError("AudioRecorder", "response body is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure mid-stream releases the track and the connection, so a later playAudioUrl
            // is not rejected as still playing.
            recorder.stopPlayback();
            response.close();
            listener.onFailure("-104", e.getMessage());
        }
    }
}
