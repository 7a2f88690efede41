package cn.lormetro.qingli.ui

import android.content.Context
import androidx.annotation.StringRes
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import cn.lormetro.qingli.MyApplication
import java.lang.ref.WeakReference

/**
 * ViewModel 基础类，统一管理 Context 注入与生命周期感知。
 * <p>
 * 1. 避免 ViewModel 内部直接持有 Activity/Fragment 强引用，防止内存泄漏
 * 2. 充当生命周期感知 Component：通过 {@code observeLifecycle} 接收 Activity/Fragment
 *    生命周期回调（onDestroy 时可在子类中覆写 {@code onDestroy} 做清理）
 * <p>
 * contextRef 为弱引用，未设置或已被回收时 {@code context} 降级到 {@link MyApplication} 单例。
 */
abstract class BaseViewModel : ViewModel(), DefaultLifecycleObserver {

    /**
     * Null until setContext is called. Held weakly so the ViewModel never keeps an Activity alive.
     */
    private var contextRef: WeakReference<Context>? = null

    /**
     * 将 ViewModel 注册为 lifecycle 的观察者。
     * <p>
     * 子类可覆写 {@link DefaultLifecycleObserver} 的回调（如 {@code onDestroy}）做清理。
     */
    fun observeLifecycle(lifecycle: Lifecycle) {
        // Each call adds this ViewModel as an observer of the given lifecycle. After recreation,
        // the new host's lifecycle is added too.
        lifecycle.addObserver(this)
    }

    val context : Context
        get() {
        val ref = contextRef
        // If the context is unset or collected, the application instance is used, so lookups never
        // fail for lack of a context.
        return ref?.get() ?: MyApplication.getInstance()
    }

    /** 便捷方法：通过 ViewModel 获取字符串资源。 */
    fun getString(@StringRes resId: Int): String = context.getString(resId)

    /**
     * 带参数的字符串资源快捷方法，等价于 {@code context.getString(resId, formatArgs)}。
     */
    fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String = context.getString(resId, *formatArgs)

    /**
     * 设置 ViewModel 关联的 Context。
     * <p>
     * 在 {@link cn.lormetro.qingli.ui.BaseBindingActivity#onCreate}
     * 和 {@link cn.lormetro.qingli.ui.BaseBindingFragment#onCreateView}
     * 中自动调用，无需手动调用。
     *
     * @param context Activity 或 Fragment 的 Context（内部用 WeakReference 持有）
     */
    fun setContext(context: Context) {
        // The last call wins. Each call replaces the earlier reference.
        contextRef = WeakReference(context)
    }
}
