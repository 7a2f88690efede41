/*
 * Loads a Tencent banner into the container. doLoad destroys and detaches any earlier banner view,
 * adds a new one sized to the screen width, sets its refresh to 45 and starts loading. The SDK
 * then calls back here: onNoAD and onADReceive set and clear loadFail, which isLoadFailed reports,
 * while receive and close stamp the last showing time in MMKV and pass show, click and dismiss on
 * to adStateListener.
 */
package cn.lormetro.qingli.ad

import android.app.Activity
import android.graphics.Point
import android.view.ViewGroup
import android.widget.FrameLayout

import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdProvider
import cn.lormetro.qingli.router.BannerAd

import com.github.tos.common.util.Logger
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.comm.util.AdError
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import kotlin.math.roundToInt

class TencentBannerAdProvider(
    account: AdAccount,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    eventName: String
) : BannerAd(account, activity, container, eventName), UnifiedBannerADListener {

    /**
     * The current banner view, null until the first doLoad. doLoad replaces it, and destroy tears
     * it down.
     */
    private var bv: UnifiedBannerView? = null
    /**
     * Set by onNoAD and cleared by onADReceive, so it describes only the latest load result.
     */
    private var loadFail = false

    private fun getUnifiedBannerLayoutParams(): FrameLayout.LayoutParams {
        val screenSize = Point()
        // The !! needs a live activity. doLoad checks for one just before it calls this.
        weakActivity.get()!!.windowManager.defaultDisplay.getSize(screenSize)
        val screenWidth = screenSize.x
        // Height is width / 6.4, so 1080 px wide gives 168.75, rounded to 169 px.
        return FrameLayout.LayoutParams(screenWidth, (screenWidth / 6.4f).roundToInt())
    }

    override fun canShow(): Boolean = adProvider.canShow()

    /**
     * Falls back to 90000 ms (90 seconds) when there is no config or its interval is null.
     */
    override fun defaultShowInterval(): Long = adProvider.getAdConfig()?.bannerShowInterval?.toLong() ?: 90000L

    override fun destroy() {
        bv?.destroy()
    }

    override fun doLoad() {
        if (weakActivity.get() == null) {
            return
        }
        // The old banner is destroyed and detached before a new one is made, so the container
        // holds at most one.
        bv?.destroy()
        container.removeView(bv)
        bv = UnifiedBannerView(weakActivity.get(), account.bannerId, this)
        // ad_show is logged when the load is requested, before any onADReceive.
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_SHOW, eventName)
        bv!!.setRefresh(45)
        container.addView(bv, getUnifiedBannerLayoutParams())
        bv!!.loadAD()
    }

    override fun isLoadFailed(): Boolean = loadFail

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }

    override fun onADClicked() {
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_CLICK, eventName)
        // A click is passed to adStateListener as onClose, as in the other providers here.
        adStateListener?.onClose()
    }

    override fun onADCloseOverlay() {
        Logger.d("AdDebug", "TencentBannerAd onADCloseOverlay")
    }

    override fun onADClosed() {
        // Closing only detaches the view. bv keeps its reference, so a later doLoad or destroy
        // still destroys it.
        bv?.apply { container.removeView(this) }
        // Both receive and close stamp this key, so it holds the later of the two times.
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS, System.currentTimeMillis())
        adStateListener?.onDismiss()
    }

    override fun onADExposure() {
        Logger.d("AdDebug", "TencentBannerAd onADExposure")
    }

    override fun onADLeftApplication() {
    }

    override fun onADOpenOverlay() {
        Logger.d("AdDebug", "TencentBannerAd onADOpenOverlay")
    }

    override fun onADReceive() {
        Logger.d("AdDebug", "TencentBannerAd onADReceive")
        loadFail = false
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS, System.currentTimeMillis())
        adStateListener?.onShow()
    }

    override fun onNoAD(error: AdError?) {
        Logger.d("AdDebug", "TencentBannerAd onNoAD：${error?.errorMsg}")
        // A later onADReceive clears it again.
        loadFail = true
    }

}
