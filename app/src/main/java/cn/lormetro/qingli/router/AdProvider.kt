/*
 * Defines the ARouter provider that starts the ad layer and builds each ad format. The companion
 * names the MMKV keys that hold each format's last show time, which the BannerAd, InterstitialAd,
 * NativeAd and SplashAd gates read. It also names analytics event keys and platform identifiers.
 * initialize receives the Application, an AdController and the AdData. Every create method returns
 * a nullable ad, so callers must handle null.
 */
package cn.lormetro.qingli.router

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.template.IProvider
import com.github.tos.widget.dialog.BaseDialog

interface AdProvider : IProvider {

    companion object {
        const val MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME = "last_play_video_ad_time"

        /** splash ad last show millis  */
        const val MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS = "splash_ad_last_show_millis"

        //banner ad last show millis
        const val MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS = "last_banner_ad_showing_millis"

        //interstitial ad last show millis
        const val MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS = "interstitial_ad_last_show_millis"

        //native ad last show millis
        const val MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS = "native_ad_last_show_millis"

        const val UMENG_EVENT_KEY_AD_SHOW = "ad_show"
        const val UMENG_EVENT_KEY_AD_CLICK = "ad_click"

        const val AD_PLATFORM_BYTEDANCE = "bytedance"
        const val AD_PLATFORM_TENCENT = "tencent"
    }

    /**
     * Lets the host app report the ad switch, privacy consent, VIP status and distribution
     * channel.
     */
    interface AdController {
        fun isAdEnabled(): Boolean
        fun isPrivacyAccepted(): Boolean
        fun isVip(): Boolean
        fun getAppChannel(): String
    }

    fun initialize(application: Application, controller: AdController, adData: AdData)
    fun getAdConfig(): AdConfig?
    fun isSplashAdShown(): Boolean
    fun setSplashAdShown(isShown: Boolean)

    fun isInitialized(): Boolean
    fun canShow(): Boolean

    fun createBannerAd(activity: Activity, container: ViewGroup, eventName: String): BannerAd?
    fun createInterstitialAd(activity: Activity): InterstitialAd?
    fun createNativeAd(activity: Activity, container: ViewGroup, width: Int, eventName: String): NativeAd?
    fun createSplashAd(activity: Activity, container: ViewGroup, height: Int): SplashAd?
    fun createRewardVideoAd(activity: Activity, loadDialog: BaseDialog<*>, eventName: String, callback: AdLoader.LoadCallback): AdLoader?
    fun destroy()

}
