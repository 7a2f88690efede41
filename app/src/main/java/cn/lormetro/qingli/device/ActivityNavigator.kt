/*
 * Starts the app's screens while avoiding duplicates. Before launching, the guard helpers ask
 * AppHolder for a live activity of the target class by name, and they start a new one only when
 * none is found. Each per-screen open method builds an Intent, optionally attaches extras under
 * the keys declared here, and routes it through one of those guards. Guarded intents must name an
 * explicit component, because the lookup uses its class name. Login and main differ from the rest:
 * both add a new-task flag for non-activity contexts, login then hands its class name to
 * AppHolder.finishAllWithout, and main skips the duplicate check.
 */
package cn.lormetro.qingli.device

import android.app.Activity
import android.content.Context
import android.content.Intent
import cn.lormetro.qingli.entity.Contact
import cn.lormetro.qingli.entity.MediaInfo
import cn.lormetro.qingli.ui.WebViewActivity
import cn.lormetro.qingli.ui.contact.ContactMgrActivity
import cn.lormetro.qingli.ui.contact.ViewContactActivity
import cn.lormetro.qingli.ui.login.LoginActivity
import cn.lormetro.qingli.ui.main.MainActivity
import cn.lormetro.qingli.ui.main.MemoryCleanActivity
import cn.lormetro.qingli.ui.pay.PayActivity
import cn.lormetro.qingli.ui.pic.PictureMgrActivity
import cn.lormetro.qingli.ui.pic.PicturesActivity
import cn.lormetro.qingli.ui.pic.ViewImageActivity
import cn.lormetro.qingli.ui.settings.FeedbackActivity
import cn.lormetro.qingli.ui.settings.SettingsActivity
import cn.lormetro.qingli.ui.splash.SplashAdActivity
import cn.lormetro.qingli.ui.video.VideoMgrActivity
import cn.lormetro.qingli.ui.video.VideosActivity
import cn.lormetro.qingli.ui.video.ViewVideoActivity
import com.github.tos.common.base.AppHolder

object ActivityNavigator {
    /**
     * These extra keys are shared with the receiving screens. openContactDetail stores a Contact
     * under KEY_CONTACT, and both media viewers store a MediaInfo under KEY_MEDIA_INFO, so those
     * screens must read back the same keys.
     */
    const val KEY_CONTACT = "contact"
    const val KEY_MEDIA_INFO = "media_info"
    const val KEY_PHONES = "phones"

    fun startActivityIfAbsent(context: Context, cls: Class<*>) {
        // AppHolder is looked up by fully qualified class name. A null result is taken to mean no
        // instance of that screen is open, and only then is a fresh Intent started, so a second
        // tap on an already open screen does nothing.
        val activity = AppHolder.getInstance().getActivity(cls.name)
        if (activity == null) {
            context.startActivity(Intent(context, cls))
        }
    }

    fun startActivityForResultIfAbsent(activity: Activity, intent: Intent, requestCode: Int) {
        // An intent without an explicit component has no class name to look up, so it is dropped
        // silently instead of being started.
        val cmp = intent.component ?: return
        val found = AppHolder.getInstance().getActivity(cmp.className)
        if (found == null) {
            activity.startActivityForResult(intent, requestCode)
        }
    }

    fun startIfNotRunning(context: Context, intent: Intent) {
        // The same rule applies here: an implicit intent returns without starting anything, and
        // any extras already put on it are discarded.
        val cmp = intent.component ?: return
        val activity = AppHolder.getInstance().getActivity(cmp.className)
        if (activity == null) {
            context.startActivity(intent)
        }
    }

    fun openLogin(context: Context) {
        val intent = Intent(context, LoginActivity::class.java)
        // Starting from a non-activity context requires a new task
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // The login screen starts only if it is absent, but the finishAllWithout call below runs
        // either way, with the login class name passed to AppHolder.
        startIfNotRunning(context, intent)
        AppHolder.getInstance().finishAllWithout(LoginActivity::class.java.name)
    }

    fun openMain(context: Context) {
        val intent = Intent(context, MainActivity::class.java)
        // Starting from a non-activity context requires a new task
        if (context !is Activity) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // Unlike the other open methods, this one does not consult AppHolder, so each call starts
        // MainActivity again.
        context.startActivity(intent)
    }

    fun openPay(context: Context) {
        startActivityIfAbsent(context, PayActivity::class.java)
    }

    fun openFeedback(context: Context) {
        startActivityIfAbsent(context, FeedbackActivity::class.java)
    }

    fun openPictureManager(context: Context) {
        startActivityIfAbsent(context, PictureMgrActivity::class.java)
    }

    fun openVideoManager(context: Context) {
        startActivityIfAbsent(context, VideoMgrActivity::class.java)
    }

    fun openContactManager(context: Context) {
        startActivityIfAbsent(context, ContactMgrActivity::class.java)
    }

    fun openSettings(context: Context) {
        startActivityIfAbsent(context, SettingsActivity::class.java)
    }

    fun openSplashAd(context: Context) {
        startActivityIfAbsent(context, SplashAdActivity::class.java)
    }

    fun openMemoryClean(context: Context) {
        startActivityIfAbsent(context, MemoryCleanActivity::class.java)
    }

    fun openPictures(context: Context, type: Int) {
        val intent = Intent(context, PicturesActivity::class.java)
        // The receiving screen reads this Int under the literal key "type", and openVideos uses
        // the same key for its screen.
        intent.putExtra("type", type)
        startIfNotRunning(context, intent)
    }

    fun openVideos(context: Context, type: Int) {
        val intent = Intent(context, VideosActivity::class.java)
        intent.putExtra("type", type)
        startIfNotRunning(context, intent)
    }

    fun openImageViewer(context: Context, info: MediaInfo) {
        val intent = Intent(context, ViewImageActivity::class.java)
        intent.putExtra(KEY_MEDIA_INFO, info)
        startIfNotRunning(context, intent)
    }

    fun openVideoViewer(context: Context, info: MediaInfo) {
        val intent = Intent(context, ViewVideoActivity::class.java)
        intent.putExtra(KEY_MEDIA_INFO, info)
        startIfNotRunning(context, intent)
    }

    fun openContactDetail(context: Context, contact: Contact) {
        val intent = Intent(context, ViewContactActivity::class.java)
        intent.putExtra(KEY_CONTACT, contact)
        startIfNotRunning(context, intent)
    }

    fun openWebView(context: Context, url: String, title: String) {
        val intent = Intent(context, WebViewActivity::class.java)
        // "title" and "url" are literal strings rather than constants of this object, so the web
        // screen has to match them exactly.
        intent.putExtra("title", title)
        intent.putExtra("url", url)
        startIfNotRunning(context, intent)
    }
}
