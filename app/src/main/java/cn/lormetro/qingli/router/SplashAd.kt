/*
 * Runs the splash ad so that the caller's continuation fires at most once. show stores the
 * callback. If the interval check and canShow() pass, it sets showRequested and calls requestAd;
 * if not, it finishes at once through handleCallback. Subclasses call handleCallback when the ad
 * ends or fails. The main-thread handler serves their delayed work, and handleCallback cancels any
 * still pending.
 */
package cn.lormetro.qingli.router

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import com.github.tos.common.util.Logger
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

abstract class SplashAd(
    account: AdAccount,
    protected val activity: Activity,
    protected val container: ViewGroup,
    protected val height: Int
) : AdBase(account) {

    protected var isHandled = false
        private set
    protected var showRequested = false
        private set
    private var callback: () -> Unit = {}

    /**
     * Overrides must call super so that the container is hidden, pending handler messages are
     * dropped and the callback runs only on the first call; isHandled stays true after that.
     */
    @CallSuper
    open fun handleCallback() {
        container.visibility = View.INVISIBLE
        handler.removeCallbacksAndMessages(null)
        if (!isHandled) {
            callback()
        }
        isHandled = true
    }

    protected abstract fun requestAd()

    fun show(callback: () -> Unit) {
        this.callback = callback

        val lastShowTime = MMKV.defaultMMKV().decodeLong(
            AdProvider.MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS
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
            showRequested = true
            requestAd()
            Logger.d("AdDebug", "SplashAd开始请求广告")
        } else {
            handleCallback()
            Logger.d("AdDebug", "SplashAd未达到显示要求")
        }
    }

    protected val handler = Handler(Looper.getMainLooper())
    protected val weakActivity = WeakReference(activity)
}
