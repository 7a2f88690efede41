/*
 * Exercises MainActivity's date and storage header, its buttons, and the gates in front of the
 * picture and video managers, plus MemoryCleanActivity's scan. openMain fakes 16 GiB free of 64
 * GiB, builds the activity and waits until "last_get_config_time" is stamped, so every gate test
 * starts with a config in place. Opened screens are mostly checked through the intents
 * Host.nextStarted returns, not launched; PayActivity is the exception. The VIP expiry, the
 * charging flag and the trial flag, set through AppUtils or the server data, choose which path a
 * tap takes.
 */
package cn.lormetro.qingli

import android.Manifest
import android.app.usage.StorageStatsManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.storage.StorageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lormetro.qingli.data.entity.AppConfig
import cn.lormetro.qingli.data.entity.LoginRespData
import cn.lormetro.qingli.data.entity.UserInfo
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.ui.contact.ContactMgrActivity
import cn.lormetro.qingli.ui.main.MainActivity
import cn.lormetro.qingli.ui.main.MemoryCleanActivity
import cn.lormetro.qingli.ui.pay.PayActivity
import cn.lormetro.qingli.ui.pic.PictureMgrActivity
import cn.lormetro.qingli.ui.settings.SettingsActivity
import cn.lormetro.qingli.ui.video.VideoMgrActivity
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The main screen and its gates, and the memory clean. */
class MainTest : AppTest() {
    private val gib = 1024L * 1024 * 1024

