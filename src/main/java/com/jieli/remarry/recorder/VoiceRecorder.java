/*
 * Records microphone audio to AMR-NB files and plays the latest one back, driving every step from
 * messages on a main-looper Handler. A caller obtains the handler through getHandler and sends
 * MSG_RECORD_PREPARE with a RecordCallback as obj, which sets up a new MediaRecorder and starts
 * it; MSG_RECORD_STOP finishes the file, reports through that callback and then drops it.
 * Recorder, player, output file, flag and timestamps are state shared by these handler steps and
 * release. Recordings shorter than five seconds are deleted; longer ones are read into memory and
 * handed over with their name and path.
 */
package com.jieli.remarry.recorder;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jieli.remarry.config.AppStorage;
import com.jieli.remarry.recorder.callback.RecordCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.UUID;

/**
 * 语音录制
 *
 */
public class VoiceRecorder implements MediaRecorder.OnInfoListener {

    /**
     * Replaced at each prepare by the token that names the file, and passed to onRecordFinished.
     */
    private String fileBaseName = "jieli_audio";  //默认存储文件名称

    private MediaRecorder recorder;    //录音功能核心类
    private MediaPlayer player;        //播放功能核心类

    /**
     * File of the latest recording; playRecording and the stop step read it, so a prepare must
     * have set it first.
     */
    private File outputFile;
    private boolean recording;
    private long startTime; //开始录制时间
    private long stopTime;  //结束录制时间


    private RecordCallback callback;

    private boolean meterEnabled = false;   //音量值标记,默认关闭

    /**
     * Bound to the main looper, so recorder work and callbacks run on the main thread in the order
     * messages arrive.
     */
    private RecordHandler handler = new RecordHandler(Looper.getMainLooper());

    private static final int MSG_RECORD_PREPARE = 0X01;
    private static final int MSG_RECORD_STOP = 0X02;
    private static final int MSG_PLAY = 0X03;
    private static final int MSG_STOP_PLAY = 0X04;
    private static final int MSG_UPDATE_METER = 0X05;

    /**
     * 创建文件
     */
    private File createUniqueFile(String prefix, String suffix, File directory) throws IOException {
        // Retries until createNewFile creates the file; a null suffix becomes ".amr" and a null
        // directory the system temp directory.
        File file;
        String file_suffix = suffix != null ? suffix : ".amr";
        File direct = directory != null ? directory : new File(System.getProperty("java.io.tmpdir", "."));
        do {
            file = new File(direct, prefix + file_suffix);
        } while (!file.createNewFile());
        return file;
    }

    /**
     * 超出最大录制时间回调
     */
    private void notifyMaxDuration(RecordCallback callback) {
        // Exceptions from the callback are caught and logged so they do not escape onInfo.
        try {
            if (callback != null) callback.onMaxDurationReached();
        } catch (Exception el) {
            el.printStackTrace();
        }
    }


    class RecordHandler extends Handler {

        RecordHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RECORD_PREPARE:
                    // The callback from the message is kept for the stop and max-duration steps
                    // and cleared after stop.
                    callback = (RecordCallback) msg.obj;
                    prepareRecorder();
                    startRecording();
                    break;
                case MSG_RECORD_STOP:
                    stopRecording();
                    break;
                case MSG_PLAY:
                    playRecording();
                    break;
                case MSG_STOP_PLAY:
                    stopPlaying();
                    break;
                case MSG_UPDATE_METER:
                    updateAmplitude();
                    break;
            }
        }
    }

    private void prepareRecorder() {
        try {
            //创建语音文件存储路径
            File audios = new File(AppStorage.appDirectory + "/voice");
            if (!audios.exists()) {
                audios.mkdirs();
            }

            // Any previous recorder is released and replaced so each recording starts from a fresh
            // instance.
            if (recorder == null) {
                recorder = new MediaRecorder();
            } else {
                recorder.reset();
                recorder.release();
                recorder = null;
                recorder = new MediaRecorder();
            }
            // Resetting flag and times means a stop without a successful start computes a duration
            // of 0 and is treated as too short.
            recording = false;
            startTime = stopTime = 0;
            recorder.reset();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // After 60 seconds the recorder reports MAX_DURATION_REACHED to onInfo.
            recorder.setMaxDuration(60 * 1000);
            recorder.setOnInfoListener(this);

            // A random UUID, uppercased with hyphens removed, gives a 32-character name used for
            // both the file and fileBaseName.
            String token = UUID.randomUUID().toString().toUpperCase().replaceAll("-", "").trim();
            fileBaseName = token;

            //创建语音文件
            outputFile = createUniqueFile(token, ".amr", audios);

            recorder.setOutputFile(outputFile.getAbsolutePath());

        } catch (Exception el) {
            // Failures are only logged, so the start step in the same message still runs
            // afterwards.
            el.printStackTrace();
        }
    }

    /**
     * 开始录制
     */
    private void startRecording() {
        try {
            // Runs only when a recorder exists and is not yet recording; startTime is taken right
            // after start succeeds.
            if (recorder != null && !recording) {
                recorder.prepare();
                recorder.start();
                startTime = new Date().getTime();
                recording = true;
                // Level polling begins 300 ms after start and continues in updateAmplitude until
                // stopRecording removes the pending message.
                if (meterEnabled) {
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_METER, 300);
                }
            }
        } catch (Exception e) {
            recording = false;
            // A start failure is reported to the callback only below Android 6.0 (API 23); on
            // newer versions it is only logged.
            if (callback != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                callback.onRecordStartFailed();
            }
            e.printStackTrace();
        }
    }

    /**
     * @category 更新录制音量值
     */
    private void updateAmplitude() {
        int maxAmplitude = recorder.getMaxAmplitude() / 600;
        if (maxAmplitude > 1) {
            int db = (int) (20 * Math.log10((double) maxAmplitude)); // 分贝
        }
        // Reschedules itself every 100 ms while polling is active.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_METER, 100);
    }

    /**
     * 停止录制
     */
    private void stopRecording() {
        // Cancels level polling first so no update runs against a released recorder.
        handler.removeMessages(MSG_UPDATE_METER);
        try {
            if (recording && recorder != null) {
                recorder.stop();
                stopTime = new Date().getTime();
                recorder.reset();
                recorder.release();
                recorder = null;
                recording = false;
            }
            // Example: start at 1000 ms and stop at 4200 ms gives 3200, under 5000, so the file is
            // deleted and onRecordTooShort fires; 5000 ms or more goes to the finished branch.
            long duration = stopTime - startTime;
            if (duration < 5000) {
                deleteRecordFile();
                if (callback != null)
                    callback.onRecordTooShort();

            } else {
                byte[] bytes = readRecordBytes();
                // If reading fails the file is deleted, and the callback below still receives null
                // bytes along with the path.
                if (bytes == null) {
                    deleteRecordFile();
                }

                if (callback != null) {
                    callback.onRecordFinished(bytes, duration, fileBaseName, outputFile.getAbsolutePath());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the callback passed with the prepare message is
            // never reused for a later recording.
            recording = false;
            callback = null;
        }
    }

    /**
     * 播放当前录制语音
     */
    private void playRecording() {
        try {
            // One player is reused; an ongoing playback is stopped and reset before the file is
            // loaded again.
            if (player == null) {
                player = new MediaPlayer();
            }
            if (player.isPlaying()) {
                player.stop();
                player.reset();
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(outputFile.getAbsolutePath());
            player.prepare();
            player.start();
            // Resetting on completion returns the player to the idle state, so the next play can
            // set a data source.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放语音
     */
    private void stopPlaying() {
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
        }
    }

    /**
     * 删除录音文件
     */
    private void deleteRecordFile() {
        // Deletes only when the file exists; used for too-short and unreadable recordings.
        if (outputFile.exists()) {
            outputFile.delete();//删除错误/短语音录制
        }
    }

    /**
     * 获取录制文件转换后的字节流
     */
    private byte[] readRecordBytes() {
        // Copies the file in 512-byte chunks into memory; returns null if opening or reading
        // fails.
        byte[] bytes = null;
        try {
            // read byte from outputFile ,return byte[]
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            InputStream inputStream = new FileInputStream(outputFile);
            byte[] buffer = new byte[512];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                stream.write(buffer, 0, length);
            }
            inputStream.close();
            bytes = stream.toByteArray();
        } catch (Exception el) {
            el.printStackTrace();
        }
        return bytes;
    }

    /**
     * 获取当前录音操作处理句柄
     */
    public RecordHandler getHandler() {
        // Callers send the MSG_ constants to this handler instead of calling the private steps.
        return handler;
    }

    /**
     * 是否正在录制
     */
    public boolean isRecording() {
        // Set only after a successful start and cleared on stop, on start failure and on release.
        return recording;
    }

    /**
     * 释放录音对象
     */
    public void release() {
        // Frees recorder and player and forgets the callback; pending handler messages are not
        // removed here.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        recording = false;
        callback = null;
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        // Only MAX_DURATION_REACHED is handled; it notifies the stored callback, which is null
        // after a stop.
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                notifyMaxDuration(callback);
                break;
        }
    }
}
