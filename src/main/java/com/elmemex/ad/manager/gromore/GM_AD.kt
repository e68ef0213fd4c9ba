/*
 * Loads and shows GroMore mediation ads of four kinds (splash, interstitial, banner and a native
 * express feed) into the activity and containers inherited from AbsADParent. showAdView posts to
 * the main handler, rebuilds the shared splash and banner callbacks with initListener, then picks
 * a method by ad type. Each of those methods creates the SDK ad object, builds its slot and calls
 * loadAd. The load callbacks then add the rendered view to container or bannerContainer, or show
 * the ad directly. Every splash outcome ends in goToMainActivity, which hands the splash view to
 * SplashMinWindowManager, lets a SplashActivity check in or finishes any other activity, and
 * empties the container. The inner SplashMinWindowListener handles the shrunk splash window and
 * reads the same fields, so those fields must be set before the SDK fires its callbacks.
 */
package com.elmemex.ad.manager.gromore

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.msdk.api.AdError
import com.bytedance.msdk.api.UIUtils
import com.bytedance.msdk.api.v2.GMDislikeCallback
import com.bytedance.msdk.api.v2.GMMediationAdSdk
import com.bytedance.msdk.api.v2.GMSettingConfigCallback
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback
import com.bytedance.msdk.api.v2.ad.splash.GMSplashMinWindowListener
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash
import com.elmemex.ad.R
import com.elmemex.ad.SplashActivity
import com.elmemex.ad.manager.AbsADParent
import com.elmemex.ad.manager.gromore.splash.SplashCardManager
import com.elmemex.ad.manager.gromore.splash.SplashMinWindowManager
import com.elmemex.ad.manager.gromore.utils.SplashUtils
import com.elmemex.base.BaseConstant
import com.elmemex.base.bean.ad.AD
import com.elmemex.base.bean.ad.ADConstants
import com.elmemex.base.util.LogUtils

class GM_AD : AbsADParent() {

    /**
     * Log tag used by every log call in this class and in the inner listener.
     */
    var TAG = "GM_AD"

    /**
     * Created in showSplashView before loadAd, so the load callback, goToMainActivity and the
     * min-window setup all read the same instance.
     */
    private var mSplashAd: GMSplashAd? = null
    /**
     * Null until initSplashMinWindowData finds the splash view in the container after showAd.
     */
    private var mSplashMinWindowListener: SplashMinWindowListener? = null
    /**
     * Replaced on every showInsertView call; showInterstitial reads it from inside the load
     * callback.
     */
    private var mInterstitialAd: GMInterstitialAd? = null
    /**
     * showBannerView destroys any previous instance before creating a new one, and onAdClosed
     * destroys it as well, so at most one banner is live at a time.
     */
    private var mBannerViewAd: GMBannerAd? = null

    /**
     * The splash and banner callbacks are rebuilt by initListener on each showAdView call, before
     * the show methods pass them to the SDK.
     */
    private var mSplashAdListener: GMSplashAdListener? = null
    private var mSplashAdLoadCallback: GMSplashAdLoadCallback? = null

    private var mAdBannerListener: GMBannerAdListener? = null
    private var mBannerAdLoadCallback: GMBannerAdLoadCallback? = null
    //穿山甲feed广告
    private var mTTAdNative: GMUnifiedNativeAd? = null

    private var showInCurrent = false // 当前Activity中显示
    /**
     * Set in onAdClicked; together with onPaused and isBaiduSplashAd, it decides whether
     * onAdDismiss stays on the splash screen instead of leaving it.
     */
    private var baiduSplashAdClicked = false
    private var onPaused = false
    /**
     * Set on splash load success when the ad's network platform id equals 6.
     */
    private var isBaiduSplashAd = false

