/*
 * Walks the app from its launcher activity to the login screen under QingliTestRunner, printing
 * each screen's texts rather than checking them. It grants the permissions the splash asks for,
 * agrees to the policy dialog, and waits up to 30 seconds for the splash ad to fill the container.
 * Then it launches each activity the current one starts until a LoginActivity appears.
 */
package cn.lormetro.qingli

import android.Manifest
import cn.lormetro.qingli.ui.login.LoginActivity
import cn.lormetro.qingli.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: the app under Robolectric from its launcher, from the policy dialog to the login
 * screen, printing what each screen shows. The user agrees and grants the permissions asked for.
 */
@RunWith(QingliTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = MyApplication.getInstance()
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
        )
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("== SplashActivity: " + Host.screen(splash))
        val policy = Host.latestDialog()!!
        println("== Policy dialog: " + Host.texts(policy.window!!.decorView))
        policy.findViewById<android.view.View>(R.id.tvPositive).performClick()
        println("-- agreed")
        val container = splash.findViewById<android.view.ViewGroup>(R.id.container)
        Host.waitUntil("the splash ad", 30000) { container.childCount > 0 }
        println("== Splash ad: " + Host.texts(container))
        var screen: android.app.Activity = splash
        // Each pass waits for the intent the current screen started and launches it as the new
        // screen, so the loop ends only at a LoginActivity.
        while (screen !is LoginActivity) {
            Host.waitUntil("the next screen", 30000) { Host.nextStarted()?.also { screen = Host.launch(it) } != null }
            println("== ${screen.javaClass.simpleName}: " + Host.screen(screen))
        }
        assertEquals(LoginActivity::class.java, screen.javaClass)
    }
}
