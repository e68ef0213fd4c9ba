/* Stand-in for the Baidu TTS SDK's text bag (text plus utterance id); synthesis goes to Debian's espeak-ng. */
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
    private String text;
    private String utteranceId;

    public void setText(String text) {
        this.text = text;
    }

    public void setUtteranceId(String utteranceId) {
        this.utteranceId = utteranceId;
    }
}
