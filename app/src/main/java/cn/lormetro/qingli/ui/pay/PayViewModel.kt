/*
 * Drives a membership purchase: it loads the goods list, places an order with the server, hands
 * the returned payment body to the Alipay or WeChat SDK, then asks the server for the order's
 * final status before refreshing the stored user info. A WeChat result arrives later as an
 * EventBus event rather than a return value, so the order ID is held in pendingOrderId until
 * polling reaches an end state. Alipay's blocking payV2 call and the one-second polling retries
 * run on the application executor, bounded by unpaidQueryCount and errorQueryCount, which buyVip
 * resets before each order. UI state is exposed through the LiveData fields, including one-shot
 * success and failure events.
 */
package cn.lormetro.qingli.ui.pay

import android.app.Activity
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.data.entity.Goods
import cn.lormetro.qingli.data.entity.GoodsResp
import cn.lormetro.qingli.data.entity.LoginRespData
import cn.lormetro.qingli.data.entity.OrderData
import cn.lormetro.qingli.data.entity.OrderResp
import cn.lormetro.qingli.data.entity.Resp
import cn.lormetro.qingli.data.entity.StringResp
import cn.lormetro.qingli.data.entity.UserInfoResp
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.device.DeviceHelper
import cn.lormetro.qingli.entity.AliPayResult
import cn.lormetro.qingli.entity.Event
import cn.lormetro.qingli.entity.WXPayResult
import cn.lormetro.qingli.entity.WxPayAppOrderResult
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.net.ResponseCallback
import cn.lormetro.qingli.ui.BaseViewModel
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.github.tos.common.util.Logger
import com.github.tos.common.util.ToastUtils
import com.github.tos.common.util.UiUtils
import com.github.tos.http.converter.JsonResponseConverter
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class PayViewModel : BaseViewModel() {
    /**
     * Counts re-polls made after the server answers "unpaid"; queryOrderStatus allows ten, so an
     * order that stays unpaid gets eleven status requests, about ten seconds apart in total,
     * before the fail event.
     */
    var unpaidQueryCount = 0
    /**
     * Counts re-polls made after an unsuccessful or data-less status response; capped at three
     * retries, so four requests in total before giving up.
     */
    var errorQueryCount = 0

    // 待支付订单ID
    private var pendingOrderId = ""

    /**
     * Set true when an order or goods fetch starts; every terminal branch of the order and polling
     * paths sets it back to false.
     */
    val loading = MutableLiveData<Boolean>()
    val goodsList = MutableLiveData<List<Goods>>()
    val username = MutableLiveData<String>()
    /**
     * Each emission wraps Unit in a new Event, so repeated failures still produce a distinct value
     * for observers.
     */
    val payFailEvent = MutableLiveData<Event<Unit>>()
    val paySuccessEvent = MutableLiveData<Event<Unit>>()

    /**
     * goodsList starts as an empty list, so the non-null assertion in buyVip holds even before
     * fetchGoodsList returns; in that case goodsId stays -1.
     */
    init {
        goodsList.value = emptyList()
        username.value = AppUtils.getUsername()
    }

    override fun onCreate(owner: LifecycleOwner) {
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
    }

    /**
     * No threadMode is given, so EventBus delivers this on the thread that posted the WXPayResult.
     */
    @Subscribe
    fun onWXPayResult(result: WXPayResult) { // 微信支付结果回调
        // Code -2 is handled as a cancellation: the server order is cancelled and loading ends.
        // Any other code, success or error, is settled by asking the server instead of trusting
        // the client-side result.
        if (result.code == -2) {
            cancelOrder(pendingOrderId)

            ToastUtils.showShort("付款已取消")
            loading.value = false
            MobclickAgent.onEvent(
                MyApplication.getInstance(),
                "cancel_pay",
                "微信_" + AppUtils.getChannel()
            )
        } else {
            // pendingOrderId is cleared whenever a WeChat flow ends, so a late or repeated event
            // after that point starts no query.
            if (pendingOrderId.isNotEmpty()) {
                queryOrderStatus(pendingOrderId, false)
            }
        }
    }

    /**
     * Uses the first checked goods item, which fetchGoodsList pre-selects as the head of the list.
     */
    fun buyVip(v: View) {
        val context = v.context
        val activity = UiUtils.getActivityByContext(context)
        MobclickAgent.onEvent(MyApplication.getInstance(), "click_open_vip", AppUtils.getChannel())
        // Stays -1 and is sent as such when no item is checked or the list is empty.
        var goodsId = -1
        val goodsList = this.goodsList.value
        for (goods in goodsList!!) {
            if (goods.checked) {
                goodsId = goods.id!!
                break
            }
        }

        // Both retry budgets are reset here so they apply to this purchase only, not to earlier
        // ones.
        unpaidQueryCount = 0
        errorQueryCount = 0
        loading.value = true

        val params = JSONObject()
        params["appChannel"] = AppUtils.getChannel()
        params["goodsId"] = goodsId
        // True only when WeChat pay is enabled for the app and the WeChat app is installed on the
        // device.
        params["supportWx"] = AppUtils.isWechatPaySupported() && DeviceHelper.isWeChatInstalled(
            activity
        )
        params["supportAli"] = AppUtils.isAlipaySupported()
        HttpUtil.postForm(
            "/pay/order/randompay",
            params,
            JsonResponseConverter(OrderResp::class.java),
            object : ResponseCallback<OrderResp>() {
                override fun handleResult(orderResp: OrderResp) {
                    if (orderResp.isSuccessful && orderResp.data != null) {
                        // A successful response with data moves on to SDK dispatch; loading stays
                        // true until a later branch ends the flow.
                        dispatchPay(activity, orderResp.data!!)
                    } else {
                        loading.value = false
                        Logger.e("PayViewModel", "下单失败：" + orderResp.msg)
                        ToastUtils.showShort("支付发起失败")
                        MobclickAgent.onEvent(
                            MyApplication.getInstance(),
                            "place_order_fail",
                            "下单失败"
                        )
                    }
                }

                override fun onError(throwable: Throwable) {
                    loading.value = false
                    Logger.e("PayViewModel", "下单失败：" + throwable.message)
                    ToastUtils.showShort("网络异常")
                    MobclickAgent.onEvent(
                        MyApplication.getInstance(),
                        "place_order_fail",
                        "下单失败"
                    )
                }
            })
    }

    private fun dispatchPay(activity: Activity, orderData: OrderData) {
        // Both the payment body and the order ID are required downstream (SDK input and status
        // polling), so a missing one ends the flow here.
        if (TextUtils.isEmpty(orderData.paymentBody) || TextUtils.isEmpty(orderData.orderId)) {
            ToastUtils.showShort("付款失败")
            loading.value = false
            return
        } else {
            val payMethod = orderData.payMethod
            // payMethod 0 routes to Alipay and 1 to WeChat; null or any other value ends the flow
            // with a failure toast.
            if (payMethod != null && payMethod == 0) {
                // alipay
                payWithAlipay(activity, orderData)
            } else if (payMethod != null && payMethod == 1) {
                // wechat
                payWithWechat(activity, orderData)
            } else {
                ToastUtils.showShort("付款失败")
                loading.value = false
            }
        }
    }

    private fun payWithAlipay(activity: Activity, orderData: OrderData) {
        // payV2 blocks until the Alipay UI returns, so the call runs on the application executor
        // rather than the caller's thread.
        MyApplication.getInstance().executor.execute(object : Runnable {
            override fun run() {
                val alipay = PayTask(activity)
                //获取订单支付相关的信息
                val result = alipay.payV2(orderData.paymentBody!!, true)
                val aliPayResult = AliPayResult(result)
                val resultStatus = aliPayResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                var message = "付款失败"
                // 9000 only reflects the client SDK's report; success is emitted only after the
                // server status query confirms "success".
                if ("9000" == resultStatus) {
                    queryOrderStatus(orderData.orderId!!, false)
                    return
                } else {
                    // Every non-9000 outcome cancels the server order first, whatever the status
                    // turns out to be.
                    cancelOrder(orderData.orderId!!)

                    // 判断resultStatus 为非9000则代表可能支付失败
                    if (resultStatus != null) {
                        // The branches differ only in logging and analytics labels, except that
                        // 6001 switches the toast to the cancel message and 4000 also files an
                        // exception report when a payId exists.
                        when (resultStatus) {
                            "4000" -> {
                                Logger.e(
                                    "PayViewModel",
                                    "订单支付失败，" + aliPayResult.memo + '，' + aliPayResult.result
                                )
                                MobclickAgent.onEvent(
                                    MyApplication.getInstance(),
                                    "pay_fail",
                                    "支付宝_code4000"
                                )
                                // 上报支付异常
                                if (!TextUtils.isEmpty(orderData.payId)) {
                                    reportPayException(orderData.payMethod!!, orderData.payId!!)
                                }
                            }

                            "5000" -> {
                                Logger.e("PayViewModel", "订单支付失败，重复请求")
                                MobclickAgent.onEvent(
                                    MyApplication.getInstance(),
                                    "pay_fail",
                                    "支付宝_重复请求"
                                )
                            }

                            "6001" -> {
                                Logger.e("PayViewModel", "订单支付失败，用户取消")
                                message = "付款已取消"
                                MobclickAgent.onEvent(
                                    MyApplication.getInstance(),
                                    "cancel_pay",
                                    "支付宝_" + AppUtils.getChannel()
                                )
                            }

                            "6002" -> {
                                Logger.e("PayViewModel", "订单支付失败，网络错误")
                                MobclickAgent.onEvent(
                                    MyApplication.getInstance(),
                                    "pay_fail",
                                    "支付宝_网络错误"
                                )
                            }

                            "其它" -> {
                                Logger.e("PayViewModel", "订单支付失败，其它支付错误")
                                MobclickAgent.onEvent(
                                    MyApplication.getInstance(),
                                    "pay_fail",
                                    "支付宝_未知错误"
                                )
                            }
                            else -> {
                                Logger.e("PayViewModel", "订单支付失败，未知错误")
                                MobclickAgent.onEvent(
                                    MyApplication.getInstance(),
                                    "pay_fail",
                                    "支付宝_未知错误"
                                )
                            }
                        }
                    } else {
                        Logger.e("PayViewModel", "订单支付失败，未知错误")
                        MobclickAgent.onEvent(
                            MyApplication.getInstance(),
                            "pay_fail",
                            "支付宝_未知错误"
                        )
                    }

                    // This code runs on the executor thread, so the loading update is posted to
                    // the UI thread; the toast call after it is made directly from the worker.
                    activity.runOnUiThread { loading.value = false }
                    ToastUtils.showShort(message)
                }
            }
        })
    }

    private fun payWithWechat(activity: Activity, orderData: OrderData) {
        // 保存待支付订单ID
        pendingOrderId = orderData.orderId!!

        try {
            val wxPayAppOrderResult =
                JSON.parseObject(orderData.paymentBody!!, WxPayAppOrderResult::class.java)
            MyApplication.getInstance().wxAppId = wxPayAppOrderResult.appid
            val api = WXAPIFactory.createWXAPI(activity, wxPayAppOrderResult.appid)
            val payRequest = PayReq()
            payRequest.appId = wxPayAppOrderResult.appid
            payRequest.partnerId = wxPayAppOrderResult.partnerid
            payRequest.prepayId = wxPayAppOrderResult.prepayid
            payRequest.packageValue = wxPayAppOrderResult.packageValue
            payRequest.nonceStr = wxPayAppOrderResult.noncestr
            payRequest.timeStamp = wxPayAppOrderResult.timestamp
            payRequest.sign = wxPayAppOrderResult.sign
            // sendReq returns false when the request could not be handed to WeChat; then no result
            // event will follow, so the order is cancelled and the pending ID cleared here.
            val flag = api.sendReq(payRequest)

            if (flag) {
                Logger.d("PayViewModel", "微信支付调起成功")
            } else {
                cancelOrder(pendingOrderId)

                loading.value = false
                pendingOrderId = "" // 清除待支付订单ID
                ToastUtils.showShort("付款失败")
                Logger.e("PayViewModel", "微信支付调起失败")
                MobclickAgent.onEvent(MyApplication.getInstance(), "place_order_fail", "微信支付调起失败")
            }
        } catch (e: Exception) {
            cancelOrder(pendingOrderId)

            pendingOrderId = "" // 清除待支付订单ID
            loading.value = false
            Logger.e("PayViewModel", "微信支付数据解析异常：" + e.message)
            ToastUtils.showShort("付款失败")
            MobclickAgent.onEvent(MyApplication.getInstance(), "place_order_fail", "微信支付调起失败")
        }
    }

    // 查询支付结果，silent为true时不处理查询结果
    private fun queryOrderStatus(orderId: String, silent: Boolean) {
        // Polls the server's view of the order. For example, answers unpaid, unpaid, success give
        // two retries, unpaidQueryCount ends at 2, then user info is refreshed and the success
        // event fires.
        val params = JSONObject()
        params["orderId"] = orderId
        HttpUtil.postForm(
            "/pay/order/status",
            params,
            JsonResponseConverter(StringResp::class.java),
            object : ResponseCallback<StringResp>() {
                override fun handleResult(statusResp: StringResp) {
                    if (silent) {
                        return
                    }

                    if (statusResp.isSuccessful && statusResp.data != null) {
                        // "success", "closed" and "refund" are terminal and clear pendingOrderId;
                        // "unpaid" retries while under the cap; anything else, including unpaid at
                        // the cap, ends in the fail event.
                        if (statusResp.data == "success") { // 支付成功
                            pendingOrderId = ""
                            fetchUserInfo(Runnable { paySuccessEvent.value = Event(Unit) })
                        } else if (statusResp.data == "closed") { // 订单已关闭
                            pendingOrderId = ""
                            loading.value = false
                            ToastUtils.showShort("支付超时")
                        } else if (statusResp.data == "refund") { // 已退款
                            pendingOrderId = ""
                            loading.value = false
                            ToastUtils.showShort("付款已取消")
                        } else if (statusResp.data == "unpaid" && unpaidQueryCount < 10) { // 未付款，且未超过次数上限
                            // 继续查询支付结果
                            val executor = MyApplication.getInstance().executor
                            executor.execute(object : Runnable {
                                override fun run() {
                                    // The sleep spaces requests one second apart on the executor
                                    // thread, and the next query is issued from that worker
                                    // thread.
                                    Thread.sleep(1000)
                                    unpaidQueryCount++
                                    queryOrderStatus(orderId, false)
                                }
                            })
                        } else {
                            pendingOrderId = ""
                            loading.value = false
                            Logger.e("PayViewModel", "支付结果查询失败：" + statusResp.msg)
                            payFailEvent.value = Event(Unit)
                        }
                    } else {
                        // An unsuccessful response or one without data is retried separately from
                        // "unpaid"; after three retries the user info is refreshed before the fail
                        // event is emitted.
                        if (errorQueryCount < 3) {
                            val executor = MyApplication.getInstance().executor
                            executor.execute(object : Runnable {
                                override fun run() {
                                    Thread.sleep(1000)
                                    errorQueryCount++
                                    queryOrderStatus(orderId, false)
                                }
                            })
                        } else {
                            // 查询次数已达上限，终止查询，提醒用户支付失败
                            pendingOrderId = ""
                            loading.value = false
                            Logger.e("PayViewModel", "支付结果查询次数已达上限")
                            // fetchUserInfo also clears loading and logs out on any failure, in
                            // which case the fail event is never emitted.
                            fetchUserInfo(Runnable { payFailEvent.value = Event(Unit) })
                        }
                    }
                }

                // A transport error ends polling at once with no retry, unlike an unsuccessful
                // response, and leaves the retry counters unchanged.
                override fun onError(throwable: Throwable) {
                    if (silent) {
                        return
                    }

                    pendingOrderId = ""
                    loading.value = false
                    Logger.e("PayViewModel", "支付结果查询失败：" + throwable.message)
                    payFailEvent.value = Event(Unit)
                }
            })
    }

    /**
     * 查询用户详细信息
     */
    private fun fetchUserInfo(onFetched: Runnable) {
        // On success the fetched user info replaces the one inside the stored login data before
        // onFetched runs; any failure logs the user out and skips onFetched, so neither pay event
        // fires on that path.
        HttpUtil.get(
            "/user/info",
            JsonResponseConverter(UserInfoResp::class.java),
            object : ResponseCallback<UserInfoResp>() {
                override fun handleResult(userInfoResp: UserInfoResp) {
                    loading.value = false

                    if (userInfoResp.isSuccessful) {
                        // 更新本地用户的登录数据
                        val loginRespData: LoginRespData = AppUtils.getLoginRespData()!!
                        loginRespData.userInfo = userInfoResp.data
                        AppUtils.saveLoginRespData(loginRespData)
                        onFetched.run()
                    } else {
                        logout()
                    }
                }

                override fun onError(throwable: Throwable) {
                    loading.value = false
                    logout()
                }
            })
    }

    private fun logout() {
        // Turning off the auto_login flag in the default MMKV store before opening the login
        // screen keeps the app from signing back in silently.
        MMKV.defaultMMKV().encode("auto_login", false)
        ActivityNavigator.openLogin(MyApplication.getInstance())
    }

    /**
     * Fire-and-forget report for the Alipay 4000 case; its outcome is only logged and never
     * changes the pay flow.
     */
    private fun reportPayException(payMethod: Int, payId: String) {
        val params = HashMap<String, Any>()
        params["payMethod"] = payMethod
        params["payId"] = payId
        HttpUtil.postForm(
            "/pay/exception/alarm",
            params,
            JsonResponseConverter(Resp::class.java),
            object : ResponseCallback<Resp>() {
                override fun handleResult(resp: Resp) {
                    if (resp.isSuccessful) {
                        Logger.d("PayViewModel", "支付异常上报成功")
                    } else {
                        Logger.e("PayViewModel", "支付异常上报失败：" + resp.msg)
                    }
                }

                override fun onError(throwable: Throwable) {
                    Logger.e("PayViewModel", "订单支付失败：" + throwable.message)
                }
            })
    }

    /**
     * Fire-and-forget: the order ID is appended to the query string as is, and success or failure
     * is only logged, so callers continue their own cleanup either way.
     */
    private fun cancelOrder(orderId: String) {
        HttpUtil.get(
            "/order/cancel?orderId=$orderId",
            JsonResponseConverter(Resp::class.java),
            object : ResponseCallback<Resp>() {
                override fun handleResult(resp: Resp) {
                    if (resp.isSuccessful) {
                        Logger.d("PayViewModel", "取消订单成功")
                    } else {
                        Logger.e("PayViewModel", "取消订单失败：" + resp.msg)
                    }
                }

                override fun onError(throwable: Throwable) {
                    Logger.e("PayViewModel", "取消订单失败：" + throwable.message)
                }
            })
    }

    /**
     * Loads the purchasable items and pre-checks the first one, which is the item buyVip picks
     * when nothing else is checked.
     */
    fun fetchGoodsList() {
        loading.value = true
        HttpUtil.get(
            "/goods/app/list?appId=" + AppUtils.getPackageName(),
            JsonResponseConverter(GoodsResp::class.java),
            object : ResponseCallback<GoodsResp>() {
                override fun handleResult(resp: GoodsResp) {
                    loading.value = false

                    // An empty or failed response leaves goodsList at its previous value,
                    // initially the empty list from init.
                    if (resp.isSuccessful && resp.data != null && !resp.data!!.isEmpty()) {
                        resp.data!![0].checked = true
                        goodsList.value = resp.data
                    } else {
                        Logger.e(
                            "PayViewModel",
                            "会员商品获取失败：" + resp.msg + ", size = " + resp.data?.size
                        )
                        ToastUtils.showShort("会员列表获取失败")
                    }
                }

                override fun onError(throwable: Throwable) {
                    loading.value = false
                    Logger.e("PayViewModel", "会员商品获取失败：" + throwable.message)
                    ToastUtils.showShort("网络异常")
                }
            })
    }
}
