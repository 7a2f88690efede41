/*
 * Collects feedback text, checks its length on the client and posts it as a form with the app's
 * version name and channel, showing a loading dialog while the request runs. A successful response
 * closes the screen. A refused response or a request error dismisses the dialog, shows a failure
 * toast and leaves the entered text in place for another try.
 */
package cn.lormetro.qingli.ui.settings

import android.os.Bundle
import cn.lormetro.qingli.R
import cn.lormetro.qingli.data.entity.Resp
import cn.lormetro.qingli.databinding.FeedbackActivityBinding
import cn.lormetro.qingli.device.AppUtils
import cn.lormetro.qingli.net.HttpUtil
import cn.lormetro.qingli.net.ResponseCallback
import cn.lormetro.qingli.ui.BaseSimpleBindingActivity
import cn.lormetro.qingli.ui.dialog.LoadingDialog
import com.github.tos.common.util.Logger
import com.github.tos.common.util.ToastUtils
import com.github.tos.http.converter.JsonResponseConverter

class FeedbackActivity : BaseSimpleBindingActivity<FeedbackActivityBinding>() {

    override val layoutId: Int get() {
        return R.layout.feedback_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //返回
        binding.back.setOnClickListener { finish() }


        //提交
        val loadingDialog = LoadingDialog(this)
        // One dialog instance is created per screen and reused by every submit click, so each
        // callback dismisses the same dialog it showed.
        loadingDialog.setMessage("正在提交...")
        binding.submit.setOnClickListener {
            val content = binding.content.text?.toString()
            // Length is checked before emptiness, so 200 characters pass and 201 are rejected. A
            // null text counts as length 0, is not over the limit, and falls through to the empty
            // check.
            if((content?.length?:0)>200){
                ToastUtils.showShort("字数超过限制")
            }else if(content.isNullOrEmpty()){
                ToastUtils.showShort("反馈内容不能为空")
            }else{
                loadingDialog.show()
                // The map allows null values. Content is non-null by this point because the empty
                // branch above catches null.
                val params= hashMapOf<String,String?>()
                params["version"]=AppUtils.getVersionName()
                params["channel"]=AppUtils.getChannel()
                params["content"]=content
                HttpUtil.postForm(
                    "/feedback/add",
                    params,
                    JsonResponseConverter(Resp::class.java),
                    object : ResponseCallback<Resp>() {
                        override fun handleResult(t: Resp) {
                            Logger.d("FeedbackActivity","反馈结果："+t.msg)
                            loadingDialog.dismiss()
                            // A refused submission keeps the screen open, as an error does.
                            if (!t.isSuccessful) {
                                ToastUtils.showShort("反馈失败")
                                return
                            }
                            ToastUtils.showShort("反馈成功")
                            finish()
                        }

                        // Network or conversion failures end the same way as a refused submission:
                        // the dialog is dismissed before the toast, so it never stays up after a
                        // callback.
                        override fun onError(t: Throwable) {
                            Logger.d("FeedbackActivity","反馈失败："+t.message)
                            loadingDialog.dismiss()
                            ToastUtils.showShort("反馈失败")
                        }

                    }
                )
            }
        }



    }

}
