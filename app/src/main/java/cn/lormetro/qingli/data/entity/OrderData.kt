/*
 * Order returned by the server inside OrderResp; payMethod decides how paymentBody has to be read.
 */
package cn.lormetro.qingli.data.entity

/**
 * payMethod：0 支付宝，1 微信；paymentBody 为支付宝的订单串或微信的订单 JSON
 */
class OrderData {
    var orderId: String? = null
    var payId: String? = null
    var payMethod: Int? = null
    var paymentBody: String? = null
}

class OrderResp : Resp() {
    var data: OrderData? = null
}
