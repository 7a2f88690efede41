package cn.lormetro.qingli.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

/**
 * Fragment 基类，管理 viewCreated 状态和 onViewCreated 回调。
 * <p>
 * ──────────────────────────────────────────────────
 * 【viewCreated】{@code onViewCreated()} 中置 true，{@code onDestroyView()} 中置 false。
 * 外部可通过此标志安全操作 binding 之前先检查。
 * <p>
 * 【onViewCreated 回调】在 {@code onViewCreated()} 末尾调用已注册的回调。
 * ──────────────────────────────────────────────────
 */
open class BaseFragment : Fragment() {

    /** onViewCreated 后为 true，onDestroyView 后重置为 false */
    var viewCreated = false
        private set

    var onViewCreatedCallback: (() -> Unit)? = null
        private set

    /**
     * Only one callback is kept. Registering replaces the previous one, and null clears it.
     */
    fun registerOnViewCreated(onViewCreated: (() -> Unit)?) {
        onViewCreatedCallback = onViewCreated
    }

    @CallSuper
    override fun onDestroyView() {
        // Reset with the view, so a fragment kept on the back stack without its view reads false.
        viewCreated = false
        super.onDestroyView()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true
        // Invoked after viewCreated is true. A callback registered later waits for the next view
        // creation.
        onViewCreatedCallback?.invoke()
    }
}
