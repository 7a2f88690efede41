/*
 * Reads the app's own package information and keeps the login response and app config in the
 * default MMKV store as fastjson strings, plus a plain username. Nothing is cached in memory:
 * every login or config getter re-reads and parses the stored JSON. Each update reads the object,
 * changes fields and writes the whole object back through saveLoginRespData. Checks for login, VIP
 * status, remaining VIP days and payment options are derived from those two parsed objects.
 * isChargeEnabled combines the charge flag, payment support and an optional daily HH:mm window
 * parsed by parseTimePeriod.
 */
package cn.lormetro.qingli.device

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.data.entity.AppConfig
import cn.lormetro.qingli.data.entity.LoginRespData
import cn.lormetro.qingli.data.entity.TokenInfo
import com.alibaba.fastjson.JSON
import com.github.tos.common.util.SystemUtils
import com.tencent.mmkv.MMKV
import java.util.Calendar

object AppUtils {
    private const val KEY_LOGIN_RESP_DATA = "AppUtils::login_resp_data"
    private const val KEY_APP_CONFIG = "AppUtils::app_config"
    private const val KEY_USERNAME = "AppUtils::username"

    /**
     * The context is resolved from MyApplication on every access instead of being held in a field.
     */
    private val context: Context
        get() = MyApplication.getInstance()

