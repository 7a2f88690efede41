package cn.lormetro.qingli

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The host's part under Robolectric: runs the main looper while the app's threads and the server answer,
 * starts the activities the app asks for, and reads what a screen shows.
 */
object Host {
    /** Runs the main looper, the clock going on in 50 ms steps, until the condition holds (or fails). */
    fun waitUntil(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    /** Runs the main looper for the given time of the app's clock. */
    fun advance(millis: Long) {
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50)))
            Thread.sleep(2)
            left -= 50
        }
    }

    /** Starts and shows the activity the intent names. */
    fun <T : Activity> launch(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The next activity of the app's own that it started (from any activity or the application), or null. */
    fun nextStarted(): Intent? {
        while (true) {
            val intent = shadowOf(MyApplication.getInstance()).nextStartedActivity ?: return null
            if (intent.component != null) return intent
        }
    }

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** The texts of the shown views under root, in layout order. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            else if (v is TextView && !v.hint.isNullOrBlank()) out.add("(${v.hint})")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun screen(activity: Activity): List<String> = texts(activity.window.decorView)
}
