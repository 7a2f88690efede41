/*
 * Covers the picture and video lists with FakeMediaStore installed before each test. row adds a
 * media row backed by a real file under external storage. open starts PicturesActivity or
 * VideosActivity with extra "type" 0, read from the media store rows, or 1, found by scanning
 * folders on storage. The view models, fetched through ViewModelProvider, hold the lists, the
 * loading flag and the checked count. Tests wait for adapter counts and for settle before touching
 * items, since layouts near the list's end start further loads. Deletes are checked both in the
 * view model and on disk.
 */
package cn.lormetro.qingli

import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.lormetro.qingli.ui.pic.PicturesActivity
import cn.lormetro.qingli.ui.pic.PicturesViewModel
import cn.lormetro.qingli.ui.pic.ViewImageActivity
import cn.lormetro.qingli.ui.video.VideosActivity
import cn.lormetro.qingli.ui.video.VideosViewModel
import cn.lormetro.qingli.ui.video.ViewVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.TimeZone

/** Pictures and videos, and the scans' rules. */
class MediaTest : AppTest() {
    private val root: File get() = Environment.getExternalStorageDirectory()
    /**
     * Seconds, the unit rows carry for their added time; rows default to being added now.
     */
    private val now = System.currentTimeMillis() / 1000

    @Before
    fun mediaStore() = FakeMediaStore.install()

    @After
    fun timeZone() = TimeZone.setDefault(null)

    /**
     * Writes that many zero bytes, 2000 by default, creating parent folders; small.jpg's 1000
     * bytes fall below the chat scan's size floor.
     */
    private fun file(path: String, bytes: Int = 2000) = File(root, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    /**
     * size is the row's own value and need not match the 2000-byte file written at the path.
     */
    private fun row(id: Long, video: Boolean, name: String, addedSeconds: Long = now, size: Long = 5000) {
        FakeMediaStore.rows.add(FakeMediaStore.Row(id, video, file("DCIM/$name").absolutePath, addedSeconds, size))
    }

    private fun <A : android.app.Activity> open(cls: Class<A>, type: Int): A =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra("type", type)).setup().get()

    /**
     * Waits until the holder for that position is bound, then returns its "iv" view, which takes
     * the clicks and long clicks.
     */
    private fun item(list: RecyclerView, position: Int): View {
        Host.waitUntil("item $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.iv)
    }

    /** Waits out the loads that a layout at the list's end starts. */
    private fun settle(loading: androidx.lifecycle.LiveData<Boolean>) {
        // Ends only when loading is false and the fake store's query count did not change over a
        // 300 ms step, so a load started by the last layout is not missed; last starts at -1, so
        // the first round never ends it.
        var last = -1
        Host.waitUntil("the loads") {
            Host.advance(300)
            val queries = FakeMediaStore.queries
            (loading.value == false && queries == last).also { last = queries }
        }
    }

    private fun names(items: List<cn.lormetro.qingli.entity.MediaItem>) = items.map { it.info.name }.sortedBy { it }

    /**
     * True only for a showing dialog with a text starting "AD "; with no dialog the result is
     * false.
     */
    private fun adShown() = Host.latestDialog()?.let { it.isShowing && Host.texts(it.window!!.decorView).any { t -> t.startsWith("AD ") } } == true

    /**
     * Presses the positive button of the newest dialog, the confirmation that the delete buttons
     * open.
     */
    private fun confirm() = Host.latestDialog()!!.findViewById<View>(R.id.tvPositive).performClick()

    private fun pictures(activity: PicturesActivity) = ViewModelProvider(activity)[PicturesViewModel::class.java]
    private fun videos(activity: VideosActivity) = ViewModelProvider(activity)[VideosViewModel::class.java]

    @Test
    fun picturesAreListedSelectedDeletedAndViewed() {
        (1L..3L).forEach { row(it, false, "p$it.jpg") }
        val activity = open(PicturesActivity::class.java, 0)
        val list = activity.findViewById<RecyclerView>(R.id.rvImages)
        Host.waitUntil("three pictures") { list.adapter!!.itemCount == 3 }
        settle(pictures(activity).loading)
        // The long click enters select mode and checks item 0; the click on item 1 checks it too,
        // so the delete removes p1 and p2 and leaves p3.
        item(list, 0).performLongClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutSelect).visibility)
        item(list, 1).performClick()
        activity.findViewById<View>(R.id.btnDelete).performClick()
        confirm()
        Host.waitUntil("the delete") { activity.findViewById<View>(R.id.layoutSelect).visibility == View.GONE }
        settle(pictures(activity).loading)
        assertEquals(listOf("p3.jpg"), names(pictures(activity).images.value!!))
        assertFalse(File(root, "DCIM/p1.jpg").exists() || File(root, "DCIM/p2.jpg").exists())

