/*
 * Defines the analytics event ids used across the app as string constants, plus a few values
 * shared by the whole process. Each event id starts with a numeric code whose leading digits group
 * it by screen: 100xx home, 101xx transcribe, 104xx purchase, 200xx file management and 300xx
 * tools. The runtime values are lazy properties. `application` is taken from
 * BaseApplication.mApplication on first read, and `packageName`, `channel` and `versionName` are
 * all derived from it, so none of them can be read before that field is assigned. The flags
 * isFromStart, isForeground and adSwitch are plain vars with no synchronization.
 */
package com.elmemex.base

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

import com.elmemex.base.util.SPUtil

/**
 * Being an object, a single instance exists per process, so every caller reads and writes the same
 * var flags declared below.
 */
object BaseConstant {
    //友盟
    //设置按键
    const val home_setting_click = "10000_home_setting_click"
    //立即开通
    const val home_vip_click = "10001_home_vip_click"
    //vip_banner(开通会员)
    const val home_vip_banner_click = "10002_home_vip_banner_click"
    //开始录制/转换
    const val home_recording_conversion_click = "10003_home_recording_conversion_click"
    // 导入音视频
    const val home_inport_audio_click = "10004_home_inport_audio_click"
    //   Demo音频
    const val home_demo_audio_click = "10005_home_demo_audio_click"
    //   最近使用
    const val home_recent_use_click = "10006_home_recent_use_click"

    //   微信
    const val nport_audio_wechat_click = "10200_nport_audio_wechat_click"
    //   QQ
    const val nport_audio_qq_click = "10201_nport_audio_qq_click"
    //   系統錄音
    const val nport_audio_system_click = "10202_nport_audio_system_click"
    //    其他
    const val nport_audio_other_click = "10203_nport_audio_other_click"
    //   搜索文件
    const val nport_audio_search_click = "10204_nport_audio_search_click"

    //   编辑名称
    const val play_editname = "10301_play_editname"
    //  转文字（导入转文字）
    const val play_translate = "10302_play_translate"
    //立即开通
    const val play_translate_chinese_goto_purchase = "10303_play_translate_chinese_goto_purchase"
    //立即开通
    const val play_translate_english_goto_purchase = "10304_play_translate_english_goto_purchase"
    //   转精编中文
    const val play_translate_chinese = "10305_play_translate_chinese"
    //  转泛读英文
    const val play_translate_english = "10306_play_translate_english"
    //   裁剪
    const val play_tailoring = "10307_play_tailoring"
    //    复制(查看文本)
    const val play_copy = "10309_play_copy"
    //立即开通
    const val play_translate_copy_goto_purchase = "10308_play_translate_copy_goto_purchase"
    //   转发
    const val play_share = "10310_play_share"



    //设置vip
    //设置视频开通按钮
    const val videoClick_UM = "setting_see_video_click"
    //设置小包进度条
    const val miniProgressClick_UM = "setting_mini_progress_click"
    //设置小apk点击
    const val apkClick_UM = "setting_apk_click"
    //  ---------10xxx系列为转写三件套事件----------------
    const val transcribe_soundrecording = "10100_transcribe_soundrecording"
    const val transcribe_soundrecording_pause = "10101_transcribe_soundrecording_pause"
    /**
     * purchase1 and purchase2 are separate events, 10102 and 10103. Only these values tell them
     * apart in reports, so keep both unchanged.
     */
    const val transcribe_goto_purchase1 = "10102_transcribe_goto_purchase1"
    const val transcribe_goto_purchase2 = "10103_transcribe_goto_purchase2"

    //语言  普通话
    const val transcribe_choose_mandarin = "10104_transcribe_choose_mandarin"
    //语言  english
    const val transcribe_choose_english = "10105_transcribe_choose_english"
    //语言  粤语
    const val transcribe_choose_cantonese = "10106_transcribe_choose_cantonese"
    //语言  四川话
    const val transcribe_choose_sichuandialect = "10107_transcribe_choose_sichuandialect"
    //语言 转写结果页面切换语言 普通话
    const val transcribe_choose_mandarin2= "10108_transcribe_choose_mandarin2"



    //判断是否是从启屏开出的标志
    var isFromStart = false
    /**
     * Starts as false, and nothing in this object ever changes it, so its value depends entirely
     * on assignments made elsewhere.
     */
    var isForeground = false

    /**
     * Calls SPUtil's singleton on every call with the key AgreementActivity.key. Nothing is cached
     * at this level, so each call reflects whatever SPUtil returns at that moment.
     */
    fun isAgreement(): Boolean = SPUtil.getInstance().getBoolean(AgreementActivity.key)


