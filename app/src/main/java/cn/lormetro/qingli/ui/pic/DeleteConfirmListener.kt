/*
 * Starts deleting the view model's checked images when the confirm button is clicked.
 */
package cn.lormetro.qingli.ui.pic

import android.view.View

internal class DeleteConfirmListener(private val viewModel: PicturesViewModel) :
    View.OnClickListener {

    override fun onClick(view: View) {
        viewModel.deleteChecked()
    }

}
