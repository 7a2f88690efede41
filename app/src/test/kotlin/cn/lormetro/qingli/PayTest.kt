/*
 * Drives PayActivity against the test server and stubbed payment SDKs. open saves an AppConfig
 * naming the payment methods, logs in, and waits until all three goods cards are bound. buy taps
 * Buy and returns the id of the order the server newly recorded. PayTask.answerWith and
 * WXAPIFactory.answerPayWith set what the SDKs answer. The tests then check the order's status on
 * the server, the toast, the progress view and whether the screen finishes.
 */
package cn.lormetro.qingli

import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.lormetro.qingli.data.entity.AppConfig
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.ui.pay.PayActivity
import cn.lormetro.qingli.wxapi.WXPayEntryActivity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Buying the VIP through Alipay or WeChat, and the payment's answers. */
class PayTest : AppTest() {

    /**
     * The config is saved before the activity is built, so the screen reads it on creation.
     */
    private fun open(config: AppConfig = AppConfig().apply { supportAlipay = true }): PayActivity {
        AppUtils.saveAppConfig(config)
        login("13833334444")
        val pay = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        val goods = pay.findViewById<RecyclerView>(R.id.rvGoods)
        // Position 2 must be bound as well, so card can reach every card.
        Host.waitUntil("the goods") { goods.adapter!!.itemCount == 3 && goods.findViewHolderForAdapterPosition(2) != null }
        return pay
    }

    private fun card(pay: PayActivity, position: Int): View =
        pay.findViewById<RecyclerView>(R.id.rvGoods).findViewHolderForAdapterPosition(position)!!.itemView

    private fun buy(pay: PayActivity): String {
        // Counting the orders first means the new one is the last id in the server's list.
        val before = server.orderIds().size
        pay.findViewById<View>(R.id.btnBuy).performClick()
        Host.waitUntil("the order") { server.orderIds().size > before }
        return server.orderIds().last()
    }

    private fun busy(pay: PayActivity) = pay.findViewById<View>(R.id.progress).visibility == View.VISIBLE

    @Test
    fun alipayPaymentIsPolledUntilPaidThenTheVipIsShown() {
        val pay = open()
        assertEquals("当前账号：13833334444", pay.findViewById<TextView>(R.id.tvAccount).text.toString())
        assertTrue(card(pay, 0).findViewById<View>(R.id.card).isSelected)
        card(pay, 1).performClick()
        Host.waitUntil("the cards") { pay.findViewById<RecyclerView>(R.id.rvGoods).findViewHolderForAdapterPosition(1) != null }
        assertEquals("季度会员", card(pay, 1).findViewById<TextView>(R.id.tvName).text.toString())
        assertTrue(card(pay, 1).findViewById<View>(R.id.card).isSelected)
        assertFalse(card(pay, 0).findViewById<View>(R.id.card).isSelected)
        // With the SDK answering "9000" the app polls the order; after 1.5 s it is still unpaid
        // and the screen stays open until markPaid.
        PayTask.answerWith("9000")
        val order = buy(pay)
        assertTrue(busy(pay))
        // The second card, 季度会员, is sent as goodsId 2.
        assertEquals(2, server.order(order)["goodsId"])
        Host.advance(1500)
        assertEquals("unpaid", server.order(order)["status"])
        assertFalse(pay.isFinishing)
        server.markPaid(order)
        Host.waitUntil("the paid order") { pay.isFinishing }
        assertTrue(AppUtils.isVip())
        assertEquals(92, AppUtils.getRemainingVipDays())
    }

    @Test
    fun alipayAnswersOtherThanPaidCancelTheOrder() {
        val pay = open()
        // With no answer set, the order is closed with 付款已取消; "4000" closes it too, but with 付款失败.
        val cancelled = buy(pay)
        Host.waitUntil("the cancel") { server.order(cancelled)["status"] == "closed" }
        Host.waitUntil("the toast") { latestToast() == "付款已取消" }
        assertFalse(busy(pay))
        PayTask.answerWith("4000")
        val failed = buy(pay)
        Host.waitUntil("the cancel") { server.order(failed)["status"] == "closed" }
        Host.waitUntil("the toast") { latestToast() == "付款失败" }
        assertFalse(pay.isFinishing)
    }

    @Test
    fun unpaidOrderFailsAfterTenMoreQueries() {
        val pay = open()
        PayTask.answerWith("9000")
        val order = buy(pay)
        // The order never turns paid, and the screen finishes once the queries run out, so the
        // wait allows 30 s.
        Host.waitUntil("the failure", 30_000) { pay.isFinishing }
        assertEquals("unpaid", server.order(order)["status"])
    }

    @Test
    fun wechatAnswersThroughItsEntryActivity() {
        // Installs a package named com.tencent.mm, which the app looks for before it offers WeChat
        // Pay.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val pay = open(AppConfig().apply { supportAlipay = false; supportWechatPay = true })
        val cancelled = buy(pay)
        // The intent the app starts is launched as WXPayEntryActivity, which carries the SDK's
        // answer back to the pay screen.
        Host.waitUntil("the WeChat answer") { Host.nextStarted()?.also { Host.launch<WXPayEntryActivity>(it) } != null }
        Host.waitUntil("the cancel") { server.order(cancelled)["status"] == "closed" }
        assertEquals("付款已取消", latestToast())

        // After answer 0 the app checks the order, which markPaid has already made paid, so the
        // screen finishes.
        WXAPIFactory.answerPayWith(0)
        val paid = buy(pay)
        server.markPaid(paid)
        Host.waitUntil("the WeChat answer") { Host.nextStarted()?.also { Host.launch<WXPayEntryActivity>(it) } != null }
        Host.waitUntil("the paid order") { pay.isFinishing }
        assertTrue(AppUtils.isVip())
    }

    @Test
    fun noPaymentMethodFailsTheOrder() {
        val pay = open(AppConfig().apply { supportAlipay = false; supportWechatPay = false })
        pay.findViewById<View>(R.id.btnBuy).performClick()
        Host.waitUntil("the refusal") { latestToast() == "支付发起失败" }
        assertFalse(busy(pay))
    }

    @Test
    fun closeAndBackPostPayCancel() {
        // The recorder registered on EventBus collects the posted actions; the close button and
        // Back must each post the pay-cancel action once.
        val recorder = StartTest.Recorder()
        EventBus.getDefault().register(recorder)
        val pay = open()
        pay.findViewById<View>(R.id.close).performClick()
        assertTrue(pay.isFinishing)
        Robolectric.buildActivity(PayActivity::class.java).setup().get().onBackPressed()
        assertEquals(listOf("cn.mkcx.loc.ACTION_ON_PAY_CANCEL", "cn.mkcx.loc.ACTION_ON_PAY_CANCEL"), recorder.actions.filter { it.contains("PAY") })
    }
}
