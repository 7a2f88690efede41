/*
 * A tap on this span opens the user agreement page in the app's web view, launched from the given
 * activity.
 */
package cn.lormetro.qingli.ui.splash

import android.app.Activity
import android.view.View
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.widget.LinkSpan

class UserAgreementSpan(private val activity: Activity) : LinkSpan() {

    override fun onClick(widget: View) {
        ActivityNavigator.openWebView(activity, "https://docs.example/agreement.html", "用户协议")
    }

}
