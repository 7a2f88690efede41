/*
 * Loads and plays a ByteDance rewarded video for the AdLoader flow, acting as its own load,
 * interaction and download listener. loadAd builds the slot and starts the request, a loading
 * dialog and a timeout. onRewardVideoAdLoad stores the ad and attaches listeners, and
 * onRewardVideoCached then shows it. onRewardVerify records whether the reward was earned, and
 * onAdClose reads that to choose between callback.onFinish and callback.onAdShow. The inherited
 * isFailed flag, set on the error paths, keeps onLoadFail to one call and makes onAdClose do
 * nothing afterwards.
 */
package cn.lormetro.qingli.ad

import android.app.Activity

import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdLoader
import cn.lormetro.qingli.router.AdProvider

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAppDownloadListener
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.github.tos.common.util.Logger
import com.github.tos.widget.dialog.BaseDialog
import com.umeng.analytics.MobclickAgent

class ByteDanceRewardVideoAdProvider(
    account: AdAccount,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    loadDialog: BaseDialog<*>,
    eventName: String,
    callback: AdLoader.LoadCallback
) : AdLoader(account, activity, loadDialog, eventName, callback),
    TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener, TTAppDownloadListener {

    private val mTTAdNative: TTAdNative
    /**
     * Set by onRewardVideoAdLoad and read by onRewardVideoCached; null until a load succeeds.
     */
    private var mttRewardVideoAd: TTRewardVideoAd? = null

    init {
        val adManager = TTAdSdk.getAdManager()
        adManager.requestPermissionIfNecessary(activity)
        // Built from the application context rather than the Activity itself.
        mTTAdNative = adManager.createAdNative(activity.applicationContext)
    }

    override fun canShow(): Boolean = adProvider.canShow()

    /**
     * Uses the configured interval when present; if the config or its field is null the fallback
     * is 1800000.
     */
    override fun defaultShowInterval(): Long = adProvider.getAdConfig()?.rewardVideoShowInterval?.toLong() ?: 1800000L

    override fun destroy() {
    }

    override fun loadAd() {
        // With no live activity the call returns without telling the callback anything.
        if (weakActivity.get() == null) {
            return
        }
        if (needShow()) {
            try {
                val adSlot: AdSlot = AdSlot.Builder()
                    .setCodeId(account.rewardVideoId)
                    .setSupportDeepLink(true)
                    .setRewardName("金币") // 奖励的名称
                    .setRewardAmount(1) // 奖励的数量
                    .setExpressViewAcceptedSize(500f, 500f)
                    .setUserID("user123") // 用户id
                    .setOrientation(1) // 期望视频的播放方向
                    .build()
                // Results come back through this object's listener methods; onAdShow, onError or
                // the catch below end the dialog and timeout.
                mTTAdNative.loadRewardVideoAd(adSlot, this)
                loadDialog.show()
                startTimeoutTask()
            } catch (e: Exception) {
                loadDialog.dismiss()
                callback.onLoadFail()
            }
        } else {
            // When needShow says no ad is due, the caller gets the same onFinish that a rewarded
            // close gives.
            callback.onFinish()
        }
    }

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }

    override fun onAdClose() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onAdClose")
        loadDialog.dismiss()
        // After a failure the caller already got onLoadFail, so no callback or onDismiss fires
        // again.
        if (isFailed) return
        // Example: if onRewardVerify(true, …) ran before closing, this calls onFinish and
        // onVideoCompletePlayed; otherwise it calls callback.onAdShow. Both are posted through the
        // activity and are skipped if it is gone.
        if (reward) {
            weakActivity.get()?.runOnUiThread {
                callback.onFinish() // 观看结束
                onVideoCompletePlayed()
            }
        } else {
            weakActivity.get()?.runOnUiThread {
                callback.onAdShow()
            }
        }
        adStateListener?.onDismiss()
    }

    override fun onAdShow() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onAdShow")
        loadDialog.dismiss()
        cancelTimeoutTask()
        adStateListener?.onShow()
    }

    override fun onAdVideoBarClick() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onAdVideoBarClick")
        MobclickAgent.onEvent(context, AdProvider.UMENG_EVENT_KEY_AD_CLICK, eventName)
        adStateListener?.onClose()
    }

    override fun onDownloadActive(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    }

    override fun onDownloadFailed(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    }

    override fun onDownloadFinished(totalBytes: Long, fileName: String?, appName: String?) {
    }

    override fun onDownloadPaused(totalBytes: Long, currBytes: Long, fileName: String?, appName: String?) {
    }

    override fun onError(code: Int, message: String?) {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onPlayedError: $code, $message")
        // A failed load ends the wait at once: the dialog and the timeout go, and the caller gets
        // onLoadFail, at most once.
        loadDialog.dismiss()
        cancelTimeoutTask()
        if (!isFailed) {
            callback.onLoadFail()
        }
        isFailed = true
    }

    override fun onIdle() {
    }

    override fun onInstalled(fileName: String?, appName: String?) {
    }

    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onRewardVerify: $rewardVerify, $rewardAmount, $rewardName, $errorCode, $errorMsg")
        reward = rewardVerify
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onRewardVideoAdLoad")
        loadDialog.dismiss()
        mttRewardVideoAd = ad
        // The interaction listener is set before showing, so close and reward events reach this
        // object.
        ad?.setRewardAdInteractionListener(this)
        mttRewardVideoAd?.setDownloadListener(this)
    }

    override fun onRewardVideoCached() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onRewardVideoCached")
        loadDialog.dismiss()
        if (weakActivity.get() != null) {
            // Relies on onRewardVideoAdLoad having already stored the ad.
            mttRewardVideoAd!!.showRewardVideoAd(weakActivity.get(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes")
        }
    }

    override fun onSkippedVideo() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onSkippedVideo")
    }

    override fun onVideoComplete() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onVideoComplete")
    }

    override fun onVideoError() {
        Logger.d("AdDebug", "ByteDanceRewardVideoAd onVideoError")
        if (weakActivity.get() != null) {
            // Unlike onError, failure is recorded only while the activity is alive, and the
            // timeout is not cancelled here.
            if (!isFailed) {
                callback.onLoadFail()
            }
            isFailed = true
        }
        loadDialog.dismiss()
    }
}
