/*
 * Drives SettingsActivity and FeedbackActivity under Robolectric with a logged-in account. It
 * checks what they show, which screens and intents they start, and what the stored login and the
 * server hold after logout, account deletion and feedback. open() logs in, sets auto_login and
 * builds the settings screen, and confirm() presses the positive button of the latest dialog,
 * which logout and deletion wait for. Effects that need a server reply are polled with
 * Host.waitUntil rather than read at once.
 */
package cn.lormetro.qingli

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.lormetro.qingli.data.entity.AppShareInfo
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.ui.WebViewActivity
import cn.lormetro.qingli.ui.login.LoginActivity
import cn.lormetro.qingli.ui.settings.FeedbackActivity
import cn.lormetro.qingli.ui.settings.SettingsActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Settings and feedback. */
class SettingsTest : AppTest() {

    private fun open(): SettingsActivity {
        login("13822223333")
        // Set so the logout test can see the flag cleared.
        MMKV.defaultMMKV().encode("auto_login", true)
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    private fun text(activity: SettingsActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun confirm() = Host.latestDialog()!!.findViewById<View>(R.id.tvPositive).performClick()

    @Test
    fun settingsShowTheAccountAndOpenTheirPages() {
        // Share info is set before the screen opens, since the share row's visibility and the
        // shared text come from it.
        app.shareInfo = AppShareInfo().apply { description = "清理大师"; url = "https://app.example/share" }
        val settings = open()
        assertEquals("账号：13822223333", text(settings, R.id.tvAccount))
        assertEquals("会员：未开通", text(settings, R.id.tvVipStatus))
        // The e-mail line is filled in later, so it is polled.
        Host.waitUntil("the service e-mail") { text(settings, R.id.tvServiceEmail) == "客服邮箱：service@qingli.example" }
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.share).visibility)

        settings.findViewById<View>(R.id.share).performClick()
        // The share row starts a chooser wrapping a send intent whose text is description +
        // "。点击体验：" + url.
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("清理大师。点击体验：https://app.example/share", send.getStringExtra(Intent.EXTRA_TEXT))

        settings.findViewById<View>(R.id.userAgreement).performClick()
        val agreement = Host.nextStarted()!!
        assertEquals(WebViewActivity::class.java.name, agreement.component!!.className)
        assertEquals("用户协议", agreement.getStringExtra("title"))
        settings.findViewById<View>(R.id.privacyPolicy).performClick()
        assertEquals("隐私政策", Host.nextStarted()!!.getStringExtra("title"))
        settings.findViewById<View>(R.id.feedback).performClick()
        assertEquals(FeedbackActivity::class.java.name, Host.nextStarted()!!.component!!.className)
    }

    @Test
    fun shareRowIsHiddenWithoutShareInfo() {
        // Without share info the row is hidden entirely (GONE).
        app.shareInfo = null
        assertEquals(View.GONE, open().findViewById<View>(R.id.share).visibility)
    }

    @Test
    fun logoutClearsTheLoginAndOpensLogin() {
        val settings = open()
        val login = AppUtils.getLoginRespData()!!
        settings.findViewById<View>(R.id.logout).performClick()
        confirm()
        assertEquals(LoginActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        // Logout removes the stored login and the auto-login flag but keeps the username.
        assertNull(AppUtils.getLoginRespData())
        assertFalse(MMKV.defaultMMKV().decodeBool("auto_login"))
        assertEquals("13822223333", AppUtils.getUsername())
        // The server dropped the old token: checked with it until the logout has arrived.
        AppUtils.saveLoginRespData(login)
        var valid: Boolean? = true
        // Each round starts a token check only when the previous one answered true. Setting valid
        // to null marks a check in flight, so no second one starts before it answers, and polling
        // ends at the first false.
        Host.waitUntil("the server to refuse the old token") {
            if (valid == true) {
                valid = null
                HttpUtil.checkTokenExpires(true) { valid = it }
            }
            valid == false
        }
    }

    @Test
    fun deleteAccountRemovesTheUserOnTheServer() {
        val settings = open()
        settings.findViewById<View>(R.id.deleteAccount).performClick()
        // Deletion first shows a dialog whose text begins with the confirmation prompt.
        assertTrue(Host.texts(Host.latestDialog()!!.window!!.decorView).any { it.startsWith("确认注销账号") })
        confirm()
        Host.waitUntil("the login screen") { Host.nextStarted()?.component?.className == LoginActivity::class.java.name }
        assertEquals("账号已注销", latestToast())
        // Unlike logout, deletion also clears the username.
        assertNull(AppUtils.getUsername())
        assertNull(AppUtils.getLoginRespData())
        var registered: Boolean? = null
        // Logging in again with the same number is expected to report register = true, showing the
        // server no longer knew the user.
        cn.lormetro.qingli.net.HttpUtil.login("13822223333", "1") { _, _, data -> registered = data?.register }
        Host.waitUntil("a new login") { registered != null }
        assertEquals(true, registered)
    }

    @Test
    fun feedbackRefusesEmptyAndLongTextsAndSendsTheRest() {
        login()
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        val content = feedback.findViewById<EditText>(R.id.content)
        val submit = feedback.findViewById<View>(R.id.submit)
        // An empty text is refused locally with a toast, so no server reply is awaited.
        submit.performClick()
        idle()
        assertEquals("反馈内容不能为空", latestToast())
        // 201 characters exceed the limit.
        content.setText("很".repeat(201))
        submit.performClick()
        idle()
        assertEquals("字数超过限制", latestToast())
        // Blanks pass the local checks and reach the server, which refuses them; the screen stays
        // open.
        content.setText("   ")
        submit.performClick()
        Host.waitUntil("the refusal") { latestToast() == "反馈失败" }
        assertFalse(feedback.isFinishing)
        // 9 characters plus 191 gives 200, which is accepted, so the limit lies between 200 and
        // 201.
        val text = "清理后相册打不开了" + "。".repeat(191)
        content.setText(text)
        submit.performClick()
        Host.waitUntil("the reply") { feedback.isFinishing }
        assertEquals("反馈成功", latestToast())
        // The server is expected to record the exact text with channel "official".
        assertTrue(server.feedback().any { it["content"] == text && it["channel"] == "official" })
    }
}