    /**
     * Builds fresh callback objects for the splash and banner flows. They close over the current
     * activity, container and bannerContainer, and they read those values only when the SDK
     * invokes them.
     */
    private fun initListener() {
        mSplashAdLoadCallback = object : GMSplashAdLoadCallback {
            override fun onSplashAdLoadSuccess() {
                // Without a splash instance, only the success log runs and nothing is shown.
                if (mSplashAd != null) {
                    // The card manager gets the ad, activity and container before showAd, so its
                    // callback is already in place when the splash starts displaying.
                    SplashCardManager.getInstance().init(
                        activity, mSplashAd,
                        container, object : SplashCardManager.Callback {
                            override fun onSplashCardStart() {
                                LogUtils.e(TAG, "onSplashCardStart")
                            }

                            // Closing the card ends the splash screen the same way
                            // goToMainActivity does, but it skips handing the view to
                            // SplashMinWindowManager.
                            override fun onSplashCardClose() {
                                LogUtils.e(TAG, "onSplashCardClose")
                                activity?.let {
                                    if (it is SplashActivity) {
                                        it.checkIn()
                                    } else {
                                        it.finish()
                                    }
                                }
                                if (container != null) {
                                    container?.removeAllViews()
                                }
                                // This runs after the check-in or finish above, so a
                                // SplashActivity is finished here as well.
                                activity?.finish()
                            }

                            override fun onSplashCardClick() {
                                LogUtils.e(TAG, "onSplashCardClick")
                            }

                            override fun onSplashClickEyeClick() {
                                LogUtils.e(TAG, "onSplashClickEyeClick")
                            }
                        })
                    mSplashAd?.showAd(container)
                    // Called after showAd because it reads the container's first child. It returns
                    // without doing anything while the container is still empty.
                    initSplashMinWindowData(mSplashAd, container)
                    // Recorded here so that onAdDismiss, which fires later, can test it.
                    isBaiduSplashAd = mSplashAd?.adNetworkPlatformId == 6
                    LogUtils.e(TAG, "adNetworkPlatformId: ${mSplashAd?.adNetworkPlatformId}   adNetworkRitId：${mSplashAd?.adNetworkRitId}   preEcpm: ${mSplashAd?.preEcpm}")
                    LogUtils.d(TAG, "ad load infos: ${mSplashAd?.adLoadInfoList}")
                }
                LogUtils.e(TAG, "load splash ad success ")
            }

            // A failed load leaves the splash screen at once. The load info is logged only when a
            // splash instance exists.
            override fun onSplashAdLoadFail(adError: AdError) {
                LogUtils.d(TAG, adError.message)
                LogUtils.e(TAG, "load splash ad error : ${adError.code}, ${adError.message}")
                goToMainActivity()
                if (mSplashAd != null) {
                    LogUtils.d(TAG, "ad load infos: ${mSplashAd?.adLoadInfoList}")
                }
            }

            // A load timeout is handled like a failure: the splash screen is left without showing
            // anything.
            override fun onAdLoadTimeout() {
                goToMainActivity()
            }
        }

        mSplashAdListener = object : GMSplashAdListener {
            override fun onAdShow() {
                LogUtils.d(TAG, "开屏广告展示")
                LogUtils.d(TAG, "onAdShow")
            }

            override fun onAdShowFail(adError: AdError) {
                LogUtils.d(TAG, "开屏广告展示失败")
                LogUtils.d(TAG, "onAdShowFail")
                // A show failure leaves the splash screen, the same as a skip or a normal dismiss.
                goToMainActivity()
            }

            override fun onAdClicked() {
                baiduSplashAdClicked = true
                LogUtils.d(TAG, "开屏广告被点击")
                LogUtils.d(TAG, "onAdClicked")
            }

            override fun onAdSkip() {
                LogUtils.d(TAG, "开屏广告点击跳过按钮")
                LogUtils.d(TAG, "onAdSkip")
                goToMainActivity()
            }

            override fun onAdDismiss() {
                LogUtils.d(TAG, "开屏广告倒计时结束关闭")
                // The dismiss is ignored only when all three flags are true, so the activity stays
                // on screen. Any other combination, for example a click without a pause, leaves
                // the splash screen.
                if (isBaiduSplashAd && onPaused && baiduSplashAdClicked) {
                    return
                }
                goToMainActivity()
            }
        }


        mBannerAdLoadCallback = object : GMBannerAdLoadCallback {
            override fun onAdLoaded() {
                // The container is cleared first, so a reload replaces the old banner view rather
                // than stacking a second one.
                bannerContainer?.removeAllViews()
                // isReady is checked because a loaded banner can already be invalid. In that case
                // only an error is logged and the container stays empty.
                if (mBannerViewAd!!.isReady) {
                    val bannerView = mBannerViewAd!!.bannerView
                    if (bannerView != null) {
                        bannerContainer?.addView(bannerView)
                    } else {
                        LogUtils.e(TAG, "请重新加载广告")
                    }
                    LogUtils.i(TAG, "广告加载成功 banner load success ")
                } else {
                    LogUtils.e(TAG, "广告已经无效，建议重新请求")
                }
            }

            override fun onAdFailedToLoad(adError: AdError) {
                // On failure the container is left empty, so no stale banner stays visible.
                bannerContainer?.removeAllViews()
                LogUtils.e(TAG, "广告加载失败load banner ad error : ${adError.code}, ${adError.message}")
            }
        }

        mAdBannerListener = object : GMBannerAdListener {
            override fun onAdOpened() {
                LogUtils.d(TAG, "onAdOpened")
            }

            override fun onAdLeftApplication() {
                LogUtils.d(TAG, "onAdLeftApplication")
            }

            // Closing removes the view and destroys the ad. A later showBannerView call then
            // builds a new GMBannerAd.
            override fun onAdClosed() {
                LogUtils.d(TAG, "onAdClosed");
                if (bannerContainer != null) {
                    bannerContainer?.removeAllViews()
                }
                mBannerViewAd?.destroy();
            }

            override fun onAdClicked() {
                LogUtils.d(TAG, "onAdClicked")
            }

            override fun onAdShow() {
                LogUtils.d(TAG, "onAdShow")
            }

            override fun onAdShowFail(adError: AdError) {
                LogUtils.d(TAG, "onAdShowFail")
            }
        }

    }

