/*
 * Loads and plays a Tencent rewarded video within the AdLoader flow and reports the outcome
 * through the inherited callback. loadAd checks needShow, then creates the RewardVideoAD, shows
 * loadDialog and starts a timeout. onADLoad shows the video, onADShow cancels the timeout, and
 * onADClose picks the result. The reward flag, set by onReward or onVideoComplete, decides between
 * onFinish and onAdShow on close, while isFailed, set by onError, suppresses both. loadDialog is
 * dismissed on load, show, cache, close and error.
 */
package cn.lormetro.qingli.ad

import android.app.Activity

import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdLoader
import cn.lormetro.qingli.router.AdProvider

import com.github.tos.common.util.Logger
import com.github.tos.widget.dialog.BaseDialog
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import com.umeng.analytics.MobclickAgent

class TencentRewardVideoAdProvider(
    account: AdAccount,
    private val adProvider: AdProviderImpl,
    activity: Activity,
    loadDialog: BaseDialog<*>,
    eventName: String,
    callback: AdLoader.LoadCallback,
) : AdLoader(account, activity, loadDialog, eventName, callback), RewardVideoADListener {

    /**
     * Set by loadAd and used by onADLoad to show the video; destroy leaves it untouched.
     */
    private var rewardAd: RewardVideoAD? = null

    override fun canShow(): Boolean {
        return adProvider.canShow()
    }

    override fun defaultShowInterval(): Long {
        val config = adProvider.getAdConfig()
        // Uses the same fallback as the interstitial: 30 * 60 * 1000 = 1,800,000 ms when the
        // config or its field is null.
        return config?.rewardVideoShowInterval?.toLong() ?: (30 * 60 * 1000L)
    }

    override fun destroy() {
    }

    override fun loadAd() {
        if (weakActivity.get() == null) {
            return
        }
        // When needShow is false, no ad is requested and the caller is told to continue through
        // onFinish.
        if (this.needShow()) {
            try {
                rewardAd = RewardVideoAD(weakActivity.get(), account.rewardVideoId, this, true)
                rewardAd!!.loadAD()
                loadDialog.show()
                // The timeout starts after the dialog is shown and is cancelled in onADShow.
                startTimeoutTask()
            } catch (e: Exception) {
                // An exception while creating or loading closes the dialog and reports onLoadFail.
                loadDialog.dismiss()
                callback.onLoadFail()
            }
        } else {
            callback.onFinish()
        }
    }

    override fun onADClick() {
        Logger.d("AdDebug", "TencentRewardVideoAd onADClick")
        MobclickAgent.onEvent(context, AdProvider.UMENG_EVENT_KEY_AD_CLICK, eventName)
        adStateListener?.onClose()
    }

    override fun onADClose() {
        Logger.d("AdDebug", "TencentRewardVideoAd onADClose")
        loadDialog.dismiss()
        // Once an error has reported onLoadFail, closing sends no further callback, not even
        // onDismiss.
        if (isFailed) {
            return
        }
        // If onVideoComplete or onReward set reward, closing runs onFinish and
        // onVideoCompletePlayed; if the user closes early, reward stays false and onAdShow is
        // reported instead.
        if (reward) {
            // Both branches post to the UI thread, and if the activity is gone neither callback
            // runs.
            weakActivity.get()?.runOnUiThread {
                callback.onFinish()
                onVideoCompletePlayed()
            }
        } else {
            weakActivity.get()?.runOnUiThread {
                callback.onAdShow()
            }
        }
        adStateListener?.onDismiss()
    }

    override fun onADExpose() {
        Logger.d("AdDebug", "TencentRewardVideoAd onADExpose")
    }

    override fun onADLoad() {
        Logger.d("AdDebug", "TencentRewardVideoAd onADLoad")
        loadDialog.dismiss()
        if (weakActivity.get() != null) {
            // The video is shown as soon as loading ends, so the timeout spans only from load
            // until onADShow.
            rewardAd?.showAD()
        }
    }

    override fun onADShow() {
        Logger.d("AdDebug", "TencentRewardVideoAd onADShow")
        loadDialog.dismiss()
        cancelTimeoutTask()
        adStateListener?.onShow()
    }

    override fun onActivityResume() {
    }

    override fun onActivityStop() {
    }

    override fun onError(error: AdError?) {
        Logger.d("AdDebug", "TencentRewardVideoAd onError: $error")
        loadDialog.dismiss()
        if (weakActivity.get() == null) {
            return
        }
        // isFailed lets onLoadFail fire at most once here; with a null activity the method returns
        // before setting isFailed, so a later onADClose can still report a result.
        if (!isFailed) {
            callback.onLoadFail()
        }
        isFailed = true
    }

    override fun onReward(map: MutableMap<String, Any>?) {
        Logger.d("AdDebug", "TencentRewardVideoAd onReward")
        reward = true
    }

    override fun onVideoCached() {
        Logger.d("AdDebug", "TencentRewardVideoAd onVideoCached")
        loadDialog.dismiss()
    }

    override fun onVideoComplete() {
        Logger.d("AdDebug", "TencentRewardVideoAd onVideoComplete")
        // Finishing the video counts as earning the reward even if onReward is never called.
        reward = true
    }

}
