/*
 * Builds a confirmation dialog from the my_alert_dialog layout, configured by chained setters that
 * each return the same instance. Title, both buttons and the button row start hidden. Setting a
 * button reveals it and the row, and setTitle shows the title only for non-empty text. Both
 * buttons share one click handler that runs the matching stored listener, if any, and then
 * dismisses, so a null listener still closes the dialog.
 */
package cn.lormetro.qingli.ui.dialog

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.lormetro.qingli.R
import com.github.tos.common.util.UiUtils
import com.github.tos.widget.dialog.BaseDialog

class ConfirmDialog(activity: Activity) : BaseDialog<ConfirmDialog>(activity, R.layout.my_alert_dialog) {

    private val positiveView: TextView
    private val negativeView: TextView
    private val titleView: TextView
    private val contentView: TextView
    private val actionLayout: LinearLayout
    private var positiveListener: View.OnClickListener? = null
    private var negativeListener: View.OnClickListener? = null

    init {
        positiveView = view.findViewById<TextView>(R.id.tvPositive)
        negativeView = view.findViewById<TextView>(R.id.tvNegative)
        titleView = view.findViewById<TextView>(R.id.tvTitle)
        contentView = view.findViewById<TextView>(R.id.tvContent)
        actionLayout = view.findViewById<LinearLayout>(R.id.layoutAction)
        negativeView.visibility = View.GONE
        positiveView.visibility = View.GONE
        actionLayout.visibility = View.GONE
        titleView.visibility = View.GONE
        // Width is 80% of the screen width (1080 px gives 864) and height wraps the content.
        setSize((UiUtils.getDisplayScreenWidth() * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // One listener serves both buttons, and identity comparison with the clicked view picks
        // which stored callback runs.
        val clickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                if (negativeView === v) {
                    negativeListener?.onClick(v)
                } else if (positiveView === v) {
                    positiveListener?.onClick(v)
                }
                // Runs after the callback for either button, so a callback that calls finish()
                // still gets the dismiss.
                dismiss()
            }
        }
        negativeView.setOnClickListener(clickListener)
        positiveView.setOnClickListener(clickListener)
    }

    fun setContent(text: CharSequence?): ConfirmDialog {
        contentView.text = text
        return this
    }

    fun setNegative(text: CharSequence?, listener: View.OnClickListener?): ConfirmDialog {
        negativeView.text = text
        negativeListener = listener
        negativeView.visibility = View.VISIBLE
        actionLayout.visibility = View.VISIBLE
        return this
    }

    fun setPositive(text: CharSequence?, listener: View.OnClickListener?): ConfirmDialog {
        positiveView.text = text
        positiveListener = listener
        positiveView.visibility = View.VISIBLE
        actionLayout.visibility = View.VISIBLE
        return this
    }

    fun setTitle(text: CharSequence?): ConfirmDialog {
        // Null or empty text hides the title again.
        titleView.visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
        titleView.text = text
        return this
    }
}