    /**
     * Registered by showNativeView only when the mediation config has not loaded yet. When the
     * config arrives, the native feed ad is loaded from here.
     */
    private val mSettingConfigCallback = GMSettingConfigCallback {
        Log.e(TAG, "load ad 在config 回调中加载广告")
        loadListAd()
    }

    override fun destroy(type: AD.AdType) {

    }

    override fun showAdView(type: AD.AdType) {
        // Posting to the main handler runs initListener, SDK calls and view changes on the UI
        // thread, even when showAdView is called from another thread. Ad types other than the four
        // listed do nothing.
        BaseConstant.mainHandler.post {
            // Callbacks are created before dispatch because showSplashView and showBannerView pass
            // the callback fields to the SDK right away.
            initListener()
            when (type) {
                AD.AdType.SPLASH -> showSplashView()
                AD.AdType.INSET -> showInsertView()
                AD.AdType.BANNER -> showBannerView()
                AD.AdType.NATIVE -> showNativeView()
                else -> {}
            }
        }
    }

    private fun showNativeView() {
        // Native ads load at once only if the config is ready. Otherwise loading waits for
        // mSettingConfigCallback.
        if (GMMediationAdSdk.configLoadSuccess()) {
            LogUtils.e(TAG, "load ad 当前config配置存在，直接加载广告")
            loadListAd()
        } else {
            LogUtils.e(TAG, "load ad 当前config配置不存在，正在请求config配置....")
            GMMediationAdSdk.registerConfigCallback(mSettingConfigCallback)
        }
    }

    private fun showSplashView() {
        // Resets the min-window flag for each new splash. onMinWindowStart sets it to true again,
        // and goToMainActivity reads it.
        SplashMinWindowManager.getInstance().setSupportSplashMinWindow(false)
        mSplashAd = GMSplashAd(activity, ADConstants.kGroMoreKaiPing)
        mSplashAd!!.setAdSplashListener(mSplashAdListener)
        // The slot asks for an image the size of the full screen in pixels, taken from the current
        // activity.
        var gmAdSlotSplash = GMAdSlotSplash.Builder()
            .setImageAdSize(
                UIUtils.getScreenWidth(activity),
                UIUtils.getScreenHeight(activity)
            ).build()

        val networkRequestInfo = SplashUtils.getGMNetworkRequestInfo()

        // The result comes back through mSplashAdLoadCallback, which shows the ad, or through its
        // failure paths, which call goToMainActivity.
        mSplashAd?.loadAd(gmAdSlotSplash, networkRequestInfo, mSplashAdLoadCallback)
    }

