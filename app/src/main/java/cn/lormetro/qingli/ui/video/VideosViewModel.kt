/*
 * Holds the video list for the video screen and fills it on the shared executor from one of two
 * sources: paged media-store queries, or a one-off scan of fixed chat-app folders on external
 * storage. loadVideos picks the source from sourceType. Both paths set loading before handing work
 * to a background thread, and post videos and loading back when done. pageIndex and pageSize are
 * shared by the query task, which advances pageIndex after each page, and by deleteSelectedVideos,
 * which resets them so the next query starts again from the first page.
 */
package cn.lormetro.qingli.ui.video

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

class VideosViewModel : BaseViewModel() {

    /**
     * True from the moment a load starts until its background task posts false; it starts as
     * false.
     */
    val loading = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Starts as an empty list rather than null, because VideoQueryTask, removeVideo and
     * deleteSelectedVideos all read it with !!.
     */
    val videos = MutableLiveData<ArrayList<MediaItem>>().apply { value = arrayListOf() }
    /**
     * Rows per media-store page; each query reads pageSize rows starting at pageSize * pageIndex,
     * so pageIndex 2 reads rows 240 to 359.
     */
    private var pageSize = 120
    /**
     * Number of pages already read; VideoQueryTask raises it after each query that returns a
     * cursor, and a refresh or deleteSelectedVideos sets it back to 0.
     */
    private var pageIndex = 0
    /**
     * Read only by loadVideos; it starts at 0, so the media store is the default source.
     */
    val sourceType = MutableLiveData<Int>().apply { value = 0 }
    /**
     * Not updated in this class; deleteSelectedVideos reads it to decide whether to fire events.
     */
    var checkedCount = 0
    val selectMode = MutableLiveData<Boolean>().apply { value = false }
    /**
     * Has no initial value; deleteSelectedVideos sets it true on the calling thread and posts
     * false when the background pass ends.
     */
    val deleting = MutableLiveData<Boolean>()
    /**
     * Posted only by deleteSelectedVideos, and only when more than 20 items were counted as
     * checked.
     */
    val events = MutableLiveData<Event<Unit>>()
    /**
     * Columns read by VideoQueryTask: the id builds the content uri, the two dates are turned from
     * seconds into milliseconds, and SIZE is copied as is.
     */
    private val projection =
        arrayOf(MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.SIZE)

    /**
     * filter and refresh affect only the media-store path; the folder scan ignores both and
     * replaces the whole list with what it finds.
     */
    fun loadVideos(activity: Activity, filter: FilterBean, refresh: Boolean = false) {
        // source type 0 reads the media store, anything else scans the chat app folders
        if (sourceType.value != 0) {
            scanChatFolders(activity)
        } else {
            queryVideosFromMediaStore(activity, filter, refresh)
        }
    }

    /**
     * Looks only one level deep: direct children whose names end in .mp4 or .mov, in any letter
     * case, go to addVideoFile, and subfolders are not entered. A missing or unreadable dir makes
     * listFiles return null and adds nothing.
     */
    private fun collectVideoFiles(context: Context, dir: File, list: ArrayList<MediaItem>) {
        dir.listFiles()?.forEach {
            if (it.name.endsWith(".mp4", true) || it.name.endsWith(".mov", true)) {
                addVideoFile(context, it, list)
            }
        }
    }

    /**
     * Builds a MediaItem straight from the file system, with both times set to the file's
     * last-modified time in milliseconds. Files of 1000 bytes or less are skipped, and so is a
     * missing file, whose length reads as 0.
     */
    private fun addVideoFile(context: Context, file: File, list: ArrayList<MediaItem>) {
        if (file.length() > 1000) {
            val mediaInfo = MediaInfo()
            mediaInfo.addedTime = file.lastModified()
            mediaInfo.modifiedTime = file.lastModified()
            mediaInfo.name = file.name
            mediaInfo.size = file.length()
            mediaInfo.uri = FileUtils.toUri(file, context)
            mediaInfo.realPath = file.absolutePath
            list.add(MediaItem(mediaInfo))
        }
    }

