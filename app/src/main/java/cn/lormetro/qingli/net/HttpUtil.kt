/*
 * Sends the app's server requests through EasyHttp, attaching the stored token as a "token" header
 * where needed and passing results to callback classes. Those callbacks save login data or app
 * config, or post a forced-offline event. Each request gets a fresh Configuration. The generic
 * get, postForm and postJson skip sending when no token is stored and report that through the
 * callback's onError. The login, token-refresh and config calls add a location value chosen from
 * the application's userId and sessionId or the IP lookup cached by getIpAddress, so that fallback
 * only exists once a lookup has finished. The base URL and the IP result are kept in object state.
 */
package cn.lormetro.qingli.net

import android.text.TextUtils
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.data.entity.AppConfigResp
import cn.lormetro.qingli.data.entity.LoginResp
import cn.lormetro.qingli.data.entity.LoginRespData
import cn.lormetro.qingli.data.entity.Resp
import cn.lormetro.qingli.device.AppUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.github.tos.common.util.Logger
import com.github.tos.common.util.NetworkUtils
import com.github.tos.http.Configuration
import com.github.tos.http.EasyHttp
import com.github.tos.http.callback.RequestCallback
import com.github.tos.http.converter.JsonResponseConverter
import com.tencent.mmkv.MMKV
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Converter
import retrofit2.Response

object HttpUtil {

    private const val TAG = "HttpUtil"

    /**
     * 服务器地址
     */
    private lateinit var baseUrl: String

    /**
     * IP定位地址：省市组合（如：四川成都）
     */
    private var ipAddress: String? = null

    /**
     * IP定位地址：省市组合（如：四川成都）
     */
    @JvmStatic
    fun setIpAddress(ipAddress: String?) {
        HttpUtil.ipAddress = ipAddress
    }

    /**
     * 检查token有效性，若失效且不是仅检查，则发送强制下线事件
     */
    fun checkTokenExpires(checkOnly: Boolean, callback: (valid: Boolean) -> Unit = {}) {
        // The configuration is built before the token check, but no request goes out when the
        // token is missing.
        val configuration = createConfiguration()
        val token = AppUtils.getToken()
        // An empty token reports invalid at once, with no request. No forced-offline event is
        // posted here, whatever checkOnly is.
        if (TextUtils.isEmpty(token)) {
            Logger.e(TAG, "token为空")
            callback.invoke(false)
            return
        }
        configuration.headers["token"] = token!!
        // TokenCheckCallback decides whether a failed check posts the offline event, based on
        // checkOnly.
        EasyHttp.enqueueGet(
            configuration,
            getBaseUrl() + "/check/token/valid",
            JsonResponseConverter(Resp::class.java),
            TokenCheckCallback(checkOnly, callback)
        )
    }

    /**
     * GET 请求
     */
    fun <T> get(
        path: String,
        converter: Converter<ResponseBody, T>,
        callback: ResponseCallback<T>,
        withoutToken: Boolean = false
    ) {
        val configuration = createConfiguration()
        // When withoutToken is true, attachToken is skipped. When attachToken fails, it has
        // already called callback.onError, so returning here is the whole error path.
        if (!withoutToken && !attachToken(configuration.headers, callback)) {
            return
        }
        EasyHttp.enqueueGet(configuration, getBaseUrl() + path, converter, callback)
    }

    /**
     * 获取服务器地址
     */
    fun getBaseUrl(): String {
        // Read once, from the "qingli.baseUrl" system property. Changing the property after the
        // first call has no effect.
        if (!::baseUrl.isInitialized) {
            baseUrl = System.getProperty("qingli.baseUrl", "https://server.example/app")
        }
        return baseUrl
    }

