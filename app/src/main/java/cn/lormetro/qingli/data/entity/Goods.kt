/*
 * Goods entries from the server; checked is local selection state that starts false.
 */
package cn.lormetro.qingli.data.entity

class Goods {
    var id: Int? = null
    var name: String? = null
    var price: String? = null
    var checked: Boolean = false
}

class GoodsResp : Resp() {
    var data: List<Goods>? = null
}
