package cn.lormetro.qingli.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * Binding-only mode (no ViewModel).
 * For Activities that use DataBindingUtil but have no ViewModel.
 * Sets binding.lifecycleOwner in onCreate.
 */
@SuppressLint("Registered")
abstract class BaseSimpleBindingActivity<B : ViewDataBinding> : BaseActivity() {

    protected lateinit var binding: B

    abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Goes through the layout-resource overload, so BaseActivity.setupWindow still runs.
        binding = DataBindingUtil.setContentView(this, layoutId)
        binding.lifecycleOwner = this
    }

    /**
     * Calls with a View alone do nothing. Content comes only from layoutId.
     */
    override fun setContentView(view: View?) {
    }
}
