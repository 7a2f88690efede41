/*
 * Turns any click on its view into the view model's delete-selected-videos call.
 */
package cn.lormetro.qingli.ui.video

import android.view.View

class DeleteConfirmListener(private val viewModel: VideosViewModel) : View.OnClickListener {

    override fun onClick(v: View) {
        viewModel.deleteSelectedVideos()
    }
}
