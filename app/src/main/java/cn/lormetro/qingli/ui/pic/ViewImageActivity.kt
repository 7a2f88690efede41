/*
 * Shows one image passed in the intent and, after confirmation, deletes its file and announces the
 * deletion on the default EventBus before closing. If the extra is missing, the screen closes at
 * once.
 */
package cn.lormetro.qingli.ui.pic

import android.os.Bundle
import android.view.View
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.ViewImageActivityBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.entity.EventBean
import cn.lormetro.qingli.entity.MediaInfo
import cn.lormetro.qingli.ui.BaseSimpleBindingActivity
import cn.lormetro.qingli.ui.dialog.ConfirmDialog
import com.bumptech.glide.Glide
import com.github.tos.common.util.ToastUtils
import java.io.File
import org.greenrobot.eventbus.EventBus

class ViewImageActivity : BaseSimpleBindingActivity<ViewImageActivityBinding>() {
    override val layoutId: Int get() = R.layout.view_image_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.back.setOnClickListener {
            finish()
        }
        val info = intent.getParcelableExtra<MediaInfo?>(ActivityNavigator.KEY_MEDIA_INFO)
        if (info == null) {
            finish()
            return
        }
        Glide
            .with(this)
            .load(info.uri)
            .into(binding.image)
        binding.delete.setOnClickListener {
            ConfirmDialog(this)
                .setContent("确定删除图片吗？")
                .setPositive("确定", DeleteClickListener(info, this))
                .setNegative("取消", null)
                .show()
        }
    }

    /**
     * Closes the screen and posts an EventBean with the action string and the info, for
     * subscribers to match on, only when realPath is set and File.delete reports success.
     * Otherwise it shows a failure toast and stays open.
     */
    private class DeleteClickListener(
        private val info: MediaInfo,
        private val activity: ViewImageActivity
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (info.realPath != null && File(info.realPath!!).delete()) {
                EventBus.getDefault().post(EventBean("cn.mkcx.loc.ACTION_ON_IMAGE_DELETED", info))
                activity.finish()
            } else {
                ToastUtils.showShort("删除失败")
            }
        }
    }
}
