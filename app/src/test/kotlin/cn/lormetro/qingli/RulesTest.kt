/*
 * Checks the rules that other tests lean on, each through AppUtils, ResponseCallback or
 * LocationService. These are stored login data and the VIP decision from an expiry time, and
 * whether charging is on given the switch, the pay methods and an hour range. It also covers how a
 * reply with no converted body is routed, and what the location service stores from a geocoded fix
 * or keeps empty without a provider. The charge checks each save a fresh AppConfig, so no case
 * carries a setting over to the next one.
 */
package cn.lormetro.qingli

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import cn.lormetro.qingli.data.entity.AppConfig
import cn.lormetro.qingli.data.entity.LoginRespData
import cn.lormetro.qingli.data.entity.Resp
import cn.lormetro.qingli.data.entity.TokenInfo
import cn.lormetro.qingli.data.entity.UserInfo
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.net.ResponseCallback
import cn.lormetro.qingli.service.LocationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Calendar
import java.util.Locale

/** The rules the jobs rest on: stored login and VIP, the charge switch, replies without a body, the location. */
class RulesTest : AppTest() {
    private val hour = 3_600_000L

    /**
     * Stores a login whose user has id 7 and a VIP expiry the given number of milliseconds from
     * now; a negative value gives an expiry already past.
     */
    private fun vipFor(millis: Long) = AppUtils.saveLoginRespData(LoginRespData().apply {
        userInfo = UserInfo().apply { id = 7; vipExpires = System.currentTimeMillis() + millis }
    })

    @Test
    fun storedLoginReadsBackAndDecidesVip() {
        val login = login("13844445555")
        assertTrue(AppUtils.isLoggedIn())
        assertEquals(login.userInfo!!.id, AppUtils.getLoginRespData()!!.userInfo!!.id)
        assertEquals(login.tokenInfo!!.token, AppUtils.getToken())
        // updateToken is expected to swap the token of the stored login, which getToken then reads
        // back.
        AppUtils.updateToken(TokenInfo().apply { token = "next"; expiration = 1L })
        assertEquals("next", AppUtils.getToken())
        // The login made by login() is expected to carry no VIP expiry in the future.
        assertFalse(AppUtils.isVip())

        // Expected: 36 hours ahead is VIP with 2 days left, and 12 hours ahead is still VIP but
        // with 0 days. An hour past is not VIP and gives 0, not a negative count.
        vipFor(36 * hour)
        assertTrue(AppUtils.isVip())
        assertEquals(2, AppUtils.getRemainingVipDays())
        vipFor(12 * hour)
        assertTrue(AppUtils.isVip())
        assertEquals(0, AppUtils.getRemainingVipDays())
        vipFor(-hour)
        assertFalse(AppUtils.isVip())
        assertEquals(0, AppUtils.getRemainingVipDays())
    }

    @Test
    fun chargingFollowsTheSwitchThePaymentsAndThePeriod() {
        // Saves a config with charging switched on plus the given changes, then asks
        // isChargeEnabled; every call starts from a new AppConfig, so changes never add up across
        // calls.
        fun charge(change: AppConfig.() -> Unit): Boolean {
            AppUtils.saveAppConfig(AppConfig().apply { isCharge = true; change() })
            return AppUtils.isChargeEnabled()
        }
        // At the start charging is off, and the pay flags read WeChat Pay on and Alipay off.
        assertFalse(AppUtils.isChargeEnabled())
        assertTrue(AppUtils.isWechatPaySupported())
        assertFalse(AppUtils.isAlipaySupported())
        assertTrue(charge {})
        assertFalse(charge { isCharge = false })
        // With WeChat Pay off and Alipay still off, no pay method is left, so charging is off;
        // turning Alipay on brings it back.
        assertFalse(charge { supportWechatPay = false })
        assertTrue(charge { supportWechatPay = false; supportAlipay = true })
        val now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The outside range never holds the current hour. At 09:xx it is "13:00-23:00", and at
        // 15:xx it is "01:00-11:00", with inside "15:00-15:59".
        val outside = if (now < 12) "13:00-23:00" else "01:00-11:00"
        val inside = String.format(Locale.ENGLISH, "%02d:00-%02d:59", now, now)
        assertTrue(charge { chargeTimePeriod = inside })
        assertFalse(charge { chargeTimePeriod = outside })
        // Both an hour past 23 and a one-digit start hour are expected to leave charging on at
        // whatever hour the test runs.
        assertTrue(charge { chargeTimePeriod = "25:00-26:00" })
        assertTrue(charge { chargeTimePeriod = "9:00-18:00" })
    }

    @Test
    fun replyWithoutBodyIsAnError() {
        var error: String? = null
        var handled = false
        val callback = object : ResponseCallback<Resp>() {
            override fun handleResult(resp: Resp) {
                handled = true
            }

            override fun onError(t: Throwable) {
                error = t.message
            }
        }
        // A successful raw reply with a null converted object must go to onError with the
        // conversion message, not to handleResult.
        callback.onSuccess(retrofit2.Response.success(okhttp3.ResponseBody.create(null, "")), null)
        assertEquals("响应数据转换错误", error)
        assertFalse(handled)
        // The same raw reply with a Resp of code 200 reaches handleResult.
        callback.onSuccess(retrofit2.Response.success(okhttp3.ResponseBody.create(null, "")), Resp().apply { code = 200 })
        assertTrue(handled)
    }

    /** The device's geocoder, which knows one place. */
    @Implements(Geocoder::class)
    class ChengduGeocoder {
        /**
         * Ignores the coordinates and the limit and answers with one address, so the values the
         * service stores are known in advance.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOf(Address(Locale.CHINA).apply {
            adminArea = "四川"; locality = "成都"; setAddressLine(0, "四川省成都市武侯区人民南路四段1号")
        })
    }

    @Test
    @Config(shadows = [ChengduGeocoder::class])
    fun locationServiceStoresTheLocatedAddressAndStops() {
        val manager = app.getSystemService(LocationManager::class.java)
        // GPS is enabled so the service has a provider to ask for a fix.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val controller = Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
        // No cached fix: the service asks for one, which arrives afterwards.
        Host.waitUntil("the request") { shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // While it waits for the fix the service has not stopped itself.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)
        // A fresh fix, timed now; its coordinates do not matter since the shadow geocoder ignores
        // them.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.66; longitude = 104.06; time = System.currentTimeMillis()
        })
        Host.waitUntil("the location") { app.sessionId != null }
        // userId is expected to hold adminArea and locality joined, "四川" + "成都", and sessionId the
        // first address line.
        assertEquals("四川成都", app.userId)
        assertEquals("四川省成都市武侯区人民南路四段1号", app.sessionId)
        Host.waitUntil("the stop") { shadowOf(controller.get()).isStoppedBySelf }
    }

    @Test
    fun locationServiceWithoutAProviderStoresNothing() {
        // Location is off altogether, so the service is expected to stop itself without writing
        // either field.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        val controller = Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
        Host.waitUntil("the stop") { shadowOf(controller.get()).isStoppedBySelf }
        assertNull(app.userId)
        assertNull(app.sessionId)
    }
}
