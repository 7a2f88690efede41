/*
 * Base for each ad type, holding the account, a state listener and the showInterval that subclass
 * gates read.
 */
package cn.lormetro.qingli.router

abstract class AdBase(protected val account: AdAccount) {
    var adStateListener: AdStateListener? = null
    var showInterval = 0L

    /**默认显示间隔，单位毫秒*/
    protected abstract fun defaultShowInterval(): Long

    abstract fun canShow(): Boolean

    abstract fun onActivityResume()

    abstract fun onActivityStop()

    abstract fun destroy()
}
