/*
 * Declares what a screen supplies to its host: a layout resource id and a view-model class.
 */
package cn.lormetro.qingli.ui

interface ViewModelHost<VM : BaseViewModel> {

    fun getLayoutId(): Int

    fun getViewModelClass(): Class<VM>
}
