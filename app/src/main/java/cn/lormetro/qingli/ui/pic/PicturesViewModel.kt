/*
 * Loads images for a picture grid, either page by page from the device media store or all at once
 * by walking a fixed list of app cache and download folders under external storage, and deletes
 * the ones the user checks. load picks the source from sourceType. The media-store path hands a
 * query task to the app executor, and that task reads and advances pageSize and pageIndex on the
 * view model. The folder path builds one full list in a background runnable. Results reach the UI
 * only through images via postValue: loading or deleting is raised on the calling thread and
 * lowered from the worker, and deleteChecked resets paging so the next load starts again from the
 * first page.
 */
package cn.lormetro.qingli.ui.pic

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.lifecycle.MutableLiveData
import cn.lormetro.qingli.MyApplication
import cn.lormetro.qingli.entity.Event
import cn.lormetro.qingli.entity.FilterBean
import cn.lormetro.qingli.entity.MediaInfo
import cn.lormetro.qingli.entity.MediaItem
import cn.lormetro.qingli.ui.BaseViewModel
import com.github.tos.common.util.FileUtils
import com.github.tos.common.util.Logger
import java.io.File

class PicturesViewModel : BaseViewModel() {

    /**
     * Columns the media-store query returns; the cursor loop looks each one up by name, so every
     * column it reads must stay listed here.
     */
    private val projection = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.DATE_MODIFIED,
        MediaStore.Images.Media.SIZE
    )

    /**
     * Rows per media-store page; with pageIndex it gives the query offset. It is set back to 120
     * on refresh and after deleting.
     */
    private var pageSize = 120
    /**
     * Pages already fetched. The query task increments it on the executor thread, and only when
     * the query returns a cursor, so a query that returns null asks for the same page next time.
     */
    private var pageIndex = 0
    /**
     * Set outside this class; deleteChecked posts tipEvent when it is above 20.
     */
    var checkedCount = 0

    /**
     * Starts as an empty list so the non-null reads in removeImage, deleteChecked and the append
     * path hold before any load.
     */
    val images = MutableLiveData<ArrayList<MediaItem>>().apply { value = arrayListOf() }
    val selectMode = MutableLiveData<Boolean>().apply { value = false }
    /**
     * True while deleteChecked runs; it has no value until the first deletion.
     */
    val deleting = MutableLiveData<Boolean>()

    val loading = MutableLiveData<Boolean>().apply { value = false }
    val tipEvent = MutableLiveData<Event<Unit>>()

    /**
     * 数据来源
     * 0: 相册
     * 其他: 微信、QQ目录
     */
    val sourceType = MutableLiveData<Int>().apply { value = 0 }

    /**
     * Looks only at direct children of dir, with no recursion, and keeps names ending in .jpg,
     * .png, .gif or .jpeg in any case. A missing or unreadable dir makes listFiles return null and
     * adds nothing.
     */
    private fun scanImageFiles(context: Context, dir: File, list: ArrayList<MediaItem>) {
        dir.listFiles()?.forEach {
            if (it.name.endsWith(".jpg", ignoreCase = true) ||
                it.name.endsWith(".png", ignoreCase = true) ||
                it.name.endsWith(".gif", ignoreCase = true) ||
                it.name.endsWith(".jpeg", ignoreCase = true)
            ) {
                addMediaFile(context, it, list)
            }
        }
    }

    /**
     * Files of 1000 bytes or less are skipped; a missing file also falls out here because length()
     * returns 0 for it. Added and modified times both take lastModified, because java.io.File
     * offers no creation time.
     */
    private fun addMediaFile(context: Context, file: File, list: ArrayList<MediaItem>) {
        if (file.length() <= 1000) {
            return
        }
        val info = MediaInfo()
        info.addedTime = file.lastModified()
        info.modifiedTime = file.lastModified()
        info.name = file.name
        info.size = file.length()
        info.uri = FileUtils.toUri(file, context)
        info.realPath = file.absolutePath
        list.add(MediaItem(info))
    }

    /**
     * Recursive walk that passes every file, whatever its extension, to addMediaFile, so only its
     * size threshold filters.
     */
    private fun scanDirectory(context: Context, dir: File, list: ArrayList<MediaItem>) {
        if (dir.isDirectory && dir.exists()) {
            dir.listFiles()?.forEach {
                if (it.isDirectory) {
                    scanDirectory(context, it, list)
                } else {
                    addMediaFile(context, it, list)
                }
            }
        }
    }

    /**
     * Sets loading with setValue, so it must be called on the main thread; the query task lowers
     * it later with postValue.
     */
    private fun loadFromMediaStore(activity: Activity, filter: FilterBean, refresh: Boolean) {
        if (refresh) {
            pageSize = 120
            pageIndex = 0
        }
        loading.value = true
        // The first page (after a refresh or deleteChecked's reset) replaces the list as a refresh does.
        MyApplication.getInstance().executor.execute(ImageQueryTask(filter, activity, this, refresh || pageIndex == 0))
    }

    /**
     * For any sourceType other than 0, filter and refresh are ignored and the folder scan always
     * replaces the whole list.
     */
    fun load(activity: Activity, filter: FilterBean, refresh: Boolean = false) {
        if (sourceType.value != 0) {
            loadFromCacheDirs(activity)
        } else {
            loadFromMediaStore(activity, filter, refresh)
        }
    }

    /**
     * Reads pageSize and pageIndex when it runs, not when it is created, so a reset made before it
     * starts applies to its query.
     */
    private class ImageQueryTask(
        private val filter: FilterBean,
        private val activity: Activity,
        private val model: PicturesViewModel,
        private val refresh: Boolean
    ) : Runnable {

        override fun run() {
            val order = if (filter.desc) "DESC" else "ASC"
            val selection: String
            val args: Array<String>
            // A size above 0 adds a clause keeping images of at most that many bytes; 0 or less
            // drops the size clause.
            if (filter.size > 0) {
                selection = MediaStore.Images.Media.DATE_ADDED + ">=? and " + MediaStore.Images.Media.DATE_ADDED + "<?" + " and " + MediaStore.Images.Media.SIZE + "<=?"
                // DATE_ADDED holds seconds while the filter holds milliseconds. The end is pushed
                // toward the end of its day before dividing: an endTime of 0 gives an upper bound
                // of 86399 seconds, and startTime 1500 gives a lower bound of 1.
                args = arrayOf(
                    (filter.startTime / 1000).toString(),
                    ((filter.endTime + 86400000 - 1) / 1000).toString(),
                    filter.size.toString()
                )
            } else {
                selection = MediaStore.Images.Media.DATE_ADDED + ">=? and " + MediaStore.Images.Media.DATE_ADDED + "<?"
                args = arrayOf(
                    (filter.startTime / 1000).toString(),
                    ((filter.endTime + 86400000 - 1) / 1000).toString()
                )
            }
            val cr = activity.contentResolver
            // From Android 11 on the media store refuses a limit in the sort order, so the page goes
            // in the query arguments there.
            val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, model.projection, Bundle().apply {
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args)
                    putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media.DATE_ADDED + " $order")
                    putInt(ContentResolver.QUERY_ARG_LIMIT, model.pageSize)
                    // The offset skips the pages already fetched: with pageIndex 2 the query
                    // starts at row 240.
                    putInt(ContentResolver.QUERY_ARG_OFFSET, model.pageSize * model.pageIndex)
                }, null
            ) else cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                model.projection,
                selection,
                args,
                MediaStore.Images.Media.DATE_ADDED +
                    " $order" +
                    " limit ${model.pageSize} offset ${model.pageSize * model.pageIndex}"
            )

            // Holds this page only; the refresh flag below decides whether it replaces the list or
            // is appended to it.
            val list = ArrayList<MediaItem>()
            if (cursor != null) {
                // Counted before the rows are read, so rows skipped below still count toward the
                // next page's offset.
                model.pageIndex++

                while (cursor.moveToNext()) {
                    // Each row has its own try, so a bad row is logged and skipped without ending
                    // the page.
                    try {
                        val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID))
                        val info = MediaInfo()
                        info.uri =
                            ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)

                        // 获取真实路径
                        val realPath = FileUtils.getFileRealPath(activity, info.uri!!)
                        // If building or checking the File throws, exists stays true and the row
                        // is kept; only a path that checks as missing drops the row.
                        var exists = true
                        try {
                            exists = File(realPath).exists()
                        } catch (e: Exception) {
                        }
                        if (exists) {
                            // Media-store times are seconds; multiplying by 1000 gives
                            // milliseconds, matching the lastModified values that addMediaFile
                            // stores.
                            info.addedTime =
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000
                            info.modifiedTime =
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000
                            info.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                            // The name comes from the real path because the projection reads no
                            // name column.
                            info.name = FileUtils.getFileName(realPath)
                            info.realPath = realPath
                            list.add(MediaItem(info))
                        }
                    } catch (e: Exception) {
                        Logger.e("PicturesViewModel", "图库图片解析失败：${e.message}")
                    }
                }
                cursor.close()
            }
            // Posted before images, so observers may see loading end a moment before the new list
            // arrives.
            model.loading.postValue(false)
            // A refresh replaces the list; otherwise the page is appended to a copy of the current
            // list, so the list the adapter shows changes only when the post reaches the main thread.
            if (refresh) {
                model.images.postValue(list)
            } else {
                // The value read from this worker thread is the last one delivered, and it may lag
                // a post that is still pending.
                val oldList = ArrayList(model.images.value!!)
                oldList.addAll(list)
                model.images.postValue(oldList)
            }
        }
    }

    /**
     * Searches every folder in one pass on the executor and posts the full list once at the end,
     * with no paging.
     */
    private fun loadFromCacheDirs(activity: Activity) {

        loading.value = true
        val list = arrayListOf<MediaItem>()
        MyApplication.getInstance().executor.execute(object : Runnable {
            override fun run() {
                // 微信缓存图片
                File(Environment.getExternalStorageDirectory(), "/Android/data/com.tencent.mm/cache/").listFiles()
                    ?.forEach { file ->
                        if (file.name.matches(Regex("[0-9a-fA-F]{32}"))) {
                            // Reached only for children whose names are exactly 32 hex characters.
                            // Every file in finder/image is offered whatever its extension, and in
                            // webcanvascache only names starting with pic_ are offered.
                            val dir = File(file, "finder/image")
                            if (dir.exists() && dir.isDirectory) {
                                dir.listFiles()?.forEach {
                                    addMediaFile(activity, it, list)
                                }
                            }

                            val dir1 = File(file, "webcanvascache")
                            if (dir1.exists() && dir1.isDirectory) {
                                dir1.listFiles()?.forEach {
                                    if (it.name.startsWith("pic_")) {
                                        addMediaFile(activity, it, list)
                                    }
                                }
                            }

                        }
                    }

                // 查找微信图片路径
                var dir = File(Environment.getExternalStorageDirectory(), "/tencent/MicroMsg/WeiXin")
                // Falls back to the capitalised folder name when the lower-case one is absent, so
                // only one of the two spellings is scanned.
                if (!dir.exists()) {
                    dir = File(Environment.getExternalStorageDirectory(), "/Tencent/MicroMsg/WeiXin")
                }
                // Only the top level of this folder is searched, filtered by extension.
                scanImageFiles(activity, dir, list)

                File(Environment.getExternalStorageDirectory(), "/Android/data/com.tencent.mm/MicroMsg/").listFiles()
                    ?.forEach { file ->
                        if (file.name.matches(Regex("[0-9a-fA-F]{32}"))) {
                            val dir1 = File(file, "image")
                            if (dir1.exists() && dir1.isDirectory) {
                                dir1.listFiles()?.forEach {
                                    // Direct files of image are offered whatever their extension,
                                    // while image2 below is walked recursively.
                                    if (it.isFile()) {
                                        addMediaFile(activity, it, list)
                                    }
                                }
                            }
                            val dir2 = File(file, "image2")
                            scanDirectory(activity, dir2, list)
                        }
                    }
                var dir3 = File(Environment.getExternalStorageDirectory(), "/tencent/MicroMsg/")
                if (!dir3.exists()) {
                    dir3 = File(Environment.getExternalStorageDirectory(), "/Tencent/MicroMsg/")
                }
                // The same per-account pattern as above, applied to the folder on shared storage.
                dir3.listFiles()?.forEach { file ->
                    if (file.name.matches(Regex("[0-9a-fA-F]{32}"))) {
                        val dir1 = File(file, "image")
                        if (dir1.exists() && dir1.isDirectory) {
                            dir1.listFiles()?.forEach {
                                if (it.isFile()) {
                                    addMediaFile(activity, it, list)
                                }
                            }
                        }
                        val dir2 = File(file, "image2")
                        scanDirectory(activity, dir2, list)
                    }
                }

                // qq缩略图
                val qqThumb = File(Environment.getExternalStorageDirectory(), "/Android/data/com.tencent.mobileqq/cache/thumbnails")
                scanImageFiles(activity, qqThumb, list)

                // Takes files at the top level and one level down, with no extension filter.
                File(Environment.getExternalStorageDirectory(), "/Android/data/com.tencent.mobileqq/Tencent/QQ_Images")
                    .listFiles()?.forEach {
                        if (it.isFile) {
                            addMediaFile(activity, it, list)
                        } else {
                            it.listFiles()?.forEach { child ->
                                if (child.isFile) {
                                    addMediaFile(activity, child, list)
                                }
                            }
                        }
                    }


                val qqRecv = File(Environment.getExternalStorageDirectory(), "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv")
                scanImageFiles(activity, qqRecv, list)

                val qqPhoto = File(
                    Environment.getExternalStorageDirectory(),
                    "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/photo"
                )
                scanImageFiles(activity, qqPhoto, list)

                val qqProbe = File(Environment.getExternalStorageDirectory(), "/Android/data/com.tencent.mobileqq/files/video_dec_probe")
                scanImageFiles(activity, qqProbe, list)

                // 查找qq路径
                var file = File(Environment.getExternalStorageDirectory(), "/tencent/MobileQQ/photo")
                if (!file.exists()) {
                    file = File(Environment.getExternalStorageDirectory(), "/Tencent/MobileQQ/photo")
                }
                scanImageFiles(activity, file, list)
                var file2 = File(Environment.getExternalStorageDirectory(), "/tencent/QQfile_recv")
                if (!file2.exists()) {
                    file2 = File(Environment.getExternalStorageDirectory(), "/Tencent/QQfile_recv")
                }
                scanImageFiles(activity, file2, list)

                // Images are posted before loading is lowered, the reverse of the order used by
                // the media-store task.
                images.postValue(list)
                loading.postValue(false)
            }
        })
    }

    /**
     * Removes only the first item whose uri matches, in place on the list the LiveData already
     * holds, then reposts that same list object so observers are notified. When nothing matches,
     * it still reposts.
     */
    fun removeImage(info: MediaInfo) {
        val list = images.value!!
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.info.uri == info.uri) {
                iterator.remove()
                break
            }
        }
        images.postValue(images.value)
    }

    fun deleteChecked() {
        deleting.value = true
        MyApplication.getInstance().executor.execute(object : Runnable {
            override fun run() {
                // A copy, so the list the adapter shows changes only when the post reaches the main
                // thread.
                val list = ArrayList(images.value!!)
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.checked && item.info.realPath != null) {
                        if (File(item.info.realPath!!).delete()) {
                            iterator.remove()
                        }
                    }
                }
                // Resets paging so the next media-store load counts as the first page and replaces
                // the list instead of appending.
                pageSize = 120
                pageIndex = 0
                selectMode.postValue(false)
                deleting.postValue(false)
                images.postValue(list)
                // checkedCount is read here but not reset.
                if (checkedCount > 20) {
                    tipEvent.postValue(Event(Unit))
                }
            }
        })
    }
}
