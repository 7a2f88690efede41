/*
 * Shows one web page inside a WebView, taking its address from the intent's "url" extra and its
 * heading from the "title" extra. Every URL is stored without a trailing slash. This lets
 * currentUrl, which the WebViewClient updates on each navigation, be compared with homeUrl when
 * Back is pressed. Back walks the WebView history until the home page is reached and then closes
 * the screen. initWebView applies the shared settings and clients before the first load.
 */
package cn.lormetro.qingli.ui

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.WebViewActivityBinding

class WebViewActivity : BaseSimpleBindingActivity<WebViewActivityBinding>() {

    private var homeUrl: String = ""
    private var currentUrl: String = ""

    override val layoutId: Int
        get() = R.layout.web_view_activity

    /**
     * 处理url跳转
     */
    private val webViewClient = object : WebViewClient() {

        // On Android N and later, only this overload records the target in currentUrl, with one
        // trailing slash dropped. It then calls the base String overload, which returns false by
        // default, so the WebView loads the request itself.
        override fun shouldOverrideUrlLoading(
            webView: WebView?,
            req: WebResourceRequest?
        ): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                currentUrl=req?.url.toString()
                if (currentUrl.endsWith("/")) {
                    currentUrl = currentUrl.substring(0, currentUrl.length - 1)
                }
            }
            return super.shouldOverrideUrlLoading(webView, req?.url.toString())
        }

        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            currentUrl=url ?: ""
            if (currentUrl.endsWith("/")) {
                currentUrl = currentUrl.substring(0, currentUrl.length - 1)
            }
            webView?.loadUrl(currentUrl)
            return true
        }
    }

    private val chromeClient = ProgressChromeClient()

    private class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
        }
    }

    override fun isDarkStatusBar(): Boolean
        = false

    override fun isFullscreenLayout(): Boolean
        = true

    override fun onBackPressed() {
        if (currentUrl == homeUrl) {
            super.onBackPressed()
            return
        }
        // 先判断能否返回，否则加载最初的url
        if (binding.webView.canGoBack()) {
            // currentUrl follows Back to the page before, so that Back on the home page leaves.
            val history = binding.webView.copyBackForwardList()
            currentUrl = history.getItemAtIndex(history.currentIndex - 1)?.url?.removeSuffix("/") ?: currentUrl
            binding.webView.goBack()
        } else {
            // With no history left, the home page is loaded again instead of closing; currentUrl
            // is reset first so the next Back leaves.
            currentUrl = homeUrl
            binding.webView.loadUrl(homeUrl)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        homeUrl = intent.getStringExtra("url") ?: ""
        // A missing or empty url ends the screen before any WebView setup, and the return keeps
        // the rest of onCreate from running.
        if (TextUtils.isEmpty(homeUrl)) {
            finish()
            return
        }
        if (homeUrl.endsWith("/")) {
            homeUrl = homeUrl.substring(0, homeUrl.length - 1)
        }
        currentUrl = homeUrl
        binding.title.text = intent.getStringExtra("title")
        initWebView(binding.webView, webViewClient, chromeClient)
        binding.webView.loadUrl(homeUrl)
        binding.backButton.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        // Releases the WebView when the screen goes away.
        binding.webView.destroy()
        super.onDestroy()
    }

    companion object {

        /**
         * Kept in the companion so any WebView can get the same setup. It turns on JavaScript and
         * DOM storage, and allows file access while giving file-URL pages no script access to
         * other file or web content. It also disables the HTTP cache, enables pinch zoom without
         * on-screen buttons, fits the page to the screen width, refuses mixed HTTP content and
         * allows script-opened windows.
         */
        @SuppressLint("SetJavaScriptEnabled")
        fun initWebView(
            webView: WebView, webViewClient: WebViewClient,
            webChromeClient: WebChromeClient
        ) {
            webView.settings.javaScriptEnabled = true
            webView.settings.allowFileAccess = true
            webView.settings.allowFileAccessFromFileURLs = false
            webView.settings.allowUniversalAccessFromFileURLs = false
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.settings.setSupportZoom(true)
            webView.settings.useWideViewPort = true
            webView.settings.domStorageEnabled = true
            webView.settings.loadWithOverviewMode = true
            webView.settings.builtInZoomControls = true
            webView.settings.displayZoomControls = false
            webView.settings.javaScriptCanOpenWindowsAutomatically = true
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            webView.settings.setSupportMultipleWindows(true)
            webView.webChromeClient = webChromeClient
            webView.webViewClient = webViewClient
        }
    }
}
