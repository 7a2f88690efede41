/*
 * Base class for server responses: code and msg, plus checks that compare code with the three
 * constants.
 */
package cn.lormetro.qingli.data.entity

/**
 * 服务器响应：code 200 为成功，401 为 token 过期，403 为 token 无效
 */
open class Resp {
    /**
     * Defaults to 0, so a body without a code is neither successful nor a token error; code 401
     * gives isTokenExpired true and isSuccessful false.
     */
    var code: Int = 0
    var msg: String? = null

    val isSuccessful: Boolean
        get() = code == CODE_SUCCESS

    fun isTokenExpired(): Boolean = code == CODE_TOKEN_EXPIRED

    fun isTokenInvalid(): Boolean = code == CODE_TOKEN_INVALID

    companion object {
        const val CODE_SUCCESS = 200
        const val CODE_TOKEN_EXPIRED = 401
        const val CODE_TOKEN_INVALID = 403
    }
}

class StringResp : Resp() {
    var data: String? = null
}
