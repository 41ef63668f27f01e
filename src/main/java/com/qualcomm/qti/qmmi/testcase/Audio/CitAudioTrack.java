/*
 * Plays a raw PCM file from the app cache through an AudioTrack on its own thread. It uses the
 * same 8000 Hz mono 16-bit format and default file name as CitAudioRecord, so it can play back
 * what that class saved. start clears the static stop flag, rebuilds the track if it is
 * uninitialized, begins playback and starts the thread. run streams the file in buffer-sized
 * chunks and, when looping is on, calls itself again up to a cap. stopTrack sets the flag, then
 * stops and releases the track.
 */
package com.qualcomm.qti.qmmi.testcase.Audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CitAudioTrack extends Thread {

    private static final String DEF_AUDIO_FILE = "audio_test.pcm";
    private static final String TAG = CitAudioTrack.class.getSimpleName();
    private static final int SAMPLE_RATE = 8000;
    private static final int MIN_AUDIO_BUFFER_SIZE = 8 * 1024;
    private static final int LOOP_TRACK_MAX_COUNT = 100;
    /**
     * Static, so it is shared by every instance; stopping one track also stops the loops of
     * others.
     */
    private static volatile boolean mIsStopTrackThread = false;

    private AudioTrack mAudioTrack;
    private FileInputStream mFileInputStream;
    private File mAudioFile;
    private int mStreamType;
    private int mRecBufSize;
    private final String mCacheDir;
    private byte[] mBuffer;
    private String mPath;
    private volatile boolean mIsLoop = false;
    /**
     * Number of the pass being played; every exit path resets it to 1.
     */
    private int mLoopTrackCount = 1;

    public CitAudioTrack(int streamType, Context context) {
        mCacheDir = context.getCacheDir().getAbsolutePath();
        mRecBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mRecBufSize = Math.max(MIN_AUDIO_BUFFER_SIZE,mRecBufSize);
        mBuffer = new byte[mRecBufSize];
        mStreamType = streamType;
        mAudioTrack = new AudioTrack(mStreamType, SAMPLE_RATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                mRecBufSize, AudioTrack.MODE_STREAM);
        mLoopTrackCount = 1;
    }
    /**
     * An empty path is ignored and keeps the previous value.
     */
    public void setAudioFilePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        mPath = path;
    }
    @Override
    public void run() {
        if (mIsStopTrackThread) {
            mLoopTrackCount = 1;
            return;
        }
        if (mAudioFile == null) {
            // Resolved only on the first pass, so looped passes replay the same file.
            mAudioFile = new File(mCacheDir, TextUtils.isEmpty(mPath) ? DEF_AUDIO_FILE : mPath);
        }
        // A missing or empty file plays nothing and the thread ends at once.
        if (mAudioFile.exists() && mAudioFile.length() > 0) {
            try {
                mFileInputStream = new FileInputStream(mAudioFile);
                int readSize;
                while ((readSize = mFileInputStream.read(mBuffer, 0,
                        mRecBufSize)) != -1) {
                    // Checked once per chunk, so a stop takes effect within one buffer of audio.
                    if (mIsStopTrackThread) {
                        mLoopTrackCount = 1;
                        return;
                    }
                    if (mAudioTrack != null) {
                    // In stream mode write blocks until the chunk is queued, which paces the loop
                    // to the playback rate.
                    mAudioTrack.write(mBuffer, 0, readSize);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (mFileInputStream != null) {
                        mFileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The count starts at 1 and must be at most 100 to repeat, so a looping file plays at
            // most 101 times, each repeat adding a recursive call on the thread's stack.
            if (mIsLoop && !mIsStopTrackThread && (mLoopTrackCount <= LOOP_TRACK_MAX_COUNT)) {
                mLoopTrackCount++;
                run();
            } else {
                mLoopTrackCount = 1;
                return;
            }
        } else {
            mLoopTrackCount = 1;
            return;
        }
    }

    @Override
    public synchronized void start() {
        mIsStopTrackThread = false;
        // A track released by stopTrack reports STATE_UNINITIALIZED and is rebuilt with the same
        // settings.
        if (mAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            mAudioTrack = new AudioTrack(mStreamType, SAMPLE_RATE,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    mRecBufSize, AudioTrack.MODE_STREAM);
        }
        mAudioTrack.play();
        super.start();
    }

    public void stopTrack() {
        mIsStopTrackThread = true;
        // If the track is not initialized, only the flag is set.
        if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mLoopTrackCount = 1;
        }
    }

    public void release() {
        stopTrack();
    }

    public void setLoop(boolean isLoop) {
        mIsLoop = isLoop;
    }
}
