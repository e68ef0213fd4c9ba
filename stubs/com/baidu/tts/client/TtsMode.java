/* Stand-in for the Baidu TTS SDK's engine mode; synthesis is always done locally by Debian's espeak-ng. */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
