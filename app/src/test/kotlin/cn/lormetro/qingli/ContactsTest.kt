package cn.lormetro.qingli

import android.view.View
import android.widget.ListView
import android.widget.TextView
import cn.lormetro.qingli.ui.contact.ContactMgrActivity
import cn.lormetro.qingli.ui.contact.ViewContactActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Contacts listed, selected, deleted, and shown in detail. */
class ContactsTest : AppTest() {

    private fun confirm() = Host.latestDialog()!!.findViewById<View>(R.id.tvPositive).performClick()

    @Test
    fun contactsAreListedDeletedAndShownInDetail() {
        FakeContacts.install(
            FakeContacts.Person("1", "张三", listOf("138-0000 0001", "", "021 5555")),
            FakeContacts.Person("2", "李四", listOf("13900000002")),
            FakeContacts.Person("3", "王五", listOf("13700000003"))
        )
        val activity = Robolectric.buildActivity(ContactMgrActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.listView)
        Host.waitUntil("the contacts") { list.adapter.count == 3 }
        val row = list.adapter.getView(0, null, list)
        assertEquals("张三", row.findViewById<TextView>(R.id.nameView).text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.checkView).visibility)

        list.onItemLongClickListener.onItemLongClick(list, null, 1, 1)
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutSelect).visibility)
        assertTrue(list.adapter.getView(1, null, list).findViewById<View>(R.id.checkView).isSelected)
        activity.findViewById<View>(R.id.deleteButton).performClick()
        confirm()
        Host.waitUntil("the delete") { list.adapter.count == 2 }
        assertEquals(listOf("1", "3"), FakeContacts.people.map { it.id })

        activity.findViewById<View>(R.id.cancelButton).performClick()
        idle()
        list.performItemClick(null, 0, 0)
        val detail = Host.launch<ViewContactActivity>(Host.nextStarted()!!)
        assertEquals("张三", detail.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("13800000001, 0215555", detail.findViewById<TextView>(R.id.tvPhone).text.toString())
        detail.findViewById<View>(R.id.btnDelete).performClick()
        confirm()
        assertTrue(detail.isFinishing)
        Host.waitUntil("the reload") { list.adapter.count == 1 }
        assertEquals(listOf("3"), FakeContacts.people.map { it.id })
    }

    @Test
    fun backLeavesSelectionModeFirst() {
        FakeContacts.install(FakeContacts.Person("1", "张三", listOf("13800000001")))
        val controller = Robolectric.buildActivity(ContactMgrActivity::class.java).setup()
        val activity = controller.get()
        val list = activity.findViewById<ListView>(R.id.listView)
        Host.waitUntil("the contacts") { list.adapter.count == 1 }
        list.onItemLongClickListener.onItemLongClick(list, null, 0, 0)
        activity.onBackPressed()
        idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutSelect).visibility)
        assertTrue(!activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
