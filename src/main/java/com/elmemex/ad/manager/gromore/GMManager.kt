/*
 * Reads a page's ad configuration from SPUtil as JSON, turns each ad type's underscore-separated
 * origin string into weighted entries, and starts the matching display path for each type. show()
 * does the parsing on a single worker thread. From there, splash shows at once if enabled and
 * online, inserts and native ads wait until a stored period has passed, and banners are re-shown
 * by a fixed-delay scheduler until an optional close timer or cancelTask stops them. Every path
 * ends in showByOrigin, which builds a fresh GM_AD, hands it the activity, containers and page,
 * and asks it to show the given type. isRunning, adView and container are shared by the banner
 * timer, the close timer and destroy(), while clickNextPage adds a second insert trigger based on
 * a click count.
 */
package com.elmemex.ad.manager.gromore

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.elmemex.ad.SplashActivity
import com.elmemex.ad.manager.AbsADParent
import com.elmemex.ad.manager.OnInsertADListener
import com.elmemex.base.BaseConstant
import com.elmemex.base.bean.ad.AD
import com.elmemex.base.bean.ad.OriginBean
import com.elmemex.base.bean.ad.StatusBean
import com.elmemex.base.bean.ad.TypeBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.NetworkUtils
import com.elmemex.base.util.SPUtil
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Random
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 负责读取配置数据，然后按配置依次显示广告
 */
