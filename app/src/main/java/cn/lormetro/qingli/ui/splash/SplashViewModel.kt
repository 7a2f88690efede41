/*
 * Starts the share-info request for this package and decides whether auto-login succeeds.
 */
package cn.lormetro.qingli.ui.splash

import cn.lormetro.qingli.data.entity.AppShareInfoResp
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.ui.BaseViewModel
import com.github.tos.http.converter.JsonResponseConverter
import com.tencent.mmkv.MMKV

class SplashViewModel : BaseViewModel() {

    fun loadShareInfo(){
        val requestParam = HashMap<String, Any?>()
        requestParam["appId"] = AppUtils.getPackageName()
        HttpUtil.postForm("/app/share/info", requestParam, JsonResponseConverter(AppShareInfoResp::class.java), ShareInfoCallback(), true)
    }

    fun login(callback: (autoLoginSuccess: Boolean) -> Unit) {
        // The token is refreshed only when auto_login is stored as true, and the refresh result is
        // passed on. Otherwise the callback gets false at once, which sends the caller to login.
        if (MMKV.defaultMMKV().decodeBool("auto_login")) {
            HttpUtil.refreshToken { callback(it) }
        } else callback(false)
    }

}
