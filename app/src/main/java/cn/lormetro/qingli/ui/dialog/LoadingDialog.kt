package cn.lormetro.qingli.ui.dialog

import android.app.Activity
import android.widget.TextView
import cn.lormetro.qingli.R
import com.github.tos.widget.dialog.BaseDialog

class LoadingDialog(activity: Activity) : BaseDialog<LoadingDialog>(activity, R.layout.loading_dialog) {

    private val messageView: TextView = view.findViewById(R.id.tvMessage)

    fun setMessage(text: CharSequence?): LoadingDialog {
        messageView.text = text
        return this
    }
}
