package cn.lormetro.qingli.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider

/**
 * Fragment 版 BaseBindingActivity
 * 自动创建 ViewModel + DataBinding
 *
 * 【ViewModel 初始化时机】
 * ViewModel 在 onCreate 中才创建，因此：
 * - 可以在 onCreate 之后的任意生命周期（onCreateView、onViewCreated、onStart 等）访问
 * - onCreate 之前访问 viewModel 会抛出 UninitializedPropertyAccessException
 * - 如果需要在 onCreate 之前调用，使用 [runWhenReady] 将任务延迟到 ViewModel 创建后执行
 */
abstract class BaseBindingFragment<VM : BaseViewModel, B : ViewDataBinding> : BaseFragment(),
    ViewModelHost<VM> {

    protected lateinit var viewModel: VM
    protected lateinit var binding: B

    /** ViewModel 是否已初始化（可供子类检查） */
    protected val isViewModelReady: Boolean get() = ::viewModel.isInitialized

    /**
     * Tasks queued before onCreate run once, in order, right after the ViewModel is created.
     */
    private val pendingTasks = ArrayList<Runnable>()

    /**
     * 如果 ViewModel 已就绪立即执行，否则入队待 onCreate() 中 ViewModel 创建后统一执行。
     */
    protected fun runWhenReady(runnable: Runnable) {
        if (isViewModelReady) runnable.run()
        else pendingTasks.add(runnable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[getViewModelClass()]
        viewModel.observeLifecycle(lifecycle)
        // Runs before onCreateView calls setContext, so viewModel.context still falls back to the
        // application here.
        pendingTasks.forEach { it.run() }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        // viewLifecycleOwner stops binding observers when the view is destroyed, even if the
        // fragment itself lives on.
        binding.lifecycleOwner = viewLifecycleOwner
        // Runs on every view creation, so the context follows the fragment's current host.
        viewModel.setContext(requireContext())
        return binding.root
    }
}