    /**
     * Created on first use and bound to the main looper, so anything posted through it runs on the
     * UI thread whatever thread posts it.
     */
    val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * BaseApplication.mApplication must already be assigned when this is first read. Lazy keeps
     * only the first value it computes successfully, and the package name, channel and version
     * name depend on it.
     */
    val application: Application by lazy { BaseApplication.mApplication }
    val packageName by lazy { application.packageName }
    /**
     * Reads the channel name from the manifest meta-data under UMENG_CHANNEL. Lazy computes it
     * once, synchronized by default, and reuses it afterwards.
     */
    val channel by lazy {
        try {
            val applicationInfo: ApplicationInfo = application.packageManager
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            // If the meta-data bundle or the key is missing, the resulting null fails the cast to
            // String and throws. A non-String value such as a number also fails the cast. Both
            // exceptions, like a lookup failure, are caught, and the channel becomes "dev".
            applicationInfo?.metaData?.get("UMENG_CHANNEL") as String
        } catch (e: Exception) {
            "dev"
        }
    }
    /**
     * Looks up the installed package's version name with flags 0. Any exception during the lookup
     * yields an empty string instead of propagating.
     */
    val versionName by lazy {
        try {
            val packageManager = application.packageManager
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            packageInfo.versionName
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Defaults to true at every process start. Because it is not persisted, any change is lost
     * when the process restarts.
     */
    var adSwitch = true



    //穿山甲
    //开屏
    const val SPLASH_REQUEST_TT = "spreadRequest_toutiao"
    /**
     * Splash ad events come in pairs suffixed _TT and _GDT, one for each ad source. The timeout
     * event is the exception and exists only in a TT form.
     */
    const val SPLASH_REQUEST_GDT = "spreadRequest_gdt"
    const val SPLASH_REQUEST_SUCCESS_TT = "spreadRequestSuccess_toutiao"
    const val SPLASH_REQUEST_SUCCESS_GDT = "spreadRequestSuccess_gdt"
    const val SPLASH_ERROR_TT = "spreadRequestError_toutiao"
    const val SPLASH_ERROR_GDT = "spreadRequestError_gdt"
    const val SPLASH_SHOW_TT = "spreadShow_toutiao"
    const val SPLASH_SHOW_GDT = "spreadShow_gdt"
    const val SPLASH_TIME_OUT_TT = "spreadTimeOut_toutiao"
    //信息流
    const val NATIVE_REQUEST_TT = "nativeRequest_toutiao"
    const val NATIVE_REQUEST_GDT = "nativeRequest_gdt"
    const val NATIVE_REQUEST_SUCCESS_TT = "nativeRequestSuccess_toutiao"
    const val NATIVE_REQUEST_SUCCESS_GDT = "nativeRequestSuccess_gdt"
    const val NATIVE_ERROR_TT = "nativeRequestError_toutiao"
    const val NATIVE_ERROR_GDT = "nativeRequestError_gdt"
    /**
     * Render failure is tracked only for GDT native ads, while the request, error and show events
     * exist in both forms.
     */
    const val NATIVE_FAIL_GDT = "nativeonRenderFail_gdt"
    const val NATIVE_SHOW_TT = "nativeShow_toutiao"
    const val NATIVE_SHOW_GDT = "nativeShow_gdt"


    //事件id写在这里
    const val login_wechat_login = "10608_login_wechat_login"
    /**
     * Login ids use the 106xx block. The third-party ids 10605–10610 are declared before the
     * account ids 10600–10604, so the number, not the declaration order, gives the sequence.
     */
    const val login_wechat_login_success = "10609_login_wechat_login_success"
    const val login_wechat_login_faild = "10610_login_wechat_login_faild"

    const val login_qq = "10605_login_qq"
    const val login_qq_login_success = "10606_login_qq_login_success"
    const val login_qq_login_faild = "10607_login_qq_login_faild"
    //立即登录
    const val login_login = "10600_login_login"
    //登录成功
    const val login_success = "10601_login_success"
    //登录失败
    const val login_faild = "10602_login_faild"
    //立即注册
    const val login_register_click = "10603_login_register_click"
    //忘记密码
    const val login_gorget_pwd_click = "10604_login_gorget_pwd_click"

    //发送短信
    const val register_sms = "10700_register_sms"
    //立即注册
    const val register_register = "10701_register_register"
    //注册成功
    const val register_success = "10702_register_success"
    //注册失败
    const val register_faild = "10703_register_faild"

    //发送短信
    const val find_pwd_sms = "10800_find_pwd_sms"
    //立即提交
    const val find_pwd_submit = "10801_find_pwd_submit"
    //找回密码成功
    const val find_pwd_success = "10802_find_pwd_success"
    //找回密码失败
    const val find_pwd_faild = "10803_find_pwd_faild"




    //结果页分享
    //微信好友
    const val share_weichat = "10500_share_weichat"
    //QQ
    const val share_qq = "10501_share_qq"
    //微信朋友圈（开通到处私享链接按钮）
    const val share_weichat_privateurl = "10502_share_weichat_privateurl"
    //立即开通
    const val share_weichat_privateurl_goto_purchase = "10503_share_weichat_privateurl_goto_purchase"
    //微信朋友圈（分享txt文件）
    const val share_weichat_txt = "10504_share_weichat_txt"
    //立即开通
    const val share_weichat_txt_goto_purchase = "10505_share_weichat_txt_goto_purchase"

    //人身识别边视频登录
    const val share_character_recognition = "10506_share_character_recognition"
    /**
     * Takes the number right after the action it gates, 10506. The share and file blocks follow
     * the same pattern for their goto_purchase ids.
     */
    const val share_character_recognition_goto_purchase = "10507_share_character_recognition_goto_purchase"

    //视频分享登录
    const val share_video_share = "10508_share_video_share"


    //会员开通
    const val purchase_show = "10400_purchase_show"

    /**
     * Ids 10401–10404 record the chosen plan, 10405–10406 the payment method and 10407 the pay
     * button. Outcomes follow at 10408–10410.
     */
    const val purchase_permanent = "10401_purchase_permanent"

    const val purchase_year = "10402_purchase_year"

    const val purchase_quarter = "10403_purchase_quarter"

    const val purchase_month = "10404_purchase_month"

    const val purchase_ailpay = "10405_purchase_ailpay"

    const val purchase_wechatpay = "10406_purchase_wechatpay"

    const val purchase_pay = "10407_purchase_pay"

    //支付成功
    const val purchase_pay_sucess = "10408_purchase_pay_sucess"
    //取消支付
    const val purchase_pay_cancel = "10409_purchase_pay_cancel"
    //支付失败
    const val purchase_pay_faild = "10410_purchase_pay_faild"




    //文件管理
    // 新建文件
    const val file_newfile = "20000_file_newfile"
    //导入文件
    const val file_import_file = "20003_file_import_file"
    //文件列表排序方式
    const val file_file_sort = "20004_file_file_sort"
    //批量管理
    const val file_batch_management = "20005_file_batch_management"
    //    搜索栏
    const val file_search = "20006_file_search"
    //  demo音频
    const val file_demo_audio = "20007_file_demo_audio"
    const val file_share = "20008_file_share"
    /**
     * Share and edit in the file list use 20008 and 20009 inside the 200xx file-management block.
     */
    const val file_edit_file = "20009_file_edit_file"
    // 列表文件 转文字
    const val file_turn_text = "20010_file_turn_text"
    // 转文字 立即开通vip
    const val file_turn_text_goto_purchase = "20011_file_turn_text_goto_purchase"
    //上传到云
    const val file_uploadfile_ = "20012_file_uploadfile"
    //上传到云 立即开通vip
    const val file_uploadfile_goto_purchase = "20013_file_uploadfile_goto_purchase"
    //裁剪
    const val file_tailoring = "20014_file_tailoring"
    //移动
    const val file_move = "20015_file_move"
    //移动重命名
    const val file_move_rename = "20016_file_move_rename"
    //删除
    const val file_delete = "20017_file_delete"
    //右上角
    const val file_menu = "20002_file_menu"
    /**
     * file_uploadfile (20001) and file_uploadfile_ (20012) are different events despite nearly
     * identical names, so choose by value when logging.
     */
    const val file_uploadfile = "20001_file_uploadfile"





    //工具
    const val tools_phonetic_translation = "30000_tools_phonetic_translation"
    /**
     * Tool ids run consecutively from 30000 to 30008, one for each tool, in declaration order.
     */
    const val tools_videotoaudio = "30001_tools_videotoaudio"
    const val tools_text_to_speech = "30002_tools_text_to_speech"
    const val tools_recorder = "30003_tools_recorder"
    const val tools_video_to_text = "30004_tools_video_to_text"
    const val tools_audio_format_conversion = "30005_tools_audio_format_conversion"
    const val tools_audio_merge = "30006_tools_audio_merge"
    const val tools_audio_separation = "30007_tools_audio_separation"
    const val tools_audio_clipping = "30008_tools_audio_clipping"
}
