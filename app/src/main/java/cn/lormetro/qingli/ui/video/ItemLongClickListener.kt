package cn.lormetro.qingli.ui.video

import android.view.View

class ItemLongClickListener(
    private val viewModel: VideosViewModel,
    private val holder: VideosActivity.VideoViewHolder
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        // A long press in select mode does nothing; otherwise only the pressed item is checked.
        if (!viewModel.getSelectMode().value!!) {
            viewModel.getSelectMode().value = true
            viewModel.getVideos().value?.forEach { it.checked = it.info == holder.info }
            viewModel.getVideos().value = viewModel.getVideos().value
            viewModel.setCheckedCount(1)
        }
        // Consuming the event stops a click firing after the long press.
        return true
    }
}
