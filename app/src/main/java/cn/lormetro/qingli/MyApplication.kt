/*
 * Sets up the process at start: stores itself as the singleton, initializes MMKV and AppHolder,
 * opens ARouter logging only in debug builds, then initializes ARouter and injects adProvider. It
 * then registers itself for activity lifecycle callbacks, starts Umeng analytics and requests the
 * ad configuration from the server. The reply fills adConfig and isLoadFailed and hands the data
 * to adProvider, and the AdController methods implemented here read that state back. The lifecycle
 * callbacks count started activities to track inForeground, post EventBus strings on each
 * transition, and open the splash ad after a long background stay.
 */
package cn.lormetro.qingli

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Process
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.lormetro.qingli.data.entity.AdResp
import cn.lormetro.qingli.data.entity.AppShareInfo
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.net.ResponseCallback
import cn.lormetro.qingli.router.AdData
import cn.lormetro.qingli.router.AdProvider
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.github.tos.common.base.AppHolder
import com.github.tos.common.util.Logger
import com.github.tos.common.util.SystemUtils
import com.github.tos.http.converter.JsonResponseConverter
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MyApplication : Application(), Application.ActivityLifecycleCallbacks, AdProvider.AdController {

    /**
     * Set by ARouter.getInstance().inject(this) in onCreate through the generated syringe; null
     * until then.
     */
    @Autowired
    @JvmField
    var adProvider: AdProvider? = null

    //广告配置信息
    var adConfig: AdData? = null
    /**
     * True after a failed or errored request, or after a successful reply with no data.
     */
    var isLoadFailed = false
    var shareInfo: AppShareInfo? = null
    var sessionId: String? = null
    var userId: String? = null
    private var debugMode = false //是否是调测模式
    /**
     * Number of activities started and not yet stopped; 0 means none is visible.
     */
    private var activityCount = 0
    /**
     * Starts true, so the first onActivityStarted after launch never opens the splash ad.
     */
    var inForeground = true
        private set
    val executor: ExecutorService = Executors.newCachedThreadPool() //全局线程池
    var wxAppId = ""
    /**
     * Starts at 0; only compared with the current time when inForeground is false.
     */
    private var lastActiveTime: Long = 0 //最近一次Activity启动或应用退到后台的时间

    override fun onCreate() {
        super.onCreate()
        // Must come first so getInstance works during the rest of onCreate and afterwards.
        instance = this
        MMKV.initialize(this)
        AppHolder.initialize(this) //初始化应用上下文

        // ARouter logging and debug mode are switched on before ARouter.init, only for debug
        // builds.
        if (SystemUtils.isRunInDebug(this)) {
            Logger.setPrintLevel(62) //更新日志调试级别
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(this)
        // Must follow ARouter.init; it fills adProvider, which the ad config reply handler checks.
        ARouter.getInstance().inject(this)
        registerActivityLifecycleCallbacks(this) //注册Activity生命周期回调
        initUmeng() //初始化友盟分析引擎
        loadAdConfig() //加载广告配置
        HttpUtil.getIpAddress()
    }

    /**
     * Only calls MobclickAgent.onKillProcess; this method does not itself stop the process.
     */
    fun killProcess() {
        MobclickAgent.onKillProcess(this)
    }

    private fun loadAdConfig() {
        // Form fields for /ad/config: package name, version code and channel.
        val request = HashMap<String, Any>()
        request["appId"] = AppUtils.getPackageName()
        request["version"] = AppUtils.getVersionCode()
        request["channel"] = AppUtils.getChannel()
        HttpUtil.postForm(
            "/ad/config",
            request,
            JsonResponseConverter(AdResp::class.java),
            object : ResponseCallback<AdResp>() {
                override fun handleResult(resp: AdResp) {
                    if (resp.isSuccessful) {
                        val data = resp.data
                        Logger.d(
                            "AdDebug",
                            "服务器广告配置：" + JSON.toJSONString(data ?: "{}")
                        )
                        // The provider gets the data right away, before the delayed post below
                        // sets adConfig.
                        if (data != null && adProvider != null) {
                            adProvider!!.initialize(this@MyApplication, this@MyApplication, data)
                        }
                        // Handler() binds to the looper of the thread running handleResult. Both
                        // fields change together after 200 ms, so isPrivacyAccepted stays false
                        // until then; the load failed only if the reply holds no data.
                        Handler().postDelayed({
                            adConfig = data
                            isLoadFailed = data == null
                        }, 200)
                    } else {
                        // adConfig is left as it was, so it stays null if no earlier load
                        // succeeded.
                        isLoadFailed = true
                        Logger.e(
                            "AdDebug", "服务器广告配置获取失败：" + resp.msg
                        )
                    }
                }

                override fun onError(t: Throwable) {
                    isLoadFailed = true
                    Logger.e(
                        "AdDebug",
                        "服务器广告配置获取失败：" + t.message
                    )
                }
            },
            true
        )
    }

    /**
     * True when setDebugMode(true) was called or the app runs as a debug build.
     */
    fun isDebugMode(): Boolean {
        return debugMode || SystemUtils.isRunInDebug(this)
    }

    fun setDebugMode(debugMode: Boolean) {
        this.debugMode = debugMode
    }

    private fun initUmeng() {
        // The key is read from the manifest meta-data entry "UMENG_KEY", and the channel comes
        // from AppUtils.
        UMConfigure.init(
            this,
            SystemUtils.getApplicationMetaValue(this, "UMENG_KEY"),
            AppUtils.getChannel(),
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO) //页面采集模式：Activity页面自动采集
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity?) {
        // Example: returning after 130000 ms in the background with isPrivacyAccepted true gives
        // 130000 > 120000, so the splash ad opens; activity!! throws if the framework passes null.
        if (isPrivacyAccepted() && !inForeground && System.currentTimeMillis() - lastActiveTime > 120000L) {
            //后台到前台大于2分钟，显示开屏广告页面
            ActivityNavigator.openSplashAd(activity!!)
        }
        // Updated on every start; while in the foreground it is not compared, because the check
        // above needs inForeground false.
        lastActiveTime = System.currentTimeMillis()
        // Pre-increment: only the start that takes the count from 0 to 1 marks the app as
        // foreground and posts the event.
        if (++activityCount == 1) {
            inForeground = true
            org.greenrobot.eventbus.EventBus.getDefault().post("cn.mkcx.loc.ACTION_ON_APP_ENTER_FOREGROUND")
        }
    }

    override fun onActivityResumed(activity: Activity?) {}
    override fun onActivityPaused(activity: Activity?) {}
    override fun onActivityStopped(activity: Activity?) {
        // Going to 0 or below means no activity is visible; the recorded time feeds the two-minute
        // check in onActivityStarted.
        if (--activityCount <= 0) {
            inForeground = false
            org.greenrobot.eventbus.EventBus.getDefault().post("cn.mkcx.loc.ACTION_ON_APP_BACK_TO_BACKGROUND")
            lastActiveTime = System.currentTimeMillis()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
    override fun onActivityDestroyed(activity: Activity?) {}

    override fun isAdEnabled(): Boolean {
        //检查是否开启了权限
        val activity = AppHolder.getInstance().topActivity
        // False when no activity is on top; otherwise READ_PHONE_STATE must be granted and
        // shouldShowRequestPermissionRationale must return false.
        return activity != null && (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_PHONE_STATE
        ) && !ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Manifest.permission.READ_PHONE_STATE
        ))
    }

    override fun isVip(): Boolean {
        // Mirrors isDebugMode, so debug builds and setDebugMode(true) report true.
        return isDebugMode()
    }

    override fun getAppChannel(): String {
        return AppUtils.getChannel()
    }

    override fun isPrivacyAccepted(): Boolean {
        // Always false when AppUtils.isVip() is true; otherwise true only once adConfig has been
        // set and its enabled value equals true.
        return if (AppUtils.isVip()) {
            false
        } else {
            adConfig != null && adConfig!!.enabled == true
        }
    }

    private fun getCurrentProcessName(): String? {
        val processId = Process.myPid()
        var processName: String? = null
        val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses) {
            if (process.pid == processId) {
                processName = process.processName
                break
            }
        }
        return processName
    }

    companion object {
        private var instance: MyApplication? = null

        //获取Application实例
        fun getInstance(): MyApplication {
            // Throws NullPointerException if called before onCreate has stored the instance.
            return instance!!
        }

    }

}
