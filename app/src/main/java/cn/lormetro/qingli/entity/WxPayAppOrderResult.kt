package cn.lormetro.qingli.entity

/**
 * 微信 APP 支付的订单参数
 */
class WxPayAppOrderResult {
    var appid: String = ""
    var partnerid: String? = null
    var prepayid: String? = null
    var packageValue: String? = null
    var noncestr: String? = null
    var timestamp: String? = null
    var sign: String? = null
}
