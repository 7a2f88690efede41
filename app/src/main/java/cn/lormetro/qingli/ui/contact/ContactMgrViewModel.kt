/*
 * Holds the contact list and screen state, and loads contacts on the application's executor.
 * loadContacts sets loading, then runs a task that posts a new list of fresh ContactItem objects
 * and clears loading. Because the items are new, earlier checks are not carried over.
 */
package cn.lormetro.qingli.ui.contact

import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.device.ContactUtils
import cn.lormetro.qingli.entity.ContactItem
import cn.lormetro.qingli.entity.Event
import cn.lormetro.qingli.ui.BaseViewModel

class ContactMgrViewModel : BaseViewModel() {

    val contacts = MutableLiveData<ArrayList<ContactItem>>().apply { value = ArrayList() }

    val loading = MutableLiveData<Boolean>().apply { value = false }

    val selectionMode = MutableLiveData<Boolean>().apply { value = false }

    val deleteEvent = MutableLiveData<Event<Unit>>()

    /**
     * Collects the ids of the checked items, deletes them, then reloads; if nothing is checked, an
     * empty id list is passed on.
     */
    fun deleteChecked(context: Context) {
        val deletes = ArrayList<String>()
        contacts.value?.forEach {
            if (it.checked) {
                deletes.add(it.contact.id)
            }
        }
        ContactUtils.deleteContacts(context, deletes)
        loadContacts(context)
    }

    /**
     * 载入联系人
     *
     * @param context Context
     */
    fun loadContacts(context: Context) {
        loading.value = true
        MyApplication.getInstance().executor.execute(LoadContactsTask(context, this))
    }

    private class LoadContactsTask(val context: Context, private val model: ContactMgrViewModel) : Runnable {

        override fun run() {
            val contactList = ContactUtils.loadContacts(context)
            val contacts = ArrayList<ContactItem>()
            contactList.forEach {
                contacts.add(ContactItem(contact = it))
            }
            // postValue lets the list and the loading flag be published from the executor's
            // thread.
            model.contacts.postValue(contacts)
            model.loading.postValue(false)
        }
    }
}
