/*
 * A long press outside select mode enters it with only the pressed video checked and the count set
 * to 1; in select mode it does nothing, and the press is always consumed.
 */
package cn.lormetro.qingli.ui.video

import android.view.View

class ItemLongClickListener(
    private val viewModel: VideosViewModel,
    private val holder: VideosActivity.VideoViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        if (!viewModel.selectMode.value!!) {
            viewModel.selectMode.value = true
            viewModel.videos.value?.forEach { it.checked = it.info == holder.info }
            viewModel.videos.value = viewModel.videos.value
            viewModel.checkedCount = 1
        }
        return true
    }
}
