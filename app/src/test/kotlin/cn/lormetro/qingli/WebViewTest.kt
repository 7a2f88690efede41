/*
 * Checks WebViewActivity against Robolectric's WebView shadow. It covers the title and URL taken
 * from the intent extras, the JavaScript and mixed-content settings, how links and Back move
 * between pages, and that the screen closes without a URL. Loaded URLs are expected with a
 * trailing slash dropped, so ".../policy.html/" loads as ".../policy.html".
 */
package cn.lormetro.qingli

import android.content.Intent
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import cn.lormetro.qingli.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The web page screen. */
class WebViewTest : AppTest() {

    @Test
    fun pageLoadsWithItsTitleAndBackWalksHistoryThenLeaves() {
        val intent = Intent(app, WebViewActivity::class.java)
            .putExtra("url", "https://docs.example/policy.html/").putExtra("title", "隐私政策")
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.title).text.toString())
        val view = web.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(view)
        assertEquals("https://docs.example/policy.html", shadow.lastLoadedUrl)
        assertTrue(view.settings.javaScriptEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.settings.mixedContentMode)
        // History is built by hand, one entry per page the test treats as shown.
        shadow.pushEntryToHistory("https://docs.example/policy.html")

        // With no history to walk, Back loads the home page again.
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(view, "https://docs.example/more.html/"))
        assertEquals("https://docs.example/more.html", shadow.lastLoadedUrl)
        web.onBackPressed()
        assertEquals("https://docs.example/policy.html", shadow.lastLoadedUrl)
        assertFalse(web.isFinishing)

        // Back walks the history to the home page, and Back there leaves.
        shadow.webViewClient.shouldOverrideUrlLoading(view, "https://docs.example/more.html/")
        shadow.pushEntryToHistory("https://docs.example/more.html")
        web.onBackPressed()
        // The first Back walks the two-entry history with one goBack call and keeps the screen
        // open.
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(web.isFinishing)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun noUrlClosesTheScreen() {
        // Built without extras, so there is no url.
        val web = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        assertTrue(web.isFinishing)
    }
}
