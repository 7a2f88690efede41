/*
 * Chooses between the TTAdSdk and GDTADManager ad SDKs and builds the matching banner,
 * interstitial, native, reward-video or splash ad object. initialize must run first. It stores the
 * controller and AdData, finds at most one account per platform from the configured id list, and
 * starts the SDK of each platform that has an account. Each create method then checks privacy
 * consent and draws an account with randomAccount, using the configured ratio. It returns null
 * when that account has no slot id for the requested ad type. Both accounts and adData are shared
 * state that every selection reads.
 */
package cn.lormetro.qingli.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import cn.lormetro.qingli.router.AdAccount
import cn.lormetro.qingli.router.AdConfig
import cn.lormetro.qingli.router.AdData
import cn.lormetro.qingli.router.AdProvider
import cn.lormetro.qingli.router.AdLoader
import cn.lormetro.qingli.router.BannerAd
import cn.lormetro.qingli.router.InterstitialAd
import cn.lormetro.qingli.router.NativeAd
import cn.lormetro.qingli.router.SplashAd
import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.github.tos.common.util.Logger
import com.github.tos.widget.dialog.BaseDialog
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.managers.setting.GlobalSetting
import java.util.Random

/**
 * 广告服务提供者
 */
@Route(path = "/ad/provider")
class AdProviderImpl : AdProvider {

    /** 广告控制器 */
    private var controller: AdProvider.AdController? = null

    /** 字节广告配置 */
    private var byteDanceAccount: AdAccount? = null

    /** 优量汇广告配置 */
    private var tencentAccount: AdAccount? = null

    /** 广告数据 */
    private var adData: AdData? = null

    /** 开屏广告是否显示 */
    private var splashAdShown = false

    /**
     * 是否已经初始化
     */
    override fun isInitialized(): Boolean {
        // Only initialize sets the controller, so this stays false after init(context), which does
        // nothing.
        return controller != null
    }

    /**
     * 是否显示开屏广告
     */
    override fun isSplashAdShown(): Boolean {
        // The splash flag is only stored and returned here; nothing else in this class reads or
        // changes it.
        return splashAdShown
    }

    /**
     * 设置开屏广告状态
     */
    override fun setSplashAdShown(shown: Boolean) {
        splashAdShown = shown
    }

    /**
     * 初始化
     */
    override fun init(context: Context?) {
        // 不需要操作
    }

    /**
     * 初始化
     */
    override fun initialize(application: Application, controller: AdProvider.AdController, adData: AdData) {
        // These must be stored before the account lookups below, because getAvailableAdIds and
        // both account getters read adData.
        this.controller = controller
        this.adData = adData

        // A null account means that SDK is never initialized, and randomAccount can then never
        // choose that platform.
        byteDanceAccount = getByteDanceAccount()
        byteDanceAccount?.let {
            val builder = TTAdConfig.Builder()
                .appId(it.appId)
                .useTextureView(false)
            TTAdSdk.init(application, builder
                .appName(it.appName)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(controller.isVip())
                .directDownloadNetworkType(4, 5, 3)
                .supportMultiProcess(false)
                .build()
            )
            Logger.d("AdDebug", "穿山甲初始化，name = ${it.appName}")
        }

        tencentAccount = getTencentAccount()
        tencentAccount?.let {
            val instance = GDTADManager.getInstance()
            // The SDK is initialized with the account's appId before GlobalSetting.setChannel is
            // called.
            instance.initWith(application, it.appId)
            // Any app channel not listed here maps to channel 999.
            val channel = when (controller.getAppChannel()) {
                "xiaomi" -> 10
                "huawei" -> 8
                "tencent" -> 9
                "vivo" -> 7
                "baidu" -> 12
                else -> 999
            }
            GlobalSetting.setChannel(channel)
            Logger.d("AdDebug", "优量汇初始化，name = ${it.appId}")
        }
    }

    /**
     * 获取字节跳动广告配置
     */
    private fun getByteDanceAccount(): AdAccount? {
        // getAvailableAdIds keeps only numeric entries, so parseInt does not throw here.
        if (getAvailableAdIds().any { id ->
                val accountId = Integer.parseInt(id)
                // A match needs both the id and the platform to agree, and a null adList counts as
                // no match.
                adData?.adList?.any { adAccount ->
                    adAccount.id == accountId && adAccount.platform == AdProvider.AD_PLATFORM_BYTEDANCE
                } ?: false
            }
        ) {
            // This returns the first bytedance entry in adList, not necessarily the one whose id
            // matched. With ids "5" and adList [id 2 bytedance, id 5 bytedance], the check passes
            // on id 5 but id 2 is returned.
            return adData?.adList?.find { adAccount ->
                adAccount.platform == AdProvider.AD_PLATFORM_BYTEDANCE
            }
        }
        return null
    }