class GMManager(
    private val activity: Activity, private val page: String
    , private var container: FrameLayout?,
    private val isLoading: Boolean, private val tag_ad: String,
    private val bannerContainer: FrameLayout?
) : OnInsertADListener {

    companion object {
        val TAG = "controller"
    }

    //-----------------------config controller----------------------------------------
    //banner 定时切换是否仍在运行
    private var isRunning = true
    /**
     * Handed to the banner scheduler as a plain Runnable; the repeating itself is driven by
     * scheduledExecutorService, not by a java.util.Timer.
     */
    private var timerTask: TimerTask? = null
    /**
     * Created anew with one thread by each executeBanner call, and shut down and set to null by
     * cancelTask.
     */
    private var scheduledExecutorService: ScheduledExecutorService? = null
    //--------------------name Fold End----------------------------------------------
    private var adFullView: AbsADParent? = null
    /**
     * Replaced by a fresh GM_AD on every showByOrigin call, so destroy() and cancelTask() reach
     * only the most recently shown ad.
     */
    private var adView: AbsADParent? = null
    // Set on the pool thread and read by clickNextPage on the caller's thread.
    @Volatile
    private var map: HashMap<AD.AdType, List<OriginBean>>? = null
    private var ori: AD.AdOrigin? = null
    /**
     * A single worker thread, so config parsing for repeated show() calls runs one call after
     * another; destroy() sets it to null.
     */
    private var pool: ExecutorService? = Executors.newFixedThreadPool(1)
    //点击次数
    private var pages: Long = 0
    /**
     * Parsed page config, written on the pool thread by show(); it stays null when no config
     * string is stored, and then getShowTypeAndOrigin returns an empty map.
     */
    private var pageBean: TypeBean? = null

    /**
     * An entry is added whatever its status, because each status is checked later per type; only
     * an empty ad_origin leaves a type out.
     */
    private fun getShowTypeAndOrigin(): HashMap<AD.AdType, List<OriginBean>> {
        val map = HashMap<AD.AdType, List<OriginBean>>()
        var statusBeanSplash: StatusBean? = null
        var statusBeanBanner: StatusBean? = null
        var statusBeanInset: StatusBean? = null
        var statusBeanNative: StatusBean? = null

        pageBean?.let {
            statusBeanSplash = it.spread_screen
            statusBeanBanner = it.banner_screen
            statusBeanInset = it.insert_screen
            statusBeanNative = it.native_advertising
        }

        statusBeanSplash?.let {
            if (it.ad_origin != "") {
                val list = getOriginBean(it)
                map[AD.AdType.SPLASH] = list
                //判断开启状态
                SPUtil.getInstance().putBoolean("ad_splash_status", it.status)
                SPUtil.getInstance().putLong("ad_spread_period", it.times) // 记录开屏广告周期
            }
        }
        //即使关闭状态也需要初始化
        statusBeanBanner?.let {
            if (it.ad_origin != "") {
                val list = getOriginBean(it)
                map[AD.AdType.BANNER] = list
            }
        }
        statusBeanInset?.let {
            if (it.ad_origin != "") {
                val list = getOriginBean(it)
                map[AD.AdType.INSET] = list
                // The insert period is configured in seconds and stored in milliseconds under a
                // page-prefixed key, e.g. times 30 on page P gives 30000 under
                // Pad_insert_change_period.
                Log.i(TAG, "页面:$page,插屏广告周期:" + it.times * 1000)
                SPUtil.getInstance()
                    .putLong(page + "ad_insert_change_period", it.times * 1000) // 记录插屏广告周期
            }
        }
        statusBeanNative?.let {
            if (it.ad_origin != "") {
                val list = getOriginBean(it)
                map[AD.AdType.NATIVE] = list
            }
        }
        return map
    }

    /**
     * The rest of the flow continues on the worker thread, so splash and native ads reach
     * showByOrigin off the main thread, while inserts and banners post to
     * BaseConstant.mainHandler.
     */
    fun show() {
        pool!!.execute {
            val data = SPUtil.getInstance().getString(page)
            Log.e(TAG, "pool run page==$page,string==$data")
            // An empty stored string leaves pageBean as it was, which is null on the first call.
            if (!TextUtils.isEmpty(data)) {
                pageBean = GsonUtils.parseObject(data, TypeBean::class.java)
            }
            Log.e(TAG, "pool run pageBean==${SPUtil.getInstance().getString(page)}")
            showByType()
        }
    }

    private fun showByType() {
        // Stored in the shared field so clickNextPage can later reuse the INSET list; on pages
        // other than the start page an empty map simply shows nothing.
        map = getShowTypeAndOrigin()
        if (map!!.size == 0 && page == "start_page") {//从首页开始
            Log.e(TAG, "START_PAGE无配置数据")
            goHome()
            return
        }
        map!!.keys.forEach {
            val li = map!![it]
            changeAdByTime(it, li)
        }
    }

    private fun changeAdByTime(adType: AD.AdType, li: List<OriginBean>?) {
        when (adType) {
            AD.AdType.BANNER -> executeBanner(adType, li)
            AD.AdType.INSET -> executeInsert(adType, li)
            AD.AdType.SPLASH -> {
                // A missing splash config ends here without goHome, unlike the switched-off case
                // below.
                pageBean!!.spread_screen ?: return
                // A switched-off or offline splash must still move the app on, so it goes home
                // instead of waiting for an ad.
                if (!pageBean!!.spread_screen!!.status || !NetworkUtils.isConnected(activity.applicationContext)) {
                    Log.e(TAG, "SPLASH-----开关关闭,或者无网络不执行")
                    goHome()
                    return
                }
                Log.e(TAG, "SPLASH--")
                showByOrigin(getAdOriginByPercent(li!!), adType)
            }
            AD.AdType.NATIVE -> executeNative(adType, li)
            else -> {
            }
        }
    }

    private fun executeInsert(adType: AD.AdType, li: List<OriginBean>?) {
        pageBean!!.insert_screen ?: return
        if (!pageBean!!.insert_screen!!.status || !NetworkUtils.isConnected(activity.applicationContext)) {
            Log.e(TAG, "INSET--$page---开关关闭，或者无网络不执行")
            return
        }
        val changeTime = SPUtil.getInstance().getLong(page + "ad_insert_change_period")
        val curTime = System.currentTimeMillis()
        val lastOrigin = SPUtil.getInstance().getLong(page + "ad_insert_last_origin")
        val time = curTime - lastOrigin
        Log.i(
            TAG,
            "页面:$page,当前时间(${getDate(curTime)})-上次展示时间(${getDate(lastOrigin)}):$curTime-$lastOrigin=$time"
        )
        Log.i(TAG, "页面:$page,读取插屏广告周期:$changeTime-$time=${changeTime - time}")
        Log.i(TAG, "页面:$page,需要显示吗:${time >= changeTime}")
        // With no stored timestamp, the first visit only records the time and shows nothing, since
        // the check below needs lastOrigin > 0.
        if (lastOrigin == 0L) {//第一次
            SPUtil.getInstance()
                .putLong(page + "ad_insert_last_origin", System.currentTimeMillis())
        }
        // Example: a period of 30000 ms and a timestamp from 45000 ms ago give time 45000 >=
        // 30000, so an insert is posted to the main thread; at 20000 ms ago nothing is shown.
        if (lastOrigin > 0 && time >= changeTime) {
            Log.e(TAG, "INSET---时间到显示")
            Log.e(TAG, "AdManager:tag_ad:$tag_ad")
            BaseConstant.mainHandler.post { showByOrigin(getAdOriginByPercent(li!!), adType) }
        } else {
            Log.e(TAG, "INSET---时间未到不显示")
        }
    }

    /**
     * Used only for the log lines, giving the hour, minute and second of a timestamp.
     */
    private fun getDate(timeStamp: Long): String {
        val format = SimpleDateFormat("HH:mm:ss", Locale.CHINA)
        return format.format(timeStamp)
    }

    /**
     * After a return from the background, finishing this activity is enough; on a cold start a
     * SplashActivity is told to continue after a 2 second pause, and any other activity type does
     * nothing in that branch.
     */
    private fun goHome() {
        if (isLoading) {
            Log.i(TAG, "From BackGround")
            activity.finish()//从后台回来
        } else {//首次开启应用
            Log.i(TAG, "From Start")
            BaseConstant.mainHandler.postDelayed(Runnable {
                if (activity is SplashActivity) {
                    activity.checkIn()
                }
            }, 2000)
        }
    }

    private fun executeBanner(adType: AD.AdType, li: List<OriginBean>?) {
        val bannerScreen = pageBean!!.banner_screen
        if (!bannerScreen!!.status || !NetworkUtils.isConnected(activity.applicationContext)) {
            Log.e(TAG, "BANNER-----开关关闭，或者无网络不执行")
            return
        }

        // The task only posts to the main thread, so the scheduler thread never touches views
        // itself.
        scheduledExecutorService = ScheduledThreadPoolExecutor(1)
        timerTask = object : TimerTask() {
            override fun run() {
                BaseConstant.mainHandler.postDelayed({
                    // isRunning turns false once closeBannerByTiming or cancelTask runs, so
                    // switches still queued after that show nothing.
                    if (isRunning) {
                        Log.e(TAG, "BANNER-----定时切换广告源${page}AD_BANNER_LAST_CHANGE")
                        Log.e(TAG, "AdManager:tag_ad:$tag_ad")
                        SPUtil.getInstance()
                            .putLong("${page}AD_BANNER_LAST_CHANGE", System.currentTimeMillis())
                        showByOrigin(getAdOriginByPercent(li!!), adType)
                    } else {// 取消定时器
                        timerTask!!.cancel()
                    }
                }, 0)
            }
        }
        // With no initial delay the first banner shows at once, then one more every change_times
        // seconds, e.g. 20 gives a fresh origin pick every 20000 ms; a negative value throws just
        // as zero does.
        try {
            // A change_times of 0 gives a delay of 0, which makes scheduleWithFixedDelay throw
            // IllegalArgumentException; it is caught below, and that config then shows no banner.
            scheduledExecutorService!!.scheduleWithFixedDelay(
                timerTask!!, 0,
                (pageBean!!.banner_screen!!.change_times * 1000).toLong(), TimeUnit.MILLISECONDS
            )
            SPUtil.getInstance().putBoolean("${page}ad_banner_is_timer", true)//记录下已添加定时器
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            SPUtil.getInstance()
                .putBoolean("${page}ad_banner_is_timer", false)//记录下还没有定时器
        }
        closeBannerByTiming()//如果有延时关闭广告事件广告源
    }

    /**
     * 按需展示
     */
    private fun executeNative(adType: AD.AdType, li: List<OriginBean>?) {
        if (!pageBean!!.native_advertising!!.status || !NetworkUtils.isConnected(activity.applicationContext)) {
            Log.e(TAG, "Native--$page---开关关闭，或者无网络不执行")
            return
        }
        val changeTime = SPUtil.getInstance().getLong(page + "ad_native_change_period")
        val curTime = System.currentTimeMillis()
        val lastOrigin = SPUtil.getInstance().getLong(page + "ad_native_last_origin")
        val time = curTime - lastOrigin
        Log.i(
            TAG,
            "页面:$page,当前时间(${getDate(curTime)})-上次展示时间(${getDate(lastOrigin)}):$curTime-$lastOrigin=$time"
        )
        Log.i(TAG, "页面:$page,读取广告周期:$changeTime-$time=${changeTime - time}")
        Log.i(TAG, "页面:$page,需要显示吗:${time >= changeTime}")

        // The period and last-shown time are read from page-prefixed native keys, and the show
        // happens on the calling thread, not through the main handler.
        if (time >= changeTime) {
            Log.e(TAG, "INSET---时间到显示")
            showByOrigin(getAdOriginByPercent(li!!), adType)
        } else {
            Log.e(TAG, "INSET---时间未到不显示")
        }
    }

    /**
     * 定时关闭banner广告
     */
    private fun closeBannerByTiming() {
        val bannerScreen = pageBean!!.banner_screen
        // times is the banner lifetime in seconds and change_times the switch interval, e.g. times
        // 60 with change_times 20 shows picks at about 0, 20 and 40 seconds, then ends the
        // rotation at 60.
        val time = bannerScreen!!.times
        if (time == 0L) return//不处理
        Log.i(
            TAG,
            "$time 秒后关闭Banner广告,${bannerScreen.change_times}秒切换广告源---$page"
        )
        // isRunning is cleared first, so a switch already queued on the main thread is skipped,
        // and then the scheduler is stopped and the container hidden.
        BaseConstant.mainHandler.postDelayed({
            isRunning = false
            cancelTask() //该job停止
        }, time * 1000)//这个时间可配置
    }

    /**
     * 权重划分
     */
    private fun getAdOriginByPercent(list: List<OriginBean>): AD.AdOrigin {
        // A one-entry list needs no roll, and entries after the second are never picked.
        if (list.size == 1) {//无权重
            return list[0].origin
        }
        val ad1 = list[0]// first
        val ad2 = list[1]// second
        //获取初始随机数
        val random = Random().nextInt(100 + 1)//[0, 100]
        // Example 30/70: ad1 for 0..29 and ad2 for 30..100. The equal 50/50 lists from
        // getOriginBean take the else branch, giving ad1 for 51..100 and ad2 for 0..50.
        return if (ad1.precent < ad2.precent) {
            when {
                random < ad1.precent -> ad1.origin
                else -> ad2.origin
            }
        } else {
            when {
                random > ad2.precent -> ad1.origin
                else -> ad2.origin
            }
        }
    }

    /**
     * Both branches create GM_AD, so the origin only changes the log line; the new ad gets this
     * manager's activity, containers, page and loading flag before it is asked to show.
     */
    private fun showByOrigin(origin: AD.AdOrigin, adType: AD.AdType) {
        when (origin) {
            AD.AdOrigin.gromore -> {
                Log.i(TAG, "AdManager showByOrigin   聚合-- $page ---$adType")
                adView = GM_AD()
            }
            else -> {
                adView = GM_AD()
            }
        }
        adView?.activity = activity
        adView?.container = container
        //预留banner 容器
        adView?.bannerContainer = bannerContainer
        adView?.page = page
        adView?.loading = isLoading
        // When offline the container is hidden rather than left empty, and no ad is requested.
        if (!NetworkUtils.isConnected(activity.applicationContext)) {
            if (container != null) {
                try {
                    container!!.visibility = View.GONE//隐藏容器
                    Log.i(TAG, "关闭网络，不显示banner容器")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return
        }
        // Catches banner switches that arrive after the close timer fired.
        if (!isRunning && AD.AdType.BANNER == adType) {
            Log.i(TAG, "已经到时间关闭了，不能展示广告~~")
            return
        }
        adView!!.showAdView(adType)
    }

    /**
     * Splits ad_origin from the right, so the list comes out reversed: "A_B" gives [B, A], and
     * list[0] in getAdOriginByPercent is the last-named origin. Each part must match an
     * AD.AdOrigin name exactly, or valueOf throws IllegalArgumentException.
     */
    private fun getOriginBean(statusBean: StatusBean): List<OriginBean> {
        val list = mutableListOf<OriginBean>()
        var originStr = statusBean.ad_origin
        val withoutUnderscores = originStr.replace("_", "")//无下划线部分
        val underscoreCount = originStr.length - withoutUnderscores.length
        // The share uses integer division over the number of origins, e.g. 100, 50 or 33 for one,
        // two or three.
        var percentStr = (100 / (underscoreCount + 1)).toString()
        // underscoreCount is never negative, so at least one entry is always built and
        // getAdOriginByPercent never gets an empty list.
        if (underscoreCount >= 0) {
            for (i in 0..underscoreCount) {
                val oriBean = OriginBean()
                oriBean.origin = AD.AdOrigin.valueOf(
                    originStr.substring(
                        originStr.lastIndexOf("_") + 1, originStr.length
                    )
                ) //截取最后下划线后面的值
                // When no underscore is left, originStr stays as it is, so further loop passes
                // would read the same last segment again.
                if (originStr.lastIndexOf("_") > 0)
                    originStr = originStr.substring(0, originStr.lastIndexOf("_"))//截取下划线之前的值
                // The config carries no weights, so percentStr holds one even share (100 split over
                // the listed origins, e.g. 50 each for two) with no underscore: every entry gets
                // that share and the cutting of percentStr never happens.
                oriBean.precent = percentStr.substring(percentStr.lastIndexOf("_") + 1, percentStr.length).toInt()
                if (percentStr.lastIndexOf("_") > 0)
                    percentStr = percentStr.substring(
                        0, percentStr.lastIndexOf("_")
                    )//截取下划线之前的值
                list.add(oriBean)
            }
        }
        return list
    }

    /**
     * 从外面回调来取消定时器
     */
    fun destroy() {
        // Stops the banner timer, then the insert ad, then the worker pool; show() must not be
        // called afterwards, since it dereferences pool with !!.
        cancelTask()
        adView?.destroy(AD.AdType.INSET)
        if (pool != null) {
            // shutdown still lets a config parse that is already queued run to its end.
            pool!!.shutdown()
            pool = null
        }
    }

    /**
     * 取消定时轮询
     */
    private fun cancelTask() {
        // Cleared first, so queued banner posts and later banner shows stop.
        isRunning = false
        scheduledExecutorService?.run {
            // A scheduler that has already terminated is left alone, and the field keeps pointing
            // at it.
            if (isShutdown && isTerminated) return@run
            shutdownNow()
            scheduledExecutorService = null
        }
        SPUtil.getInstance().putBoolean("${page}ad_banner_is_timer", false)//记录下已不存在定时器
        Log.e(TAG, "BANNER-----记录定时器已消失:${page}ad_banner_is_timer")
        adView?.destroy(AD.AdType.BANNER)

        // The container is cleared and dropped only while it is on screen; after that, later
        // showByOrigin calls hand the ad a null container.
        if (container != null) {
            if (container!!.isShown) {
                container!!.removeAllViews()
                container!!.visibility = View.GONE//隐藏容器
                container = null
                Log.i(TAG, "$page 关闭Banner广告")
            }
        }
    }

    //--------------------插屏精细策略---------------------------------------------------
    override fun clickNextPage(showNative: Boolean) {
        // Every click is counted, even before a config exists, so clicks made before show()
        // finishes still count toward the threshold.
        pages++
        Log.i(TAG, "click Next Page ==$pages")

        pageBean ?: return

        if (pageBean!!.insert_screen == null) return
        // Here times is a click count, unlike the seconds period in getShowTypeAndOrigin. Only the
        // click that makes pages equal to times shows an insert, e.g. times 3 fires on the third
        // click and never again, since pages keeps growing.
        if (pageBean!!.insert_screen!!.times != pages) return
        if (!pageBean!!.insert_screen!!.status) return

        Log.i(TAG, "Pages ==${pageBean!!.insert_screen!!.times}")

        // map is set only in showByType, so a click before show() has finished, or a page with no
        // INSET entry, shows nothing.
        val li = map?.get(AD.AdType.INSET) ?: return
        // No period check happens on this path, and showByOrigin still skips the show when
        // offline.
        showByOrigin(getAdOriginByPercent(li), AD.AdType.INSET)
    }
    //--------------------插屏精细策略End------------------------------------------------
}
