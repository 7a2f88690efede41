package cn.lormetro.qingli.router

/**
 * adIds：可用账号ID，逗号分隔；adRatio：字节与腾讯的比例，如 "3:1"；各类广告的显示间隔（毫秒）
 */
class AdConfig {
    var adIds: String? = null
    var adRatio: String? = null
    var bannerShowInterval: Long? = null
    var interstitialShowInterval: Long? = null
    var nativeShowInterval: Long? = null
    var rewardVideoShowInterval: Long? = null
    var splashShowInterval: Long? = null
}
