/*
 * Drives the login screen under Robolectric. Each test builds a fresh LoginActivity through open,
 * types into its fields by view id, clicks, then runs the looper with Host until the screen or
 * stored state changes. The checks cover the send-code countdown kept in MMKV under
 * "sms_last_send_time", the refusal toasts, and the switch between the phone and code layouts.
 * They also cover the callback that turns a login reply into a success or a message.
 */
package cn.lormetro.qingli

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.lormetro.qingli.data.entity.LoginResp
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.ui.login.LoginActivity
import cn.lormetro.qingli.ui.main.MainActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Login with a phone and an SMS code, and the checks it rests on. */
class LoginTest : AppTest() {
    private lateinit var activity: LoginActivity

    /**
     * open stores the activity in the field that type, click, shown and sendCodeLabel read, so it
     * must run before any of them; the 200 ms advance lets the posts queued during setup run.
     */
    private fun open(): LoginActivity {
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Host.advance(200)
        return activity
    }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun sendCodeLabel() = activity.findViewById<TextView>(R.id.btnSendCode).text.toString()

    @Test
    fun sendCodeThenLoginOpensMain() {
        open()
        assertEquals("获取验证码", sendCodeLabel())
        type(R.id.etPhone, "13811112222")
        click(R.id.btnSendCode)
        Host.waitUntil("code entry") { shown(R.id.layoutCode) }
        assertFalse(shown(R.id.layoutPhone))
        assertEquals("验证码发送成功", latestToast())
        Host.advance(200)
        // The countdown's number depends on the time passed, so only the label's shape is checked.
        assertTrue(sendCodeLabel(), sendCodeLabel().matches(Regex("\\d+后可重新获取")))
        type(R.id.etCode, "2468")
        click(R.id.btnLogin)
        // Each call to nextStarted consumes one started intent, so the wait ends once the one
        // naming MainActivity comes out.
        Host.waitUntil("the main screen") { Host.nextStarted()?.component?.className == MainActivity::class.java.name }
        assertTrue(activity.isFinishing)
        assertNotNull(AppUtils.getToken())
        assertEquals("13811112222", AppUtils.getUsername())
        assertTrue(MMKV.defaultMMKV().decodeBool("auto_login"))
    }

    @Test
    fun sendCodeRefusesEmptyAndInvalidPhonesAndWaitsOutTheCountdown() {
        open()
        type(R.id.etPhone, "")
        click(R.id.btnSendCode)
        idle()
        assertEquals("请输入手机号码", latestToast())
        type(R.id.etPhone, "12345678901")
        click(R.id.btnSendCode)
        idle()
        assertEquals("手机号错误", latestToast())
        assertFalse(shown(R.id.layoutCode))
        // Backdating the last send by 15 s leaves part of the countdown running. The regex accepts
        // 44 or 45 seconds left, allowing for the time passed since the write, and the send tapped
        // next must leave the code layout hidden.
        MMKV.defaultMMKV().encode("sms_last_send_time", System.currentTimeMillis() - 15_000)
        Host.advance(200)
        assertTrue(sendCodeLabel().matches(Regex("4[45]后可重新获取")))
        type(R.id.etPhone, "13811112222")
        click(R.id.btnSendCode)
        Host.advance(500)
        assertFalse(shown(R.id.layoutCode))
    }

    @Test
    fun testNumbersSkipTheSms() {
        open()
        type(R.id.etPhone, "10000000001")
        click(R.id.btnSendCode)
        idle()
        assertTrue(shown(R.id.layoutCode))
        // A number like 10000000001 opens the code entry yet leaves sms_last_send_time at 0, so no
        // countdown starts.
        assertEquals(0L, MMKV.defaultMMKV().decodeLong("sms_last_send_time"))
    }

    @Test
    fun loginRefusesEmptyFieldsAndBackReturnsToPhoneEntry() {
        open()
        type(R.id.etPhone, "10000000002")
        click(R.id.btnSendCode)
        idle()
        click(R.id.btnLogin)
        idle()
        assertEquals("请输入验证码", latestToast())
        type(R.id.etPhone, "")
        click(R.id.btnLogin)
        idle()
        assertEquals("请输入手机号码", latestToast())
        // Back from the code layout returns to phone entry and starts no activity.
        activity.onBackPressed()
        idle()
        assertTrue(shown(R.id.layoutPhone))
        assertNull(Host.nextStarted())
    }

    @Test
    fun failedLoginReplyGivesTheServerMessageOrTheGenericOne() {
        val results = ArrayList<String>()
        // The callback is called directly with no network, first with an empty "{}" body and a
        // null parsed reply, then with a code-400 reply, then with an error; only failure messages
        // are collected.
        val callback = HttpUtil.LoginCallback("13800000000") { success, msg, _ -> if (!success) results.add(msg) }
        val response = retrofit2.Response.success(okhttp3.ResponseBody.create(null, "{}"))
        callback.onSuccess(response, null)
        callback.onSuccess(response, LoginResp().apply { code = 400; msg = "验证码错误" })
        callback.onError(Throwable("down"))
        // A null reply and an error both give the generic "登录失败", while a reply carrying its own
        // msg passes it through; no username is saved in any of the three cases.
        assertEquals(listOf("登录失败", "验证码错误", "登录失败"), results)
        assertNull(AppUtils.getUsername())
    }
}
