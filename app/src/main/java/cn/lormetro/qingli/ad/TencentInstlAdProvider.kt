/*
 * Loads and shows one interstitial ad through the Tencent SDK and reports its lifecycle to the
 * app's ad framework. doShow builds a UnifiedInterstitialAD with this object as its listener and
 * starts a load. The SDK then calls onADReceive, which shows the ad, followed by onADOpened,
 * onADClicked and onADClosed as the user interacts. State is the iad field plus the inherited
 * weakActivity, account and adStateListener, and every callback after a load relies on the iad set
 * by doShow. Opening logs an analytics event and stores the show time in MMKV, while clicking or
 * closing forwards onClose or onDismiss to adStateListener.
 */
package cn.lormetro.qingli.ad

import android.app.Activity

import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdProvider
import cn.lormetro.qingli.router.InterstitialAd

import com.github.tos.common.util.Logger
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener
import com.qq.e.comm.util.AdError
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class TencentInstlAdProvider(
    account: AdAccount,
    private val adProvider: AdProviderImpl,
    activity: Activity,
) : InterstitialAd(account, activity), UnifiedInterstitialADListener,
    UnifiedInterstitialMediaListener {

    /**
     * Set by doShow and read by the SDK callbacks and by destroy; null before the first doShow, so
     * destroy is then a no-op.
     */
    private var iad: UnifiedInterstitialAD? = null

    override fun canShow(): Boolean {
        // Delegates the gate to the shared AdProviderImpl, as the other Tencent providers here
        // also do.
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        val config = adProvider.getAdConfig()
        // Uses interstitialShowInterval when both the config and that field are non-null;
        // otherwise it falls back to 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
        return config?.interstitialShowInterval?.toLong() ?: (30 * 60 * 1000L)
    }

    override fun destroy() {
        iad?.destroy()
    }

    override fun doShow() {
        // Returns without loading when the activity has been collected, since the SDK constructor
        // is handed that activity.
        if (weakActivity.get() == null) {
            return
        }
        iad = UnifiedInterstitialAD(weakActivity.get(), account.instlId, this)
        val videoOption = VideoOption.Builder()
            .setAutoPlayPolicy(1)
            .setAutoPlayMuted(true)
            .build()
        // The video options are set on iad before loadAD, so they are in place when the SDK
        // delivers the ad.
        iad!!.setVideoOption(videoOption)

        iad!!.setVideoPlayPolicy(1)
        // The result arrives later through onADReceive or onNoAD on this listener, not as a return
        // value.
        iad!!.loadAD()
    }

    override fun onADClicked() {
        Logger.d("AdDebug", "TencentInstlAd onADClicked")
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_CLICK, "tencent_interstitial")
        iad?.close()
        // Clearing the weak reference means any later doShow or onADReceive on this instance
        // returns early.
        weakActivity.clear()
        // A click reports onClose, while a normal dismissal reports onDismiss from onADClosed.
        adStateListener?.onClose()
    }

    override fun onADClosed() {
        Logger.d("AdDebug", "TencentInstlAd onADClosed")
        adStateListener?.onDismiss()
    }

    override fun onADExposure() {
        Logger.d("AdDebug", "TencentInstlAd onADExposure")
    }

    override fun onADLeftApplication() {
        Logger.d("AdDebug", "TencentInstlAd onADLeftApplication")
    }

    override fun onADOpened() {
        Logger.d("AdDebug", "TencentInstlAd onADOpened")
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_SHOW, "tencent_interstitial")
        // Records the wall-clock time of this show under the interstitial last-show key.
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS, System.currentTimeMillis())
        adStateListener?.onShow()
    }

    override fun onADReceive() {
        Logger.d("AdDebug", "TencentInstlAd onADReceive")
        if (weakActivity.get() == null) {
            return
        }
        // This object becomes the media listener only when adPatternType equals 2; otherwise the
        // video callbacks below are not registered by this class.
        if (iad?.adPatternType == 2) {
            iad!!.setMediaListener(this)
        }
        // The ad is shown as soon as it is received, so a single doShow covers both load and show.
        iad?.show()
    }

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }

    override fun onNoAD(error: AdError?) {
        // A failed load is only logged, and adStateListener gets no callback.
        Logger.d("AdDebug", "TencentInstlAd onNoAD：${error?.errorMsg}")
    }

    override fun onVideoCached() {
        Logger.d("AdDebug", "TencentInstlAd onVideoCached")
    }

    override fun onVideoComplete() {
        Logger.d("AdDebug", "TencentInstlAd onVideoComplete")
    }

    override fun onVideoError(error: AdError?) {
        Logger.d("AdDebug", "TencentInstlAd onVideoError：${error?.errorMsg}")
    }

    override fun onVideoInit() {
        Logger.d("AdDebug", "TencentInstlAd onVideoInit")
    }

    override fun onVideoLoading() {
        Logger.d("AdDebug", "TencentInstlAd onVideoLoading")
    }

    override fun onVideoPageClose() {
        Logger.d("AdDebug", "TencentInstlAd onVideoPageClose")
    }

    override fun onVideoPageOpen() {
        Logger.d("AdDebug", "TencentInstlAd onVideoPageOpen")
    }

    override fun onVideoPause() {
        Logger.d("AdDebug", "TencentInstlAd onVideoPause")
    }

    override fun onVideoReady(videoDuration: Long) {
        Logger.d("AdDebug", "TencentInstlAd onVideoReady")
    }

    override fun onVideoStart() {
        Logger.d("AdDebug", "TencentInstlAd onVideoStart")
    }

}
