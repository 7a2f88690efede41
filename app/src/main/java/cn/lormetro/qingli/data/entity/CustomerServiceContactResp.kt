/*
 * Customer service contacts from the server: the response holds a list, each entry with an email.
 */
package cn.lormetro.qingli.data.entity

class CustomerServiceContact {
    var email: String? = null
}

class CustomerServiceContactResp : Resp() {
    var data: List<CustomerServiceContact>? = null
}
