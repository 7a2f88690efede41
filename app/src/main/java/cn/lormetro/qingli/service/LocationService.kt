package cn.lormetro.qingli.service

import android.app.Service
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.IBinder
import cn.lormetro.qingli.MyApplication
import com.github.tos.common.util.Logger
import java.util.Locale

/**
 * 定位一次：把省市（如：四川成都）存入 MyApplication.userId，完整地址存入 sessionId，然后停止自己
 */
class LocationService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        MyApplication.getInstance().executor.execute {
            try {
                locate()
            } catch (e: Exception) {
                Logger.e("LocationService", "定位失败：${e.message}")
            }
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    private fun locate() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        var location: Location? = null
        for (provider in manager.getProviders(true)) {
            val last = manager.getLastKnownLocation(provider) ?: continue
            if (location == null || last.time > location.time) location = last
        }
        if (location == null) {
            Logger.e("LocationService", "定位失败：没有位置")
            return
        }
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
