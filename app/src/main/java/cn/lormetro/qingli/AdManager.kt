/*
 * Wraps the application's ad provider so that each kind of ad is created only when a provider
 * exists and reports itself initialized. Each returned ad gets the caller's show interval. Banner
 * ads start loading at once, while interstitial, native and splash ads are returned unloaded for
 * the caller to drive. Reward videos report through a Boolean callback, either at once or later
 * through RewardListener when the ad flow ends.
 */
package cn.lormetro.qingli

import android.app.Activity
import android.view.ViewGroup
import cn.lormetro.qingli.router.AdLoader
import cn.lormetro.qingli.router.AdProvider
import cn.lormetro.qingli.router.BannerAd
import cn.lormetro.qingli.router.InterstitialAd
import cn.lormetro.qingli.router.NativeAd
import cn.lormetro.qingli.router.SplashAd
import cn.lormetro.qingli.ui.dialog.ConfirmDialog
import cn.lormetro.qingli.ui.dialog.LoadingDialog

object AdManager {
    // Reports whether the reward video was skipped: the providers call onAdShow when it is closed
    // before its reward, and then msgWhenAbort is also shown in a dialog.
    class RewardListener(
        private val callback: (Boolean) -> Unit,
        private val activity: Activity,
        private val msgWhenAbort: String
    ) : AdLoader.LoadCallback {
        override fun onAdShow() {
            // The dialog cannot be cancelled, so the user must press the positive button to close
            // it. The callback below runs without waiting for that press.
            ConfirmDialog(activity).setContent(msgWhenAbort)
                .setCancelable(false).setPositive("确定", null).show()
            callback.invoke(true)
        }

        override fun onFinish() {
            // Finishing and failing to load both report false, so the caller cannot tell a watched
            // video from one that never loaded.
            callback.invoke(false)
        }

        override fun onLoadFail() {
            callback.invoke(false)
        }
    }

    /**
     * Unlike the other loaders, this calls load() before returning. Null means there is no
     * initialized provider or the provider created no banner.
     */
    fun loadBannerAd(activity: Activity, container: ViewGroup, name: String, showInterval: Long): BannerAd? {
        val adProvider = MyApplication.getInstance().adProvider
        if (adProvider?.isInitialized() == true) {
            val adRouter = adProvider.createBannerAd(activity, container, name)
            if (adRouter != null) {
                adRouter.showInterval = showInterval
                adRouter.load()
                return adRouter
            }
        }
        return null
    }

    /**
     * Returns null when the provider is missing or uninitialized, or when it creates no ad.
     */
    fun loadInterstitialAd(activity: Activity, showInterval: Long): InterstitialAd? {
        val adProvider = MyApplication.getInstance().adProvider
        if (adProvider?.isInitialized() == true) {
            val adRouter = adProvider.createInterstitialAd(activity)
            if (adRouter != null) {
                adRouter.showInterval = showInterval
                return adRouter
            }
        }
        return null
    }

    fun loadNativeAd(activity: Activity, eventName: String, container: ViewGroup, width: Int, showInterval: Long): NativeAd? {
        val adProvider = MyApplication.getInstance().adProvider
        if (adProvider?.isInitialized() == true) {
            val adRouter = adProvider.createNativeAd(activity, container, width, eventName)
            if (adRouter != null) {
                adRouter.showInterval = showInterval
                return adRouter
            }
        }
        return null
    }

    fun loadSplashAd(activity: Activity, container: ViewGroup, height: Int, showInterval: Long): SplashAd? {
        val adProvider = MyApplication.getInstance().adProvider
        if (adProvider?.isInitialized() == true) {
            val adRouter = adProvider.createSplashAd(activity, container, height)
            if (adRouter != null) {
                adRouter.showInterval = showInterval
                return adRouter
            }
        }
        return null
    }


    fun showRewardVideo(
        activity: Activity,
        msgWhenAbort: String,
        showInterval: Long,
        callback: (Boolean) -> Unit
    ) {
        val application = MyApplication.getInstance()
        val adProvider = application.adProvider
        if (adProvider?.isInitialized() == true) {
            // On the loadAd() path the result comes later through RewardListener: true when the ad
            // is closed before its reward, false on finish or load failure.
            val adRouter = adProvider.createRewardVideoAd(activity, LoadingDialog(activity), "show_video", RewardListener(callback, activity, msgWhenAbort))
            if (adRouter != null) {
                adRouter.showInterval = showInterval
                // Both privacy acceptance and needShow() must hold before loadAd() runs. Otherwise
                // false is reported at once and nothing is loaded.
                if (application.isPrivacyAccepted() && adRouter.needShow()) {
                    adRouter.loadAd()
                } else {
                    callback.invoke(false)
                }
                // Returning here stops the final callback.invoke(false) below from reporting a
                // second result for the same request.
                return
            }
        }
        // Reached when there is no initialized provider or no reward ad was created, so the caller
        // always gets exactly one immediate false.
        callback.invoke(false)
    }
}
