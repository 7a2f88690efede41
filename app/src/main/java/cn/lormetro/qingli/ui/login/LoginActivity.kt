/*
 * Hosts the phone-and-code login screen by binding the layout to LoginViewModel and reacting to
 * its LiveData. Loading text shows or hides a dialog. A login event opens the main screen and
 * closes this one. The mode value moves focus between the phone and code fields.
 */
package cn.lormetro.qingli.ui.login

import android.os.Bundle
import android.text.InputFilter
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.LoginActivityBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.entity.EventObserver
import cn.lormetro.qingli.ui.BaseBindingActivity
import cn.lormetro.qingli.ui.dialog.LoadingDialog

class LoginActivity : BaseBindingActivity<LoginViewModel, LoginActivityBinding>() {

    override fun getLayoutId() = R.layout.login_activity
    override fun getViewModelClass() = LoginViewModel::class.java
    override fun isFullscreenLayout() = true
    override fun isDarkStatusBar() = false

    private val loadingDialog by lazy { LoadingDialog(this) }

    /**
     * Pressing back in code mode (1) returns to phone entry instead of leaving, and that change
     * runs the mode observer below.
     */
    override fun onBackPressed() {
        if (viewModel.mode.value == 1) {
            viewModel.mode.value = 0
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.setViewModel(viewModel)
        binding.etPhone.filters = arrayOf(InputFilter.LengthFilter(11))
        binding.etCode.filters = arrayOf(InputFilter.LengthFilter(6))

        viewModel.loginEvent.observe(this, EventObserver {
            ActivityNavigator.openMain(this)
            finish()
        })

        // Non-empty text shows the shared dialog with that message, while null or empty dismisses
        // it, so the model ends loading by clearing the value.
        viewModel.loadingText.observe(this) {
            if (it != null && it.isNotEmpty()) {
                loadingDialog.setMessage(it)
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        }

        // This also fires for the initial value 0, so on start the code is cleared and the phone
        // field takes focus.
        viewModel.mode.observe(this) {
            binding.etPhone.postDelayed({
                if (it != 1) {
                    viewModel.code.value = ""
                    binding.etPhone.isFocusable = true
                    binding.etPhone.isFocusableInTouchMode = true
                    binding.etPhone.requestFocus()
                } else {
                    binding.etCode.isFocusable = true
                    binding.etCode.isFocusableInTouchMode = true
                    binding.etCode.requestFocus()
                }
            }, 300)

        }
    }

}
