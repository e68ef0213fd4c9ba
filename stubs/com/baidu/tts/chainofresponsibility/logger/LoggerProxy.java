/* Stand-in for the Baidu TTS SDK's log switch; the synthesis itself is handed to Debian's espeak-ng and ffmpeg. */
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {
    /** The stand-in writes no engine log, so there is nothing to switch. */
    public static void printable(boolean printable) {
    }
}