    /**
     * 获取IP定位地址
     */
    fun getIpAddress(): String? {
        // The lookup is asynchronous, so a call with nothing cached returns null at once. Only a
        // later call sees the value that onSuccess stores. Every call made before a result arrives
        // starts another request.
        if (ipAddress == null) {
            EasyHttp.enqueueGet(
                System.getProperty("qingli.ipLookupUrl", "https://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY"),
                JsonResponseConverter(JSONObject::class.java),
                object : RequestCallback<JSONObject> {
                    override fun onSuccess(
                        response: Response<ResponseBody>,
                        convertedResponse: JSONObject?
                    ) {
                        if (response.isSuccessful) {
                            if (convertedResponse != null) {
                                // Only a status of "1" counts as a located result. Any other
                                // status logs the "info" field and caches nothing.
                                if (convertedResponse.getString("status") == "1") {
                                    val province: String? = convertedResponse.getString("province")
                                    val city: String? = convertedResponse.getString("city")
                                    // If both province and city are empty, nothing is cached or
                                    // logged and the method returns silently.
                                    if (TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
                                        return
                                    }
                                    // 有时候省市是相同的，比如北京市(按照目前的逻辑，上传成北京北京、天津天津...)
                                    val ipAddr = (if (province == city) city else province) + city
                                    // A combined value of "[]" or "[][]" is not cached, but the
                                    // success line below is still logged.
                                    if (ipAddr != "[]" && ipAddr != "[][]") {
                                        setIpAddress(ipAddr)
                                    }
                                    Logger.d(TAG, "IP定位成功：${province}${city}")
                                    return
                                }
                                Logger.e(TAG, "IP定位失败：${convertedResponse["info"]}")
                                return
                            }
                        }
                        // Reached when the HTTP status is not successful or the body could not be
                        // converted.
                        Logger.e(TAG, "IP定位失败：${response.message()}")
                    }

                    override fun onError(t: Throwable) {
                        Logger.e(TAG, "IP定位失败：${t.message}")
                    }
                }
            )
        }
        return ipAddress
    }

    /**
     * 登录
     */
    fun login(
        username: String,
        code: String,
        callback: (success: Boolean, msg: String, data: LoginRespData?) -> Unit = { _, _, _ -> }
    ) {
        val params = HashMap<String, Any?>()
        params["username"] = username
        params["code"] = code
        params["appId"] = AppUtils.getPackageName()
        params["appName"] = AppUtils.getAppLabel()
        params["version"] = AppUtils.getVersionCode()
        params["channel"] = AppUtils.getChannel()
        params["isCharge"] = AppUtils.isChargeEnabled()

        val application = MyApplication.getInstance()
        val userId = application.userId

        // "address" prefers the userId, then the cached IP location. If both are empty, the key is
        // left out.
        if (!TextUtils.isEmpty(userId)) {
            params["address"] = userId!!
        } else if (ipAddress?.isNotEmpty() == true) {
            params["address"] = ipAddress!!
        }

        // "fullAddress" tries sessionId, then userId, then the cached IP location. Example: with
        // an empty sessionId and a userId of "u1", both address and fullAddress become "u1".
        val sessionId = application.sessionId
        if (!TextUtils.isEmpty(sessionId)) {
            params["fullAddress"] = sessionId!!
        } else if (userId?.isNotEmpty() == true) {
            params["fullAddress"] = userId
        } else if (ipAddress?.isNotEmpty() == true) {
            params["fullAddress"] = ipAddress!!
        }

        // Login uses its own configuration with a 30-second timeout and no token header, because
        // the user has no token yet.
        val configuration = Configuration()
        configuration.callTimeout = 30

        // On success, LoginCallback stores the returned login data and the username.
        EasyHttp.enqueuePostForm(
            configuration,
            getBaseUrl() + "/login/app/phone",
            params,
            JsonResponseConverter(LoginResp::class.java),
            LoginCallback(username, callback)
        )
    }

