/*
 * Login and user info response bodies: LoginResp carries the user, the token and the
 * new-registration flag, while UserInfoResp carries only the user. All fields are nullable, so
 * keys absent from the response stay null.
 */
package cn.lormetro.qingli.data.entity

class UserInfo {
    var id: Long? = null
    var nickname: String? = null

    /** 会员到期时间（毫秒） */
    var vipExpires: Long? = null
}

class TokenInfo {
    var token: String? = null

    /** token 到期时间（毫秒） */
    var expiration: Long? = null
}

class LoginRespData {
    var userInfo: UserInfo? = null
    var tokenInfo: TokenInfo? = null

    /** 是否为本次登录新注册的用户 */
    var register: Boolean? = null
}

class LoginResp : Resp() {
    var data: LoginRespData? = null
}

class UserInfoResp : Resp() {
    var data: UserInfo? = null
}
