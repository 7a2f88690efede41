/*
 * Holds the settings screen's state and runs its three network actions: logout, account deletion
 * and the customer service contact lookup. The fields for username, share availability and paid
 * status are filled once when the view model is created, and nothing here updates them later.
 * Logout clears local login state and navigates without waiting for the server. Deletion clears
 * state only after a successful response and reports through logoutEvent. Callbacks assign
 * LiveData through value, which requires them to run on the main thread.
 */
package cn.lormetro.qingli.ui.settings

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.data.entity.CustomerServiceContactResp
import cn.lormetro.qingli.data.entity.Resp
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.entity.Event
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.net.ResponseCallback
import cn.lormetro.qingli.ui.BaseViewModel
import com.github.tos.common.util.Logger
import com.github.tos.http.converter.JsonResponseConverter
import com.tencent.mmkv.MMKV

class SettingsViewModel : BaseViewModel() {
    val accountName: MutableLiveData<String> = MutableLiveData<String>().apply { value = AppUtils.getUsername() }
    /**
     * Carries deletion outcomes only: true after a successful delete, false on a refused response
     * or an error.
     */
    val logoutEvent: MutableLiveData<Event<Boolean>> = MutableLiveData()
    val hasShareInfo: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = MyApplication.getInstance().shareInfo != null }
    val paidStatus: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = AppUtils.isVip() }
    /**
     * Stays unset until loadServiceContact gets a successful, non-empty contact list.
     */
    val serviceEmail: MutableLiveData<String> = MutableLiveData()

    fun logout(activity: Activity) {
        // The request is built (its token attached) before local login data is cleared, and both
        // callbacks ignore the outcome, so logout completes even if the server call fails.
        HttpUtil.get(
            "/logout",
            JsonResponseConverter(Resp::class.java),
            object : ResponseCallback<Resp>() {
                override fun handleResult(t: Resp) {

                }

                override fun onError(t: Throwable) {

                }
            }
        )
        MMKV.defaultMMKV().remove("auto_login")
        AppUtils.clearLoginRespData()
        // Navigation happens here directly, and logoutEvent is not used for logout.
        ActivityNavigator.openLogin(activity)
    }


    fun deleteAccount() {
        HttpUtil.get(
            "/user/delete",
            JsonResponseConverter(Resp::class.java),
            object : ResponseCallback<Resp>() {
                override fun handleResult(t: Resp) {
                    if (t.isSuccessful) {
                        // Unlike logout, deletion also clears the stored username.
                        AppUtils.clearUsername()
                        MMKV.defaultMMKV().remove("auto_login")
                        AppUtils.clearLoginRespData()
                        // Posted only after local data is cleared, so the observer opening login
                        // finds no stored login state.
                        logoutEvent.value = Event(true)
                    } else {
                        logoutEvent.value = Event(false)
                    }
                }

                override fun onError(t: Throwable) {
                    logoutEvent.value = Event(false)
                }

            }
        )
    }

    /**
     * 获取客服信息
     */
    fun loadServiceContact(){
        val params= hashMapOf<String,String?>()
        params["appId"] = AppUtils.getPackageName()
        HttpUtil.postForm(
            "/app/service/contact/list",
            params,
            JsonResponseConverter(CustomerServiceContactResp::class.java),
            object :ResponseCallback<CustomerServiceContactResp>(){
                override fun handleResult(t: CustomerServiceContactResp) {
                    if(t.isSuccessful){
                        t.data?.let {
                            // Only the first contact's email is used. A null or empty list leaves
                            // serviceEmail unchanged.
                            if(!it.isEmpty()){
                                serviceEmail.value= it.get(0).email
                            }
                        }
                    }else{
                        // Failures are only logged, and the screen receives no signal either way.
                        Logger.e("SettingsViewModel","客服联系方式获取失败："+t.msg)
                    }
                }

                override fun onError(t: Throwable) {
                    Logger.e("SettingsViewModel","客服联系方式获取失败："+t.message)
                }

            }
        )
    }
}
