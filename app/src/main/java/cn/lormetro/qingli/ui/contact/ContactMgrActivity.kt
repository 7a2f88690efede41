/*
 * Lists contacts loaded by ContactMgrViewModel and lets the user open one or delete several. A
 * long press turns on the shared selectionMode with only the pressed contact checked. After that,
 * taps toggle checks, and Back or Cancel turn the mode off. After each change the contacts
 * LiveData is set to its own list, which re-emits it so the "contacts" binding adapter refreshes
 * the ListView. A confirmed delete, or a contact-deleted action string posted on EventBus, sets
 * deleteEvent, which shows a fresh interstitial ad.
 */
package cn.lormetro.qingli.ui.contact

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ListView
import androidx.databinding.BindingAdapter
import cn.lormetro.qingli.AdManager
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.ContactItemBinding
import cn.lormetro.qingli.databinding.ContactMgrActivityBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.entity.ContactItem
import cn.lormetro.qingli.entity.Event
import cn.lormetro.qingli.entity.EventObserver
import cn.lormetro.qingli.router.InterstitialAd
import cn.lormetro.qingli.ui.BaseBindingActivity
import cn.lormetro.qingli.ui.dialog.ConfirmDialog
import com.github.tos.widget.listview.BaseListAdapter
import com.github.tos.widget.listview.BaseViewHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ContactMgrActivity : BaseBindingActivity<ContactMgrViewModel, ContactMgrActivityBinding>() {

    private var interstitialAd: InterstitialAd? = null

    override fun getLayoutId(): Int {
        return R.layout.contact_mgr_activity
    }

    override fun getViewModelClass(): Class<ContactMgrViewModel> {
        return ContactMgrViewModel::class.java
    }

    override fun onBackPressed() {
        // selectionMode starts as false in the view model, so the !! cannot fail. In selection
        // mode, Back only leaves that mode, and the list is re-emitted to hide the check marks.
        if (viewModel.selectionMode.value!!) {
            viewModel.selectionMode.value = false
            viewModel.contacts.value = viewModel.contacts.value
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.viewModel = viewModel
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it already exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding.backButton.setOnClickListener { finish() }
        viewModel.loadContacts(this)
        binding.listView.adapter = ContactListAdapter(this)
        // The position is used as an index into the current contacts list; if the list is null,
        // the tap is ignored.
        binding.listView.setOnItemClickListener { adapterView, view, i, l ->
            val contactItem = viewModel.contacts.value?.get(i) ?: return@setOnItemClickListener
            if (viewModel.selectionMode.value!!) {
                // Toggles the item in place; reassigning the same list afterwards is what makes
                // the row redraw.
                contactItem.checked = !contactItem.checked
                viewModel.contacts.value = viewModel.contacts.value
            } else {
                ActivityNavigator.openContactDetail(this, contactItem.contact)
            }
        }
        // Returns true so the long press is consumed. Entering selection mode checks only the
        // pressed contact, matched by contact equality, and clears every other check. A long press
        // while already selecting changes nothing.
        binding.listView.setOnItemLongClickListener { adapterView, view, i, l ->
            val contactItem = viewModel.contacts.value?.get(i) ?: return@setOnItemLongClickListener true
            if (!viewModel.selectionMode.value!!) {
                viewModel.selectionMode.value = true
                viewModel.contacts.value?.forEach { it.checked = it.contact == contactItem.contact }
                viewModel.contacts.value = viewModel.contacts.value
            }
            true
        }
        binding.cancelButton.setOnClickListener {
            viewModel.selectionMode.value = false
            viewModel.contacts.value = viewModel.contacts.value
        }
        viewModel.deleteEvent.observe(this, EventObserver<Unit> {
            // Any earlier ad is destroyed before a new one is loaded and shown, so interstitialAd
            // holds at most one.
            interstitialAd?.destroy()
            interstitialAd = AdManager.loadInterstitialAd(this, 0L)
            interstitialAd?.show()
        })
        binding.deleteButton.setOnClickListener {
            ConfirmDialog(this@ContactMgrActivity)
                .setContent("确定删除选中的联系人吗？")
                .setPositive("确定", ConfirmDeleteListener(this))
                .setNegative("取消", null)
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the subscriber added in onCreate and frees the last interstitial ad.
        EventBus.getDefault().unregister(this)
        interstitialAd?.destroy()
    }

    @Subscribe
    fun onEvent(action: String) {
        // Other strings posted on the bus are ignored; a matching action also triggers the ad
        // through deleteEvent.
        if ("cn.mkcx.loc.ACTION_ON_CONTACT_DELETED" == action) {
            viewModel.deleteEvent.value = Event(Unit)
            // 数据有改变时需要刷新列表
            viewModel.loadContacts(this)
        }
    }

    private class ConfirmDeleteListener(private val activity: ContactMgrActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            // Deletes the checked contacts, which also starts a reload, and then fires deleteEvent
            // to show the ad.
            activity.viewModel.deleteChecked(activity)
            activity.viewModel.deleteEvent.value = Event(Unit)
        }
    }

    inner class ContactListAdapter(context: Context) : BaseListAdapter<ContactItem>(context) {
        override fun createViewHolder(position: Int): BaseViewHolder<ContactItem> {
            return ContactItemViewHolder(this@ContactMgrActivity)
        }

        /**
         * Each holder inflates its own row binding in createView, which must run before onBind
         * because itemBinding is lateinit.
         */
        private inner class ContactItemViewHolder(private val activity: ContactMgrActivity) : BaseViewHolder<ContactItem> {
            private lateinit var itemBinding: ContactItemBinding

            override fun createView(): View {
                itemBinding = ContactItemBinding.inflate(activity.layoutInflater, null, false)
                return itemBinding.root
            }

            override fun onBind(item: ContactItem, position: Int) {
                itemBinding.nameView.text = item.contact.name
                // Check marks show only while selectionMode is true, which is why every mode
                // change re-emits the list.
                itemBinding.checkView.visibility = if (activity.viewModel.selectionMode.value == true) View.VISIBLE else View.GONE
                itemBinding.checkView.isSelected = item.checked
            }
        }
    }

    companion object {

        /**
         * Called by data binding whenever the bound contacts value changes. The safe cast makes it
         * a no-op until onCreate has set ContactListAdapter on the list.
         */
        @JvmStatic
        @BindingAdapter(value = ["contacts"], requireAll = false)
        fun updateAdapter(lv: ListView, data: List<ContactItem>) {
            (lv.adapter as? ContactListAdapter)?.refresh(data)
        }
    }
}
