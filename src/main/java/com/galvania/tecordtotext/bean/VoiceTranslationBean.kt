/*
 * One dialogue row; isFromLanguage is fixed at construction and picks its side.
 */
package com.galvania.tecordtotext.bean

class VoiceTranslationBean(val isFromLanguage:Boolean) {
    var fromText: String? = null
    //目标要读的语音
    var toText: String? = null
}
