/*
 * Captures microphone audio as 8000 Hz 16-bit mono PCM into a raw file and, when recording stops,
 * encodes that file to a 32 kbps MP3. startRecording opens the raw file, starts the AudioRecord
 * and spawns a writer thread that loops while isRecording is true. stopRecordingAndConvertFile
 * clears the flag, joins that thread, stops the recorder and runs the encoder. The AudioRecord is
 * made on the first start and reused until close() releases it.
 */
package com.allelin.domesticservice4.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records 16-bit mono PCM from the microphone into rawPath and, on stop, encodes that file to MP3
 * at mp3Path. cleanFile takes the RAW and MP3 flags, alone or together (3).
 */
public class AudioRecorder2Mp3Util {
    /**
     * Bit flags for cleanFile; RAW | MP3 is 3, which selects both files.
     */
    public static final int RAW = 0x0001;
    public static final int MP3 = 0x0002;
    private static final int SAMPLE_RATE = 8000;
    private static final int BIT_RATE = 32;

    private String rawPath;
    private String mp3Path;
    private AudioRecord recorder;
    private int bufferSize;
    /**
     * Volatile so the writer thread sees a stop request made from the caller's thread and leaves
     * its loop.
     */
    private volatile boolean isRecording = false;
    private Thread writer;

    public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
    }

    /**
     * Starts the microphone and a thread that appends what it reads to the raw file.
     */
    public boolean startRecording() {
        // A second start while recording is refused, so there is never more than one writer thread
        // or open raw file.
        if (isRecording) {
            return false;
        }
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (recorder == null) {
            // The recorder's internal buffer is twice the platform minimum, while each read below
            // asks for just the minimum.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        }
        final FileOutputStream out;
        try {
            // Opening without append empties any earlier recording at rawPath.
            out = new FileOutputStream(rawPath);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        recorder.startRecording();
        isRecording = true;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                try {
                    while (isRecording) {
                        int n = recorder.read(buffer, 0, buffer.length);
                        // Only positive counts are written; a zero or negative error result is
                        // skipped and the loop reads again.
                        if (n > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The writer closes the file itself, so once join returns every byte is on
                        // disk.
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        writer.start();
        return true;
    }

    /**
     * Stops the microphone, waits for the raw file to be written and encodes it to MP3.
     */
    public boolean stopRecordingAndConvertFile() {
        if (!isRecording) {
            return false;
        }
        isRecording = false;
        try {
            // Waiting for the writer keeps the encoder from reading a half-written file; if
            // interrupted, encoding goes ahead without waiting.
            writer.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recorder.stop();
        return convertRawToMp3();
    }

    private boolean convertRawToMp3() {
        // The format describes the raw file to the encoder: 8000 Hz, 16 bits, one channel, signed,
        // little-endian.
        LameEncoder encoder = new LameEncoder(
                new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(rawPath);
            out = new FileOutputStream(mp3Path);
            byte[] pcm = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            int n;
            while ((n = in.read(pcm)) > 0) {
                // encodeBuffer returns how many MP3 bytes it put into mp3 for this chunk; only
                // those are written.
                int m = encoder.encodeBuffer(pcm, 0, n, mp3);
                out.write(mp3, 0, m);
            }
            // encodeFinish flushes the frames the encoder still holds; without it the end of the
            // recording would be missing.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            encoder.close();
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the raw file (RAW), the MP3 file (MP3) or both.
     */
    public void cleanFile(int cleanFlag) {
        // Example: cleanFlag 3 passes both tests, 1 deletes only the raw file, 2 only the MP3;
        // delete results are ignored.
        if ((cleanFlag & RAW) == RAW) {
            new File(rawPath).delete();
        }
        if ((cleanFlag & MP3) == MP3) {
            new File(mp3Path).delete();
        }
    }

    /**
     * Releases the microphone.
     */
    public void close() {
        if (recorder != null) {
            recorder.release();
            // Clearing the field lets a later startRecording build a new recorder.
            recorder = null;
        }
    }
}
