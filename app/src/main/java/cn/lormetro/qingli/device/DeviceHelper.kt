/*
 * Provides stateless device and phone-number checks: masking and validating 11-digit mobile
 * numbers, probing whether Alipay or WeChat can be reached, and guessing whether the app runs on
 * an emulator from Build fields, telephony, the dialer and sensors.
 */
package cn.lormetro.qingli.device

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import com.github.tos.common.util.SystemUtils
import java.util.Locale

object DeviceHelper {
    /**
     * Keeps the first three characters and everything from index 7 on, so "13812345678" becomes
     * "138****5678"; input shorter than 7 characters throws StringIndexOutOfBoundsException.
     */
    fun maskPhone(phone: String): String {
        return phone.substring(0, 3) + "****" + phone.substring(7)
    }

    fun isAlipayInstalled(context: Context): Boolean {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
        // Reports installed when any activity resolves the alipays: scheme URI; a null component
        // means nothing handles it.
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }

    fun isValidPhone(phone: String?): Boolean {
        // Accepts exactly 11 digits starting with 1 and then 3, 5, 6, 7, 8 or 9, so "13812345678"
        // passes while "12812345678" fails.
        return phone != null && phone.isNotEmpty() && phone.matches("^1[356789]\\d{9}\$".toRegex())
    }

    fun isEmulator(context: Context): Boolean {
        // Returns true on the first emulator sign: a matching Build field, a network operator
        // named "android", no activity for a dial intent, or no light sensor; any exception along
        // the way also counts as an emulator.
        return try {
            //检测拨号
            val intent = Intent()
            intent.data = Uri.parse("tel:123456")
            intent.action = Intent.ACTION_DIAL
            val isCheck = intent.resolveActivity(context.packageManager) != null
            val buildConfig =
                (
                        Build.FINGERPRINT.startsWith("generic")
                                || Build.FINGERPRINT.lowercase(Locale.ROOT).contains("vbox")
                                || Build.FINGERPRINT.lowercase(Locale.ROOT).contains("test-keys")
                                || Build.MODEL.contains("google_sdk")
                                || Build.MODEL.contains("Emulator")
                                || Build.MODEL.contains("MuMu")
                                || Build.MODEL.contains("virtual")
                                || Build.MANUFACTURER.contains("Genymotion")
                                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                                || "google_sdk" == Build.PRODUCT
                                || ((context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName.lowercase(
                            Locale.ROOT
                        ) == "android" || !isCheck))
            if (buildConfig) {
                return true
            }
            val sensor: Sensor? =
                (context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)?.getDefaultSensor(
                    Sensor.TYPE_LIGHT
                )
            //是否有光线传感器
            return null == sensor
        } catch (e: Exception) {
            //try catch到了异常，而不是直接返回
            true
        }
    }

    fun isWeChatInstalled(context: Context): Boolean {
        return SystemUtils.isAppInstalled(context, "com.tencent.mm")
    }
}
