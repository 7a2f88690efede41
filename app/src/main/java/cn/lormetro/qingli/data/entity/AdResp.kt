/*
 * Server response whose data field carries AdData; code and msg come from Resp.
 */
package cn.lormetro.qingli.data.entity

import cn.lormetro.qingli.router.AdData

class AdResp : Resp() {
    var data: AdData? = null
}
