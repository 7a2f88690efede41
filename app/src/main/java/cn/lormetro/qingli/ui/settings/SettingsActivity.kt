/*
 * Hosts the settings screen, binds SettingsViewModel to the layout and wires each row to an
 * action. Logout and account deletion go behind confirmation dialogs, the agreement and policy
 * open as web pages, and there are text sharing and feedback rows. Deletion runs in the view model
 * and its outcome comes back through logoutEvent, which this screen observes to dismiss the
 * loading dialog and then either open login or report failure. The service contact lookup is
 * started once at the end of onCreate to fill serviceEmail.
 */
package cn.lormetro.qingli.ui.settings

import android.os.Bundle
import android.view.View
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.SettingsActivityBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.entity.EventObserver
import cn.lormetro.qingli.ui.BaseBindingActivity
import cn.lormetro.qingli.ui.dialog.ConfirmDialog
import cn.lormetro.qingli.ui.dialog.LoadingDialog
import com.github.tos.common.util.SysShareUtils
import com.github.tos.common.util.ToastUtils

class SettingsActivity : BaseBindingActivity<SettingsViewModel, SettingsActivityBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.settings_activity
    }

    override fun getViewModelClass(): Class<SettingsViewModel> {
        return SettingsViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Hands the view model to the generated binding so layout expressions can read its
        // LiveData fields.
        binding.setViewModel(viewModel)


        //返回
        val loadingDialog = LoadingDialog(this)
        // The loading dialog created above is shared by the delete confirmation, which shows it,
        // and the logoutEvent observer, which dismisses it.
        binding.back.setOnClickListener { finish() }

        //退出
        binding.logout.setOnClickListener {
            ConfirmDialog(this@SettingsActivity)
                .setContent("确认退出当前账号吗？")
                .setNegative("取消", null)
                .setPositive("确定", View.OnClickListener {
                    // Logout takes the Activity because the view model opens the login screen
                    // itself; no result comes back to this screen.
                    viewModel.logout(this@SettingsActivity)
                })
                .show()

        }

        //用户协议
        binding.userAgreement.setOnClickListener {
            ActivityNavigator.openWebView(
                this@SettingsActivity,
                "https://app.example/publichtml/agreement.html",
                "用户协议"
            )
        }

        //隐私政策
        binding.privacyPolicy.setOnClickListener {
            ActivityNavigator.openWebView(
                this@SettingsActivity,
                "https://app.example/publichtml/policy.html",
                "隐私政策"
            )
        }


        //注销
        binding.deleteAccount.setOnClickListener {
            // Paid status is read at click time, so the warning matches the current status rather
            // than the one seen when the screen opened.
            val content = if (AppUtils.isVip()) "您当前是付费服务，注销账户将删除所有数据，包括您已付费服务特权，确定要注销账户吗？" else "确认注销账号及你删除在本应用中的所有数据吗？"
            ConfirmDialog(this@SettingsActivity)
                .setContent(content)
                .setNegative("取消", null)
                .setPositive("注销", View.OnClickListener {
                    // The message is set on every confirmation because the dialog is shared; it
                    // stays up until logoutEvent delivers a result.
                    loadingDialog.setMessage("注销中...")
                    loadingDialog.show()
                    viewModel.deleteAccount()
                })
                .show()
        }

        //注销通知
        viewModel.logoutEvent.observe(this, EventObserver<Boolean> {
            // True means the server accepted the deletion, and the view model has already cleared
            // local login data.
            if (it) {
                // On success, dismissal and navigation wait 1000 ms; postDelayed on a view runs
                // the block on the main thread.
                binding.deleteAccount.postDelayed({
                    loadingDialog.dismiss()
                    ToastUtils.showShort("账号已注销")
                    ActivityNavigator.openLogin(this@SettingsActivity)
                }, 1000)

            } else {
                loadingDialog.dismiss()
                ToastUtils.showShort("账号注销失败")
            }
        })


        //APP分享
        binding.share.setOnClickListener {
            // shareInfo may be null, and the safe calls keep the click from throwing.
            val config = MyApplication.getInstance().shareInfo
            SysShareUtils.shareText(this@SettingsActivity, "APP分享", config?.description + "。点击体验：" + config?.url)
        }

        //反馈
        binding.feedback.setOnClickListener {
            ActivityNavigator.openFeedback(this)
        }

        // Started after the observer is registered and the listeners are set.
        viewModel.loadServiceContact()
    }

}
