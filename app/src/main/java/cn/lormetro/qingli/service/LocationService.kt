package cn.lormetro.qingli.service

import android.app.Service
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.os.Looper
import cn.lormetro.qingli.MyApplication
import com.github.tos.common.util.Logger
import java.util.Locale

/**
 * 定位一次：把省市（如：四川成都）存入 MyApplication.userId，完整地址存入 sessionId，然后停止自己
 */
class LocationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        runStep(startId) { locate(startId) }
        return START_NOT_STICKY
    }

    /** Runs a step on the app's executor, then stops unless the step waits for a fix (returns false). */
    private fun runStep(startId: Int, step: () -> Boolean) {
        MyApplication.getInstance().executor.execute {
            var done = true
            try {
                done = step()
            } catch (e: Exception) {
                Logger.e("LocationService", "定位失败：${e.message}")
            }
            if (done) stopSelf(startId)
        }
    }

    private fun locate(startId: Int): Boolean {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        val providers = manager.getProviders(true)
        var location: Location? = null
        for (provider in providers) {
            val last = manager.getLastKnownLocation(provider) ?: continue
            if (location == null || last.time > location.time) location = last
        }
        if (location == null) {
            val provider = providers.firstOrNull()
            if (provider == null) {
                Logger.e("LocationService", "定位失败：没有位置")
                return true
            }
            // No cached fix: ask for one, and look it up when it arrives.
            @Suppress("DEPRECATION")
            manager.requestSingleUpdate(provider, LocationListener { fix -> runStep(startId) { store(fix); true } }, Looper.getMainLooper())
            return false
        }
        store(location)
        return true
    }

    private fun store(location: Location) {
        @Suppress("DEPRECATION")
        val address = Geocoder(this, Locale.CHINA).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
        if (address == null) {
            Logger.e("LocationService", "定位失败：没有地址")
            return
        }
        val application = MyApplication.getInstance()
        application.userId = (address.adminArea ?: "") + (address.locality ?: "")
        application.sessionId = address.getAddressLine(0)
        Logger.d("LocationService", "定位成功：${application.sessionId}")
    }
}
