/*
 * Loops microphone input straight to an audio output. A background thread reads 16-bit mono
 * samples at 8000 Hz from an AudioRecord into a short buffer and writes them to an AudioTrack.
 * startRecording starts both objects and then the thread. stopRecording clears the running flag,
 * waits for the thread to finish and then stops both objects. release resets the mic mode and
 * frees both. It also nests an Activity whose setup and click handling do nothing.
 */
package com.qualcomm.qti.qmmi.testcase.Audio;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioSystem;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualcomm.qti.qmmi.utils.LogUtils;

public class SoundRecorder extends Thread {
    private static final String TAG = SoundRecorder.class.getSimpleName();
    private static final int SAMPLE_RATE = 8000;
    private static final int MIN_AUDIO_BUFFER_SIZE = 8 * 1024;
    /**
     * The field initializer runs before the constructor body, so the constructor's Math.max sees
     * the platform minimum, which may be a negative error code that is then replaced by 8192.
     */
    private int mRecBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    private AudioRecord mRecord;
    private AudioTrack mPlayer;
    private boolean mThreadRunning;
    private final short[] mBuffer;

    public SoundRecorder(int audioSource, int audioDestination) {
        this(audioSource, null, audioDestination);
    }

    public SoundRecorder(int audioSource, String micMode, int audioDestination) {
        mRecBufSize = Math.max(MIN_AUDIO_BUFFER_SIZE,mRecBufSize);
        // The buffer length in shorts equals the byte count, so each read asks for up to
        // mRecBufSize samples.
        mBuffer = new short[mRecBufSize];
        mRecord = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mRecBufSize);
        if (micMode != null) {
            // The mic mode is a global audio parameter; release sets it back to default.
            AudioSystem.setParameters("mic_mode=" + micMode);
        }
        mPlayer = new AudioTrack(audioDestination, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                mRecBufSize, AudioTrack.MODE_STREAM);
        mThreadRunning = false;
    }

    public void startRecording() {
        if (mRecord == null || mPlayer == null) {
            LogUtils.logi("Call on uninitialized audiorecorder or audiotrack");
            // Both objects are nulled by release, so calling this after release throws.
            throw new IllegalStateException("Call on uninitialized audiorecorder or audiotrack");
        }
        mRecord.startRecording();
        mPlayer.play();
        mThreadRunning = true;
        LogUtils.logi("start recording");
        // Thread.start may only be called once, so a second startRecording on the same instance
        // throws after starting both objects again.
        start();
    }

    public void stopRecording() {
        if (mRecord == null || mPlayer == null) {
            LogUtils.logi("Call on uninitialized audiorecorder or audiotrack");
            throw new IllegalStateException("Call on uninitialized audiorecorder or audiotrack");
        }
        mThreadRunning = false;
        // Polls every 100 ms until run exits, ignoring interrupts; the recorder and player are
        // stopped only afterwards so run never reads from a stopped recorder.
        while (isAlive()) {
            try {
                sleep(100);
            } catch (InterruptedException ex) {
            }
        }
        mRecord.stop();
        mPlayer.stop();
        LogUtils.logi("stop recording");
    }

    public void release() {
        // Nulls both fields, so later startRecording and stopRecording throw and isRecording
        // returns false.
        if (mRecord != null || mPlayer != null) {
            AudioSystem.setParameters("mic_mode=default");
            mRecord.release();
            mPlayer.release();
            mRecord = null;
            mPlayer = null;
        }
    }

    public synchronized boolean isRecording() {
        if (mRecord == null || mPlayer == null) {
            return false;
        }
        // True only while the recorder is actively capturing; this also ends the run loop once the
        // recorder is stopped.
        return mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    @Override
    public void run() {
        // The loop exits when the flag is cleared or the recorder stops; reads of zero or less are
        // skipped.
        while (isRecording() && mThreadRunning) {
            int readSize = mRecord.read(mBuffer, 0, mRecBufSize);
            if (readSize > 0) {
                mPlayer.write(mBuffer, 0, readSize);
            }
        }
    }

    public static class CitCalCameraToolActivity extends Activity implements View.OnClickListener {
        private static final String TAG = "CitCalCameraToolActivity";
        private TextView mCalibrationSummary;
        private TextView mCalibrationResult;
        private Button mCalibrationBtn;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initResources();
        }

        /**
         * Called from onCreate after super.onCreate; it is empty here, so no layout is set.
         */
        protected void initResources() {
        }

        public String getClassName() {
            return CitCalCameraToolActivity.class.getSimpleName();
        }

        @Override
        public void onClick(View v) {
        }
    }
}
