/*
 * Loads a ByteDance express native ad at a width given in pixels and places it in the container.
 * Outcomes go to the base class listener: onFail for an empty load, an error or a failed render,
 * onLoaded after the view is added, onClicked, and onSkipped when a dislike reason is chosen.
 * Shown, clicked and dismissed events also go to adStateListener. The show analytics event is sent
 * when the ad loads, before it is rendered, and the MMKV timestamp is written when it renders.
 */
package cn.lormetro.qingli.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdProvider
import cn.lormetro.qingli.router.NativeAd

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
 * 字节跳动的原生广告。
 */
internal class ByteDanceNativeAdProvider(
    account: AdAccount,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    width: Int,
    eventName: String,
) : NativeAd(
    account,
    activity,
    container,
    width,
    eventName
),
    TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.AdInteractionListener,
    TTAdDislike.DislikeInteractionCallback {

    private val mTTAdNative: TTAdNative
    private var mTTAd: TTNativeExpressAd? = null

    init {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }

    override fun canShow(): Boolean = adProvider.canShow()

    /**
     * With no config the interval is 0, so the configured value is the only source of a delay.
     */
    override fun defaultShowInterval(): Long = adProvider.getAdConfig()?.nativeShowInterval?.toLong() ?: 0

    override fun destroy() {
        mTTAd?.destroy()
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        // An empty result is reported to the listener at once, unlike the banner and interstitial,
        // which stay silent.
        if (ads.isNullOrEmpty()) {
            listener?.onFail()
            return
        }
        // If the activity is gone, the ad is dropped and the listener gets neither onFail nor
        // onLoaded.
        weakActivity.get() ?: return

        // The show event is counted here at load time, so it is counted even if rendering later
        // fails.
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_SHOW, eventName)
        mTTAd?.destroy()
        mTTAd = ads[0]
        mTTAd!!.setDislikeCallback(weakActivity.get(), this)
        mTTAd!!.setExpressInteractionListener(this)
        mTTAd!!.render()
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceNativeAd onError: $code, $message")
        listener?.onFail()
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Logger.d("AdDebug", "ByteDanceNativeAd onRenderSuccess")
        // The container is emptied only when it holds views, so the new ad is always its only
        // child.
        if (container.childCount > 0) {
            container.removeAllViews()
        }
        container.addView(view)
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS, System.currentTimeMillis())
        // onLoaded is called only after the view is in the container and the timestamp is saved.
        listener?.onLoaded()
    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) {
        listener?.onFail()
    }

    override fun onAdClicked(view: View?, type: Int) {
        listener?.onClicked()
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_CLICK, eventName)
        adStateListener?.onClose()
    }

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceNativeAd onAdShow: $$type")
        adStateListener?.onShow()
    }

    override fun onSelected(position: Int, value: String?) {
        Logger.d("AdDebug", "ByteDanceNativeAd onSelected, position = $position, value = $value")
        // The view stays in the container; removing it is left to the listener through onSkipped.
        listener?.onSkipped()
    }

    override fun onCancel() {

    }

    override fun onAdDismiss() {
        adStateListener?.onDismiss()
    }

    override fun onShow() {

    }

    override fun doLoad() {
        // The width is converted from pixels to dp, and the height is width / 1.78, for example
        // 320 dp wide asks for about 179.8 dp tall.
        val dpWidth = UiUtils.px2dpF(width.toFloat())
        val adSlot = AdSlot.Builder()
            .setCodeId(account.nativeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(dpWidth, dpWidth / 1.78f)
            .build()
        mTTAdNative.loadNativeExpressAd(adSlot, this)
    }

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }
}
