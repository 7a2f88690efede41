/*
 * Loads and shows a ByteDanceByteDance express interstitial ad as a popup over the activity.
 * doShow makes the SDK request. onNativeExpressAdLoad keeps the first ad and renders it, and
 * onRenderSuccess shows it over the activity that weakActivity still holds. The show time goes to
 * MMKV and the shown, clicked and dismissed events go to adStateListener. After a click,
 * weakActivity is cleared, so any later callback that needs the activity returns early.
 */
package cn.lormetro.qingli.ad

import android.app.Activity
import android.view.View

import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdProvider
import cn.lormetro.qingli.router.InterstitialAd

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.github.tos.common.util.Logger
import com.github.tos.common.util.UiUtils
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

/**
 * 字节跳动的插屏广告。
 */
internal class ByteDanceInstlAdProvider(
    account: AdAccount,
    private val adProvider: AdProviderImpl,
    activity: Activity,
) : InterstitialAd(
    account,
    activity
),
    TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.AdInteractionListener,
    TTAdDislike.DislikeInteractionCallback {

    private val mTTAdNative: TTAdNative
    private var mTTAd: TTNativeExpressAd? = null

    /**
     * Creates the loader from the activity once; each doShow reuses it.
     */
    init {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }

    override fun canShow(): Boolean = adProvider.canShow()

    override fun destroy() {
        mTTAd?.destroy()
    }

    /**
     * Unlike the banner, the earlier ad is destroyed here, just before it is replaced, since
     * doShow does not do it.
     */
    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        Logger.d("AdDebug", "ByteDanceInstlAd onNativeExpressAdLoad, size: ${ads?.size}")
        // An empty or null result is only logged; neither the state listener nor adStateListener
        // hears about it.
        if (ads.isNullOrEmpty()) {
            return
        }
        weakActivity.get() ?: return

        mTTAd?.destroy()
        mTTAd = ads[0]
        mTTAd!!.setExpressInteractionListener(this)
        mTTAd!!.setDislikeCallback(weakActivity.get(), this)
        mTTAd!!.render()
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceInstlAd onError: $code, $message")
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Logger.d("AdDebug", "ByteDanceInstlAd onRenderSuccess")
        weakActivity.get() ?: return
        // The !! depends on onNativeExpressAdLoad having set mTTAd before it called render.
        mTTAd!!.showInteractionExpressAd(weakActivity.get())
    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) {
        Logger.d("AdDebug", "ByteDanceInstlAd onError: $msg, $code")
    }

    override fun onAdClicked(view: View?, type: Int) {
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_CLICK, "bytedance_interstitial")
        // Clearing the reference makes later callbacks that check weakActivity stop early, and the
        // later analytics calls get a null context.
        weakActivity.clear()
        adStateListener?.onClose()
    }

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceInstlAd onAdShow")
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_SHOW, "bytedance_interstitial")
        // The interstitial keeps its own timestamp key, separate from the banner key.
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS, System.currentTimeMillis())
        adStateListener?.onShow()
    }

    /**
     * Choosing a dislike reason is only logged; the popup itself is handled by the SDK.
     */
    override fun onSelected(position: Int, value: String?) {
        Logger.d("AdDebug", "ByteDanceInstlAd onSelected, position = $position, value = $value")
    }

    override fun onCancel() {

    }

    override fun onAdDismiss() {
        adStateListener?.onDismiss()
    }

    override fun onShow() {

    }

    override fun doShow() {
        // Requests 84 % of the screen width with a 1.5 height ratio, for example a 400 dp wide
        // screen asks for about 336 × 504 dp.
        val dpWidth = UiUtils.px2dpF(UiUtils.getDisplayScreenWidth() * 0.84f)
        val adSlot = AdSlot.Builder()
            .setCodeId(account.instlId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(dpWidth, dpWidth * 1.5f)
            .build()
        mTTAdNative.loadInteractionExpressAd(adSlot, this)
    }

    /**
     * When there is no config, the interval is 30 × 60 × 1000 = 1 800 000 ms (30 min).
     */
    override fun defaultShowInterval(): Long 	= (adProvider.getAdConfig()?.interstitialShowInterval?.toLong() ?: (30 * 60 * 1000))

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }
}
