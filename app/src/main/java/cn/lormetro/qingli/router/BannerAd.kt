/*
 * Checks the last banner show time stored in MMKV before calling the subclass's doLoad; the
 * activity is held weakly.
 */
package cn.lormetro.qingli.router

import android.app.Activity
import android.view.ViewGroup
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

abstract class BannerAd(
    account: AdAccount,
    activity: Activity,
    protected val container: ViewGroup,
    protected val eventName: String
) : AdBase(account) {

    fun load() {
        val lastShowMillis = MMKV.defaultMMKV().decodeLong(
            AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS
        )
        val showInterval = if (showInterval > 0) {
            showInterval
        } else {
            defaultShowInterval()
        }

        // 检查广告显示条件
        val shouldDoLoad = if (this.showInterval < 0) {
            true
        } else if (showInterval < 0 || !canShow()) {
            false
        } else {
            System.currentTimeMillis() - lastShowMillis > showInterval
        }

        if (shouldDoLoad) {
            doLoad()
        }

    }

    abstract fun doLoad()
    abstract fun isLoadFailed(): Boolean

    fun isShowing(): Boolean {
        return container.childCount > 0
    }

    protected val weakActivity = WeakReference(activity)
}
