/*
 * Builds the ViewModel, hands it the lifecycle and this activity, then inflates the layout through
 * DataBindingUtil.
 */
package cn.lormetro.qingli.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider

@SuppressLint("Registered")
abstract class BaseBindingActivity<VM : BaseViewModel, B : ViewDataBinding> : BaseActivity(),
    ViewModelHost<VM> {
    protected lateinit var viewModel: VM
    protected lateinit var binding: B

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this)[getViewModelClass()]
        viewModel.observeLifecycle(lifecycle)
        viewModel.setContext(this)
        // DataBindingUtil goes through the layout-id setContentView, so setupWindow still runs.
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        binding.lifecycleOwner = this
    }

    /**
     * A call with a bare View does nothing here. The layout comes only from getLayoutId in
     * onCreate.
     */
    override fun setContentView(view: View?) {
    }
}
