/*
 * Shows one contact passed in the launching intent and lets the user delete it after a
 * confirmation; without the contact extra the screen closes at once. Deleting removes the contact
 * by id through ContactUtils, posts a plain string event on the default EventBus and then
 * finishes.
 */
package cn.lormetro.qingli.ui.contact

import android.os.Bundle
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.ViewContactActivityBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.device.ContactUtils
import cn.lormetro.qingli.entity.Contact
import cn.lormetro.qingli.ui.BaseSimpleBindingActivity
import cn.lormetro.qingli.ui.dialog.ConfirmDialog
import org.greenrobot.eventbus.EventBus

class ViewContactActivity : BaseSimpleBindingActivity<ViewContactActivityBinding>() {
    override val layoutId: Int = R.layout.view_contact_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.btnBack.setOnClickListener {
            finish()
        }
        val contact = intent.getParcelableExtra<Contact>(ActivityNavigator.KEY_CONTACT)
        if (contact == null) {
            finish()
            return
        }
        // Joins the numbers, adding ", " before each non-empty entry after the first; ["a", "",
        // "b"] gives "a, b".
        var phone = ""
        contact.phones.forEachIndexed { index, s ->
            if (index != 0 && s.isNotEmpty()) {
                phone += ", "
            }
            phone += s
        }
        binding.tvName.text = contact.name
        binding.tvPhone.text = phone
        // The contact is only deleted from the positive button; the negative one just closes the
        // dialog.
        binding.btnDelete.setOnClickListener {
            ConfirmDialog(this)
                .setContent("确定删除联系人吗？")
                .setPositive("确定") {
                    ContactUtils.deleteContacts(this, listOf(contact.id))
                    EventBus.getDefault().post("cn.mkcx.loc.ACTION_ON_CONTACT_DELETED")
                    finish()
                }
                .setNegative("取消", null)
                .show()
        }
    }
}
