/*
 * Records mono 16-bit PCM at 8000 Hz from a given audio source on its own thread. It writes the
 * raw bytes to a file in the app cache and computes a level in decibels for each read. start
 * recreates the output file and rebuilds the recorder if it is uninitialized, then begins
 * recording and starts the thread. run reads until an error or the stop flag and reports each
 * level to an optional listener and to Strengthdata. stopRecord sets the flag and stops and
 * releases the recorder; release also deletes the file.
 */
package com.qualcomm.qti.qmmi.testcase.Audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioSystem;
import android.text.TextUtils;

import com.qualcomm.qti.qmmi.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CitAudioRecord extends Thread {

    private static final String DEF_AUDIO_FILE = "audio_test.pcm";
    private static final String TAG = CitAudioRecord.class.getSimpleName();
    private static final int SAMPLE_RATE = 8000;
    /**
     * Floor for the buffer size in bytes: 8 * 1024 = 8192.
     */
    private static final int MIN_AUDIO_BUFFER_SIZE = 8 * 1024;
    private static final boolean DEBUG = false;
    /**
     * A computed level above this marks the microphone test as passed in Strengthdata.
     */
    public static final float DEF_VOLUME_SIZE = 33.8f;
    public static final String MAIN_MIC_TYPE = "main_ns";
    public static final String TOP_MIC_TYPE = "top_ns";
    public static final String BACK_MIC_TYPE = "back_ns";
    public static final String FRONT_MIC_TYPE = "front_ns";

    private AudioRecord mAudioRecord;
    private String mCacheDir;
    private FileOutputStream mAudioDataOs;
    private int mRecBufSize;
    private byte[] mBuffer;
    /**
     * Static, so it is shared by every instance: stopping one recorder ends the read loop of any
     * other, and starting any instance clears it for all.
     */
    private static volatile boolean mIsStopRecordThread = false;
    private String mAudioFilePath;
    private int mAudioSource;
    private OnVolumeValueListener mOnVolumeListener;

    public interface OnVolumeValueListener {
        public void onVolumeValue(double volume);
    }
    public void setOnVolumeListener(OnVolumeValueListener l) {
        mOnVolumeListener = l;
    }
    public CitAudioRecord(int audioSource, Context context, String micType) {
        mCacheDir = context.getCacheDir().getAbsolutePath();
        // getMinBufferSize can return a negative error code; Math.max then falls back to 8192,
        // e.g. max(8192, -2) = 8192.
        mRecBufSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mRecBufSize = Math.max(MIN_AUDIO_BUFFER_SIZE,mRecBufSize);
        mBuffer = new byte[mRecBufSize];
        this.mAudioSource = audioSource;
        mAudioRecord = new AudioRecord(mAudioSource, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mRecBufSize);
        if (!TextUtils.isEmpty(micType)) {
            // Sets a global audio parameter that outlives this object; this class never resets it.
            AudioSystem.setParameters("mic_mode=" + micType);
        }
    }

    @Override
    public void run() {
        super.run();
        if (mAudioRecord == null) {
            return;
        }
        int readSize;
        // Only AudioRecord.ERROR ends the loop; other negative results fall into the readSize <= 0
        // check and the loop reads again.
        while ((readSize = mAudioRecord.read(mBuffer, 0,
                mRecBufSize)) != AudioRecord.ERROR) {
            if (mIsStopRecordThread) {
                break;
            }
            if (readSize <= 0) {
                continue;
            }
            try {
                calculateVolumeSize(mBuffer, readSize);
                // If start could not open the file, the thread ends after computing one level and
                // nothing is recorded to disk.
                if (mAudioDataOs == null) {
                    return;
                } else if (mIsStopRecordThread) {
                    try {
                        mAudioDataOs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                mAudioDataOs.write(mBuffer, 0, readSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when the loop breaks on the flag or read returns ERROR, so the file is closed on
        // those paths too.
        try {
            if (mAudioDataOs != null) {
                mAudioDataOs.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void start() {
        mIsStopRecordThread = false;
        // The name comes from setAudioFilePath or the default, so that setter must be called
        // before start; release uses the same rule to find the file.
        File file = new File(mCacheDir, TextUtils.isEmpty(mAudioFilePath) ?
                DEF_AUDIO_FILE : mAudioFilePath);
        // Deleting first means each session starts with an empty file rather than appending to an
        // old one.
        if (file.exists()) {
            file.delete();
        }
        try {
            if (file.createNewFile()) {
                mAudioDataOs = new FileOutputStream(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mAudioRecord == null) {
            LogUtils.logi("audio file init fail!");
            return;
        } else if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            LogUtils.logi("audio uninitialized,need initialized");
            mAudioRecord = new AudioRecord(mAudioSource, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, mRecBufSize);
        }
        mAudioRecord.startRecording();
        // Thread.start may only be called once per object; a second start on the same instance
        // throws IllegalThreadStateException after recording has begun again.
        super.start();
    }

    /**
     * Squares each byte as a signed value, averages over readSize and takes 10*log10; e.g. bytes
     * {10,-10,10,-10} give 400/4 = 100 and 20 dB, below 33.8, so no pass, while all-zero input
     * gives negative infinity.
     */
    private double calculateVolumeSize(byte[] buffer, int readSize) {
        // Strengthdata fields are static, so this new object writes shared values; the result is
        // only ever set true here.
        Strengthdata sd=new Strengthdata();
        double sumOfSquares = 0;
        for (int m = 0; m < readSize; m++) {
            sumOfSquares += buffer[m] * buffer[m];
        }
        double volumeRms = 10 * Math.log10(sumOfSquares / readSize);
        sd.setTopmicVolume(volumeRms);
        LogUtils.logi("decibels value:"+ volumeRms);
        if (volumeRms > DEF_VOLUME_SIZE) {
            sd.setResult(true);
            LogUtils.logi("MIC volume test PASS");
        }
        if (mOnVolumeListener != null) {
            // Called on the recording thread, not the caller's thread.
            mOnVolumeListener.onVolumeValue(volumeRms);
        }
        return volumeRms;
    }

    /**
     * Setting the flag first lets the loop exit; mAudioRecord must not be null here.
     */
    public void stopRecord() {
        mIsStopRecordThread = true;
        // A recorder that is already released is not stopped again.
        if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.stop();
            mAudioRecord.release();
        }
    }

    /**
     * Stops recording and removes the cached PCM file.
     */
    public void release() {
        stopRecord();
        File file = new File(mCacheDir, TextUtils.isEmpty(mAudioFilePath) ?
                DEF_AUDIO_FILE : mAudioFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    public void setAudioFilePath(String file) {
        this.mAudioFilePath = file;
    }
}
