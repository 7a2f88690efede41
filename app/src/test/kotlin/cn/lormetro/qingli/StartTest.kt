/*
 * Covers the app's start. This includes what the application sets up (holder, MMKV, ad provider
 * and SDKs) and the splash path from the policy dialog through permission requests and the splash
 * ad to login or main. It also covers the splash ad shown again after time in the background, and
 * how requests react to missing, expired and not-issued tokens. Screens are followed through the
 * intents they start, read by nextScreen(), and asynchronous results are polled with
 * Host.waitUntil. Recorder collects String events posted on the default EventBus, so a test can
 * look for the forced-offline action.
 */
package cn.lormetro.qingli

import android.Manifest

import android.content.pm.PackageManager
import cn.lormetro.qingli.ad.AdProviderImpl
import cn.lormetro.qingli.data.entity.LoginRespData
import cn.lormetro.qingli.data.entity.TokenInfo
import cn.lormetro.qingli.data.entity.UserInfoResp
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.net.ResponseCallback
import cn.lormetro.qingli.service.LocationService
import cn.lormetro.qingli.ui.pic.PictureMgrActivity
import cn.lormetro.qingli.ui.login.LoginActivity
import cn.lormetro.qingli.ui.main.MainActivity
import cn.lormetro.qingli.ui.splash.SplashActivity
import cn.lormetro.qingli.ui.splash.SplashAdActivity
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.github.tos.common.base.AppHolder
import com.github.tos.http.converter.JsonResponseConverter
import com.qq.e.comm.managers.GDTADManager
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The start, the splash, the return from the background, and expired and invalid tokens. */
class StartTest : AppTest() {

    class Recorder {
        val actions = ArrayList<String>()

        @Subscribe
        fun on(action: String) {
            actions.add(action)
        }
    }

