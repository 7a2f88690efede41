/*
 * Holds display strings for the main screen. The year and date are fixed when the model is built,
 * and the storage fields stay empty until refreshStorage runs. refreshStorage reads total and free
 * bytes of primary storage, through StorageStatsManager on Android O and later and through
 * SystemUtils on the external storage path otherwise. It then posts a percentage and a used/total
 * text, setting values directly, so it must run on the main thread.
 */
package cn.lormetro.qingli.ui.main

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import androidx.lifecycle.MutableLiveData
import cn.lormetro.qingli.ui.BaseViewModel
import com.github.tos.common.util.SystemUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MainViewModel : BaseViewModel() {
    /**
     * The year is read only once, so a model that lives past New Year keeps the old one.
     */
    val yearLiveData: MutableLiveData<String> = MutableLiveData<String>().apply {
        value = Calendar.getInstance().get(Calendar.YEAR).toString()
    }
    val dateLiveData: MutableLiveData<String> = MutableLiveData<String>().apply {
        // The English locale and "M/d" give forms like "3/5" for March 5.
        value = SimpleDateFormat("M/d", Locale.ENGLISH).format(System.currentTimeMillis())
    }
    val percentLiveData = MutableLiveData<String>()
    val usedSpaceLiveData = MutableLiveData<String>()

    fun refreshStorage(context: Context) {
        var totalSize = 0L
        var usedSize = 0L
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val statsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
            try {
                // If either call throws, usedSize stays 0. totalSize also stays 0 unless
                // getTotalBytes already returned, so the screen shows 0%.
                totalSize = statsManager.getTotalBytes(StorageManager.UUID_DEFAULT)
                val freeSize = statsManager.getFreeBytes(StorageManager.UUID_DEFAULT)
                usedSize = totalSize - freeSize
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                val externalPath = Environment.getExternalStorageDirectory().absolutePath
                totalSize = SystemUtils.getStorageTotalSpace(externalPath)
                val freeSize = SystemUtils.getStorageFreeSpace(externalPath)
                usedSize = totalSize - freeSize
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A zero total gives 0% instead of dividing by zero. For example, 48 GiB used of 64 GiB
        // gives 75.
        val percent = if (totalSize == 0L) 0 else ((usedSize * 100f) / totalSize).toInt()
        percentLiveData.value = "${percent}%"
        // These are binary gigabytes: 1073741824 bytes shows as "1.0". The default locale may use
        // a comma as the decimal separator.
        val usedGB = String.format("%.1f", usedSize / (1024f * 1024f * 1024f))
        val totalGB = String.format("%.1f", totalSize / (1024f * 1024f * 1024f))
        // For example, 48 GiB used of 64 GiB gives "已使用 48.0GB/共 64.0GB".
        usedSpaceLiveData.value = "已使用 ${usedGB}GB/共 ${totalGB}GB"
    }
}