    /**
     * 获取腾讯广告账户
     */
    private fun getTencentAccount(): AdAccount? {
        return try {
            // The ids parsed here are numeric (see getAvailableAdIds); any other failure becomes a
            // null tencent account in the catch below.
            if (getAvailableAdIds().any { id ->
                    val accountId = Integer.parseInt(id)
                    adData?.adList?.any { adAccount ->
                        adAccount.id == accountId && adAccount.platform == AdProvider.AD_PLATFORM_TENCENT
                    } ?: false
                }
            ) {
                // The loop keeps drawing random available ids until one names a tencent entry. An
                // id with no entry gives a null account, which fails the platform test and draws
                // again. The any() check above ensures at least one such id exists, so with ids
                // "3,7" where only 7 is tencent, each draw succeeds half the time.
                var id = randomAccountId()
                var adAccount = adData?.adList?.find { account ->
                    account.id == id
                }
                while (adAccount?.platform != AdProvider.AD_PLATFORM_TENCENT) {
                    id = randomAccountId()
                    adAccount = adData?.adList?.find { account ->
                        account.id == id
                    }
                }
                adAccount
            } else null
        } catch (e: Exception) {
            Logger.d("AdDebug", "获取腾讯广告账号失败：${e.message}")
            null
        }
    }

    /**
     * 可用的广告ID
     */
    private fun getAvailableAdIds(): List<String> {
        // adIds is a single comma-separated string of account ids.
        val availableAdIds = adData?.adConfig?.adIds
        // "12, 15," gives ["12","15"]: entries are trimmed and non-numeric ones dropped. A null or
        // empty adIds gives an empty list, so neither platform gets an account.
        return if (availableAdIds?.isNotEmpty() == true) availableAdIds.split(",").map { it.trim() }.filter { it.toIntOrNull() != null } else arrayListOf()
    }

    /**
     * 随机获得广告账户APPID
     */
    private fun randomAccount(): AdAccount? {
        // When only one platform has an account, that account is always returned and adRatio is
        // ignored.
        if (byteDanceAccount == null && tencentAccount == null) {
            Logger.d("AdDebug", "随机广告APPID：没有可用广告")
            return null
        }
        if (byteDanceAccount == null) {
            Logger.d("AdDebug", "随机广告APPID：${tencentAccount!!.appId}")
            return tencentAccount
        }
        if (tencentAccount == null) {
            Logger.d("AdDebug", "随机广告APPID：${byteDanceAccount!!.appId}")
            return byteDanceAccount
        }
        val adPercentageList = arrayListOf<AdAccount>()
        // A ratio of "3:1" puts three bytedance entries and one tencent entry in the pool, so
        // bytedance is chosen 3 times in 4. A null adRatio counts as "1:1", an even split.
        val percentArray = (adData?.adConfig?.adRatio ?: "1:1").split(":")
        // A ratio without ':', such as "2", always picks the bytedance account.
        if (percentArray.isEmpty() || percentArray.size == 1) {
            Logger.d("AdDebug", "随机广告APPID：${byteDanceAccount!!.appId}")
            return byteDanceAccount
        }
        // Only the first two parts count, so "1:2:3" acts as "1:2". Non-numeric parts, or "0:0"
        // (an empty pool makes nextInt(0) throw), fall through to the catch and return bytedance.
        // A negative count adds no entries, so "-1:2" always picks tencent.
        try {
            // 字节广告的次数
            val bytePercentage = percentArray[0].toInt()
            for (i in 0 until bytePercentage) {
                adPercentageList.add(byteDanceAccount!!)
            }
            // 腾讯广告的次数
            val tencentPercentage = percentArray[1].toInt()
            for (i in 0 until tencentPercentage) {
                adPercentageList.add(tencentAccount!!)
            }
            // A fresh Random is created on every call, and each pool entry is equally likely.
            val account = adPercentageList[Random().nextInt(adPercentageList.size)]
            Logger.d("AdDebug", "随机广告APPID：${account.appId}")
            return account
        } catch (e: Exception) {
            Logger.d("AdDebug", "随机广告APPID：${byteDanceAccount!!.appId}")
            return byteDanceAccount
        }
    }

