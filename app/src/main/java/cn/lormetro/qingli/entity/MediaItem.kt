package cn.lormetro.qingli.entity

class MediaItem(val info: MediaInfo, var checked: Boolean = false)
