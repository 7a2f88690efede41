package cn.lormetro.qingli.widget

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class FastScrollGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)
