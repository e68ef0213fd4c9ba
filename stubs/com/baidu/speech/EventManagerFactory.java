/* Stand-in for the Baidu speech SDK's factory; the "asr" manager records the microphone and hands it to Debian's pocketsphinx_continuous. */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return new AsrEventManager();
    }
}
