/*
 * Enters selection mode on a long press, with only the pressed image checked.
 */
package cn.lormetro.qingli.ui.pic

import android.view.View

internal class ItemLongClickListener(
    private val viewModel: PicturesViewModel,
    private val holder: PicturesActivity.ImageViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        if (!viewModel.selectMode.value!!) {
            viewModel.selectMode.value = true
            viewModel.images.value?.forEach { it.checked = it.info == holder.info }
            viewModel.images.value = viewModel.images.value
            viewModel.checkedCount = 1
        }
        // Returning true consumes the long press, even when selection mode is already on and
        // nothing changes.
        return true
    }

}
