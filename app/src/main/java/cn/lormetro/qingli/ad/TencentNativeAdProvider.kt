/*
 * Loads a Tencent native express ad into a container supplied by the caller and reports the result
 * to two listeners. doLoad creates a NativeExpressAD that requests one ad. onADLoaded takes the
 * first view, makes it the container's only child and renders it, and onRenderSuccess then records
 * the show time and signals both loaded and shown. A missing activity, an empty result or onNoAD
 * each go to listener.onFail. The adView field is the only state kept here, and a new load or a
 * delivered list destroys the previous view first.
 */
package cn.lormetro.qingli.ad

import android.app.Activity
import android.view.ViewGroup

import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdProvider
import cn.lormetro.qingli.router.NativeAd

import com.github.tos.common.util.Logger
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

class TencentNativeAdProvider(
    account: AdAccount,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    width: Int,
    eventName: String,
) : NativeAd(account, activity, container, width, eventName),
    NativeExpressAD.NativeExpressADListener {

    /**
     * The view currently placed in the container; it is destroyed by destroy, by doLoad, and by
     * onADLoaded before being replaced.
     */
    private var adView: NativeExpressADView? = null

    override fun canShow(): Boolean {
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        // Unlike the interstitial and reward providers, this falls back to 0 ms when no interval
        // is configured.
        return adProvider.getAdConfig()?.nativeShowInterval?.toLong() ?: 0L
    }

    override fun destroy() {
        adView?.destroy()
    }

    override fun doLoad() {
        // Releases the previous view before another ad is requested.
        adView?.destroy()
        if (weakActivity.get() == null) {
            // Without an activity no SDK object is built, so the failure is reported at once
            // instead of through a callback.
            listener?.onFail()
            return
        }
        // The request object is kept only locally; only the views it delivers to onADLoaded are
        // stored.
        val ad = NativeExpressAD(weakActivity.get(), ADSize(-1, -2), account.nativeId, this)
        val videoOption = VideoOption.Builder()
            .setAutoPlayPolicy(1)
            .setAutoPlayMuted(true)
            .build()
        ad.setVideoOption(videoOption)
        ad.setVideoPlayPolicy(1)
        // Requests a count of one, which matches onADLoaded using only the first view.
        ad.loadAD(1)
    }

    override fun onADClicked(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADClicked")
        listener?.onClicked()
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_CLICK, eventName)
        // A click sends onClicked to listener and onClose to adStateListener, and the view stays
        // in the container.
        adStateListener?.onClose()
    }

    override fun onADCloseOverlay(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADCloseOverlay")
    }

    override fun onADClosed(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADClosed")
        // A close is reported as onSkipped, not onFail, to the load listener.
        listener?.onSkipped()
        adStateListener?.onDismiss()
    }

    override fun onADExposure(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADExposure")
    }

    override fun onADLeftApplication(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADLeftApplication")
    }

    override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
        Logger.d("AdDebug", "TencentNativeAd onADLoaded, size: ${list?.size}")
        // A null or empty list is handled the same way as onNoAD.
        if (list.isNullOrEmpty()) {
            listener?.onFail()
            return
        }
        adView?.destroy()
        // The show event is logged when the ad is delivered, before rendering, while the timestamp
        // waits for onRenderSuccess.
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_SHOW, eventName)
        adView = if (list.isEmpty()) null else list[0]
        if (adView == null) {
            return
        }
        // Empties the container so the new ad becomes its only child.
        if (container.childCount > 0) {
            container.removeAllViews()
        }
        // If adding or rendering throws, the exception is swallowed and listener gets neither
        // onFail nor onLoaded.
        try {
            container.addView(adView)
            adView!!.render()
        } catch (ignore: Exception) {
        }
    }

    override fun onADOpenOverlay(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onADOpenOverlay")
    }

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }

    override fun onNoAD(error: AdError?) {
        Logger.d("AdDebug", "TencentNativeAd onNoAD: ${error?.errorCode}, ${error?.errorMsg}")
        listener?.onFail()
    }

    override fun onRenderFail(view: NativeExpressADView?) {
        // A render failure is only logged.
        Logger.d("AdDebug", "TencentNativeAd onRenderFail")
    }

    override fun onRenderSuccess(view: NativeExpressADView?) {
        Logger.d("AdDebug", "TencentNativeAd onRenderSuccess")
        // Only a successful render sets the native last-show timestamp and sends the loaded and
        // shown signals.
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS, System.currentTimeMillis())
        listener?.onLoaded()
        adStateListener?.onShow()
    }

}
