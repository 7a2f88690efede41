package cn.lormetro.qingli.ui.pic

import android.view.View

import cn.lormetro.qingli.device.ActivityNavigator

internal class ItemClickListener(
    private val viewModel: PicturesViewModel,
    private val activity: PicturesActivity,
    private val holder: PicturesActivity.ImageViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Selection mode toggles every entry whose info equals this holder's, adjusting itemCount
        // by one per toggle.
        if (viewModel.allChecked.value!!) {
            viewModel.images.value?.forEach {
                if (it.info == holder.info) {
                    it.checked = !it.checked
                    viewModel.itemCount = viewModel.itemCount + if (it.checked) 1 else -1
                }
            }
            viewModel.images.value = viewModel.images.value
        } else {
            // Outside selection mode a tap opens the viewer; this needs info, which is set on
            // bind.
            ActivityNavigator.openImageViewer(activity, holder.info!!)
        }
    }

}
