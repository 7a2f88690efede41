/*
 * Screen that walks the installed package list on a background executor, showing each updated
 * system app's label and icon one at a time, then shows an interstitial ad and clears the scanning
 * flag. The scanning LiveData in MemoryCleanViewModel drives a rotating indicator: true starts it,
 * false stops and hides it. The ad is loaded only while the screen is still open, and onDestroy
 * releases it.
 */
package cn.lormetro.qingli.ui.main

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.lifecycle.Observer
import cn.lormetro.qingli.AdManager
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.MemoryCleanActivityBinding
import cn.lormetro.qingli.router.InterstitialAd
import cn.lormetro.qingli.ui.BaseBindingActivity

class MemoryCleanActivity : BaseBindingActivity<MemoryCleanViewModel, MemoryCleanActivityBinding>() {
    private var interstitialAd: InterstitialAd? = null

    override fun getLayoutId(): Int {
        return R.layout.memory_clean_activity
    }

    override fun getViewModelClass(): Class<MemoryCleanViewModel> {
        return MemoryCleanViewModel::class.java
    }

    /**
     * Empty override, so the back key does nothing and btnBack is the only way out of this screen.
     */
    override fun onBackPressed() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.viewModel = viewModel
        binding.btnBack.setOnClickListener { finish() }
        val rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation)
        // A linear interpolator gives the rotation a constant speed.
        rotationAnimation.interpolator = LinearInterpolator()
        viewModel.scanning.observe(this, object : Observer<Boolean> {
            override fun onChanged(scanning: Boolean) {
                if (scanning) {
                    binding.ivScanning.visibility = View.VISIBLE
                    binding.ivScanning.startAnimation(rotationAnimation)
                } else {
                    //停止旋转动画
                    binding.ivScanning.animation = null
                    binding.ivScanning.visibility = View.GONE
                }
            }
        })
        loadInstalledApps()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (interstitialAd != null) {
            interstitialAd!!.destroy()
        }
    }

    private fun loadInstalledApps() {
        // Set on the main thread before the background work starts, so the indicator spins from
        // the start of the scan.
        viewModel.scanning.value = true
        MyApplication.getInstance().executor.execute({
            try {
                for (info in packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES)) {
                    // A screen closed during the scan ends it.
                    if (isFinishing) break
                    // Only packages with both the system flag and the updated-system flag are
                    // shown; all others are passed over without a pause.
                    if (info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 && info.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0) {
                        // Paces the display: each shown package holds about 70 ms, so 20 matching
                        // packages take about 1.4 s.
                        Thread.sleep(70)
                        val name = info.applicationInfo.loadLabel(packageManager)
                        val icon = info.applicationInfo.loadIcon(packageManager)
                        // Label and icon are loaded on the background thread; only the view
                        // updates go to the UI thread.
                        runOnUiThread {
                            binding.tvAppName.text = name
                            binding.ivAppIcon.setImageDrawable(icon)
                        }
                    }
                }
            } catch (ignore: Exception) {
            }

            // This runs after the loop ends or after any exception stops it early; a closed screen
            // loads no ad, since its onDestroy could no longer release it.
            runOnUiThread {
                if (isFinishing) return@runOnUiThread
                interstitialAd = AdManager.loadInterstitialAd(this, 0L)
                interstitialAd?.show()
                // The indicator keeps spinning for 1.5 s after the ad is shown, and then the
                // observer hides it.
                binding.ivAppIcon.postDelayed({ viewModel.scanning.value = false }, 1500L)
            }
        })
    }
}
