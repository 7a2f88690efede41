package cn.lormetro.qingli.router

/**
 * 一个广告平台账号：platform 为 bytedance 或 tencent，每种广告一个广告位ID
 */
class AdAccount {
    var id: Int? = null
    var platform: String? = null
    var appId: String? = null
    var appName: String? = null
    var bannerId: String? = null
    var instlId: String? = null
    var nativeId: String? = null
    var rewardVideoId: String? = null
    var splashId: String? = null
}
