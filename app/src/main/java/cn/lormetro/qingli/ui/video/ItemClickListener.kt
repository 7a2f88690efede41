/*
 * Handles a tap on a video thumbnail: in select mode it flips that video's check mark and moves
 * the checked count by one, otherwise it opens the viewer for the holder's video.
 */
package cn.lormetro.qingli.ui.video

import android.view.View
import cn.lormetro.qingli.device.ActivityNavigator

class ItemClickListener(
    private val viewModel: VideosViewModel,
    private val activity: VideosActivity,
    private val holder: VideosActivity.VideoViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (viewModel.selectMode.value!!) {
            viewModel.videos.value?.forEach {
                if (it.info == holder.info) {
                    it.checked = !it.checked
                    viewModel.checkedCount += if (it.checked) 1 else -1
                }
            }
            // Reassigning the same list notifies observers so the grid redraws.
            viewModel.videos.value = viewModel.videos.value
        } else {
            ActivityNavigator.openVideoViewer(activity, holder.info!!)
        }
    }
}
