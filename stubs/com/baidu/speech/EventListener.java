/* Stand-in for the Baidu speech SDK's event listener; recognition is handed to Debian's pocketsphinx_continuous. */
package com.baidu.speech;

/** Events arrive on the main thread, as the SDK delivers them. */
public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
