/*
 * Receives show, dismiss and close notifications from an ad.
 */
package cn.lormetro.qingli.router

interface AdStateListener {
    fun onShow()
    fun onDismiss()

    fun onClose()
}
