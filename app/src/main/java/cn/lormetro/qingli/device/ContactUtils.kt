/*
 * Reads and deletes device contacts through the platform contacts provider. loadContacts and
 * getContactFromUri both read a contact row, then run a second query on phone data filtered by
 * that contact's id to fill its phone list. deleteContacts matches ids against a full contact scan
 * and deletes each match by its lookup key. No state is kept between calls, and each method closes
 * the cursors it opens.
 */
package cn.lormetro.qingli.device

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import cn.lormetro.qingli.entity.Contact

object ContactUtils {
    /**
     * Each id triggers a fresh query over every contact, so the cost grows with ids times
     * contacts.
     */
    fun deleteContacts(context: Context, ids: List<String>) {
        for (id in ids) {
            val cursor = context.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null, null
            )
            // A null cursor ends the loop at once, so a failed query deletes nothing for that id.
            while (cursor?.moveToNext() == true) {
                val cid = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                // Ids are compared as strings, and the scan does not stop at a match. An id with
                // no matching row is skipped silently.
                if (cid == id) {
                    try {
                        val lookup = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
                        // Deleting through the lookup URI removes the whole aggregated contact,
                        // including all its raw contacts.
                        val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup)
                        // Errors from reading the lookup key or deleting are swallowed, so the
                        // remaining ids are still processed.
                        context.contentResolver.delete(uri, null, null)
                    } catch (e: Exception) {
                    }
                }
            }
            cursor?.close()
        }
    }

    fun loadContacts(context: Context): ArrayList<Contact> {
        val contacts = ArrayList<Contact>()
        val resolver = context.contentResolver
        // If the query returns null, the loop never runs and an empty list is returned.
        val cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        while (cursor?.moveToNext() == true) {
            val contact = Contact()
            val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
            contact.id = id
            contact.name = cursor.getString(
                cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
            ) ?: ""
            // One phone query per contact. The contact id is put straight into the selection.
            val pCursor = resolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
                null,
                null
            )
            // A null or empty phone cursor skips this loop, so the contact is still added with an
            // empty phone list.
            while (pCursor?.moveToNext() == true) {
                // Dashes and spaces are stripped, so "138-0000 0000" is stored as "13800000000".
                val phoneNo = pCursor.getString(
                    pCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                ).replace("-", "").replace(" ", "")
                contact.phones.add(phoneNo)
            }
            contacts.add(contact)
            pCursor?.close()
        }
        cursor?.close()
        return contacts
    }

    /**
     * The uri must expose Contacts._ID and DISPLAY_NAME. Only the first row is read. Returns null
     * when the query yields no row.
     */
    fun getContactFromUri(context: Context, uri: Uri): Contact? {
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        // An empty result, such as for a uri whose contact no longer exists, fails moveToFirst and
        // falls through to the null return.
        if (cursor != null && cursor.moveToFirst()) {
            val contact = Contact().apply {
                val contactId = cursor.getString(
                    cursor.getColumnIndex(ContactsContract.Contacts._ID)
                )
                id = contactId
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)) ?: ""
                val pCur = context.contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null
                )
                // Numbers are cleaned the same way as in loadContacts, so contacts from both paths
                // compare alike.
                while (pCur != null && pCur.moveToNext()) {
                    phones.add(
                        pCur.getString(
                            pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        ).replace("-", "").replace(" ", "")
                    )
                }
                pCur?.close()
            }
            cursor.close()
            return contact
        }
        // Closes a cursor that was returned but had no rows.
        cursor?.close()
        return null
    }
}
