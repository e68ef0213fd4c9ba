package com.galvania.tecordtotext.ui.activity

/** 投诉: the feedback screen with the complaint's texts, sent to the backend's complaint service. */
class ComplaintActivity : FeedBackActivity() {

    /**
     * Same order as FeedBackActivity.texts: title, hint, empty-text toast, thank-you toast.
     */
    override val texts = arrayOf("投诉", "请描述您要投诉的内容", "请输入投诉内容", "提交成功，我们会尽快处理")

    override val service = "passport.complaint"
}
