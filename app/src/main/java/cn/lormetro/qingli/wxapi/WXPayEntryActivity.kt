package cn.lormetro.qingli.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.entity.WXPayResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * 微信支付结果回调页：把结果以 WXPayResult 发给 PayViewModel 后关闭
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PayViewModel stores the order's WeChat appId in MyApplication.wxAppId before paying.
        api = WXAPIFactory.createWXAPI(this, MyApplication.getInstance().wxAppId)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(WXPayResult(resp.errCode))
        }
        finish()
    }
}
