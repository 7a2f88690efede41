/*
 * App configuration returned by the server inside AppConfigResp; every field is nullable, so a key
 * absent from the response stays null rather than false.
 */
package cn.lormetro.qingli.data.entity

/**
 * APP配置；chargeTimePeriod 形如 "09:30-18:00"
 */
class AppConfig {
    @JvmField
    var isCharge: Boolean? = null
    var chargeTimePeriod: String? = null
    var showTrial: Boolean? = null
    var smsTempCode: String? = null
    var supportCdkey: Boolean? = null
    var supportAlipay: Boolean? = null
    var supportWechatPay: Boolean? = null
    var supportWechatMiniPay: Boolean? = null
}

class AppConfigResp : Resp() {
    var data: AppConfig? = null
}