    /**
     * Walks every level below dir and hands each non-directory entry to addVideoFile whatever its
     * extension, so the size check is the only filter here.
     */
    private fun scanFolderRecursive(context: Context, dir: File, list: ArrayList<MediaItem>) {
        if (!dir.isDirectory || !dir.exists()) return
        val files = dir.listFiles() ?: return
        for (file in files) {
            if (file.isDirectory) {
                scanFolderRecursive(context, file, list)
            } else {
                addVideoFile(context, file, list)
            }
        }
    }

    private fun queryVideosFromMediaStore(
        activity: Activity,
        filter: FilterBean,
        refresh: Boolean = false,
    ) {
        // A refresh starts over from the first page at the default page size.
        if (refresh) {
            pageIndex = 0
            pageSize = 120
        }
        // Set on the calling thread; the task posts false from the background once its page is
        // read.
        loading.value = true
        // The first page (after a refresh or deleteChecked's reset) replaces the list as a refresh does.
        MyApplication.getInstance().executor.execute(VideoQueryTask(filter, activity, this, refresh || pageIndex == 0))
    }

    /**
     * All matches are gathered into result and posted once at the end, replacing whatever videos
     * held.
     */
    private fun scanChatFolders(activity: Activity) {
        loading.value = true
        val result = ArrayList<MediaItem>()
        MyApplication.getInstance().executor.execute(object : Runnable {
            override fun run() {
                val sdcardRoot = Environment.getExternalStorageDirectory()
                
                // WeChat cache folders
                val storageRoot = File(sdcardRoot, "/Android/data/com.tencent.mm/cache/")
                // Only subfolders whose names are exactly 32 hex digits are searched. Inside each,
                // every entry of finder/video goes through addVideoFile with no extension check.
                val files = storageRoot.listFiles()
                if (files != null) {
                    for (file in files) {
                        if (!file.name.matches("[0-9a-fA-F]{32}".toRegex())) {
                            continue
                        }
                        val videoFolder = File(file, "finder/video")
                        if (videoFolder.exists() && videoFolder.isDirectory) {
                            videoFolder.listFiles()?.forEach {
                                addVideoFile(activity, it, result)
                            }
                        }
                    }
                }

                // WeChat download folder
                val weixinFolder = File(sdcardRoot, "/tencent/MicroMsg/WeiXin")
                    .let { weixinFolder ->
                        if (weixinFolder.exists()) weixinFolder else File(sdcardRoot,
                            "/Tencent/MicroMsg/WeiXin")
                    }
                // The lowercase path is used when it exists, otherwise the capitalized one;
                // collectVideoFiles then takes only its direct .mp4 and .mov files.
                collectVideoFiles(activity, weixinFolder, result)
                
                // WeChat MicroMsg in app data
                File(sdcardRoot, "/Android/data/com.tencent.mm/MicroMsg/").listFiles()
                    ?.let { files ->
                        for (file in files) {
                            if (!file.name.matches("[0-9a-fA-F]{32}".toRegex())) {
                                continue
                            }
                            val videoFolder = File(file, "video")
                            if (videoFolder.exists() && videoFolder.isDirectory) {
                                collectVideoFiles(activity, videoFolder, result)
                            }
                        }
                    }
                
                // WeChat MicroMsg on shared storage
                val msgFolder = File(sdcardRoot, "/tencent/MicroMsg/")
                    .let { if (it.exists()) it else File(sdcardRoot, "/Tencent/MicroMsg/") }
                // Same 32-hex-digit folder filter as the cache scan, here looking in each folder's
                // video subfolder.
                msgFolder.listFiles()?.let { files ->
                    for (file in files) {
                        if (file.name.matches("[0-9a-fA-F]{32}".toRegex())) {
                            val videoFolder = File(file, "video")
                            if (videoFolder.exists() && videoFolder.isDirectory) {
                                collectVideoFiles(activity, videoFolder, result)
                            }
                        }
                    }
                }

                // QQ
                val qqFolder = File(sdcardRoot, "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv")
                // Received-file folders are read one level deep by extension, while the shortvideo
                // folders are walked recursively and keep any file over 1000 bytes.
                collectVideoFiles(activity, qqFolder, result)
                val qqFolder2 = File(sdcardRoot, "/Android/data/com.tencent.mobileqq/Tencent/MobileQQ/shortvideo")
                scanFolderRecursive(activity, qqFolder2, result)
                val qqFolder3 = File(sdcardRoot, "/Android/data/com.tencent.mobileqq/files/video_dec_probe")
                collectVideoFiles(activity, qqFolder3, result)
                val qqFolder4 = File(sdcardRoot, "/tencent/MobileQQ/shortvideo")
                    .let { if (it.exists()) it else File(sdcardRoot, "/Tencent/MobileQQ/shortvideo") }
                scanFolderRecursive(activity, qqFolder4, result)
                val qqFolder5 = File(sdcardRoot, "/tencent/QQfile_recv")
                    .let { if (it.exists()) it else File(sdcardRoot, "/Tencent/QQfile_recv") }
                collectVideoFiles(activity, qqFolder5, result)
                
                // Both values are posted from the background thread, the list first and then
                // loading.
                videos.postValue(result)
                loading.postValue(false)
            }
        })
    }

