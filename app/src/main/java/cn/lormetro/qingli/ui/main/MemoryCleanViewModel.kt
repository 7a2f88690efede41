/*
 * Holds the scanning flag that MemoryCleanActivity sets and observes.
 */
package cn.lormetro.qingli.ui.main

import androidx.lifecycle.MutableLiveData
import cn.lormetro.qingli.ui.BaseViewModel

class MemoryCleanViewModel:BaseViewModel() {
    val scanning = MutableLiveData<Boolean>()
}
