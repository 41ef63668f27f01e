/*
 * Runs the audio test classes under Robolectric. Fake microphone samples come in through
 * ShadowAudioRecord, and every chunk written to an AudioTrack is captured in played through a
 * ShadowAudioTrack listener. record() starts a CitAudioRecord thread, waits until it has reported
 * enough volume levels, then stops and joins it. A shadow subclass turns the loopback's short
 * writes into byte writes so the listener sees them. tearDown removes the mic source and the
 * listener so neither carries over into the next test.
 */
package com.qualcomm.qti.qmmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.qualcomm.qti.qmmi.testcase.Audio.CitAudioRecord;
import com.qualcomm.qti.qmmi.testcase.Audio.CitAudioTrack;
import com.qualcomm.qti.qmmi.testcase.Audio.SoundRecorder;
import com.qualcomm.qti.qmmi.testcase.Audio.Strengthdata;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Appends each reported chunk in order, so a whole playback can be compared byte for byte.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener trackListener =
            (track, data, format) -> played.write(data, 0, data.length);

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.removeAudioDataListener(trackListener);
    }

    /** The mic gives every byte this value. */
    private static void micSamples(byte value) {
        // Every read fills exactly the requested range and reports a full read, so each buffer
        // holds nothing but value.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, value);
                return size;
            }
        });
    }

    /**
     * Waits at most 100 polls of 20 ms, about 2 s, for the wanted number of level reports. If none
     * arrived, the caller's get(0) fails. The list is copy-on-write because the recorder thread
     * adds to it while this thread reads its size.
     */
    private List<Double> record(CitAudioRecord recorder, int reads) throws Exception {
        List<Double> levels = new CopyOnWriteArrayList<>();
        recorder.setOnVolumeListener(levels::add);
        recorder.start();
        for (int i = 0; i < 100 && levels.size() < reads; i++) {
            Thread.sleep(20);
        }
        // stopRecord ends the recording loop, and join caps the wait at 5 s so a stuck recorder
        // cannot hang the test.
        recorder.stopRecord();
        recorder.join(5000);
        return levels;
    }

    @Test
    public void loudInputPassesAndIsRecordedUntilReleased() throws Exception {
        // The result is read back through a new Strengthdata, so the test relies on it being
        // shared across instances. Clearing it first keeps an earlier PASS from leaking in.
        new Strengthdata().setResult(false);
        CitAudioRecord recorder =
                new CitAudioRecord(MediaRecorder.AudioSource.MIC, app, CitAudioRecord.TOP_MIC_TYPE);
        // Bytes of 100 give a level above DEF_VOLUME_SIZE, while bytes of 10 in the next test give
        // one below it.
        micSamples((byte) 100);
        List<Double> levels = record(recorder, 1);
        assertTrue(levels.get(0) > CitAudioRecord.DEF_VOLUME_SIZE);
        assertTrue(new Strengthdata().getResult());
        // The recorder writes what it reads to audio_test.pcm in the cache directory, and release
        // deletes that file.
        File file = new File(app.getCacheDir(), "audio_test.pcm");
        assertTrue(file.length() > 0);
        recorder.release();
        assertFalse(file.exists());
    }

    @Test
    public void quietInputDoesNotPass() throws Exception {
        new Strengthdata().setResult(false);
        micSamples((byte) 10);
        List<Double> levels =
                record(new CitAudioRecord(MediaRecorder.AudioSource.MIC, app, null), 1);
        assertTrue(levels.get(0) < CitAudioRecord.DEF_VOLUME_SIZE);
        assertFalse(new Strengthdata().getResult());
    }

    @Test
    public void shortReadIsMeasuredOnItsOwnBytes() throws Exception {
        new Strengthdata().setResult(false);
        // The first read fills the buffer, later ones only 100 bytes, all just under the threshold.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int reads;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The first read returns size bytes and each later read returns 100, all of value
                // 40. Equal levels for a full read and a 100-byte read show that the level is
                // taken over the bytes actually read, not the whole buffer.
                int read = reads++ == 0 ? size : 100;
                Arrays.fill(data, offset, offset + read, (byte) 40);
                return read;
            }
        });
        List<Double> levels =
                record(new CitAudioRecord(MediaRecorder.AudioSource.MIC, app, null), 2);
        assertEquals(levels.get(0), levels.get(1), 0.001);
        assertFalse(new Strengthdata().getResult());
    }

    @Test
    public void trackPlaysTheRecordedFileOrNothing() throws Exception {
        ShadowAudioTrack.addAudioDataListener(trackListener);
        // No audio_test.pcm exists yet, so this track thread must end without writing anything.
        CitAudioTrack missing = new CitAudioTrack(AudioManager.STREAM_MUSIC, app);
        missing.start();
        missing.join(5000);
        assertEquals(0, played.size());

        // The bytes run 0 through 127, then -128 upward, repeating every 256, so a reordered or
        // dropped chunk shows up in the comparison.
        byte[] pcm = new byte[10000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) i;
        }
        Files.write(new File(app.getCacheDir(), "audio_test.pcm").toPath(), pcm);
        CitAudioTrack track = new CitAudioTrack(AudioManager.STREAM_MUSIC, app);
        track.start();
        track.join(5000);
        assertArrayEquals(pcm, played.toByteArray());
    }

    /** ShadowAudioTrack reports byte writes only: this hands the loopback's short writes to it. */
    @Implements(AudioTrack.class)
    public static class ShortWritingAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format,
                boolean blocking) {
            // Each short becomes two little-endian bytes, so 0x0102 becomes 2 then 1. The byte
            // count returned is halved back into shorts.
            ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(data, offset, size);
            return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2;
        }
    }

    @Test
    @Config(shadows = ShortWritingAudioTrack.class)
    public void loopbackCopiesTheMicToTheTrack() throws Exception {
        ShadowAudioTrack.addAudioDataListener(trackListener);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 0x0102);
                return size;
            }
        });
        SoundRecorder loopback = new SoundRecorder(MediaRecorder.AudioSource.MIC, "main_ns",
                AudioManager.STREAM_MUSIC);
        loopback.startRecording();
        // 200 ms gives the loopback time to copy at least one buffer before it is stopped.
        Thread.sleep(200);
        loopback.stopRecording();
        loopback.release();
        byte[] copied = played.toByteArray();
        assertTrue(copied.length > 0);
        // Each 0x0102 short arrives as bytes 2, 1, and this checks the first two samples.
        assertArrayEquals(new byte[] {2, 1, 2, 1}, Arrays.copyOf(copied, 4));
    }

    @Test
    public void cameraToolScreenOpens() {
        // The resolve check shows the activity is declared in the manifest. A false isFinishing
        // means it did not close itself during setup.
        Intent intent = new Intent(app, SoundRecorder.CitCalCameraToolActivity.class);
        assertTrue(app.getPackageManager().resolveActivity(intent, 0) != null);
        assertFalse(Robolectric.buildActivity(SoundRecorder.CitCalCameraToolActivity.class, intent)
                .setup().get().isFinishing());
    }
}