    // Loads one page of videos from the media store
    private class VideoQueryTask(
        private val bean: FilterBean,
        private val activity: Activity,
        private val model: VideosViewModel,
        private val refresh: Boolean,
    ) :
        Runnable {
        /**
         * Builds a date-range selection, optionally capped by size, and runs one page of the
         * media-store query. Each row whose file still exists becomes a MediaItem, and then the
         * page is posted.
         */
        override fun run() {
            val order = if (bean.desc) "DESC" else "ASC"
            val condition: String
            var conditionArgs: Array<String?>
            // A positive bean.size adds an upper bound on SIZE; zero or below means no size limit.
            if (bean.size > 0) {
                condition = MediaStore.Video.Media.DATE_ADDED + ">=? and " + MediaStore.Video.Media.DATE_ADDED + "<?" + " and " + MediaStore.Video.Media.SIZE + "<=?"
                conditionArgs = arrayOfNulls(3)
                conditionArgs[0] = (bean.startTime / 1000).toString()
                // endTime is pushed to the last millisecond of its day before it becomes seconds,
                // and the bound is exclusive: endTime 1,700,000,000,000 gives 1,700,086,399,999 /
                // 1000 = 1,700,086,399. startTime is simply truncated to seconds.
                conditionArgs[1] = ((bean.endTime + 86400000 - 1) / 1000).toString()
                conditionArgs[2] = bean.size.toString()
            } else {
                condition = MediaStore.Video.Media.DATE_ADDED + ">=? and " + MediaStore.Video.Media.DATE_ADDED + "<?"
                conditionArgs = arrayOfNulls(2)
                conditionArgs[0] = (bean.startTime / 1000).toString()
                conditionArgs[1] = ((bean.endTime + 86400000 - 1) / 1000).toString()
            }

            // From Android 11 on the media store refuses a limit in the sort order, so the page goes
            // in the query arguments there; before it, limit and offset are appended to the sort order.
            val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) activity.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, model.projection, Bundle().apply {
                    putString(ContentResolver.QUERY_ARG_SQL_SELECTION, condition)
                    putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, conditionArgs)
                    putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Video.Media.DATE_ADDED + " $order")
                    putInt(ContentResolver.QUERY_ARG_LIMIT, model.pageSize)
                    putInt(ContentResolver.QUERY_ARG_OFFSET, model.pageSize * model.pageIndex)
                }, null
            ) else activity.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, model.projection,
                condition,
                conditionArgs, StringBuilder().append(MediaStore.Video.Media.DATE_ADDED + " ").append(order).append(" limit ")
                    .append(model.pageSize).append(" offset ")
                    .append(model.pageSize * model.pageIndex).toString(),
            )
            val result = ArrayList<MediaItem>()
            if (cursor != null) {
                // pageIndex advances once per query that returned a cursor, even one with no rows;
                // a null cursor leaves it unchanged, so the same page is asked for again next
                // time.
                ++model.pageIndex
                while (cursor.moveToNext()) {
                    try {
                        val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))
                        val mediaInfo = MediaInfo()
                        mediaInfo.uri = ContentUris.withAppendedId(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id,
                        )
                        // The path is resolved from the content uri. Rows whose file is no longer
                        // on disk are skipped, while a row whose existence check throws is kept.
                        val realPath = FileUtils.getFileRealPath(
                            activity,
                            mediaInfo.uri!!,
                        )
                        var exists = true
                        
                        try {
                            exists = File(realPath).exists()
                        } catch (ignored: Exception) {
                        }
                        
                        if (!exists) {
                            continue
                        }
                        val addedTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED))
                        // The media store gives both dates in seconds; times are kept in
                        // milliseconds, like the lastModified values of the folder scan.
                        mediaInfo.addedTime = addedTime * 1000
                        mediaInfo
                            .modifiedTime = 1000 * cursor
                            .getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED))
                        mediaInfo.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE))
                        mediaInfo.name = FileUtils.getFileName(realPath)
                        mediaInfo.realPath = realPath
                        result.add(MediaItem(mediaInfo))
                    } catch (e: Exception) {
                        // A row that fails to convert is logged and skipped; the rest of the page
                        // still loads.
                        Logger.e("VideosViewModel", "图库视频解析失败：" + e.message)
                    }
                }
                cursor.close()
            }
            model.loading.postValue(false)
            // A refresh replaces the whole list. Otherwise the page is appended to a copy of the
            // list held by videos, so the list the adapter shows changes only when the post reaches
            // the main thread.
            if (refresh) {
                model.videos.postValue(result)
            } else {
                val all = ArrayList(model.videos.value!!)
                all.addAll(result)
                model.videos.postValue(all)
            }
        }
    }

    /**
     * Removes the first item whose uri equals the given one, editing the held list in place. It
     * then reposts the same list so observers are notified; when nothing matches, the list is
     * unchanged but still reposted.
     */
    fun removeVideo(mediaInfo: MediaInfo) {
        for (item in videos.value!!) {
            if (item.info.uri == mediaInfo.uri) {
                videos.value!!.remove(item)
                break
            }
        }
        videos.postValue(videos.value)
    }

    fun deleteSelectedVideos() {
        // Set on the calling thread; the file deletions run on the executor.
        deleting.value = true
        MyApplication.getInstance().executor.execute(object : Runnable {
            override fun run() {
                // An item leaves the list only when its file was actually deleted, so failed
                // deletions stay visible and stay checked.
                // A copy, so the list the adapter shows changes only when the post reaches the main
                // thread.
                val list = ArrayList(videos.value!!)
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    val video = iterator.next()
                    // Only checked items with a known path are tried; items without a path stay in
                    // the list.
                    if (video.checked && video.info.realPath != null) {
                        if (File(video.info.realPath!!).delete()) {
                            iterator.remove()
                        }
                    }
                }
                // With pageIndex back at 0, queryVideosFromMediaStore treats the next load as a
                // first page and replaces the list.
                pageIndex = 0
                pageSize = 120
                // Select mode is left and deleting is cleared even when some deletions failed.
                selectMode.postValue(false)
                deleting.postValue(false)
                videos.postValue(list)
                // checkedCount is whatever the item listeners last set. The event
                // fires only for more than 20.
                if (checkedCount > 20) {
                    events.postValue(Event(Unit))
                }
            }
        })
    }
}