    private fun openMain(): MainActivity {
        val stats = app.getSystemService(StorageStatsManager::class.java)
        // 16 GiB free of 64 GiB leaves 48 GiB used, which gives the expected "75%" and "已使用
        // 48.0GB/共 64.0GB".
        shadowOf(stats).setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 16 * gib, 64 * gib)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.waitUntil("the app config") { MMKV.defaultMMKV().decodeLong("last_get_config_time") > 0 }
        return main
    }

    /**
     * Every poll consumes one started intent, so intents for other classes are dropped on the way
     * to cls.
     */
    private fun started(cls: Class<*>, timeoutMs: Long = 15000) =
        Host.waitUntil(cls.simpleName, timeoutMs) { Host.nextStarted()?.component?.className == cls.name }

    private fun text(main: MainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    @Test
    fun mainShowsDateAndStorageAndOpensTheFunctions() {
        val main = openMain()
        assertEquals(Calendar.getInstance().get(Calendar.YEAR).toString(), text(main, R.id.tvYear))
        assertTrue(text(main, R.id.tvDate).matches(Regex("\\d{1,2}/\\d{1,2}")))
        assertEquals("75%", text(main, R.id.tvPercent))
        assertEquals(String.format("已使用 %.1fGB/共 %.1fGB", 48f, 64f), text(main, R.id.tvUsedSpace))
        main.findViewById<View>(R.id.btnMemoryClean).performClick()
        started(MemoryCleanActivity::class.java)
        main.findViewById<View>(R.id.btnSettings).performClick()
        started(SettingsActivity::class.java)
        // Contacts open once both contact permissions are granted;
        // contactsStayClosedWithoutPermission covers the denied case.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        main.findViewById<View>(R.id.btnContacts).performClick()
        started(ContactMgrActivity::class.java)
    }

    @Test
    fun managersOpenTheirTwoSources() {
        for ((cls, first, second) in listOf(
            Triple(PictureMgrActivity::class.java, R.id.inetPictures, R.id.appPictures),
            Triple(VideoMgrActivity::class.java, R.id.firstTypeEntry, R.id.secondTypeEntry)
        )) {
            val manager = Robolectric.buildActivity(cls).setup().get()
            manager.findViewById<View>(first).performClick()
            // The two entries of each manager start their next screen with extra "type" 0 and 1;
            // the default of -1 would show a missing extra.
            assertEquals(0, Host.nextStarted()!!.getIntExtra("type", -1))
            manager.findViewById<View>(second).performClick()
            assertEquals(1, Host.nextStarted()!!.getIntExtra("type", -1))
        }
    }

    @Test
    fun contactsStayClosedWithoutPermission() {
        val main = openMain()
        main.findViewById<View>(R.id.btnContacts).performClick()
        val request = shadowOf(main).lastRequestedPermission
        // Answers the request as denied: -1, which is PackageManager.PERMISSION_DENIED, for every
        // permission asked.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        Host.advance(200)
        assertNull(Host.nextStarted())
    }

    @Test
    fun vipOpensPicturesAtOnce() {
        val main = openMain()
        // A vipExpires one day ahead (86 400 000 ms) makes the user a VIP, so the picture button
        // opens the manager at once, with no dialog.
        AppUtils.saveLoginRespData(LoginRespData().apply { userInfo = UserInfo().apply { id = 1; vipExpires = System.currentTimeMillis() + 86_400_000 } })
        main.findViewById<View>(R.id.btnPicture).performClick()
        assertEquals(PictureMgrActivity::class.java.name, Host.nextStarted()!!.component!!.className)
    }

    @Test
    fun chargingOffPlaysARewardVideoThenOpens() {
        val main = openMain()
        // With isCharge false, the video button plays a reward video, stamping
        // "last_play_video_ad_time", before opening the manager.
        AppUtils.saveAppConfig(AppConfig().apply { isCharge = false })
        main.findViewById<View>(R.id.btnVideo).performClick()
        started(VideoMgrActivity::class.java)
        assertTrue(MMKV.defaultMMKV().decodeLong("last_play_video_ad_time") > 0)
    }

    @Test
    fun trialDialogOffersAVideoOrTheVip() {
        val main = openMain()
        main.findViewById<View>(R.id.btnPicture).performClick()
        // Without VIP, the picture button shows a trial dialog; its positive button opens
        // PayActivity and its negative button leads on to the manager.
        val dialog = Host.latestDialog()!!
        assertTrue(Host.texts(dialog.window!!.decorView).contains("开通会员可免广告"))
        dialog.findViewById<View>(R.id.tvPositive).performClick()
        started(PayActivity::class.java)
        main.findViewById<View>(R.id.btnPicture).performClick()
        Host.latestDialog()!!.findViewById<View>(R.id.tvNegative).performClick()
        started(PictureMgrActivity::class.java)
    }

    @Test
    fun withoutTrialThePayScreenOpensAndItsCancelFallsBackToAVideo() {
        // Sets showTrial to false in the appConfig of the server data, so the video button goes
        // straight to PayActivity; backing out of that screen then leads on to the video manager.
        serverData { (it["appConfig"] as JSONObject)["showTrial"] = false }
        login()
        val main = openMain()
        main.findViewById<View>(R.id.btnVideo).performClick()
        val pay = Host.launch<PayActivity>(Host.nextStarted()!!)
        pay.onBackPressed()
        started(VideoMgrActivity::class.java)
    }

    /**
     * Installs a package flagged both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP and labelled "系统组件",
     * which the memory clean lists.
     */
    private fun installUpdatedSystemApp(name: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.example.system.$name"
        applicationInfo = ApplicationInfo().apply {
            packageName = "com.example.system.$name"
            flags = ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
            nonLocalizedLabel = "系统组件"
        }
    })

    @Test
    fun memoryCleanListsUpdatedSystemAppsThenShowsAnInterstitial() {
        installUpdatedSystemApp("updated")
        val clean = Robolectric.buildActivity(MemoryCleanActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, clean.findViewById<View>(R.id.ivScanning).visibility)
        // The scan shows each found app's label and icon in turn, then hides the scanning image
        // and reports "清理完成".
        Host.waitUntil("the app listed") { clean.findViewById<TextView>(R.id.tvAppName).text.toString() == "系统组件" }
        assertNotNull(clean.findViewById<ImageView>(R.id.ivAppIcon).drawable)
        Host.waitUntil("the scan's end") { clean.findViewById<View>(R.id.ivScanning).visibility == View.GONE }
        assertEquals("清理完成", clean.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertTrue(Host.latestDialog()!!.isShowing)
        // The interstitial after the scan is a dialog whose only visible text starts with "AD ".
        assertTrue(Host.texts(Host.latestDialog()!!.window!!.decorView).single().startsWith("AD "))
    }

    @Test
    fun memoryCleanClosedDuringTheScanLoadsNoAd() {
        // 20 apps keep the scan going for 1.4 s, well past the tap on Back.
        (1..20).forEach { installUpdatedSystemApp("app$it") }
        val clean = Robolectric.buildActivity(MemoryCleanActivity::class.java).setup().get()
        clean.findViewById<View>(R.id.btnBack).performClick()
        // Back finishes the activity at once. The real-time sleep lets the scan run out, and the 2
        // s advance runs anything it posted, after which no dialog may exist.
        Thread.sleep(1700)
        Host.advance(2000)
        assertNull(Host.latestDialog())
    }
}