    private fun showInsertView() {
        mInterstitialAd = GMInterstitialAd(activity, ADConstants.kGroMoreChaPingKey)
        val builderAI = GMAdSlotInterstitial.Builder().build()
        // The interstitial is shown straight from the load callback. A failed load is only logged
        // and shows nothing.
        mInterstitialAd!!.loadAd(builderAI, object : GMInterstitialAdLoadCallback {
            override fun onInterstitialLoad() {
                LogUtils.e(TAG, "load interaction ad success ! ")
                showInterstitial()
            }

            override fun onInterstitialLoadFail(adError: AdError) {
                LogUtils.e(TAG, "load interaction ad error : ${adError.code}, ${adError.message}")
            }

        })


    }
    
    private fun showInterstitial() {
        // The ad must be both present and ready. Otherwise nothing is shown and an error is
        // logged.
        if (mInterstitialAd != null && mInterstitialAd!!.isReady) {
            mInterstitialAd!!.setAdInterstitialListener(object : GMInterstitialAdListener {
                override fun onInterstitialShow() {
                    LogUtils.d(TAG, "onInterstitialShow")
                }

                override fun onInterstitialShowFail(adError: AdError) {
                    LogUtils.d(TAG, "onInterstitialShowFail")
                }

                override fun onInterstitialAdClick() {
                    LogUtils.d(TAG, "onInterstitialAdClick")
                }

                override fun onInterstitialClosed() {
                    LogUtils.d(TAG, "onInterstitialClosed")
                }

                override fun onAdOpened() {
                    LogUtils.d(TAG, "onAdOpened")
                }

                override fun onAdLeftApplication() {
                    LogUtils.d(TAG, "onAdLeftApplication")
                }
            })
            // The listener is attached before showAd, so it receives the show event. Its callbacks
            // only log.
            mInterstitialAd!!.showAd(activity)
        } else {
            LogUtils.e(TAG, "请先加载广告")
        }
    }

    private fun showBannerView() {
        if (mBannerViewAd != null) {
            mBannerViewAd!!.destroy()
        }
        mBannerViewAd = GMBannerAd(activity, ADConstants.kGroMoreBannerKey)
        mBannerViewAd!!.setAdBannerListener(mAdBannerListener)
        val builderBanner = GMAdSlotBanner.Builder()
            .setBannerSize(6) //设置Banner类型
            .setImageAdSize(
                (UIUtils.getScreenWidthDp(activity) * 0.9f).toInt(),
                150
            ) //根据广告平台选择的尺寸，传入同比例尺寸
            .build()
        if (mBannerViewAd != null) {
            // The load result goes to mBannerAdLoadCallback, which adds the banner view to
            // bannerContainer.
            mBannerViewAd!!.loadAd(builderBanner, mBannerAdLoadCallback)
        }

    }

