/*
 * Voice translation screen: the user picks a source and a target language, taps one of two
 * microphone buttons, and the speech recognizer's events drive the rest. startRecognize sends
 * asr.start with the chosen language's pid. onEvent clears the text buffer on asr.ready, appends
 * each final segment on asr.partial, and on asr.finish either translates the buffer through
 * BaiduApi and appends a row to the adapter, or shows an error tip. isFromLanguage is set by
 * whichever button was tapped and decides the translation direction, so it is set before
 * recognition starts. setCurrentFrom and setCurrentTo update the two languages together with their
 * labels and icons.
 */
package com.galvania.tecordtotext.ui.activity

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.speech.EventListener
import com.baidu.speech.EventManager
import com.baidu.speech.EventManagerFactory
import com.elmemex.base.BaseConstant
import com.elmemex.base.StateActivity
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.ToastUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galvania.tecordtotext.Language
import com.galvania.tecordtotext.R
import com.galvania.tecordtotext.VoiceConstants
import com.galvania.tecordtotext.adapter.VoiceTranslationAdapter
import com.galvania.tecordtotext.bean.VoiceTranslationBean
import com.galvania.tecordtotext.https.BaiduApi
import com.galvania.tecordtotext.utils.permission.PermissionUtils

import org.json.JSONObject

class VoiceTranslationActivity : StateActivity(R.layout.activity_voice_translation), EventListener {


    companion object {
        /**
         * Maps each selectable language to its flag icon. A language with no entry leaves the
         * current icon unchanged, because every lookup uses firstOrNull and skips the update on
         * null.
         */
        private val languageToIcon = arrayOf(
            Language.Chinese to R.mipmap.ic_country_1,
            Language.English to R.mipmap.ic_country_2,
            Language.Cantonese to R.mipmap.ic_zh_yue
        )

        /**
         * Lives in the companion object, so one value is shared by every instance of this screen;
         * onCreate sets it and onDestroy clears it.
         */
        private var isVoiceActive = false

    }


    /**
     * Speech recognizer, null until onCreate; every call on it goes through ?., so calls made
     * before it exists do nothing.
     */
    var asr: EventManager? = null

    /**
     * Built on first use. It is not cancelable, so the back key cannot close it; the stop button
     * sends asr.stop to the recognizer and then dismisses it, which also halts the animation.
     */
    private val speakDialog: SpeakDialog by lazy {
        SpeakDialog(this).apply {
            setContentView(R.layout.dialog_speak)
            setCancelable(false)
            findViewById<View>(R.id.stopRecognize).setOnClickListener {
                asr?.send("asr.stop", null, null, 0, 0)
                dismiss()
            }
        }
    }

    /**
     * Error tip used by onEvent when asr.finish reports a nonzero error; its text is replaced each
     * time before it is shown.
     */
    private val tipDialog: Dialog by lazy {
        Dialog(this).apply {
            setContentView(R.layout.dialog_not_voice)
        }
    }

