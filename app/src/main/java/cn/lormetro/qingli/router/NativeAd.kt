/*
 * Checks the native last-show time in MMKV. When the check passes, the subclass's doLoad runs;
 * otherwise the listener gets onSkipped at once. Listener also has loaded, clicked and failed
 * events. Only subclasses can send those, because this class sends nothing but onSkipped.
 */
package cn.lormetro.qingli.router

import android.app.Activity
import android.view.ViewGroup
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

abstract class NativeAd(
    account: AdAccount,
    activity: Activity,
    protected val container: ViewGroup,
    protected val width: Int,
    protected val eventName: String
) : AdBase(account) {

    /**
     * Optional; when null, a skipped load gives no signal.
     */
    var listener: Listener? = null

    fun load() {
        val lastShowTime = MMKV.defaultMMKV().decodeLong(
            AdProvider.MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS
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
            System.currentTimeMillis() - lastShowTime > showInterval
        }

        if (shouldDoLoad) {
            doLoad()
        } else {
            listener?.onSkipped()
        }
    }

    protected abstract fun doLoad()

    protected val weakActivity = WeakReference(activity)

    interface Listener {
        fun onLoaded()
        fun onSkipped()
        fun onClicked()
        fun onFail()
    }
}
