/*
 * Runs app startup. It starts the location service and the config and share-info requests, shows
 * the policy dialog on first launch, then asks for permissions. Permission results lead to
 * showAdAndAutoLogin, which waits for ad config off the main thread, loads the ad, then starts
 * auto-login. The ad callback and the login callback each set a flag and call navigateIfReady, so
 * whichever finishes last opens login or main. MMKV keeps flags for an accepted policy and a
 * refused phone-state permission.
 */
package cn.lormetro.qingli.ui.splash

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import cn.lormetro.qingli.AdManager
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.SplashActivityBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.router.SplashAd
import cn.lormetro.qingli.service.LocationService
import cn.lormetro.qingli.ui.BaseBindingActivity
import com.github.tos.common.helper.PermissionsRequester
import com.github.tos.common.util.Logger
import com.github.tos.common.util.UiUtils
import com.tencent.mmkv.MMKV

class SplashActivity : BaseBindingActivity<SplashViewModel, SplashActivityBinding>() {

    private val permissionRequester: PermissionsRequester by lazy { PermissionsRequester(this) }

    /**
     * Limits the re-request of refused permissions to one; any later refusal goes straight on to
     * the ad and login.
     */
    private var permissionRequested = false

    private var splashAd: SplashAd? = null

    /**
     * Both adDone and loginChecked must be true before navigation; needLogin then picks the login
     * screen over main.
     */
    private var adDone = false
    private var loginChecked = false
    private var needLogin = false

    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startService(Intent(this, LocationService::class.java))

        HttpUtil.fetchAppConfig(true)
        viewModel.loadShareInfo()

        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        // Phone state is left out once requestPermissionsDelayed has stored a refusal of it.
        if (!MMKV.defaultMMKV().decodeBool("deny_read_phone_state_permission")) {
            permissions.add(Manifest.permission.READ_PHONE_STATE)
        }

        permissionRequester.setCallback(object : PermissionsRequester.Callback {
            override fun onRequestResult(refusedPermissions: List<String>) {
                // Since && binds tighter than ||, this asks again when write storage is refused
                // below Android 10, or when phone state is refused on any version. A refused
                // location alone goes straight on.
                if (refusedPermissions.isNotEmpty() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && refusedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) || refusedPermissions.contains(
                        Manifest.permission.READ_PHONE_STATE)
                )) {
                    // 权限被拒绝
                    requestPermissionsDelayed(ArrayList(refusedPermissions))
                } else {
                    showAdAndAutoLogin()
                }
            }
        })

        // Accepting stores policy_shown and moves on to permissions; declining closes the
        // activity. The dialog cannot be cancelled, so one of its buttons must be tapped.
        if (!MMKV.defaultMMKV().decodeBool("policy_shown")) {
            val dialog = PolicyDialog(this)
            dialog.listener = {
                if (it) {
                    MMKV.defaultMMKV().encode("policy_shown", true)
                    checkPermissions(permissions)
                } else {
                    finish()
                }
            }
            dialog.setCancelable(false)
            dialog.show()
        } else {
            checkPermissions(permissions)
        }
    }

    override fun onDestroy() {
        splashAd?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Back and Home are consumed so the splash cannot be left while the ad or login is
            // pending.
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME -> {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        splashAd?.onActivityResume()
    }

    override fun onStop() {
        super.onStop()
        splashAd?.onActivityStop()
    }

    private fun requestPermissionsDelayed(permissions: ArrayList<String>) {
        // The second request is posted on the container to run 200 ms later on the UI thread, not
        // from inside the result callback.
        if (permissionRequested) {
            showAdAndAutoLogin()
            return
        }
        permissionRequested = true
        binding.container.postDelayed({
            if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
                MMKV.defaultMMKV().encode("deny_read_phone_state_permission", true)
            }
            permissionRequester.checkAndRequest(permissions)
        }, 200)
    }

    private fun showAdAndAutoLogin() {
        MyApplication.getInstance().executor.execute {
            // 等待广告策略加载完成
            var count = 0
            // Polls up to 30 times at 100 ms, about 3 s at most, and stops early once ad config
            // arrives or its load is marked failed. The ad is loaded after that even if config is
            // still null.
            while (count++ < 30
                && MyApplication.getInstance().adConfig == null
                && !MyApplication.getInstance().isLoadFailed
            ) {
                Thread.sleep(100)
            }
            runOnUiThread {
                // 展示开屏广告
                splashAd = AdManager.loadSplashAd(this, binding.container, UiUtils.getDisplayScreenHeight(), 0)
                // With no ad, adDone is set at once, so the login callback alone triggers
                // navigation.
                if (splashAd == null) {
                    Logger.d("AdDebug", "splashAd is null")
                    adDone = true
                } else {
                    splashAd?.show {
                        adDone = true
                        navigateIfReady()
                    }
                }
                // 尝试自动登录
                tryAutoLogin()
            }
        }
    }

    private fun tryAutoLogin() {
        viewModel.login {
            loginChecked = true
            needLogin = !it
            navigateIfReady()
        }
    }

    /**
     * Both callbacks call this, and only the later of the two passes the check and finishes the
     * splash.
     */
    private fun navigateIfReady() {
        if (adDone && loginChecked) {
            if (needLogin) ActivityNavigator.openLogin(this)
            else ActivityNavigator.openMain(this)
            finish()
        }
    }

    private fun checkPermissions(permissions: ArrayList<String>) {
        if (!permissionRequester.hasPermissions(permissions)) {
            permissionRequester.checkAndRequest(permissions)
        } else {
            showAdAndAutoLogin()
        }
    }
}
