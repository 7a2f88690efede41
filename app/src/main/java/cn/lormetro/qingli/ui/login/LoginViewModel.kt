/*
 * Holds the login screen state: the phone and code fields, a cooldown label for the send-code
 * button, loading text, a login event, and a mode where 0 is phone entry and 1 is code entry.
 * Sending a code goes through SMSSDK. Its result arrives in smsHandler, which either stores the
 * send time and switches to mode 1 or turns an error status into a toast. onCreate must run before
 * any send, because it registers the handler and starts the timer that first sets the label.
 */
package cn.lormetro.qingli.ui.login

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.device.DeviceHelper
import cn.lormetro.qingli.entity.Event
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.ui.BaseViewModel
import com.github.tos.common.base.entity.AbstractTimer
import com.github.tos.common.util.Logger
import com.github.tos.common.util.ToastUtils
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject

class LoginViewModel : BaseViewModel() {

    var phone = MutableLiveData<String>().apply { value = AppUtils.getUsername() }
    var code = MutableLiveData<String>()
    /**
     * Each tick recomputes the label from the persisted send time, so the countdown continues
     * across new instances of the screen.
     */
    private val timer = object : AbstractTimer(true) {
        override fun onTick() {
            updateSendCodeText()
        }
    }

    val sendCodeText = MutableLiveData<String>()

    val loadingText = MutableLiveData<String?>()

    val loginEvent = MutableLiveData<Event<Unit>>()

    val mode = MutableLiveData<Int>().apply { value = 0 }
    /**
     * The label depends on whole seconds since the last successful send. A send 15 s ago gives 15,
     * so the text reads 45后可重新获取, and at 60 s or more it returns to 获取验证码, the only label
     * onSendCodeClick accepts.
     */
    private fun updateSendCodeText() {
        val lastTime = MMKV.defaultMMKV().decodeLong("sms_last_send_time")
        val seconds = (System.currentTimeMillis() - lastTime) / 1000
        sendCodeText.value = if (seconds >= 60) "获取验证码" else "${60 - seconds}后可重新获取"
    }

    /**
     * After both fields pass the empty checks, the dialog opens and the callback closes it before
     * handling the result. On success, a register flag sends an analytics event, auto_login is
     * saved, and loginEvent tells the activity to move on.
     */
    fun onLoginClick(v: View) {
        if (TextUtils.isEmpty(phone.value)) {
            ToastUtils.showShort("请输入手机号码")
            return
        } else if (TextUtils.isEmpty(code.value)) {
            ToastUtils.showShort("请输入验证码")
            return
        }
        loadingText.value = "登录中..."
        HttpUtil.login(phone.value!!, code.value!!) { success, msg, data ->
            loadingText.value = null
            if (success) {
                if (data?.register == true) {
                    MobclickAgent.onEvent(
                        v.context,
                        "register",
                        AppUtils.getChannel()
                    )
                }
                MMKV.defaultMMKV().encode("auto_login", true)
                loginEvent.value = Event(Unit)
            } else {
                ToastUtils.showShort(msg)
            }
        }
    }

    fun onSendCodeClick(v: View) {
        // Clicks are ignored during a countdown and also before the timer has set any label.
        if (sendCodeText.value != "获取验证码") {
            return
        } else if (TextUtils.isEmpty(phone.value)) {
            ToastUtils.showShort("请输入手机号码")
            return
        }
        // Test numbers skip sending an SMS and go straight to code input
        if (phone.value == "10000000001" || phone.value == "10000000002") {
            mode.value = 1
            return
        }
        // A valid number requests an SMS with country code 86, and a stored temp code, when
        // present, is passed as an extra first argument.
        if (DeviceHelper.isValidPhone(phone.value)) {
            loadingText.value = "正在获取验证码..."
            val tempCode = AppUtils.getSmsTempCode()
            if (TextUtils.isEmpty(tempCode)) {
                SMSSDK.getVerificationCode("86", phone.value)
            } else {
                SMSSDK.getVerificationCode(tempCode, "86", phone.value)
            }
        } else {
            ToastUtils.showShort("手机号错误")
        }
    }

    /**
     * onDestroy stops the timer and unregisters smsHandler, so the SDK stops calling back into
     * this model.
     */
    override fun onCreate(owner: LifecycleOwner) {
        AppUtils.clearLoginRespData()
        timer.start(0, 100L)
        SMSSDK.registerEventHandler(smsHandler)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        timer.stop()
        SMSSDK.unregisterEventHandler(smsHandler)
    }


    private val smsHandler: EventHandler = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            // The work is posted to the main thread because it sets LiveData through value and
            // shows toasts.
            AndroidSchedulers.mainThread().scheduleDirect(Runnable {
                when {
                    // Errors are checked before the event type, so they land here for any event. A
                    // null message or JSON that fails to parse leaves only the dialog closed.
                    data is Throwable -> {
                        loadingText.value = null
                        val message = data.message ?: return@Runnable
                        try {
                            val mobError = JSONObject(message)
                            Logger.e("LoginViewModel", "mob error: $mobError")
                            val status = mobError.getInt("status")
                            when (status) {
                                603, 457 -> {
                                    ToastUtils.showShort("手机号错误")
                                }
                                467 -> {
                                    ToastUtils.showShort("验证码无法验证")
                                }
                                468 -> {
                                    ToastUtils.showShort("验证码错误")
                                }
                                477, 478, 472, 463, 465, 464 -> {
                                    ToastUtils.showShort("验证码发送失败")
                                }
                                else -> {
                                    Logger.e("LoginViewModel", "Mob平台受限了")
                                    ToastUtils.showShort("验证码发送失败")
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Only a completed request stamps the send time, which starts the 60 s
                    // countdown, and switches to code entry.
                    event == SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                        // 请求验证码回调
                        loadingText.value = null
                        if (result == SMSSDK.RESULT_COMPLETE) {
                            MMKV.defaultMMKV().encode("sms_last_send_time", System.currentTimeMillis())
                            ToastUtils.showShort("验证码发送成功")
                            mode.value = 1
                        }
                    }
                }
            })
        }
    }

}
