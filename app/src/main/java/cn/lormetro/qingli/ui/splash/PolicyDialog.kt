/*
 * Builds the first-launch consent dialog: a box 80% of the screen wide whose text turns two
 * bracketed titles into links, and whose two buttons report the choice to listener and then close
 * it.
 */
package cn.lormetro.qingli.ui.splash

import android.app.Activity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.lormetro.qingli.R
import cn.lormetro.qingli.device.AppUtils
import com.github.tos.common.util.UiUtils
import com.github.tos.widget.dialog.BaseDialog

class PolicyDialog(activity: Activity) : BaseDialog<PolicyDialog>(activity, R.layout.policy_dialog) {

    /**
     * Gets true from the positive button and false from the negative one. The default does
     * nothing, so the caller sets it before the dialog is shown.
     */
    var listener: (agree: Boolean) -> Unit = {}

    init {
        setSize((UiUtils.getDisplayScreenWidth() * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        view.findViewById<View>(R.id.tvNegative).setOnClickListener {
            listener.invoke(false)
            dismiss()
        }

        view.findViewById<View>(R.id.tvPositive).setOnClickListener {
            listener.invoke(true)
            dismiss()
        }

        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val content = "感谢您选择${AppUtils.getAppLabel()}，我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在您使用我们的产品钱，请务必仔细阅读《用户协议》和《隐私政策》内的所有条款。此外，在首次安装是，我们会向您询问是否授权您的如下权限：\n" +
                "1、存储：用于授权清理功能的使用。\n" +
                "2、设备信息：获取设备识别码，区分和识别用户。\n" +
                "3、设备信息：提供更好的本地定制服务。\n" +
                "上述权限均不会默认或强制开启收集信息，请放心授权。"
        val spannable = SpannableStringBuilder(content)
        val agreementSpan = UserAgreementSpan(activity)
        val policySpan = PrivacyPolicySpan(activity)
        // Each bracketed title is six characters, so start plus 6 covers it exactly. If a title is
        // missing from the text, indexOf gives -1 and setSpan throws.
        spannable.setSpan(agreementSpan, content.indexOf("《用户协议》"), content.indexOf("《用户协议》") + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannable.setSpan(policySpan, content.indexOf("《隐私政策》"), content.indexOf("《隐私政策》") + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        tvContent.text = spannable
        // Without this movement method, taps on the two spans never reach their onClick.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
    }

}