    private fun loadListAd() {
        // A new unified native ad is created on every call, including calls from the config
        // callback.
        mTTAdNative = GMUnifiedNativeAd(activity, ADConstants.kGroMoreSeniorKey)
        val builder = GMAdSlotNative.Builder()
            .setImageAdSize(
                (UIUtils.getScreenWidthDp(activity) * 0.9f).toInt(),
                340
            ) //setImageAdSize：单位为dp，请您填写穿山甲平台配置代码位对应的尺寸
            .setAdCount(1)
            .build()
        if (mTTAdNative != null) {
            mTTAdNative!!.loadAd(builder, object : GMNativeAdLoadCallback {
                override fun onAdLoadedFail(adError: AdError) {
                    LogUtils.e(
                        TAG,
                        "load feed ad error : ${adError.code}, ${adError.message}")
                }

                override fun onAdLoaded(ads: MutableList<out GMNativeAd>) {
                    // An empty result is logged and nothing is rendered or added.
                    if(ads.isEmpty()){
                        LogUtils.e(TAG, "on FeedAdLoaded: ad is null!")
                        return
                    }
                    val realAd = ads[0]

                    // The express listener is set before render(), so the render result reaches
                    // onRenderSuccess or onRenderFail.
                    realAd.setNativeAdListener(object : GMNativeExpressAdListener {
                        override fun onAdShow() {
                            LogUtils.d(TAG, "模板广告show")
                        }

                        override fun onAdClick() {
                            LogUtils.d(TAG, "模板广告被点击")
                        }

                        override fun onRenderSuccess(width: Float, height: Float) {
                            LogUtils.d(TAG, "模板广告渲染成功")

                            var expressView = realAd.expressView
                            val realwidth: Int
                            val realheight: Int
                            // The pair -1/-2 is handled as match-parent width and wrap-content
                            // height. Any other size is scaled to the screen width with its aspect
                            // ratio kept.
                            if (width == -1f && height == -2f) {
                                realwidth = FrameLayout.LayoutParams.MATCH_PARENT
                                realheight = FrameLayout.LayoutParams.WRAP_CONTENT
                            } else {
                                realwidth = UIUtils.getScreenWidth(activity)
                                // For example, a render size of 300 × 150 on a 1080 px wide screen
                                // gives 1080 × 540.
                                realheight = (realwidth * height / width).toInt()
                            }
                            //将view添加到容器
                            if (expressView != null) {
                                // The view is detached from any earlier parent first, because
                                // addView fails for a view that already has a parent.
                                UIUtils.removeFromParent(expressView)
                                val layoutParams = FrameLayout.LayoutParams(
                                    realwidth,
                                    realheight
                                )
                                container?.removeAllViews()
                                container?.addView(expressView, layoutParams)
                            }
                        }

                        override fun onRenderFail(view: View?, msg: String?, code: Int) {
                            LogUtils.d(TAG, "模板广告渲染失败" + "code=" + code + ",msg=" + msg)
                        }
                    })

                    // Picking any dislike option clears the container, which removes the feed ad
                    // view. The other dislike callbacks do nothing.
                    realAd.setDislikeCallback(activity, object : GMDislikeCallback {
                        override fun onShow() {

                        }

                        override fun onSelected(position: Int, value: String?) {
                            container?.removeAllViews()
                        }

                        override fun onCancel() {

                        }

                        override fun onRefuse() {

                        }

                    })
                    // render() starts the express rendering. The view is added to the container
                    // only in onRenderSuccess.
                    realAd.render()
                }
            })
        }
    }

    /**
     * Wraps the splash view (the container's first child) in a SplashMinWindowListener and
     * attaches it to the ad. It does nothing when the ad or container is null or the container has
     * no child.
     */
    private fun initSplashMinWindowData(splashAd: GMSplashAd?, splashContainer: ViewGroup?) {
        if (splashAd == null
            || splashContainer == null
            || splashContainer.childCount <= 0
        ) {
            return
        }
        mSplashMinWindowListener = SplashMinWindowListener(
            activity,
            splashAd,
            splashContainer.getChildAt(0),
            showInCurrent
        )
        splashAd.setMinWindowListener(mSplashMinWindowListener)
    }

