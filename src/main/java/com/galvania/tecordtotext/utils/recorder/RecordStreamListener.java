package com.galvania.tecordtotext.utils.recorder;

/**
 * Receives each block of PCM bytes as the recorder reads it (optional; callers may pass null).
 */
public interface RecordStreamListener {
    /**
     * The recorder passes begin 0 and the byte count as end; the array is reused after the call
     * returns.
     */
    void recordOfByte(byte[] data, int begin, int end);
}
