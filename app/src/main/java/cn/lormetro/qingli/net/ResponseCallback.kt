/*
 * Checks each converted response before subclasses see it. A null conversion becomes onError. A
 * Resp with an expired token opens the login screen, and one with an invalid token calls
 * HttpUtil.checkTokenExpires(false); neither case reaches handleResult. onSuccess is final, so
 * every subclass goes through this check.
 */
package cn.lormetro.qingli.net

import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.data.entity.Resp
import cn.lormetro.qingli.device.ActivityNavigator
import com.github.tos.common.util.Logger
import com.github.tos.http.callback.RequestCallback
import okhttp3.ResponseBody
import retrofit2.Response

abstract class ResponseCallback<T> : RequestCallback<T> {

    abstract fun handleResult(resp: T)

    final override fun onSuccess(
        response: Response<ResponseBody>,
        convertedResponse: T?
    ) {
        if (convertedResponse == null) {
            onError(Throwable("响应数据转换错误"))

        } else {
            if (convertedResponse is Resp) {
                if (convertedResponse.isTokenExpired()) {
                    Logger.d("NetCallback", "token过期了")
                    ActivityNavigator.openLogin(MyApplication.getInstance())
                    return
                }
                if (convertedResponse.isTokenInvalid()) {
                    HttpUtil.checkTokenExpires(false)
                    return
                }
            }
            handleResult(convertedResponse)

        }
    }
}