    /**
     * Storage and location permissions; each test adds READ_PHONE_STATE or leaves it out to pick
     * the splash path.
     */
    private val splashPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    )

    private fun startSplash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun agree() = Host.latestDialog()!!.findViewById<android.view.View>(R.id.tvPositive).performClick()

    /**
     * Waits up to 30 seconds for any started intent and returns the class named by its component.
     */
    private fun nextScreen(): Class<*> {
        var started: android.content.Intent? = null
        Host.waitUntil("the next screen", 30000) { Host.nextStarted()?.also { started = it } != null }
        return Class.forName(started!!.component!!.className)
    }

    @Test
    fun startSetsUpTheAppAndItsAdPlatforms() {
        assertNotNull(AppHolder.getInstance())
        // A round trip through MMKV shows its storage works in the test JVM.
        MMKV.defaultMMKV().encode("probe", 5L)
        assertEquals(5L, MMKV.defaultMMKV().decodeLong("probe"))
        val provider = app.adProvider
        assertTrue(provider is AdProviderImpl)
        assertTrue(provider!!.isInitialized())
        // The provider's config carries ids "11,12", while the app's own ad config lists 2 ads.
        assertEquals("11,12", provider.getAdConfig()!!.adIds)
        assertFalse(app.isLoadFailed)
        assertEquals(2, app.adConfig!!.adList!!.size)
        assertTrue(TTAdSdk.isInitSuccess())
        assertTrue(GDTADManager.getInstance().isInitialized())
        assertTrue(app.isPrivacyAccepted())
    }

    @Test
    fun splashGoesFromThePolicyThroughTheAdToLogin() {
        shadowOf(app).grantPermissions(*splashPermissions, Manifest.permission.READ_PHONE_STATE)
        val splash = startSplash()
        // Opening the splash is expected to start LocationService already, before the policy is
        // agreed.
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        agree()
        assertTrue(MMKV.defaultMMKV().decodeBool("policy_shown"))
        val container = splash.findViewById<android.view.ViewGroup>(R.id.container)
        Host.waitUntil("the splash ad") { container.childCount > 0 }
        assertEquals(LoginActivity::class.java, nextScreen())
        assertTrue(splash.isFinishing)
        assertNotNull(AppUtils.getAppConfig())
        assertEquals("https://app.example/share", app.shareInfo!!.url)
    }

    @Test
    fun splashDeclineCloses() {
        val splash = startSplash()
        Host.latestDialog()!!.findViewById<android.view.View>(R.id.tvNegative).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(MMKV.defaultMMKV().decodeBool("policy_shown"))
    }

    @Test
    fun splashAsksOnceMoreForRefusedPhoneStateThenGoesOn() {
        shadowOf(app).grantPermissions(*splashPermissions)
        val splash = startSplash()
        agree()
        var asked = 0
        var last: Any? = null
        repeat(2) {
            // Waits for a request object other than the last one seen, compared by identity, so
            // the second round sees a new request and not the first read again.
            Host.waitUntil("a permission request") { shadowOf(splash).lastRequestedPermission.let { it != null && it !== last } }
            val request = shadowOf(splash).lastRequestedPermission
            last = request
            asked++
            assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
            // Every permission in the request is denied, READ_PHONE_STATE among them.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        }
        assertEquals(LoginActivity::class.java, nextScreen())
        assertEquals(2, asked)
        // After two refusals the denial is stored.
        assertTrue(MMKV.defaultMMKV().decodeBool("deny_read_phone_state_permission"))
    }

    @Test
    fun splashSignsInAgainWithTheStoredToken() {
        login()
        MMKV.defaultMMKV().encode("auto_login", true)
        // With policy_shown already set, the splash skips the dialog and goes straight on.
        MMKV.defaultMMKV().encode("policy_shown", true)
        shadowOf(app).grantPermissions(*splashPermissions, Manifest.permission.READ_PHONE_STATE)
        val oldToken = AppUtils.getToken()
        startSplash()
        assertEquals(MainActivity::class.java, nextScreen())
        // A changed token shows the splash signed in again rather than reusing the stored one.
        assertTrue(AppUtils.getToken() != oldToken)
    }

    @Test
    fun backAfterTwoMinutesInTheBackgroundShowsTheSplashAd() {
        val controller = Robolectric.buildActivity(PictureMgrActivity::class.java).setup()
        // lastActiveTime is private, so it is set through reflection to fake time spent in the
        // background.
        val lastActive = MyApplication::class.java.getDeclaredField("lastActiveTime").apply { isAccessible = true }
        controller.pause().stop()
        lastActive.set(app, System.currentTimeMillis() - 60_000)
        controller.restart()
        // 60 seconds back starts nothing, while 121 seconds starts SplashAdActivity, so the
        // threshold lies between the two.
        assertNull(Host.nextStarted())
        controller.pause().stop()
        lastActive.set(app, System.currentTimeMillis() - 121_000)
        controller.restart()
        val splashAd = Host.launch<SplashAdActivity>(Host.nextStarted()!!)
        val container = splashAd.findViewById<android.view.ViewGroup>(R.id.container)
        // The ad's texts begin with "AD ", and the screen then finishes by itself.
        Host.waitUntil("the splash ad") { Host.texts(container).any { it.startsWith("AD ") } }
        Host.waitUntil("the splash ad's end") { splashAd.isFinishing }
    }

    /**
     * Returns whether onError ran before get returned, so it reports only failures given
     * synchronously; a later error sets the flag after the result is already returned.
     */
    private fun requestUserInfo(): Boolean {
        var failed = false
        HttpUtil.get("/user/info", JsonResponseConverter(UserInfoResp::class.java), object : ResponseCallback<UserInfoResp>() {
            override fun handleResult(resp: UserInfoResp) {}
            override fun onError(t: Throwable) {
                failed = true
            }
        })
        return failed
    }

    @Test
    fun expiredTokenOpensLogin() {
        // The server data is set to tokenDays of -1 before login, and a request with that token is
        // expected to lead to the login screen.
        serverData { it["tokenDays"] = -1 }
        login()
        requestUserInfo()
        Host.waitUntil("the login screen") { Host.nextStarted()?.component?.className == LoginActivity::class.java.name }
    }

    @Test
    fun invalidTokenIsCheckedAndPostsTheOfflineEvent() {
        // A token the server never issued; the check is expected to post the forced-offline action
        // and start no screen.
        AppUtils.saveLoginRespData(LoginRespData().apply { tokenInfo = TokenInfo().apply { token = "not-issued" } })
        val recorder = Recorder()
        EventBus.getDefault().register(recorder)
        requestUserInfo()
        Host.waitUntil("the offline event") { "cn.mkcx.loc.ACTION_ON_FORCED_TO_GO_OFFLINE" in recorder.actions }
        assertNull(Host.nextStarted())
    }

    @Test
    fun requestWithoutTokenFailsAtOnce() {
        AppUtils.clearLoginRespData()
        // With no login the request fails before get returns.
        assertTrue(requestUserInfo())
    }

    @Test
    fun emptyTokenCheckReportsInvalidWithoutOfflineEvent() {
        AppUtils.clearLoginRespData()
        val recorder = Recorder()
        EventBus.getDefault().register(recorder)
        var valid: Boolean? = null
        HttpUtil.checkTokenExpires(false) { valid = it }
        // The check answers false synchronously when no token is stored.
        assertEquals(false, valid)
        // Half a second is let pass so a late event would show up, yet none is posted.
        Host.advance(500)
        assertTrue(recorder.actions.isEmpty())
    }

}
