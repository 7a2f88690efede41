/*
 * Shows a ByteDance express banner ad inside the given container. A load starts in doLoad, which
 * clears any earlier ad and asks the SDK for one banner sized to the screen width. The SDK then
 * calls back into this class: onNativeExpressAdLoad keeps and renders the first ad, and
 * onRenderSuccess puts the rendered view in the container. The loadFail flag is shared between the
 * render callbacks and isLoadFailed. Show times are written to MMKV both on render success and
 * when the SDK reports the ad shown.
 */
package cn.lormetro.qingli.ad

import android.app.Activity
import android.view.View
import android.view.ViewGroup

import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdProvider
import cn.lormetro.qingli.router.BannerAd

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
 * 字节跳动的横幅广告。
 */
internal class ByteDanceBannerAdProvider(
    account: AdAccount,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    container: ViewGroup,
    eventName: String,
) : BannerAd(
    account,
    activity,
    container,
    eventName
),
    TTAdNative.NativeExpressAdListener, TTAdDislike.DislikeInteractionCallback,
    TTNativeExpressAd.AdInteractionListener {

    private var loadFail: Boolean = false
    private val mTTAdNative: TTAdNative
    private var mTTAd: TTNativeExpressAd? = null

    /**
     * The native loader is bound to the activity passed in at construction, so every later load in
     * doLoad goes through that activity.
     */
    init {
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        TTAdSdk.getAdManager().requestPermissionIfNecessary(activity)
    }

    override fun canShow(): Boolean = adProvider.canShow()

    /**
     * Only releases the current SDK ad; views already added to the container stay there.
     */
    override fun destroy() {
        mTTAd?.destroy()
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        Logger.d("AdDebug", "ByteDanceBannerAd onNativeExpressAdLoad")
        // A null or empty result leaves loadFail and the container unchanged, so nothing is shown
        // and no failure is reported.
        if (ads.isNullOrEmpty()) {
            return
        }
        // If the activity is gone, the loaded ad is dropped without being rendered or kept.
        weakActivity.get() ?: return

        // Only the first ad is used, which matches the single-ad request made in doLoad.
        mTTAd = ads[0]
        // The SDK rotates the banner every 45 000 ms (45 s).
        mTTAd!!.setSlideIntervalTime(45 * 1000)
        mTTAd!!.setExpressInteractionListener(this)
        mTTAd!!.setDislikeCallback(weakActivity.get(), this)
        mTTAd!!.render()
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceBannerAd onError: $code, $message")
    }

    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
        Logger.d("AdDebug", "ByteDanceBannerAd onRenderSuccess")
        // Updates the same timestamp key as onAdShow, so the stored time follows whichever of the
        // two callbacks fires last.
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS, System.currentTimeMillis())
        loadFail = false
        weakActivity.get() ?: return
        // Clears the container first so that only one banner view is ever inside it.
        container.removeAllViews()
        container.addView(view)
    }

    override fun onRenderFail(view: View?, msg: String?, code: Int) {
        Logger.d("AdDebug", "ByteDanceBannerAd onError: $msg, $code")
        // Only render failures set this flag, and a later successful render clears it. Load errors
        // reported to onError leave isLoadFailed as it was.
        loadFail = true
    }

    override fun onAdClicked(view: View?, type: Int) {
        // Clicks are counted under the caller's eventName, and the state listener is told the ad
        // closed.
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_CLICK, eventName)
        adStateListener?.onClose()
    }

    override fun onAdShow(view: View?, type: Int) {
        Logger.d("AdDebug", "ByteDanceBannerAd onAdShow")
        MobclickAgent.onEvent(weakActivity.get(), AdProvider.UMENG_EVENT_KEY_AD_SHOW, eventName)
        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS, System.currentTimeMillis())
        adStateListener?.onShow()
    }

    override fun onSelected(position: Int, value: String?) {
        Logger.d("AdDebug", "ByteDanceBannerAd onSelected, position = $position, value = $value")
        // Choosing a dislike reason takes the banner out of the container; mTTAd is not destroyed
        // here.
        container.removeAllViews()
    }

    override fun onCancel() {

    }

    override fun onAdDismiss() {
        adStateListener?.onDismiss()
    }

    override fun onShow() {

    }

    override fun doLoad() {
        weakActivity.get() ?: return

        // Releases the previous ad before asking for a new one, because onNativeExpressAdLoad
        // overwrites mTTAd without destroying it.
        mTTAd?.destroy()
        container.removeAllViews()
        // The height is width × 100 / 640, for example 360 dp wide gives 56.25 dp tall.
        val dpWidth = UiUtils.px2dp(UiUtils.getDisplayScreenWidth()).toFloat()
        val adSlot = AdSlot.Builder()
            .setCodeId(account.bannerId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(dpWidth, dpWidth * 100f / 640)
            .build()
        mTTAdNative.loadBannerExpressAd(adSlot, this)
    }

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }

    override fun isLoadFailed(): Boolean = loadFail

    /**
     * Uses the configured banner interval when there is one; otherwise the interval is 90 000 ms
     * (90 s).
     */
    override fun defaultShowInterval(): Long = adProvider.getAdConfig()?.bannerShowInterval?.toLong() ?: (90 * 1000)
}
