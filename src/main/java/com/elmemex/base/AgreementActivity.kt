package com.elmemex.base

import android.app.Activity
import android.content.Intent
import android.view.View
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil

/**
 * First-run consent to the user agreement and privacy policy. "Agree" stores true under key
 * (read by BaseConstant.isAgreement()) and finishes with RESULT_OK; "disagree" or back finishes
 * with RESULT_CANCELED. The caller decides what comes next.
 */
class AgreementActivity : BaseActivity() {
    companion object {
        /**
         * BaseConstant.isAgreement() reads this key. Renaming it makes every launch show the
         * agreement again.
         */
        const val key = "isAgreement"
    }

    override fun getLayoutId(): Int = R.layout.activity_agreement

    override fun initView() {
        mImmersionBar.statusBarColor(android.R.color.transparent).statusBarDarkFont(true).init()
        findViewById<View>(R.id.agreement_service)!!.setOnClickListener { openContent("fuwu") }
        findViewById<View>(R.id.agreement_privacy)!!.setOnClickListener { openContent("yingsi") }
        findViewById<View>(R.id.agreement_agree)!!.setOnClickListener {
            // The flag is stored before finishing, so the isAgreement() check in SplashActivity's
            // onActivityResult already sees true.
            SPUtil.getInstance().putBoolean(key, true)
            setResult(Activity.RESULT_OK)
            finish()
        }
        // Disagree shares the back path, so both return RESULT_CANCELED.
        findViewById<View>(R.id.agreement_disagree)!!.setOnClickListener { onBackPressed() }
    }

    private fun openContent(flag: String) {
        startActivity(Intent(this, AgreementContentActivity::class.java).putExtra("agreement_flag", flag))
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }
}
