/*
 * Inflates layoutId through DataBindingUtil in onCreateView and returns its root. There is no
 * ViewModel; binding is only usable from onCreateView on.
 */
package cn.lormetro.qingli.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * Binding-only mode (no ViewModel).
 * For Fragments that use DataBindingUtil but have no ViewModel.
 * Sets binding.lifecycleOwner in onCreateView.
 */
abstract class BaseSimpleBindingFragment<B : ViewDataBinding> : BaseFragment() {

    protected lateinit var binding: B

    abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The last argument is false because the fragment manager attaches the returned root to
        // the container.
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        // Using viewLifecycleOwner stops bound observers when the view is destroyed, even while
        // the fragment stays on the back stack.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }
}
