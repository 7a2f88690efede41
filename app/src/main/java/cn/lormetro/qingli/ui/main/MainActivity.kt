/*
 * Main screen that routes taps to the settings, picture, video, contacts and memory-clean screens.
 * Picture and video access goes through handleFunc, which lets the user in directly as a member,
 * after a reward ad, or through the pay screen, based on AppUtils' VIP and charge flags and the
 * config's showTrial flag. pendingAction remembers which screen was asked for, so that a later
 * EventBus string event can offer the reward ad and open that screen. Contacts open only after
 * PermissionsRequester reports both contact permissions granted; the activity forwards its
 * permission and activity results to that requester. Each resume refetches the app config and
 * refreshes storage figures.
 */
package cn.lormetro.qingli.ui.main

import android.content.Intent
import android.os.Bundle
import cn.lormetro.qingli.AdManager
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.R
import cn.lormetro.qingli.data.entity.AppConfig
import cn.lormetro.qingli.databinding.MainActivityBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.ui.BaseBindingActivity
import cn.lormetro.qingli.ui.dialog.ConfirmDialog
import com.github.tos.common.base.AppHolder
import com.github.tos.common.helper.PermissionsRequester
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseBindingActivity<MainViewModel, MainActivityBinding>() {
    private val permissionsRequester by lazy { PermissionsRequester(this) }
    // 待执行的功能：0 图片，1 视频，-1 无
    private var pendingAction: Int = -1

    override fun getLayoutId(): Int {
        return R.layout.main_activity
    }

    override fun getViewModelClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        permissionsRequester.onActivityResult(requestCode)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.viewModel = viewModel
        // EventBus throws if the same subscriber registers twice, so the check prevents a second
        // register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding.btnSettings.setOnClickListener {
            ActivityNavigator.openSettings(this)
        }
        binding.btnPicture.setOnClickListener {
            // Set before handleFunc so that, if the flow ends on the pay screen, onEvent still
            // knows to open the picture manager.
            pendingAction = 0
            handleFunc(Runnable { ActivityNavigator.openPictureManager(this) })
        }
        binding.btnVideo.setOnClickListener {
            pendingAction = 1
            handleFunc(Runnable { ActivityNavigator.openVideoManager(this) })
        }
        binding.btnContacts.setOnClickListener {
            // Results come back through onRequestPermissionsResult or onActivityResult into the
            // callback set below.
            permissionsRequester.checkAndRequest(mutableListOf(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS))
        }
        binding.btnMemoryClean.setOnClickListener {
            ActivityNavigator.openMemoryClean(this)
        }
        permissionsRequester.setCallback(object : PermissionsRequester.Callback {
            override fun onRequestResult(notGrantedPermissions: List<String>) {
                // If any permission is denied, the user stays on this screen and nothing else
                // happens.
                if (notGrantedPermissions.isEmpty()) {
                    ActivityNavigator.openContactManager(this@MainActivity)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        MyApplication.getInstance().killProcess()
        AppHolder.getInstance().completeExit()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        if (action == "cn.mkcx.loc.ACTION_ON_PAY_CANCEL") {
            // A value of -1 means handleFunc already ran or cleared the action, so only a flow
            // left waiting on the pay screen reaches the ad here.
            if (pendingAction != -1) {
                AdManager.showRewardVideo(this, "广告未看完无法使用此功能", 0) { isSkip ->
                    if (!isSkip) {
                        when (pendingAction) {
                            0 -> ActivityNavigator.openPictureManager(this)
                            1 -> ActivityNavigator.openVideoManager(this)
                        }
                    }
                    // Reset whether or not the ad was skipped, so a repeated event does nothing.
                    pendingAction = -1
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionsRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the pay screen, so handleFunc reads the
        // most recently stored config.
        HttpUtil.fetchAppConfig(true)
        viewModel.refreshStorage(this)
    }
    /**
     * As a member the feature runs at once; with charging off, a reward ad must finish first; with
     * charging on, showTrial decides between a dialog offering an ad trial or payment and going
     * straight to payment.
     */
    private fun handleFunc(callback: Runnable) {
        val appConfig: AppConfig? = AppUtils.getAppConfig()// 参数配置
        if (AppUtils.isVip()) {
            pendingAction = -1
            callback.run()
        } else {
            if (!AppUtils.isChargeEnabled()) {
                // Cleared before the ad, so a later onEvent cannot open the feature a second time.
                pendingAction = -1
                AdManager.showRewardVideo(this, "广告未看完无法使用此功能", 0L) { isSkip ->
                    if (!isSkip) {
                        callback.run()
                    }
                }
            } else {
                //收费开关开启
                if (appConfig?.showTrial == true) { // 试用开关：开启时弹出试用选择，关闭时直接跳转开通会员
                    ConfirmDialog(this).setContent("开通会员可免广告")
                        .setNegative("试用") {
                            pendingAction = -1
                            AdManager.showRewardVideo(this, "广告未看完无法试用", 0) { isSkip ->
                                if (!isSkip) {
                                    callback.run()
                                }
                            }
                        }
                        .setPositive("开通会员") { ActivityNavigator.openPay(this) }.show()
                } else {
                    // pendingAction stays set on both pay paths, which is what lets onEvent open
                    // the feature when its event arrives.
                    ActivityNavigator.openPay(this)
                }
            }
        }
    }
}
