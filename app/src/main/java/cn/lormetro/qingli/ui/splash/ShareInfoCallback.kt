/*
 * Handles the share-info reply. A successful reply that carries data is stored on the application
 * object. A failed reply, or a reply with no data, is only logged, and so is a transport error.
 */
package cn.lormetro.qingli.ui.splash

import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.data.entity.AppShareInfoResp
import cn.lormetro.qingli.net.ResponseCallback
import com.github.tos.common.util.Logger

class ShareInfoCallback : ResponseCallback<AppShareInfoResp>() {

    override fun handleResult(response: AppShareInfoResp) {
        val shareInfo = response.data
        if (response.isSuccessful && shareInfo != null) {
            MyApplication.getInstance().shareInfo = shareInfo
        } else {
            Logger.e("SplashViewModel", "APP分享信息获取失败：${response.msg}")
        }
    }

    override fun onError(t: Throwable) {
        Logger.e("SplashViewModel", "APP分享信息获取失败：${t.message}")
    }

}
