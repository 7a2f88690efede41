/*
 * Shows a full-width sheet at the bottom of the screen that edits the FilterBean held in filter:
 * sort direction, start and end day, and a size threshold. onShow copies the filter into the
 * views, and the OK button writes them back into that same filter, calls onConfirm, then
 * dismisses. Callers read filter once onConfirm fires. Days are held as yyyy-MM-dd text, picked
 * through a DatePickerDialog that stops at the current time.
 */
package cn.lormetro.qingli.ui.dialog

import android.app.Activity
import android.app.DatePickerDialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.lormetro.qingli.R
import cn.lormetro.qingli.entity.FilterBean
import com.github.tos.common.util.UiUtils
import com.github.tos.widget.dialog.BaseDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class FilterDialog(activity: Activity) : BaseDialog<FilterDialog>(activity, R.layout.filter_dialog) {

    private val ascView: TextView
    private val descView: TextView
    private val startTimeView: TextView
    private val endTimeView: TextView
    private val sizeEdit: EditText
    /**
     * Edited in place, so the same instance carries values from one showing to the next.
     */
    val filter = FilterBean()
    /**
     * Runs after filter is updated and before the dialog is dismissed.
     */
    var onConfirm: (() -> Unit)? = null

    init {
        setSize(UiUtils.getDisplayScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        setAnimation(R.style.DialogAnimFromBottom)
        setGravity(Gravity.BOTTOM)
        ascView = view.findViewById(R.id.tvAsc)
        descView = view.findViewById(R.id.tvDesc)
        startTimeView = view.findViewById(R.id.tvStartTime)
        endTimeView = view.findViewById(R.id.tvEndTime)
        sizeEdit = view.findViewById(R.id.etSize)
        ascView.isSelected = true
        // The two views act as an exclusive toggle; only the descending state is read on OK.
        ascView.setOnClickListener {
            ascView.isSelected = true
            descView.isSelected = false
        }
        descView.setOnClickListener {
            ascView.isSelected = false
            descView.isSelected = true
        }
        view.findViewById<View>(R.id.tvOk).setOnClickListener {
            if (sizeEdit.text?.isNotEmpty() == true) {
                // Size is entered in MB
                val size = ((sizeEdit.text.toString().toFloatOrNull() ?: 0f) * 1024 * 1024).toLong()
                // 1.5 MB becomes 1572864 bytes; zero, negative or unreadable input (such as ".")
                // keeps the size already in the filter.
                if (size > 0) {
                    filter.size = size
                }
            }
            filter.desc = descView.isSelected
            // The text holds a yyyy-MM-dd day, so the stored time is that day's start in the
            // device time zone; an empty start (no day chosen) stores 0.
            filter.startTime = startTimeView.text.toString().let { if (it.isEmpty()) 0 else SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(it)?.time ?: 0 }
            // The end day is stored as that day's start in the device time zone, the same as the
            // start.
            filter.endTime = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(endTimeView.text.toString())?.time ?: 0
            onConfirm?.invoke()
            dismiss()
        }
        startTimeView.setOnClickListener {
            // The picker opens at the confirmed day in filter, not the text shown, because the
            // text only reaches filter on OK.
            showDatePicker(filter.startTime) {
                startTimeView.text = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(it)
            }
        }
        endTimeView.setOnClickListener {
            showDatePicker(filter.endTime) {
                endTimeView.text = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(it)
            }
        }
    }

    /**
     * A time of 0 opens the picker at today. The callback gets the picked date in milliseconds.
     */
    private fun showDatePicker(now: Long, callback: (Long) -> Unit) {
        val c = Calendar.getInstance()
        c.timeInMillis = if (now == 0L) System.currentTimeMillis() else now
        val year: Int = c.get(Calendar.YEAR)
        val monthOfYear: Int = c.get(Calendar.MONTH)
        val dayOfMonth: Int = c.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val newDate = Calendar.getInstance()
            // Only year, month and day are set, so the current time of day stays; callers format
            // it down to the day.
            newDate.set(year, month, day)
            callback(newDate.timeInMillis)
        }, year, monthOfYear, dayOfMonth)
        // Days after now cannot be picked.
        dialog.datePicker.maxDate = System.currentTimeMillis()
        dialog.show()
    }

    override fun onShow() {
        // A start of 0 means no day chosen, and shows empty.
        startTimeView.text = if (filter.startTime == 0L) "" else SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(filter.startTime)
        // An end of 0 has no empty case here and formats as the epoch's day in the device time
        // zone.
        endTimeView.text = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(filter.endTime)
        // Ascending is always shown as the opposite of desc.
        ascView.isSelected = !filter.desc
        descView.isSelected = filter.desc
        // Bytes are shown in MB with their fraction: 1572864 shows "1.5", so confirming again
        // without editing keeps the size.
        sizeEdit.setText(if (filter.size > 0) (filter.size / 1024f / 1024f).toString() else "")
    }
}
