package cn.lormetro.qingli

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import cn.lormetro.qingli.ad.AdProviderImpl
import cn.lormetro.qingli.ad.ByteDanceRewardVideoAdProvider
import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdData
import cn.lormetro.qingli.router.AdLoader
import cn.lormetro.qingli.router.NativeAd
import cn.lormetro.qingli.ui.dialog.LoadingDialog
import cn.lormetro.qingli.router.AdProvider
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import stubserver.StubServer

/** The ads through AdManager on both platforms, their choice and their interval gates. */
class AdsTest : AppTest() {
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout

    /** Initialises the ad provider again with the server's accounts and the given choice. */
    private fun accounts(adIds: String?, adRatio: String? = "1:1", change: (AdData) -> Unit = {}) {
        val data = JSON.parseObject(StubServer.defaultData()).getJSONObject("adData").toJavaObject(AdData::class.java)
        data.adConfig!!.adIds = adIds
        data.adConfig!!.adRatio = adRatio
        change(data)
        app.adProvider!!.initialize(app, app, data)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
    }

    private fun shows(slot: String) = Host.texts(container).contains("AD $slot")
    private fun dialogShows(slot: String) = Host.latestDialog()?.let { it.isShowing && Host.texts(it.window!!.decorView).contains("AD $slot") } == true

    private fun everyFormat(banner: String, instl: String, native: String, splash: String) {
        AdManager.loadBannerAd(activity, container, "banner", 0)
        Host.waitUntil("the banner") { shows(banner) }
        container.removeAllViews()

        assertTrue(AdManager.loadInterstitialAd(activity, 0)!!.show())
        Host.waitUntil("the interstitial") { dialogShows(instl) }
        Host.latestDialog()!!.dismiss()

        val events = ArrayList<String>()
        AdManager.loadNativeAd(activity, "native", container, 600, 0)!!.apply {
            listener = object : NativeAd.Listener {
                override fun onLoaded() { events += "loaded" }
                override fun onSkipped() {}
                override fun onClicked() { events += "clicked" }
                override fun onFail() { events += "failed" }
            }
        }.load()
        Host.waitUntil("the native ad") { shows(native) }
        idle()
        assertEquals(listOf("loaded"), events)
        container.getChildAt(0).performClick()
        assertEquals(listOf("loaded", "clicked"), events)
        container.removeAllViews()

        var skipped: Boolean? = null
        AdManager.showRewardVideo(activity, "广告未看完", 0) { skipped = it }
        Host.waitUntil("the reward video") { skipped != null }
        assertEquals(false, skipped)
        assertTrue(MMKV.defaultMMKV().decodeLong(AdProvider.MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME) > 0)

        var done = false
        AdManager.loadSplashAd(activity, container, 800, 0)!!.show { done = true }
        Host.waitUntil("the splash ad") { shows(splash) }
        assertFalse(done)
        Host.waitUntil("the splash's end") { done }
        assertEquals(View.INVISIBLE, container.visibility)
    }

    @Test
    fun everyFormatShowsOnBothPlatforms() {
        accounts("11")
        everyFormat("945100011", "945100012", "945100013", "887100015")
        listOf(AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS, AdProvider.MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS,
            AdProvider.MMKV_KEY_NATIVE_AD_LAST_SHOW_MILLIS, AdProvider.MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME,
            AdProvider.MMKV_KEY_SPLASH_AD_LAST_SHOW_MILLIS).forEach { MMKV.defaultMMKV().remove(it) }
        accounts("12")
        everyFormat("6001000012", "6001000013", "6001000014", "6001000016")
    }

    private fun platforms(draws: Int = 400): Map<String, Int> =
        (1..draws).map { app.adProvider!!.createInterstitialAd(activity)!!.javaClass.simpleName.substringBefore("Instl") }
            .groupingBy { it }.eachCount()

    @Test
    fun accountsAreChosenByIdsAndRatio() {
        accounts("11,12", "3:1")
        val drawn = platforms()
        assertEquals(400, drawn.getValue("ByteDance") + drawn.getValue("Tencent"))
        assertTrue(drawn.toString(), drawn.getValue("ByteDance") in 250..350)
        for (ratio in listOf("2", "x:y", "0:0")) {
            accounts("11,12", ratio)
            assertEquals(ratio, mapOf("ByteDance" to 50), platforms(50))
        }
        // No ratio splits evenly; spaces and empty entries in the ids are passed over.
        accounts(" 11, 12,", null)
        val even = platforms()
        assertTrue(even.toString(), even.getValue("ByteDance") in 150..250)
        accounts("12")
        assertEquals(mapOf("Tencent" to 50), platforms(50))
        accounts("")
        assertNull(app.adProvider!!.createInterstitialAd(activity))
        accounts("11") { it.adList!!.first().instlId = "" }
        assertNull(app.adProvider!!.createInterstitialAd(activity))
    }

    @Test
    fun aRewardVideoThatFailsToLoadAnswersAtOnce() {
        accounts("11")
        val account = JSON.parseObject(StubServer.defaultData()).getJSONObject("adData").getJSONArray("adList")
            .getObject(0, AdAccount::class.java).apply { rewardVideoId = "" }
        var failed = false
        ByteDanceRewardVideoAdProvider(account, app.adProvider as AdProviderImpl, activity, LoadingDialog(activity), "show_video", object : AdLoader.LoadCallback {
            override fun onAdShow() {}
            override fun onLoadFail() { failed = true }
            override fun onFinish() {}
        }).loadAd()
        Host.advance(1000)
        assertTrue(failed)
        assertFalse(Host.latestDialog()!!.isShowing)
    }

    @Test
    fun intervalsGateEachFormat() {
        accounts("11")
        val key = AdProvider.MMKV_KEY_INTERSTITIAL_AD_LAST_SHOW_MILLIS
        MMKV.defaultMMKV().encode(key, System.currentTimeMillis())
        assertFalse(AdManager.loadInterstitialAd(activity, 0)!!.show())
        assertTrue(AdManager.loadInterstitialAd(activity, -1)!!.show())
        assertTrue(AdManager.loadInterstitialAd(activity, 1)!!.show())
        MMKV.defaultMMKV().encode(key, System.currentTimeMillis() - 1_800_001)
        assertTrue(AdManager.loadInterstitialAd(activity, 0)!!.show())

        accounts("11") { it.adConfig!!.interstitialShowInterval = -1 }
        MMKV.defaultMMKV().remove(key)
        assertFalse(AdManager.loadInterstitialAd(activity, 0)!!.show())
        assertTrue(AdManager.loadInterstitialAd(activity, -5)!!.show())

        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_LAST_BANNER_AD_SHOWING_MILLIS, System.currentTimeMillis())
        AdManager.loadBannerAd(activity, container, "banner", 0)
        Host.advance(500)
        assertEquals(0, container.childCount)

        MMKV.defaultMMKV().encode(AdProvider.MMKV_KEY_LAST_PLAY_VIDEO_AD_TIME, System.currentTimeMillis())
        var skipped: Boolean? = null
        AdManager.showRewardVideo(activity, "广告未看完", 0) { skipped = it }
        assertEquals(false, skipped)
    }
}
