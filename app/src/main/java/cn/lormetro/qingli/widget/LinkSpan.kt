package cn.lormetro.qingli.widget

import android.text.TextPaint
import android.text.style.ClickableSpan
import androidx.core.content.ContextCompat
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.R

/**
 * 可点击的链接文字：主题色，无下划线
 */
abstract class LinkSpan : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.color = ContextCompat.getColor(MyApplication.getInstance(), R.color.colorPrimary)
        ds.isUnderlineText = false
    }
}
