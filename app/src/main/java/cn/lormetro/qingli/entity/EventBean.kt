package cn.lormetro.qingli.entity

class EventBean(val action: String, val data: Any?)
