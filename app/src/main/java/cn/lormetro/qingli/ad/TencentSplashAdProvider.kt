/*
 * Shows a splash ad through the ad SDK's SplashAD and turns its callbacks into app state and
 * listener calls. requestAd builds a SplashAD with this object as its SplashADListener, so the
 * SDK's loaded, present, tick, dismiss and no-ad callbacks arrive at the overrides below.
 * onADPresent marks the ad as shown on the AdProviderImpl, sends an analytics event and stores the
 * show time. The activity hooks work together through mForceGoMain: a stop after the request sets
 * it, and the next resume then calls handleCallback.
 */
package cn.lormetro.qingli.ad

import android.app.Activity
import android.view.ViewGroup

import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdProvider
import cn.lormetro.qingli.router.SplashAd

import com.github.tos.common.util.Logger
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

/**
 * 优量汇的开屏广告。Dismissal, no ad, a missing activity and returning after a stop all end in
 * handleCallback.
 */
class TencentSplashAdProvider(
    account: AdAccount,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    height: Int
) : SplashAd(account, activity, container, height), SplashADListener {
    /**
     * True once the activity has stopped after an ad was requested; only onActivityResume reads
     * it.
     */
    private var mForceGoMain = false

    override fun canShow(): Boolean = adProvider.canShow()

    /**
     * Falls back to 120000 ms (two minutes) when the provider has no ad config or the config's
     * splashShowInterval is null.
     */
    override fun defaultShowInterval(): Long = adProvider.getAdConfig()?.splashShowInterval ?: 120000L

    override fun destroy() {
    }

    override fun onActivityResume() {
        if (mForceGoMain) {
            handleCallback()
        }
        Logger.d("AdDebug", "TencentSplashAd onActivityResume, mForceGoMain = $mForceGoMain")
    }

    /**
     * Only a stop that comes after showRequested is true arms the resume path; a stop before any
     * request leaves the flag false and resume does nothing.
     */
    override fun onActivityStop() {
        if (showRequested) {
            mForceGoMain = true
        }
    }

    override fun onADClicked() {
        MobclickAgent.onEvent(activity.applicationContext, AdProvider.UMENG_EVENT_KEY_AD_CLICK, "tencent_splash")
        adStateListener?.onClose()
    }

    override fun onADDismissed() {
        Logger.d("AdDebug", "TencentSplashAd onADDismissed")
        handleCallback()
        adStateListener?.onDismiss()
    }

    override fun onADExposure() {
        Logger.d("AdDebug", "TencentSplashAd onADExposure")
    }

    override fun onADLoaded(expireTimestamp: Long) {
        Logger.d("AdDebug", "TencentSplashAd onADLoaded")
    }

    override fun onADPresent() {
        Logger.d("AdDebug", "TencentSplashAd onADPresent")
        adProvider.setSplashAdShown(true)
        MobclickAgent.onEvent(activity, AdProvider.UMENG_EVENT_KEY_AD_SHOW, "tencent_splash")
        // The show time is written in milliseconds to the default MMKV instance, which keeps it on
        // disk, so it outlives this process.
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS, System.currentTimeMillis())
        adStateListener?.onShow()
    }

    override fun onADTick(millisUntilFinished: Long) {
    }

    override fun onNoAD(error: AdError?) {
        Logger.d("AdDebug", "TencentSplashAd onNoAD: ${error?.errorCode}, ${error?.errorMsg}")
        handleCallback()
    }

    override fun requestAd() {
        // The activity is held through a weak reference; if it has already been collected, no ad
        // is fetched and the flow moves on through handleCallback at once.
        val act = weakActivity.get()
        if (act == null) {
            Logger.d("AdDebug", "TencentSplashAd weakActivity == null")
            handleCallback()
            return
        }
        // Fetch delay of 5000 ms, the same as the ByteDance splash load timeout.
        SplashAD(act, account.splashId, this, 5000).fetchAndShowIn(container)
    }
}