    /**
     * token登录
     */
    fun refreshToken(callback: (success: Boolean) -> Unit) {
        // Same device and location fields as login, but without username, code or appId. The
        // stored token identifies the user instead.
        val params = HashMap<String, Any?>()
        params["version"] = AppUtils.getVersionCode()
        params["channel"] = AppUtils.getChannel()
        params["isCharge"] = AppUtils.isChargeEnabled()
        params["appName"] = AppUtils.getAppLabel()

        val application = MyApplication.getInstance()
        val userId = application.userId

        if (!TextUtils.isEmpty(userId)) {
            params["address"] = userId!!
        } else if (ipAddress?.isNotEmpty() == true) {
            params["address"] = ipAddress!!
        }

        val sessionId = application.sessionId
        if (!TextUtils.isEmpty(sessionId)) {
            params["fullAddress"] = sessionId!!
        } else if (userId?.isNotEmpty() == true) {
            params["fullAddress"] = userId
        } else if (ipAddress?.isNotEmpty() == true) {
            params["fullAddress"] = ipAddress!!
        }

        val configuration = Configuration()
        configuration.callTimeout = 20
        // A new headers map is assigned before the token is put into it.
        configuration.headers = HashMap()
        val token = AppUtils.getToken()
        // Only a null token stops the request here. Any non-null value, even an empty one, is sent
        // as the header.
        if (token == null) {
            callback.invoke(false)
            return
        }
        configuration.headers["token"] = token
        EasyHttp.enqueuePostForm(
            configuration,
            getBaseUrl() + "/login/app/token",
            params,
            JsonResponseConverter(LoginResp::class.java),
            TokenLoginCallback(callback)
        )
    }

    /**
     * POST 请求
     */
    fun <T> postForm(
        path: String,
        params: Map<String, Any?>,
        converter: Converter<ResponseBody, T>,
        callback: ResponseCallback<T>,
        withoutToken: Boolean = false
    ) {
        val configuration = createConfiguration()
        if (!withoutToken && !attachToken(configuration.headers, callback)) {
            return
        }
        EasyHttp.enqueuePostForm(
            configuration,
            getBaseUrl() + path,
            params,
            converter,
            callback
        )
    }

    /**
     * POST 请求
     */
    fun <T> postJson(
        path: String,
        body: String,
        converter: Converter<ResponseBody, T>,
        callback: ResponseCallback<T>,
        withoutToken: Boolean = false
    ) {
        val configuration = createConfiguration()
        if (!withoutToken && !attachToken(configuration.headers, callback)) {
            return
        }
        EasyHttp.enqueuePostJson(
            configuration,
            getBaseUrl() + path,
            body,
            converter,
            callback
        )
    }

    /**
     * 创建配置
     */
    private fun createConfiguration(): Configuration {
        // Every request gets its own headers map with a 20-second timeout, so a token set for one
        // call never carries into another.
        val configuration = Configuration()
        configuration.callTimeout = 20
        configuration.headers = HashMap()
        return configuration
    }

    /**
     * 从服务器获取APP配置
     */
    fun fetchAppConfig(force: Boolean = false) {
        // decodeLong gives 0 when the key is absent, so the first run always fetches.
        val lastGetConfigTime = MMKV.defaultMMKV().decodeLong("last_get_config_time")
        // 每半小时最多请求一次
        if (!force && System.currentTimeMillis() - lastGetConfigTime < 1000L * 60 * 30) {
            return
        }
        val params = HashMap<String, Any?>()
        params["appId"] = AppUtils.getPackageName()
        params["version"] = AppUtils.getVersionCode()
        params["channel"] = AppUtils.getChannel()
        val application = MyApplication.getInstance()
        // A non-empty sessionId is sent with isExactAddress true. Otherwise the userId, the IP
        // location or an empty string is sent with isExactAddress false.
        if (application.sessionId?.isNotEmpty() == true) {
            params["address"] = application.sessionId!!
            params["isExactAddress"] = true
        } else {
            params["address"] = application.userId ?: ipAddress ?: ""
            params["isExactAddress"] = false
        }
        params["isWifiConnected"] = NetworkUtils.isCurrentNetworkWifi(MyApplication.getInstance())
        // Sent without a token, so config can be fetched before login.
        postForm(
            "/app/config",
            params,
            JsonResponseConverter(AppConfigResp::class.java),
            AppConfigCallback(),
            withoutToken = true
        )
    }

