package cn.lormetro.qingli

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.ContactsContract
import org.robolectric.Robolectric

/**
 * The device's media store: rows of images or videos, answering the app's queries (date range, size
 * limit, order, and the page in the query arguments, as from Android 11 on, which refuses a limit in
 * the sort order) and the data column of one row.
 */
class FakeMediaStore : ContentProvider() {
    class Row(val id: Long, val video: Boolean, val path: String, val addedSeconds: Long, val size: Long)

    companion object {
        val rows = ArrayList<Row>()

        /** How many list queries were answered. */
        @Volatile
        var queries = 0
        fun install() {
            rows.clear()
            Robolectric.setupContentProvider(FakeMediaStore::class.java, "media")
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor =
        query(uri, projection, Bundle().apply {
            putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args)
            putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder)
        }, null)

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, signal: CancellationSignal?): Cursor {
        val sortOrder = queryArgs!!.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER)
        require(sortOrder?.contains("limit") != true) { "Invalid token LIMIT" }
        val video = uri.pathSegments.contains("video")
        val cols = projection ?: arrayOf("_id", "_data")
        val cursor = MatrixCursor(cols)
        val id = uri.lastPathSegment?.toLongOrNull()
        var list = rows.filter { it.video == video && (id == null || it.id == id) }
        if (id == null) {
            queries++
            val a = queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)!!.map { it.toLong() }
            list = list.filter { it.addedSeconds >= a[0] && it.addedSeconds < a[1] && (a.size < 3 || it.size <= a[2]) }
                .sortedBy { if (sortOrder!!.contains("DESC")) -it.addedSeconds else it.addedSeconds }
            list = list.drop(queryArgs.getInt(ContentResolver.QUERY_ARG_OFFSET)).take(queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT))
        }
        for (r in list) cursor.addRow(cols.map { c ->
            when (c) {
                "_id" -> r.id; "_data" -> r.path; "date_added", "date_modified" -> r.addedSeconds; "_size" -> r.size
                else -> null
            }
        })
        return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/**
 * The device's contacts: the contact list, each contact's phones, and delete by lookup key.
 */
class FakeContacts : ContentProvider() {
    class Person(val id: String, val name: String, val phones: List<String>)

    companion object {
        val people = ArrayList<Person>()
        fun install(vararg list: Person) {
            people.clear()
            people.addAll(list)
            Robolectric.setupContentProvider(FakeContacts::class.java, ContactsContract.AUTHORITY)
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        if (uri == ContactsContract.CommonDataKinds.Phone.CONTENT_URI) {
            val id = selection!!.substringAfter("=")
            val cursor = MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER))
            people.find { it.id == id }?.phones?.forEach { cursor.addRow(arrayOf(it)) }
            return cursor
        }
        val cursor = MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.LOOKUP_KEY))
        people.forEach { cursor.addRow(arrayOf(it.id, it.name, "lookup-" + it.id)) }
        return cursor
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val removed = people.removeAll { "lookup-" + it.id == uri.lastPathSegment }
        return if (removed) 1 else 0
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
