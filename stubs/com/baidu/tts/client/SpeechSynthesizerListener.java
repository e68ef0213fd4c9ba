/* Stand-in for the Baidu TTS SDK's listener; SpeechSynthesizer (the stand-in) hands the work to Debian's espeak-ng. */
package com.baidu.tts.client;

/** Called on the synthesizer's worker thread, as the SDK does; listeners post UI work themselves. */
public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    /** audioData is 16 kHz mono 16-bit PCM; progress counts the text characters covered so far. */
    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError speechError);
}
