/*
 * Builds a WAV file from raw PCM pieces in two passes. The first pass sums the piece sizes,
 * because the header needs the data length before any data is written. The second writes the
 * header and copies each piece in turn through one 8 KB buffer. A failed write deletes the partial
 * output.
 */
package com.galvania.tecordtotext.utils.recorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Joins raw PCM pieces (16 kHz, mono, 16-bit little-endian, as the recorder and the speech
 * synthesiser deliver them) into one WAV file.
 */
public class PcmToWav {

    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS = 16;

    /**
     * Writes the 44-byte header and then every piece in list order; false on any I/O error
     * (a missing piece included).
     */
    public static boolean mergePCMFilesToWAVFile(List<String> filePaths, String destinationPath) {
        long dataSize = 0;
        for (String path : filePaths) {
            File file = new File(path);
            // A missing piece, or a path that is a directory, fails before the destination is
            // created or opened.
            if (!file.isFile()) {
                return false;
            }
            dataSize += file.length();
        }
        File dest = new File(destinationPath);
        File parent = dest.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        byte[] buffer = new byte[8192];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(dest))) {
            out.write(header(dataSize));
            for (String path : filePaths) {
                try (InputStream in = new FileInputStream(path)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partial WAV is removed, so a false result leaves no output file.
            dest.delete();
            return false;
        }
    }

    private static byte[] header(long dataSize) {
        // 16000 × 1 × 16 / 8 = 32000 bytes per second of audio.
        int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes. For 32000 bytes of data that is
        // 36 + 32000 = 32036.
        putInt(h, 4, 36 + dataSize);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);                      // fmt chunk size
        putShort(h, 20, 1);                     // PCM
        putShort(h, 22, CHANNELS);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        // Each sample frame is 1 × 16 / 8 = 2 bytes.
        putShort(h, 32, CHANNELS * BITS / 8);   // block align
        putShort(h, 34, BITS);
        putAscii(h, 36, "data");
        putInt(h, 40, dataSize);
        return h;
    }

    /**
     * Copies the first four characters as single bytes, so each tag must be four ASCII characters.
     */
    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Writes the low 32 bits little-endian, lowest byte first: 32000 is 0x7D00 and is stored as 00
     * 7D 00 00.
     */
    private static void putInt(byte[] b, int at, long v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
