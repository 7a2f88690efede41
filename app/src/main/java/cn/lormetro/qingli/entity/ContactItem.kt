package cn.lormetro.qingli.entity

class ContactItem(val contact: Contact, var checked: Boolean = false)
