/*
 * Records microphone audio as raw 16 kHz mono 16-bit PCM into a file, and plays such PCM back from
 * a file or an HTTP URL through one shared AudioTrack. startRecording opens an AudioRecord and
 * starts a writer thread that copies samples to filePath. That thread stops once the recording
 * flag is cleared or the recorder is replaced. stopRecording then reports filePath through the
 * stored callback. The audioTrack field is shared with AudioPlaybackCallback, which creates and
 * fills it on the HTTP thread and releases it through stopPlayback.
 */
package com.miretro.tuya;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class AudioRecorder {
    /**
     * Only the record-audio permission is checked, through permissions[0].
     */
    public final String[] permissions = {Manifest.permission.RECORD_AUDIO};
    public AudioRecord audioRecord = null;
    public String filePath;
    /**
     * Volatile because the writer thread polls this flag while startRecording and stopRecording
     * change it from the caller's thread.
     */
    public volatile boolean recording = false;
    public OkHttpClient httpClient;
    /**
     * Callback of the current recording. startRecording stores it, and a successful stopRecording
     * invokes and clears it.
     */
    public StartAudioRecordCallback recordCallback;
    public AudioTrack audioTrack;

    /**
     * Sets filePath to path under the app's external Music directory. An empty path keeps the
     * current value, and so does a path that filePath already ends with. Example: "a.pcm" while
     * filePath is ".../Music/a.pcm" leaves it unchanged.
     */
    public void setFilePath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (this.filePath == null || !this.filePath.endsWith(path)) {
            TuyaLogger.logVerbose("AudioRecorder", File.pathSeparator + ", " + File.separator);
            this.filePath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + "/" + path;
        }
    }

    public void stopRecording() {
        try {
            if (audioRecord != null) {
                // The flag is cleared before stop and release so the writer loop exits at its next
                // check.
                recording = false;
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
            if (recordCallback != null) {
                recordCallback.onStartAudioRecordSuccess(filePath);
                recordCallback = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures in stop or release go to the error callback with -104. The callback is not
            // cleared on this path.
            if (recordCallback != null) {
                recordCallback.onStartAudioRecordError("-104", e.getMessage(), null);
            }
        }
    }

    /**
     * @param context 用于检查录音权限和获取存储目录的上下文
     */
    public void startRecording(Context context, StartAudioRecordCallback callback) {
        // A null context reports -101 and changes no state.
        if (context == null) {
            callback.onStartAudioRecordError("-101", "context is null", null);
        } else {
            // An active recording is stopped without reporting to its callback, which is replaced
            // below. Nulling audioRecord also makes the old writer thread's identity check fail,
            // so that thread exits.
            if (audioRecord != null) {
                TuyaLogger.logWarn("AudioRecorder", "current is recording");
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                recording = false;
            }
            // Without an earlier setFilePath, recording goes to default.pcm in the Music
            // directory.
            if (TextUtils.isEmpty(filePath)) {
                filePath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC) + File.separator + "default.pcm";
            }
            File file = new File(filePath);
            // Any previous recording at this path is discarded before the new one starts.
            if (file.exists()) {
                TuyaLogger.logDebug("AudioRecorder", "delete old file: " + filePath);
                file.delete();
            }
            this.recordCallback = callback;
            if (ContextCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                int frequency = 16000;
                int channelConfig = AudioFormat.CHANNEL_IN_MONO;
                int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                // The minimum buffer for 16000 Hz mono 16-bit input sizes both the AudioRecord and
                // each read chunk in the writer thread.
                int bufferSize = AudioRecord.getMinBufferSize(frequency, channelConfig, audioFormat);
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
                        channelConfig, audioFormat, bufferSize);
                audioRecord.startRecording();
                recording = true;
                // The writer thread opens the file itself and keeps writing while recording stays
                // true and its own recorder is still the current one.
                AudioRecord record = audioRecord;
                // The lambda reads the filePath field when it runs, not when it is created, so it
                // opens whatever path is set at that moment.
                new Thread(() -> {
                    byte[] buffer = new byte[bufferSize];
                    OutputStream os = null;
                    try {
                        os = new BufferedOutputStream(new FileOutputStream(filePath));
                        // The identity check ends this thread as soon as a new startRecording
                        // swaps in another recorder, even though recording is true again by then.
                        while (recording && record == audioRecord) {
                            int readSize = record.read(buffer, 0, buffer.length);
                            // read returns 0 or a negative error code when it has no data; only
                            // positive counts are written.
                            if (readSize > 0) {
                                os.write(buffer, 0, readSize);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        TuyaLogger.logError("AudioRecorder", "record Audio faile, Exception message: " + e.getMessage());
                        // Read or write failures are reported to whichever callback is current
                        // when they happen.
                        if (recordCallback != null) {
                            recordCallback.onStartAudioRecordError("-104", e.getMessage(), null);
                        }
                    } finally {
                        try {
                            if (os != null) {
                                os.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, "AudioRecorder Thread").start();
            } else {
                // Without permission, the callback stored above is dropped, no recorder is
                // created, and -107 is reported.
                this.recordCallback = null;
                callback.onStartAudioRecordError("-107", "No audio or storage permission", null);
            }
        }
    }

    /**
     * Plays a PCM file synchronously on the calling thread and returns "success" or the
     * IOException's message. The finally block stops and releases the track in both cases; for
     * example, a missing file returns the FileNotFoundException message and still releases the
     * track.
     */
    public String playAudioFile(String filePath) {
        TuyaLogger.logDebug("AudioRecorder", "playAudioByAudioTrack: ".concat(filePath));
        int bufferSizeInBytes = AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (audioTrack == null) {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSizeInBytes, AudioTrack.MODE_STREAM);
        }
        try {
            try (BufferedInputStream inputStream =
                         new BufferedInputStream(new FileInputStream(filePath))) {
                byte[] buffer = new byte[bufferSizeInBytes];
                audioTrack.play();
                int len;
                // Each pass writes exactly the bytes read, so the last chunk can be shorter than
                // the buffer.
                while ((len = inputStream.read(buffer)) > 0) {
                    audioTrack.write(buffer, 0, len);
                }
            }
            return "success";
        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        } finally {
            stopPlayback();
        }
    }

    /**
     * Checks in order: an empty url reports -101, and a track in PLAYSTATE_PLAYING reports -103.
     * Otherwise it reports step "start" and queues an asynchronous GET, whose response
     * AudioPlaybackCallback streams. A track that exists but is not playing does not block a new
     * request.
     */
    public void playAudioUrl(String url, PlayAudioCallback callback) {
        TuyaLogger.logVerbose("AudioRecorder", "playAudioUrlByAudioTrack: " + url);
        if (TextUtils.isEmpty(url)) {
            callback.onFailure("-101", "url is empty");
        } else if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            callback.onFailure("-103", "audio is playing");
            TuyaLogger.logError("AudioRecorder", "audio is playing");
        } else {
            callback.onStep("start", null);
            // The client is created on first use and reused for later URLs.
            if (httpClient == null) {
                httpClient = new OkHttpClient.Builder().build();
            }
            Request request = new Request.Builder().url(url).build();
            httpClient.newCall(request).enqueue(new AudioPlaybackCallback(this, callback));
        }
    }

    /**
     * Nulling the field lets the next playback create a new track and makes playAudioUrl's playing
     * check pass.
     */
    public void stopPlayback() {
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    }
}
