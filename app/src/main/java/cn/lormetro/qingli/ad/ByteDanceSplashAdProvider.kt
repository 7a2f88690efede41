/*
 * Shows a ByteDance splash ad inside the given container as a SplashAd. requestAd asks for an ad
 * sized to the screen width and the given height, and onSplashAdLoad adds its view. Skip, time
 * over, error, timeout and a missing activity all go through handleCallback. A show records the
 * time in MMKV and marks the splash as shown on adProvider. If the activity stops after a show was
 * requested, the next resume calls handleCallback too.
 */
package cn.lormetro.qingli.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdProvider
import cn.lormetro.qingli.router.SplashAd

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.github.tos.common.util.Logger
import com.github.tos.common.util.UiUtils
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class ByteDanceSplashAdProvider(
    account: AdAccount,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    height: Int
) : SplashAd(account, activity, container, height), TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {
    private val mTTAdNative: TTAdNative
    /**
     * Set only by onActivityStop and never cleared here, so every later resume calls
     * handleCallback.
     */
    private var mForceGoMain = false

    init {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }

    override fun canShow(): Boolean = adProvider.canShow()

    /**
     * Falls back to 120000 when the config or its splash interval is null.
     */
    override fun defaultShowInterval(): Long = adProvider.getAdConfig()?.splashShowInterval?.toLong() ?: 120000L

    override fun destroy() {
    }

    override fun onActivityResume() {
        if (mForceGoMain) {
            handleCallback()
        }
        Logger.d("AdDebug", "ByteDanceSplashAd onActivityResume, mForceGoMain = $mForceGoMain")
    }

    override fun onActivityStop() {
        if (showRequested) {
            mForceGoMain = true
        }
        Logger.d("AdDebug", "ByteDanceSplashAd onActivityStop, showRequested = $showRequested, mForceGoMain = $mForceGoMain")
    }

    override fun onAdClicked(view: View?, type: Int) {
        MobclickAgent.onEvent(activity.applicationContext, AdProvider.UMENG_EVENT_KEY_AD_CLICK, "bytedance_splash")
        adStateListener?.onClose()
    }

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceSplashAd onAdShow")
        adProvider.setSplashAdShown(true)
        MobclickAgent.onEvent(activity, AdProvider.UMENG_EVENT_KEY_AD_SHOW, "bytedance_splash")
        // Stores the show time under the shared last-show key.
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS, System.currentTimeMillis())
        adStateListener?.onShow()
    }

    override fun onAdSkip() {
        Logger.d("AdDebug", "ByteDanceSplashAd onAdSkip")
        handleCallback()
    }

    override fun onAdTimeOver() {
        Logger.d("AdDebug", "ByteDanceSplashAd onAdTimeOver")
        handleCallback()
        // Only the natural end of the countdown also reports onDismiss.
        adStateListener?.onDismiss()
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceSplashAd onError: $code, $message")
        handleCallback()
    }

    override fun onSplashAdLoad(ad: TTSplashAd?) {
        // A null ad is dropped without adding a view or calling handleCallback.
        ad ?: return
        Logger.d("AdDebug", "ByteDanceSplashAd onSplashAdLoad, ad = $ad, container = $container, type = ${ad.interactionType}")
        container.addView(ad.splashView)
        ad.setSplashInteractionListener(this)
    }

    override fun onTimeout() {
        Logger.d("AdDebug", "ByteDanceSplashAd onTimeout")
        handleCallback()
    }

    override fun requestAd() {
        if (weakActivity.get() == null) {
            Logger.d("AdDebug", "ByteDanceSplashAd weakActivity == null")
            handleCallback()
            return
        }
        val adSlot = AdSlot.Builder()
            .setCodeId(account.splashId)
            .setSupportDeepLink(true)
            .setImageAcceptedSize(UiUtils.px2dp(UiUtils.getDisplayScreenWidth()), UiUtils.px2dp(height))
            .build()
        // The third argument is the load timeout in milliseconds; if it passes, onTimeout runs.
        mTTAdNative.loadSplashAd(adSlot, this, 5000)
    }

}
