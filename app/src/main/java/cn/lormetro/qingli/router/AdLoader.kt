/*
 * Defines an abstract ad loader. It keeps the activity only weakly and converts it to the
 * application context at once. A main-thread timeout closes the loading dialog and reports failure
 * through the callback. A last-play time stored in MMKV decides whether another video ad is due.
 * Subclasses implement loadAd and pair startTimeoutTask with cancelTimeoutTask. Setting isFailed
 * before the timeout fires stops it from calling onLoadFail a second time.
 */
package cn.lormetro.qingli.router

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.CallSuper
import com.github.tos.widget.dialog.BaseDialog
import com.tencent.mmkv.MMKV
import java.lang.ref.WeakReference

abstract class AdLoader(account: AdAccount, activity: Activity, protected val loadDialog: BaseDialog<*>, protected val eventName: String, protected val callback: LoadCallback) : AdBase(account) {

    protected var reward: Boolean = false
    protected val weakActivity = WeakReference(activity)
    protected var isFailed: Boolean = false
    protected val context: Context = activity.applicationContext!!
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Runs only if it is still posted after 10 s. It dismisses the dialog and drops the activity.
     * It reports failure once, guarded by isFailed.
     */
    private val timeoutRunnable = object : Runnable {
        override fun run() {
            loadDialog.dismiss()
            weakActivity.clear()
            if (!isFailed) {
                callback.onLoadFail()
            }
            isFailed = true
        }
    }

    abstract fun loadAd()

    protected fun cancelTimeoutTask() {
        handler.removeCallbacks(timeoutRunnable)
    }

    fun needShow(): Boolean {
        // A negative showInterval always shows. A negative default interval never shows, even when
        // showInterval is positive. Otherwise, with showInterval 0, default 30000 and last play
        // 1000, the ad is due once the current time passes 31000.
        if (showInterval < 0) return true
        if (defaultShowInterval() < 0) return false
        val currentTime = System.currentTimeMillis()
        val mmkv = MMKV.defaultMMKV()
        // A missing key decodes to 0, so the first check passes.
        val lastPlayTime = mmkv.decodeLong(AdProvider.MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME)
        val interval = if (showInterval > 0) showInterval else defaultShowInterval()
        return currentTime > lastPlayTime + interval
    }

    @CallSuper
    protected fun onVideoCompletePlayed() {
        val mmkv = MMKV.defaultMMKV()
        mmkv.encode(AdProvider.MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME, System.currentTimeMillis())
    }

    protected fun startTimeoutTask() {
        handler.postDelayed(timeoutRunnable, 10000)
    }

    interface LoadCallback {
        fun onAdShow()
        fun onLoadFail()
        fun onFinish()
    }
}
