/*
 * Checks the interstitial last-show key (default 0) with the same interval rules as BannerAd
 * before calling doShow. The Boolean result tells callers whether the show actually happened or
 * was skipped.
 */
package cn.lormetro.qingli.router

import android.app.Activity
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

abstract class InterstitialAd(
    account: AdAccount,
    activity: Activity,
) : AdBase(account) {

    fun show(): Boolean {
        val lastShowTime = MMKV.defaultMMKV().decodeLong(
            AdProvider.MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS,
            0L
        )
        val showInterval = if (showInterval > 0) {
            showInterval
        } else {
            defaultShowInterval()
        }

        // 检查广告显示条件
        val shouldShow = if (this.showInterval < 0) {
            true
        } else if (showInterval < 0 || !canShow()) {
            false
        } else {
            System.currentTimeMillis() - lastShowTime > showInterval
        }

        if (shouldShow) {
            doShow()
        }
        return shouldShow
    }

    protected abstract fun doShow()

    protected val weakActivity = WeakReference(activity)
}