    /**
     * 随机获得账号ID
     */
    private fun randomAccountId(): Int {
        // The -1 fallback also covers a parse failure. In getTencentAccount an id with no entry
        // makes find return null, so the loop draws again.
        var returnId = -1
        try {
            val ids = getAvailableAdIds()
            // This returns -1 when adIds is empty (nextInt(0) throws).
            returnId = Integer.parseInt(ids.get(Random().nextInt(ids.size)))
        } catch (ignore: Exception) {
        }
        return returnId
    }

    /**
     * 是否可以显示广告
     */
    override fun canShow(): Boolean {
        // A null controller (before initialize) gives false, so every create method returns null
        // until initialize has run and privacy is accepted.
        return controller?.isPrivacyAccepted() == true
    }

    /**
     * 横幅广告视图
     */
    override fun createBannerAd(activity: Activity, container: ViewGroup, eventName: String): BannerAd? {
        if (!canShow()) return null
        // The account is drawn before the slot id is checked. If the drawn account has no
        // bannerId, the result is null even when the other platform has one.
        val account = randomAccount() ?: return null
        if (TextUtils.isEmpty(account.bannerId)) return null
        return when (account.platform) {
            // Each ad object gets the account and this provider along with the view arguments.
            AdProvider.AD_PLATFORM_TENCENT -> TencentBannerAdProvider(account, this, activity, container, eventName)
            AdProvider.AD_PLATFORM_BYTEDANCE -> ByteDanceBannerAdProvider(account, this, activity, container, eventName)
            else -> null
        }
    }

    /**
     * 插屏广告
     */
    override fun createInterstitialAd(activity: Activity): InterstitialAd? {
        if (!canShow()) return null
        val account = randomAccount() ?: return null
        // Same gating and draw as createBannerAd, but the slot checked is instlId.
        if (TextUtils.isEmpty(account.instlId)) return null
        return when (account.platform) {
            AdProvider.AD_PLATFORM_TENCENT -> TencentInstlAdProvider(account, this, activity)
            AdProvider.AD_PLATFORM_BYTEDANCE -> ByteDanceInstlAdProvider(account, this, activity)
            else -> null
        }
    }

    /**
     * 原生广告
     */
    override fun createNativeAd(activity: Activity, container: ViewGroup, width: Int, eventName: String): NativeAd? {
        if (!canShow()) return null
        val account = randomAccount() ?: return null
        // Same gating as the other create methods; the width is passed to the platform's native ad
        // object.
        if (TextUtils.isEmpty(account.nativeId)) return null
        return when (account.platform) {
            AdProvider.AD_PLATFORM_TENCENT -> TencentNativeAdProvider(account, this, activity, container, width, eventName)
            AdProvider.AD_PLATFORM_BYTEDANCE -> ByteDanceNativeAdProvider(account, this, activity, container, width, eventName)
            else -> null
        }
    }

    /**
     * 激励视频广告
     */
    override fun createRewardVideoAd(activity: Activity, loadDialog: BaseDialog<*>, eventName: String, callback: AdLoader.LoadCallback): AdLoader? {
        if (!canShow()) return null
        val account = randomAccount() ?: return null
        // The caller's loadDialog and callback go unchanged to the platform object, and a null
        // result means no loader was created.
        if (TextUtils.isEmpty(account.rewardVideoId)) return null
        return when (account.platform) {
            AdProvider.AD_PLATFORM_TENCENT -> TencentRewardVideoAdProvider(account, this, activity, loadDialog, eventName, callback)
            AdProvider.AD_PLATFORM_BYTEDANCE -> ByteDanceRewardVideoAdProvider(account, this, activity, loadDialog, eventName, callback)
            else -> null
        }
    }

    /**
     * 开屏广告
     */
    override fun createSplashAd(activity: Activity, container: ViewGroup, height: Int): SplashAd? {
        if (!canShow()) return null
        val account = randomAccount() ?: return null
        // Same gating as the other create methods, using splashId; the height is passed on to the
        // platform object.
        if (TextUtils.isEmpty(account.splashId)) return null
        return when (account.platform) {
            AdProvider.AD_PLATFORM_TENCENT -> TencentSplashAdProvider(account, this, activity, container, height)
            AdProvider.AD_PLATFORM_BYTEDANCE -> ByteDanceSplashAdProvider(account, this, activity, container, height)
            else -> null
        }
    }

    /**
     * 获得广告配置信息
     */
    override fun getAdConfig(): AdConfig? {
        // This is null until initialize has stored adData.
        return adData?.adConfig
    }

    /**
     * 销毁广告
     */
    override fun destroy() {
        // 不需要操作
    }
}
