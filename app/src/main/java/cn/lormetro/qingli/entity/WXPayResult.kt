package cn.lormetro.qingli.entity

/**
 * 微信支付结果：code 为微信的 errCode（0 成功，-1 错误，-2 用户取消）
 */
class WXPayResult(val code: Int)
