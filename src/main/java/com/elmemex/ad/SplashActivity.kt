package com.elmemex.ad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.msdk.api.v2.GMAdConfig
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.elmemex.ad.manager.gromore.GMManager
import com.elmemex.base.ActivityEntrance
import com.elmemex.base.AgreementActivity
import com.elmemex.base.BaseConstant
import com.elmemex.base.api.ApiClient
import com.elmemex.base.bean.ad.ADConstants
import com.elmemex.base.bean.ad.AdsConfig
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * The launcher. Until the agreement has been accepted it shows AgreementActivity first (refused:
 * the app closes). Then it fetches the ad config, stores each page's config as JSON under the
 * page name for GMManager, and shows the start_page splash; GMManager and GM_AD call checkIn() when
 * the splash is over. A failed fetch keeps the configs stored before.
 */
class SplashActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "SplashActivity"
        private const val REQUEST_AGREEMENT = 1
    }

    private var disposable: Disposable? = null
    private var gmManager: GMManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        BaseConstant.isFromStart = true
        if (BaseConstant.isAgreement()) {
            start()
        } else {
            // The agreement screen comes first. Its result, handled in onActivityResult, decides
            // whether to start or close.
            startActivityForResult(Intent(this, AgreementActivity::class.java), REQUEST_AGREEMENT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_AGREEMENT) return
        // RESULT_OK alone is not enough. The stored agreement flag must also be true, otherwise
        // the app closes.
        if (resultCode == Activity.RESULT_OK && BaseConstant.isAgreement()) start() else finish()
    }

    private fun start() {
        // The SDK is initialised only here, and start() runs only after the agreement has been
        // accepted.
        GMMediationAdSdk.initialize(
            applicationContext,
            GMAdConfig.Builder().setAppId(ADConstants.kGroMoreAppKey).setAppName(getString(R.string.app_name)).build()
        )
        disposable = ApiClient.adService
            .getADConfig(channel = BaseConstant.channel, version = BaseConstant.versionName ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ saveConfig(it); showSplash() }, { showSplash() })
    }

    private fun saveConfig(config: AdsConfig) {
        // A reply without data leaves every stored config unchanged.
        val pages = config.data ?: return
        SPUtil.getInstance()
            .putString("start_page", pages.start_page?.let { GsonUtils.toJson(it) } ?: "")
            .putString("exit_page", pages.exit_page?.let { GsonUtils.toJson(it) } ?: "")
    }

    private fun showSplash() {
        // The reply can arrive after the activity has started finishing. Then no splash is
        // created.
        if (isFinishing) return
        gmManager = GMManager(this, "start_page", findViewById<FrameLayout>(R.id.splash_container), false, TAG, null)
        gmManager!!.show()
    }

    /** Leaves the splash for the home screen; a second call, or one after the splash was closed, does nothing. */
    fun checkIn() {
        if (isFinishing) return
        ActivityEntrance.HomeActivity.start(this)
        finish()
    }

    override fun onDestroy() {
        // Disposing drops a reply still in flight, so saveConfig and showSplash never run after
        // destruction.
        disposable?.dispose()
        gmManager?.destroy()
        super.onDestroy()
    }
}
