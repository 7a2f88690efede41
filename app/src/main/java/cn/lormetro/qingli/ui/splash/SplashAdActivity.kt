/*
 * Shows only a splash ad in the splash layout. It finishes when the ad reports it is done, or at
 * once if no ad was returned. While the ad runs, Back and Home are swallowed and the activity's
 * resume, stop and destroy are passed on to the ad.
 */
package cn.lormetro.qingli.ui.splash

import android.os.Bundle
import android.view.KeyEvent
import cn.lormetro.qingli.AdManager
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.SplashActivityBinding
import cn.lormetro.qingli.router.SplashAd
import cn.lormetro.qingli.ui.BaseSimpleBindingActivity
import com.github.tos.common.util.UiUtils

class SplashAdActivity : BaseSimpleBindingActivity<SplashActivityBinding>() {

    private var splashAd: SplashAd? = null

    override val layoutId: Int get() {
        return R.layout.splash_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads at once, without the polling for ad config that SplashActivity does.
        splashAd = AdManager.loadSplashAd(this, binding.container, UiUtils.getDisplayScreenHeight(), 0)
        if (splashAd == null) {
            finish()
        } else {
            splashAd?.show {
                finish()
            }
        }
    }

    override fun onDestroy() {
        splashAd?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME -> {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        splashAd?.onActivityResume()
    }

    override fun onStop() {
        super.onStop()
        splashAd?.onActivityStop()
    }

}
