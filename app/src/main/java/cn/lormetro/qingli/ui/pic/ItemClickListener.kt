/*
 * Handles a tap on a grid image. In selection mode the tap changes the view model's checked flags
 * and count. Otherwise it opens the image viewer for the holder's current info.
 */
package cn.lormetro.qingli.ui.pic

import android.view.View

import cn.lormetro.qingli.device.ActivityNavigator

internal class ItemClickListener(
    private val viewModel: PicturesViewModel,
    private val activity: PicturesActivity,
    private val holder: PicturesActivity.ImageViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Selection mode toggles every entry whose info equals this holder's, adjusting checkedCount
        // by one per toggle.
        if (viewModel.selectMode.value!!) {
            viewModel.images.value?.forEach {
                if (it.info == holder.info) {
                    it.checked = !it.checked
                    viewModel.checkedCount = viewModel.checkedCount + if (it.checked) 1 else -1
                }
            }
            // Setting the list to itself notifies LiveData observers again, so the changed checked
            // flags reach the grid.
            viewModel.images.value = viewModel.images.value
        } else {
            // info is set in onBindViewHolder, so a bound holder never gives null here.
            ActivityNavigator.openImageViewer(activity, holder.info!!)
        }
    }

}