        // The viewer's delete is checked by this count dropping by one in the view model.
        val shown = pictures(activity).images.value!!.size
        item(list, 0).performClick()
        val viewer = Host.launch<ViewImageActivity>(Host.nextStarted()!!)
        viewer.findViewById<View>(R.id.delete).performClick()
        confirm()
        assertTrue(viewer.isFinishing)
        assertFalse(File(root, "DCIM/p3.jpg").exists())
        Host.waitUntil("the viewer's delete") { pictures(activity).images.value!!.size == shown - 1 }
        Host.waitUntil("the interstitial") { adShown() }
    }

    @Test
    fun picturesPageByOneHundredTwentyAndFilter() {
        // Asia/Shanghai is east of UTC, where an unset start day must still show empty.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        (1L..130L).forEach { row(it, false, "q$it.jpg", now - it, if (it % 2 == 0L) 1500 else 3000) }
        val activity = open(PicturesActivity::class.java, 0)
        val list = activity.findViewById<RecyclerView>(R.id.rvImages)
        // The first page holds 120 items; scrolling to position 119 loads the last 10.
        Host.waitUntil("the first page") { list.adapter!!.itemCount == 120 }
        settle(pictures(activity).loading)
        assertEquals(120, list.adapter!!.itemCount)
        list.scrollToPosition(119)
        Host.waitUntil("the second page") { list.adapter!!.itemCount == 130 }

        activity.findViewById<View>(R.id.btnFilter).performClick()
        idle()
        val filter = Host.latestDialog()!!
        // 0.002 times 1 048 576 is about 2097 bytes, the bound asserted below, so only the 65 rows
        // of 1500 bytes pass.
        filter.findViewById<EditText>(R.id.etSize).setText("0.002")
        // tvDesc picks newest first, checked below against the descending sort of addedTime.
        filter.findViewById<View>(R.id.tvDesc).performClick()
        filter.findViewById<View>(R.id.tvOk).performClick()
        Host.waitUntil("the filtered list") { list.adapter!!.itemCount == 65 }
        val times = pictures(activity).images.value!!.map { it.info.addedTime }
        assertEquals(times.sortedDescending(), times)
        assertTrue(pictures(activity).images.value!!.all { it.info.size <= 2097 })

        // The start day stays unset (east of UTC too), and a size of "." keeps the size.
        activity.findViewById<View>(R.id.btnFilter).performClick()
        idle()
        // filter still refers to the same dialog, whose start day was never set.
        assertEquals("", filter.findViewById<TextView>(R.id.tvStartTime).text.toString())
        filter.findViewById<EditText>(R.id.etSize).setText(".")
        filter.findViewById<View>(R.id.tvOk).performClick()
        settle(pictures(activity).loading)
        assertEquals(65, list.adapter!!.itemCount)
    }

    @Test
    fun chatPicturesComeFromHexFoldersAboveTheSizeFloor() {
        // A folder name of 32 hex characters in mixed case; "not-a-hex-folder" has the same layout
        // but is not scanned.
        val hex = "0123456789abcdef0123456789ABCDEF"
        file("Android/data/com.tencent.mm/MicroMsg/$hex/image/a.jpg")
        file("Android/data/com.tencent.mm/MicroMsg/$hex/image2/x/y/b.dat")
        file("Android/data/com.tencent.mm/MicroMsg/not-a-hex-folder/image/c.jpg")
        file("tencent/MicroMsg/WeiXin/d.png")
        file("tencent/MicroMsg/WeiXin/e.txt")
        file("tencent/MicroMsg/WeiXin/small.jpg", 1000)
        val activity = open(PicturesActivity::class.java, 1)
        Host.waitUntil("the scan") { pictures(activity).loading.value == false && pictures(activity).images.value!!.isNotEmpty() }
        // a.jpg and b.dat come from image folders under the hex folder at any depth, and d.png
        // from the other folder. c.jpg lies outside a hex folder, e.txt lacks a picture extension,
        // and small.jpg is under the floor.
        assertEquals(setOf("a.jpg", "b.dat", "d.png"), pictures(activity).images.value!!.map { it.info.name }.toSet())
    }

    @Test
    fun largeDeletesShowAnInterstitial() {
        (1L..22L).forEach { row(it, false, "r$it.jpg") }
        val activity = open(PicturesActivity::class.java, 0)
        val list = activity.findViewById<RecyclerView>(R.id.rvImages)
        Host.waitUntil("the pictures") { list.adapter!!.itemCount == 22 }
        settle(pictures(activity).loading)
        item(list, 0).performLongClick()
        val vm = pictures(activity)
        // Marks every item checked straight in the view model and sets checkedCount to 21 by hand;
        // the test then expects all 22 files gone and the interstitial shown.
        vm.images.value!!.forEach { it.checked = true }
        vm.checkedCount = 21
        activity.findViewById<View>(R.id.btnDelete).performClick()
        confirm()
        // The delete runs on the executor; the adapter's list changes only when the main thread takes its post.
        Thread.sleep(500)
        assertEquals(22, list.adapter!!.itemCount)
        Host.waitUntil("the interstitial") { adShown() }
        assertTrue((1L..22L).none { File(root, "DCIM/r$it.jpg").exists() })
    }

    @Test
    fun videosAreListedSelectedDeletedAndPlayed() {
        (1L..3L).forEach { row(it, true, "v$it.mp4") }
        val activity = open(VideosActivity::class.java, 0)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        Host.waitUntil("three videos") { list.adapter!!.itemCount == 3 }
        settle(videos(activity).loading)
        // Video items show a play icon over the thumbnail.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivPlay).visibility)
        item(list, 0).performLongClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutSelect).visibility)
        // The long click itself checks the pressed item, giving a count of 1.
        assertEquals(1, videos(activity).checkedCount)
        activity.findViewById<View>(R.id.delete).performClick()
        confirm()
        Host.waitUntil("the delete") { activity.findViewById<View>(R.id.layoutSelect).visibility == View.GONE }
        settle(videos(activity).loading)
        assertEquals(listOf("v2.mp4", "v3.mp4"), names(videos(activity).videos.value!!))

        val shown = videos(activity).videos.value!!.size
        item(list, 0).performClick()
        val viewer = Host.launch<ViewVideoActivity>(Host.nextStarted()!!)
        val video = viewer.findViewById<android.widget.VideoView>(R.id.videoView)
        viewer.findViewById<View>(R.id.play).performClick()
        assertEquals(View.VISIBLE, video.visibility)
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.play).visibility)
        // Fires the completion listener by hand; the play button must come back.
        shadowOf(video).onCompletionListener.onCompletion(null)
        assertEquals(View.VISIBLE, viewer.findViewById<View>(R.id.play).visibility)
        viewer.findViewById<View>(R.id.delete).performClick()
        confirm()
        assertTrue(viewer.isFinishing)
        Host.waitUntil("the viewer's delete") { videos(activity).videos.value!!.size == shown - 1 }
    }

    @Test
    fun chatVideosNeedTheirExtensionOutsideTheFinderFolder() {
        val hex = "fedcba9876543210fedcba9876543210"
        // The finder clip has no extension yet is listed. Elsewhere a.mp4 and c.MOV count, with
        // the extension's case ignored, while b.txt does not.
        file("Android/data/com.tencent.mm/cache/$hex/finder/video/clip")
        file("Android/data/com.tencent.mm/MicroMsg/$hex/video/a.mp4")
        file("Android/data/com.tencent.mm/MicroMsg/$hex/video/b.txt")
        file("tencent/QQfile_recv/c.MOV")
        val activity = open(VideosActivity::class.java, 1)
        Host.waitUntil("the scan") { videos(activity).loading.value == false && videos(activity).videos.value!!.isNotEmpty() }
        assertEquals(setOf("clip", "a.mp4", "c.MOV"), videos(activity).videos.value!!.map { it.info.name }.toSet())
    }
}