    /**
     * 将token添加到header中
     */
    private fun <T> attachToken(
        headers: MutableMap<String, String>,
        callback: ResponseCallback<T>
    ): Boolean {
        // Returns false after reporting the missing token to the callback. Callers must then
        // return without sending.
        val token = AppUtils.getToken()
        if (TextUtils.isEmpty(token)) {
            callback.onError(Throwable("token为空"))
            return false
        }
        headers["token"] = token!!
        return true
    }

    /**
     * [fetchAppConfig]请求后的回调
     */
    class AppConfigCallback : ResponseCallback<AppConfigResp>() {
        /**
         * The timestamp is written only on success, so a failed or empty response lets the next
         * fetchAppConfig call try again immediately.
         */
        override fun handleResult(resp: AppConfigResp) {
            if (resp.isSuccessful && resp.data != null) {
                AppUtils.saveAppConfig(resp.data!!)
                Logger.d(TAG, "APP配置获取成功：${JSON.toJSONString(resp.data)}")
                // 仅在获取成功后才保存时间
                MMKV.defaultMMKV()
                    .encode("last_get_config_time", System.currentTimeMillis())
            } else {
                Logger.e(TAG, "APP配置获取失败：${resp.msg}")
            }
        }

        override fun onError(t: Throwable) {
            Logger.e(TAG, "APP配置获取失败：${t.message}")
        }
    }

    /**
     * [login]请求后的回调
     */
    class LoginCallback(
        private val username: String,
        private val callback: (success: Boolean, msg: String, data: LoginRespData?) -> Unit
    ) : RequestCallback<LoginResp> {
        override fun onSuccess(response: Response<ResponseBody>, resp: LoginResp?) {
            // The user counts as logged in only when the body parsed, reports success and carries
            // data. Otherwise the server message, or a default text, goes to the caller.
            if (resp != null && resp.isSuccessful && resp.data != null) {
                AppUtils.saveLoginRespData(resp.data!!)
                AppUtils.saveUsername(username)
                callback.invoke(true, "", resp.data)
            } else {
                callback.invoke(false, resp?.msg ?: "登录失败", null)
            }
        }

        /**
         * Network or conversion failures always report the generic failure message, not the
         * exception text.
         */
        override fun onError(t: Throwable) {
            Logger.e(TAG, "登录失败：${t.message}")
            callback.invoke(false, "登录失败", null)
        }
    }

    /**
     * [refreshToken]请求后的回调
     */
    class TokenLoginCallback(
        private val callback: (success: Boolean) -> Unit
    ) : RequestCallback<LoginResp> {
        override fun onSuccess(response: Response<ResponseBody>, resp: LoginResp?) {
            // A successful refresh overwrites the saved login data. Any failure just reports false
            // to the caller.
            if (resp != null && resp.isSuccessful && resp.data != null) {
                AppUtils.saveLoginRespData(resp.data!!)
                callback.invoke(true)
            } else {
                callback.invoke(false)
                Logger.e(TAG, "token登录失败：${resp?.msg}")
            }
        }

        override fun onError(t: Throwable) {
            callback.invoke(false)
            Logger.e(TAG, "token登录失败：${t.message}")
        }
    }

    /**
     * [checkTokenExpires]请求后的回调
     */
    class TokenCheckCallback(
        private val checkOnly: Boolean,
        private val callback: (valid: Boolean) -> Unit
    ) : RequestCallback<Resp> {
        override fun onSuccess(response: Response<ResponseBody>, convertedResponse: Resp?) {
            // The forced-offline event fires only when the server answered with an unsuccessful
            // result and checkOnly is false. A null body or a network error never fires it.
            if (convertedResponse != null && !convertedResponse.isSuccessful && !checkOnly) {
                EventBus.getDefault().post("cn.mkcx.loc.ACTION_ON_FORCED_TO_GO_OFFLINE")
            }
            // The token is reported valid only for a parsed, successful response.
            callback.invoke(convertedResponse != null && convertedResponse.isSuccessful)
        }

        /**
         * A request error reports invalid but, unlike an unsuccessful response, never triggers the
         * offline event.
         */
        override fun onError(t: Throwable) {
            callback.invoke(false)
            Logger.e(TAG, "token有效性查询失败：${t.message}")
        }
    }

}
