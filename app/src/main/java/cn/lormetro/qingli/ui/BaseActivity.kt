/*
 * Sets a transparent status bar in onCreate and picks light or dark icons on API 23+. After any
 * setContentView, a subclass that opts out of fullscreen layout gets its first content child
 * padded for the system bars.
 */
package cn.lormetro.qingli.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

/**
 * 所有 Activity 的基类：统一处理状态栏适配。
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarDark(isDarkStatusBar())
        // The bar is made transparent so the layout-fullscreen flags let content draw underneath
        // it.
        window.statusBarColor = Color.TRANSPARENT
    }

    /**
     * 内容是否绘制到状态栏区域；为 false 时在 API 23+ 上让内容根布局为系统栏预留空间。
     */
    protected open fun isFullscreenLayout(): Boolean = true

    /**
     * 是否状态栏用深色图标。
     */
    protected open fun isDarkStatusBar(): Boolean = false

    /**
     * 统一控制状态栏色调，仅在 API 23+ 上执行。
     */
    private fun setStatusBarDark(dark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = if (dark)
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            else
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    /**
     * 在 setContentView 之后调用，按 isFullscreenLayout() 调整内容根布局。
     */
    protected open fun setupWindow() {
        // Only the first child of android.R.id.content gets fitsSystemWindows, so nested views
        // must not expect padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isFullscreenLayout()) {
            val contentRoot = findViewById<View>(android.R.id.content)
            (contentRoot as? ViewGroup)?.getChildAt(0)?.fitsSystemWindows = true
        }
    }

    /**
     * Every overload reaches setupWindow only after super has inflated the views, so the content
     * child exists.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setupWindow()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        setupWindow()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        setupWindow()
    }
}