    fun getVersionCode(): Int {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and above, the long version code is narrowed with toInt. Any lookup
                // failure falls through to 0.
                context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            }
        } catch (e: Exception) {
            0
        }
    }

    fun getVersionName(): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            "1.0.0"
        }
    }

    fun getPackageName(): String = context.packageName

    fun getAppLabel(): CharSequence {
        return try {
            val pm = context.packageManager
            pm.getApplicationLabel(pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA))
        } catch (e: Exception) {
            ""
        }
    }

    fun getChannel(): String {
        return SystemUtils.getApplicationMetaValue(context, "APP_CHANNEL")
    }

    fun getLoginRespData(): LoginRespData? {
        // A JSON parse failure is caught and gives null, and callers such as isLoggedIn treat null
        // as logged out.
        val json = MMKV.defaultMMKV().decodeString(KEY_LOGIN_RESP_DATA)
        return try {
            JSON.parseObject(json, LoginRespData::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Login is judged only by the presence of a stored user id; the token is not checked here.
     */
    fun isLoggedIn(): Boolean = getLoginRespData()?.userInfo?.id != null

    fun isVip(): Boolean {
        val userInfo = getLoginRespData()?.userInfo ?: return false
        // vipExpires is compared with the current time as epoch milliseconds. A null expiry counts
        // as 0, so it never grants VIP.
        return (userInfo.vipExpires ?: 0L) > System.currentTimeMillis()
    }

    fun updateNickname(nickname: String) {
        val respData = getLoginRespData() ?: return
        // If userInfo is null, the nickname is dropped, but the unchanged data is still written
        // back.
        respData.userInfo?.nickname = nickname
        saveLoginRespData(respData)
    }

    fun getRemainingVipDays(): Int {
        val vipExpires = getLoginRespData()?.userInfo?.vipExpires ?: return 0
        // Whole days left are truncated by integer division, and then one is added. An expiry 36
        // hours away gives 1, which is returned as 2. An expiry 10 hours away gives 0, which is
        // returned as 0.
        val remaining = (vipExpires - System.currentTimeMillis()) / (24L * 60 * 60 * 1000)
        return if (remaining > 0) remaining.toInt() + 1 else 0
    }

    fun getToken(): String? = getLoginRespData()?.tokenInfo?.token

    fun updateToken(info: TokenInfo) {
        val respData = getLoginRespData() ?: return
        // Both the stored data and its tokenInfo must exist; otherwise the new token and
        // expiration are discarded.
        val ti = respData.tokenInfo ?: return
        ti.token = info.token
        ti.expiration = info.expiration
        saveLoginRespData(respData)
    }

    fun clearLoginRespData() {
        MMKV.defaultMMKV().remove(KEY_LOGIN_RESP_DATA)
    }

    fun saveLoginRespData(data: LoginRespData) {
        MMKV.defaultMMKV().encode(KEY_LOGIN_RESP_DATA, JSON.toJSONString(data))
    }

    fun saveUsername(username: String) {
        MMKV.defaultMMKV().encode(KEY_USERNAME, username)
    }

    fun getUsername(): String? = MMKV.defaultMMKV().decodeString(KEY_USERNAME)

    fun clearUsername() {
        MMKV.defaultMMKV().remove(KEY_USERNAME)
    }

    fun saveAppConfig(config: AppConfig) {
        MMKV.defaultMMKV().encode(KEY_APP_CONFIG, JSON.toJSONString(config))
    }

    fun getAppConfig(): AppConfig? {
        val json = MMKV.defaultMMKV().decodeString(KEY_APP_CONFIG)
        return try {
            JSON.parseObject(json, AppConfig::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun getSmsTempCode(): String = getAppConfig()?.smsTempCode ?: ""

    fun isCdkeySupported(): Boolean = getAppConfig()?.supportCdkey ?: false
    fun isAlipaySupported(): Boolean = getAppConfig()?.supportAlipay ?: false
    /**
     * WeChat Pay defaults to supported when no config or flag is stored, while the other payment
     * checks default to false.
     */
    fun isWechatPaySupported(): Boolean = getAppConfig()?.supportWechatPay ?: true
    fun isWechatMiniPaySupported(): Boolean = getAppConfig()?.supportWechatMiniPay ?: false

    fun isChargeEnabled(): Boolean {
        val appConfig = getAppConfig() ?: return false
        val isCharge = appConfig.isCharge ?: false
        if (!isCharge) return false
        // Each of these calls re-reads and re-parses the config from MMKV.
        if (!isWechatPaySupported() && !isAlipaySupported()) return false
        val timePeriod = parseTimePeriod(appConfig.chargeTimePeriod)
        // A missing or malformed period means there is no time limit, so charging stays enabled
        // all day.
        if (TextUtils.isEmpty(appConfig.chargeTimePeriod) || timePeriod == null) return true
        // Current time as HHmm, compared against the configured period
        val calendar = Calendar.getInstance()
        val now = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE)
        // Both ends of the window are inclusive. With "09:00-18:30" the window is [900, 1830], so
        // 18:30 passes and 18:31 (1831) fails. A period whose start is later than its end, such as
        // "22:00-06:00" giving [2200, 600], matches no time at all.
        return !(now < timePeriod[0] || now > timePeriod[1])
    }

    // Parses "HH:mm-HH:mm" into [start, end] encoded as HHmm
    private fun parseTimePeriod(timePeriod: String?): IntArray? {
        // The regex guarantees two-digit numeric fields on each side of the dash, so the splits
        // below always yield the indexes that are read.
        if (timePeriod == null || timePeriod.isEmpty() || !timePeriod.matches("\\d{2}:\\d{2}-\\d{2}:\\d{2}".toRegex())) {
            return null
        }
        val parts = timePeriod.split("-".toRegex()).toTypedArray()
        val start = parts[0].split(":".toRegex()).toTypedArray()
        val end = parts[1].split(":".toRegex()).toTypedArray()
        return try {
            val startHh = start[0].toInt()
            val startMm = start[1].toInt()
            val endHh = end[0].toInt()
            val endMm = end[1].toInt()
            // The regex still accepts values such as "25:70", so an hour above 23 or a minute
            // above 59 makes the whole period null here.
            if (startHh < 0 || startHh > 23 || startMm < 0 || startMm > 59 ||
                endHh < 0 || endHh > 23 || endMm < 0 || endMm > 59
            ) {
                null
            } else {
                intArrayOf(startHh * 100 + startMm, endHh * 100 + endMm)
            }
        } catch (e: Exception) {
            null
        }
    }
}
