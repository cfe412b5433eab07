/*
 * Captures microphone audio as 16 kHz mono 16-bit PCM into a WAV file, with one shared instance
 * per folder string. Calls must run in order: prepareRecording opens AudioRecord and picks a
 * timestamped file name, startRecording starts a writer thread, and stopRecording or
 * cancelRecording ends it. The writer streams raw samples after a 44-byte placeholder, reports a
 * volume level per buffer, and writes the real header once recording turns false.
 */
package com.student.chatmodule.g;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * Records 16 kHz mono 16-bit PCM from the microphone into a WAV file and reports the volume;
 * one session per folder.
 */
public class RecordSessionManager {
    private static final int SAMPLE_RATE = 16000;
    private static final Map<String, RecordSessionManager> sessions = new HashMap<>();
    private final String folder;
    private RecordStateListener listener;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * This is volatile because the writer thread polls it while the caller's thread clears it.
     */
    private volatile boolean recording;
    private String recordFilePath;

    public interface RecordStateListener {
        void onVolumeChanged(int volume);

        void onInitFailed(boolean disable);
    }

    private RecordSessionManager(String folder) {
        this.folder = folder;
    }

    public static synchronized RecordSessionManager getInstance(String folder) {
        RecordSessionManager session = sessions.get(folder);
        if (session == null) {
            session = new RecordSessionManager(folder);
            sessions.put(folder, session);
        }
        return session;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the microphone and names the file; tells the listener whether that failed.
     */
    public void prepareRecording() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 2048));
        boolean failed = audioRecord.getState() != AudioRecord.STATE_INITIALIZED;
        if (failed) {
            audioRecord.release();
            audioRecord = null;
        }
        // A file name is chosen even when the microphone failed to open; that case reaches the
        // listener as onInitFailed(true).
        new File(folder).mkdirs();
        recordFilePath = folder + File.separator + System.currentTimeMillis() + ".wav";
        if (listener != null) {
            listener.onInitFailed(failed);
        }
    }

    public void startRecording() {
        if (audioRecord == null) {
            return;
        }
        // Locals keep the thread on this recording's AudioRecord and path, even if the fields
        // change later.
        final AudioRecord record = audioRecord;
        final String path = recordFilePath;
        recording = true;
        record.startRecording();
        recordThread = new Thread() {
            @Override
            public void run() {
                writeWav(record, path);
            }
        };
        recordThread.start();
    }

    private void writeWav(AudioRecord record, String path) {
        byte[] buffer = new byte[2048];
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            out.setLength(0);
            // Reserves the 44 header bytes, which are filled in once the data size is known.
            out.write(new byte[44]);
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                // Empty or error reads are skipped, and the loop keeps polling recording.
                if (read <= 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                long sum = 0;
                for (int i = 0; i + 1 < read; i += 2) {
                    // Joins a little-endian sample: the low byte is masked to unsigned, and the
                    // high byte carries the sign through the cast to short.
                    int sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
                    sum += (long) sample * sample;
                }
                // Example: rms 1000 gives log2(1001) ≈ 9.97, truncated to 9, minus 7 = level 2.
                // Rms 8192 gives 13 - 7 = 6.
                double rms = Math.sqrt(sum / (read / 2.0));
                if (listener != null) {
                    // 1..7, about 6 dB a step
                    listener.onVolumeChanged(Math.max(1, Math.min(7, (int) (Math.log(rms + 1) / Math.log(2)) - 7)));
                }
            }
            // This is the file length minus the header. For example, 64,000 data bytes are 2 s at
            // 32,000 bytes per second.
            int dataSize = (int) out.length() - 44;
            out.seek(0);
            out.write(wavHeader(dataSize));
        } catch (IOException e) {
            Log.e("RecordSessionManager", "cannot write " + path, e);
        }
    }

    private static byte[] wavHeader(int dataSize) {
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Writes a RIFF/WAVE PCM header: format 1, 1 channel, byte rate 16000*2, block align 2 and
        // 16 bits per sample. The RIFF size is 36 plus the data size.
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes())
                .put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(dataSize);
        return header.array();
    }

    /**
     * Ends the recording and completes the WAV file; a second call does nothing.
     */
    public void stopRecording() {
        if (audioRecord == null) {
            return;
        }
        recording = false;
        try {
            // Waits for the writer so the header is complete before the AudioRecord is released.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    /**
     * Ends the recording and deletes its file.
     */
    public void cancelRecording() {
        // Stops first so the writer has closed the file before it is deleted.
        stopRecording();
        if (recordFilePath != null) {
            new File(recordFilePath).delete();
        }
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    /**
     * The finished file (the WAV, or its MP3 when encoded) that getRecordFilePath hands on.
     */
    public void onRecordFileReady(String path) {
        recordFilePath = path;
    }
}
