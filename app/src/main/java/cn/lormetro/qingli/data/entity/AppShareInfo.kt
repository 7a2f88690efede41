/*
 * Share text and link sent by the server, wrapped in AppShareInfoResp.
 */
package cn.lormetro.qingli.data.entity

class AppShareInfo {
    var description: String? = null
    var url: String? = null
}

class AppShareInfoResp : Resp() {
    var data: AppShareInfo? = null
}
