package com.galvania.tecordtotext.utils.recorder;

import com.galvania.tecordtotext.VoiceConstants;

import java.io.File;

/**
 * Folders and file names of the recorder.
 */
public class RecordFileUtil {

    /** Work folder of the PCM pieces of the recording in progress. */
    public static final String AUDIO_PCM_PATH = VoiceConstants.INSTANCE.getCACHE_PATH() + "pcm/";

    /** Piece number index of recording name, e.g. ".../pcm/20240101120000_0.pcm". */
    public static String getPcmFileAbsolutePath(String name, int index) {
        // Runs on every call; an existing folder is fine and the result is ignored.
        new File(AUDIO_PCM_PATH).mkdirs();
        // Name "a" with index 1 gives AUDIO_PCM_PATH + "a_1.pcm".
        return AUDIO_PCM_PATH + name + "_" + index + ".pcm";
    }

    /** The saved recording: SAVE_PATH + SAVE_CHILD_PATH + name + ".wav". */
    public static String getWavFileAbsolutePath(String name) {
        String dir = VoiceConstants.INSTANCE.getSAVE_PATH() + VoiceConstants.SAVE_CHILD_PATH;
        new File(dir).mkdirs();
        // An existing file of this name is overwritten by the merge.
        return dir + name + ".wav";
    }
}