    /**
     * Common exit from the splash screen, used by load failure, timeout, show failure, skip,
     * dismiss and onMinWindowStart.
     */
    private fun goToMainActivity() {
        LogUtils.d(TAG, "goToMainActivity")
        LogUtils.d(
            TAG, "SplashMinWindowManager.getInstance().isSupportSplashMinWindow() = "
                    + SplashMinWindowManager.getInstance().isSupportSplashMinWindow()
        )
        // The early return happens only when showInCurrent is true and the min window is
        // supported. With showInCurrent false, as set here, the exit always proceeds.
        if (
            showInCurrent
        ) {
            if (
                SplashMinWindowManager.getInstance().isSupportSplashMinWindow()
            ) {
                return
            }
        }
        // Before leaving, the ad, its view and the decor view are stored in
        // SplashMinWindowManager. This happens only while the container still holds the splash
        // view, that is, before removeAllViews below.
        if (mSplashAd != null && container != null && container?.childCount ?: 0 > 0) {
            SplashMinWindowManager.getInstance().setSplashInfo(
                mSplashAd,
                container?.getChildAt(0),
                activity?.window?.decorView
            )
        }

        activity?.let {
            // A SplashActivity moves on through checkIn. Any other host activity is simply
            // finished.
            if (it is SplashActivity) {
                it.checkIn()
            } else {
                it.finish()
            }
        }

        // Passing 0, 0 turns off the window transition animation for this exit.
        activity?.overridePendingTransition(0, 0)
        if (container != null) {
            // The container is cleared last, after its child has been handed to
            // SplashMinWindowManager.
            container?.removeAllViews()
        }
        LogUtils.d(TAG, "finish")
    }

    /**
     * 开屏最小化监听
     */
    inner class SplashMinWindowListener(
        private val mActivity: Activity?,
        val mSplashAd: GMSplashAd?,
        private val mSplashView: View?,
        private var mShowInCurrent: Boolean
    ) : GMSplashMinWindowListener {

        /**
         * Marks min-window support as true. The splash then shrinks inside this activity when
         * mShowInCurrent is true; otherwise the splash screen is left through goToMainActivity.
         */
        override fun onMinWindowStart() {
            LogUtils.d(TAG, "onMinWindowStart")
            SplashMinWindowManager.getInstance().setSupportSplashMinWindow(
                true
            )
            if (mShowInCurrent) {
                LogUtils.d(
                    TAG, "onMinWindowStart mShowInCurrent true"
                )
                startSplashAnimationStart()
            } else {
                LogUtils.d(
                    TAG, "onMinWindowStart mShowInCurrent false"
                )
                goToMainActivity()
            }
        }

        /**
         * Only in the show-in-current case does this clear the manager's stored splash data and
         * finish the host activity.
         */
        override fun onMinWindowPlayFinish() {
            LogUtils.d(TAG, "onMinWindowPlayFinish")
            if (mShowInCurrent) {
                SplashMinWindowManager.getInstance().clearSplashStaticData()
                finishActivity()
            }
        }

        /**
         * Same exit rule as goToMainActivity: a SplashActivity checks in and any other activity is
         * finished.
         */
        private fun finishActivity() {
            if (mActivity != null) {
                if (mActivity is SplashActivity) {
                    mActivity.checkIn()
                } else {
                    mActivity.finish()
                }
            }
        }

        /**
         * Runs only when the activity, ad and splash view are all non-null. It animates the splash
         * view into the activity's R.id.content group.
         */
        private fun startSplashAnimationStart() {
            if (mActivity != null
                && mSplashAd != null
                && mSplashView != null
            ) {

                // The same content group is passed for both ViewGroup arguments.
                SplashMinWindowManager.getInstance().showMinWindow(
                    mSplashAd,
                    mSplashView,
                    mActivity.findViewById<View>(R.id.content) as ViewGroup,
                    mActivity
                        .findViewById<View>(R.id.content) as ViewGroup,
                    object : SplashMinWindowManager.AnimationCallBack {
                        override fun animationStart(animationTime: Int) {}
                        // When the animation ends, an ad whose platform name is "pangle" shows its
                        // click-eye view in the content group. Any other ad is told that the
                        // min-window animation has finished.
                        override fun animationEnd() {
                            if (mSplashAd != null) {
                                if (TextUtils.equals(
                                        mSplashAd.showEcpm.adNetworkPlatformName,
                                        "pangle"
                                    )
                                ) {
                                    mSplashAd.showSplashClickEyeView(
                                        mActivity
                                            .findViewById<View>(R.id.content) as ViewGroup
                                    )
                                } else {
                                    mSplashAd.splashMinWindowAnimationFinish()
                                }
                            }
                        }
                    }
                )
            }
        }

    }
}
