package cn.lormetro.qingli

import android.os.Looper
import cn.lormetro.qingli.data.entity.LoginRespData
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.net.HttpUtil
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import stubserver.TestServer

/**
 * A test of the app as MyApplication starts it: the ad config is loaded before the test begins.
 */
@RunWith(QingliTestRunner::class)
abstract class AppTest {
    val app: MyApplication get() = MyApplication.getInstance()
    val server: StubServer get() = TestServer.server

    @Before
    fun startApp() {
        // EventBus.getDefault() lives for the JVM: drop the subscribers of earlier tests' activities.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        Host.waitUntil("the ad config") { app.adConfig != null }
    }

    @After
    fun resetStandIns() {
        PayTask.answerWith("6001")
        WXAPIFactory.answerPayWith(-2)
        server.useData(StubServer.defaultData())
    }

    /** The server's data with one change made to it. */
    fun serverData(change: (JSONObject) -> Unit) {
        server.useData(JSON.parseObject(StubServer.defaultData()).also(change).toJSONString())
    }

    /** Signs in through HttpUtil.login and returns the stored login. */
    fun login(phone: String = "13800000000"): LoginRespData {
        var done = false
        HttpUtil.login(phone, "1234") { success, msg, _ -> check(success) { msg }; done = true }
        Host.waitUntil("login") { done }
        return AppUtils.getLoginRespData()!!
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