    /**
     * Source language chooser, inflated once: the source-language rows are added into
     * dialogContent of the shared chooser layout. Rows, selection and click handlers are bound
     * each time the fromLanguage button opens it.
     */
    private val fromLanguageDialog: BottomSheetDialog by lazy {
        BottomSheetDialog(this).apply {
            setContentView(R.layout.dialog_choose_lanuage)
            val parent = findViewById<ViewGroup>(R.id.dialogContent)
            val content = LayoutInflater.from(parent?.context)
                .inflate(R.layout.content_voice_from_language, parent, false)
            parent?.addView(content)
            findViewById<View>(R.id.chooserClose)?.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Same shell as fromLanguageDialog but filled with the target-language rows; they are bound in
     * the toLanguage click handler.
     */
    private val toLanguageDialog: BottomSheetDialog by lazy {
        BottomSheetDialog(this).apply {
            setContentView(R.layout.dialog_choose_lanuage)
            val parent = findViewById<ViewGroup>(R.id.dialogContent)
            val content = LayoutInflater.from(parent?.context)
                .inflate(R.layout.content_voice_to_language, parent, false)
            parent?.addView(content)
            findViewById<View>(R.id.chooserClose)?.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * True when the left button started the current recognition, false for the right one. onEvent
     * reads it on asr.finish to order the language pair, and again inside the translation callback
     * to tag the new row.
     */
    var isFromLanguage: Boolean = true

    private val adapter = VoiceTranslationAdapter()

    var currentFromLanguage = Language.Chinese
    var currentToLanguage = Language.English


    /**
     * Collects the final recognition segments of one session: emptied on asr.ready, appended on
     * each final asr.partial, and read on asr.finish.
     */
    var str = StringBuffer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        asr = EventManagerFactory.create(this, "asr")
        // Registering this activity as listener routes every recognizer event to onEvent.
        asr?.registerListener(this)
        isVoiceActive = true
        initListener()
        findViewById<RecyclerView>(R.id.voiceRecyclerView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.voiceRecyclerView).adapter = adapter
        //初始化语言图标
        languageToIcon.firstOrNull { currentFromLanguage == it.first }?.second?.let {
            findViewById<ImageView>(R.id.currentFromCountryIcon).setImageResource(it)
        }
        // Applies the default languages to the labels, button texts and icons.
        setCurrentFrom(currentFromLanguage)
        setCurrentTo(currentToLanguage)
    }


    override fun onDestroy() {
        super.onDestroy()
        isVoiceActive = false
        // Stops any running recognition and detaches the listener so no further event reaches
        // onEvent; HomeActivity.stopSpeak pairs with the speakText call made after each
        // translation.
        asr?.send("asr.stop", null, null, 0, 0)
        asr?.unregisterListener(this)
        HomeActivity.stopSpeak()
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.goBack).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.swopLanguage).setOnClickListener {
            // Both values are copied first because setCurrentTo overwrites currentToLanguage. With
            // Chinese to English, the target becomes Chinese and the source English.
            val fromLanguage = currentFromLanguage
            val toLanguage = currentToLanguage
            setCurrentTo(fromLanguage)
            setCurrentFrom(toLanguage)
        }
        findViewById<ImageView>(R.id.cleanAll).setOnClickListener {
            // Clears the conversation list by handing the adapter an empty list.
            adapter.setData(emptyList())
        }

        findViewById<LinearLayout>(R.id.leftVoice).setOnClickListener {
            // Requests RECORD_AUDIO with a prompt; the lambda given to askPermission sets the
            // direction, labels the dialog and starts recognizing in the source language.
            PermissionUtils.askPermission(
                this,
                "该功能需要录音权限以录制音频，是否前往授权？",
                listOf(Manifest.permission.RECORD_AUDIO),
                {
                    //说出来
                    speakDialog.apply {
                        // Inside apply, findViewById resolves to the dialog's views, while
                        // isFromLanguage and startRecognize belong to the activity. The flag is
                        // set before recognition starts so asr.finish sees the right direction.
                        isFromLanguage = true
                        findViewById<TextView>(R.id.languageType).text =
                            "请说${currentFromLanguage.language}"
                        startRecognize(currentFromLanguage.pid)
                        // Shown here right away; onEvent shows it again when the recognizer
                        // reports asr.ready.
                        show()
                    }
                }
            )

        }
        findViewById<LinearLayout>(R.id.rightVoice).setOnClickListener {
            PermissionUtils.askPermission(
                this,
                "该功能需要录音权限以录制音频，是否前往授权？",
                listOf(Manifest.permission.RECORD_AUDIO),
                {
                    //说出来
                    speakDialog.apply {
                        // Mirror of the left button using the target language; show() is not
                        // called here, so the dialog appears when onEvent receives asr.ready.
                        isFromLanguage = false
                        findViewById<TextView>(R.id.languageType).text =
                            "请说${currentToLanguage.language}"
                        startRecognize(currentToLanguage.pid)
                    }
                }
            )

        }

        findViewById<LinearLayout>(R.id.fromLanguage).setOnClickListener {
            // Returning while the chooser is open avoids rebinding the rows of a dialog already on
            // screen.
            if (fromLanguageDialog.isShowing) {
                return@setOnClickListener
            }
            fromLanguageDialog.apply {
                val chineseLanguage = findViewById<View>(R.id.chineseLanguage)
                val englishLanguage = findViewById<View>(R.id.englishLanguage)
                val yueLanguage = findViewById<View>(R.id.yueLanguage)
                val currentCountry = findViewById<TextView>(R.id.currentCountry)

                val languageRows = listOf(
                    Pair(chineseLanguage, Language.Chinese),
                    Pair(englishLanguage, Language.English),
                    Pair(yueLanguage, Language.Cantonese)
                )
                // Null if the current language has no row, in which case no row is selected and
                // the label text is set to null.
                val currentRow = languageRows.firstOrNull {
                    it.second == currentFromLanguage
                }
                currentCountry?.text =
                    currentRow?.second?.language

                // Finds the tapped row by comparing views, applies its language, and closes the
                // dialog whether or not a row matched.
                fun click(view: View) {
                    languageRows.firstOrNull {
                        it.first == view
                    }?.let {
                        setCurrentFrom(it.second)
                    }
                    dismiss()
                }
                languageRows.forEach {
                    // Pair equality compares both view and language, so only the current row is
                    // marked selected. Handlers are reassigned on every opening, replacing the
                    // ones set before.
                    it.first?.isSelected = it == currentRow
                    it.first?.setOnClickListener { view -> click(view) }
                }
                show()
            }
        }

        findViewById<LinearLayout>(R.id.toLanguage).setOnClickListener {
            // Same flow as the source chooser, but reading and setting the target language.
            if (toLanguageDialog.isShowing) {
                return@setOnClickListener
            }
            toLanguageDialog.apply {
                val chineseLanguage = findViewById<View>(R.id.chineseLanguage)
                val englishLanguage = findViewById<View>(R.id.englishLanguage)
                val yueLanguage = findViewById<View>(R.id.yueLanguage)
                val currentCountry = findViewById<TextView>(R.id.currentCountry)

                val languageRows = listOf(
                    Pair(chineseLanguage, Language.Chinese),
                    Pair(englishLanguage, Language.English),
                    Pair(yueLanguage, Language.Cantonese)
                )
                val currentRow = languageRows.firstOrNull {
                    it.second == currentToLanguage
                }
                currentCountry?.text =
                    currentRow?.second?.language

                fun click(view: View) {
                    languageRows.firstOrNull {
                        it.first == view
                    }?.let {
                        setCurrentTo(it.second)
                    }
                    dismiss()
                }
                languageRows.forEach {
                    it.first?.isSelected = it == currentRow
                    it.first?.setOnClickListener { view -> click(view) }
                }
                show()
            }
        }
    }

    fun startRecognize(pid: Int) {
        // Builds the start parameters: credentials from VoiceConstants, vad set to "touch", and
        // pid taken from the chosen Language.
        val params = HashMap<String, Any>()
        params["appid"] = VoiceConstants.APP_ID
        params["key"] = VoiceConstants.API_KEY
        params["secret"] = VoiceConstants.SECRET_KEY
        params["vad"] = "touch"
        params["pid"] = pid
        // JSONObject turns the map into the JSON string passed to asr.start.
        val json = JSONObject(params).toString()
        asr?.send("asr.start", json, null, 0, 0)

    }

    /**
     * Stores the new source language and refreshes its label, the left button text and the icon.
     * The text views are reached through ?., so a missing view is skipped.
     */
    fun setCurrentFrom(language: Language) {
        currentFromLanguage = language
        findViewById<TextView>(R.id.currentFromCountryLabel)?.text =
            language.language
        findViewById<TextView>(R.id.leftVoiceText)?.text = "录入${language.language}"
        languageToIcon.firstOrNull { language == it.first }?.second?.let {
            findViewById<ImageView>(R.id.currentFromCountryIcon).setImageResource(it)
        }

    }

    /**
     * Counterpart of setCurrentFrom for the target language, its label, the right button text and
     * the icon.
     */
    fun setCurrentTo(language: Language) {
        currentToLanguage = language
        findViewById<TextView>(R.id.currentToCountryLabel)?.text =
            language.language
        findViewById<TextView>(R.id.rightVoiceText)?.text = "录入${language.language}"
        languageToIcon.firstOrNull { language == it.first }?.second?.let {
            findViewById<ImageView>(R.id.currentToCountryIcon).setImageResource(it)
        }
    }

    override fun onEvent(
        name: String?,
        params: String?,
        data: ByteArray?,
        offset: Int,
        length: Int
    ) {
        when (name) {
            //准备就绪
            "asr.ready" -> {
                // A new session starts: show the recording dialog and drop any text left from the
                // previous one.
                speakDialog.show()
                str.setLength(0)
            }
            //最终的识别结果
            "asr.partial" -> {
                // Only partial events whose params contain the final_result key are kept, and
                // intermediate ones are ignored. Each final one appends its best_result, so
                // several sentences in one session are concatenated.
                if (params.isNullOrEmpty()) {
                    return
                }
                if (params.contains("\"final_result\"")) {
                    val json = JSONObject(params)
                    str.append(json.getString("best_result"))
                    LogUtils.e("--------------------"+str)
                }
            }
            //说话结束，停止录音
            "asr.finish" -> {
                LogUtils.e("-----------------一句话结束：${name}  ${params}  ${data}  ${offset}  ${length}")
                if (params == null || params.isEmpty()) {
                    return
                }
                val json = JSONObject(params)
                // error 0 means recognition ended normally, and any other code shows a tip. The
                // buffer is not cleared here but on the next asr.ready.
                when (val errorCode = json.getInt("error")) {
                    0 -> {
                        val text = str.toString()
                        // An empty buffer, as when nothing final was recognized, sends no
                        // translation request.
                        if (text.isNotEmpty()) {
                            // Picks the pair by the button that started recording. With source
                            // Chinese and target English, the left button translates Chinese to
                            // English and the right one English to Chinese.
                            val type = if (isFromLanguage) {
                                Pair(
                                    currentFromLanguage.abbreviation,
                                    currentToLanguage.abbreviation
                                )
                            } else {
                                Pair(
                                    currentToLanguage.abbreviation,
                                    currentFromLanguage.abbreviation
                                )
                            }

                            // On success, from and to arrive as sequences of text pieces; each is
                            // joined into one string for the new row.
                            BaiduApi.translation(str.toString(), type.first, type.second, { from, to ->
                                val bean = VoiceTranslationBean(isFromLanguage)
                                bean.fromText = with(StringBuffer()) {
                                    from.forEach {
                                        append(it)
                                    }
                                    toString()
                                }
                                bean.toText = with(StringBuffer()) {
                                    to.forEach {
                                        append(it)
                                    }
                                    toString()
                                }
                                adapter.addItem(bean)
                                // Scrolls to the newly added last row, then reads the translation
                                // aloud through HomeActivity.speakText.
                                findViewById<RecyclerView>(R.id.voiceRecyclerView).scrollToPosition(
                                    adapter.itemCount - 1
                                )
                                HomeActivity.speakText(to.joinToString(""), {}, {})
                            }, {
                                ToastUtil.showCenterToast("翻译失败")
                            })
                        }
                    }
                    else -> {
                        // Maps the recognizer's error code to a message. Codes 1 to 9 each have
                        // their own text, and any other code gets a generic one.
                        val tipText = when (errorCode) {
                            1 -> {
                                "网络超时"
                            }
                            2 -> {
                                "网络连接失败"
                            }
                            3 -> {
                                "音频错误"
                            }
                            4 -> {
                                "协议错误"
                            }
                            5 -> {
                                "客户端调用错误"
                            }
                            6 -> {
                                "超时"
                            }
                            7 -> {
                                "没有识别结果"
                            }
                            8 -> {
                                "引擎忙"
                            }
                            9 -> {
                                "缺少权限"
                            }
                            else -> {
                                "其它错误"
                            }
                        }
                        tipDialog.findViewById<TextView>(R.id.tipFail).text=tipText
                        tipDialog.show()
                        // The tip closes itself after 2000 ms on the main handler if it is still
                        // showing; an exception from dismiss is printed rather than thrown.
                        BaseConstant.mainHandler.postDelayed({
                            if (tipDialog.isShowing) {
                                try {
                                    tipDialog.dismiss()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                        }, 2000)
                        return
                    }
                }
            }
        }
    }


}
