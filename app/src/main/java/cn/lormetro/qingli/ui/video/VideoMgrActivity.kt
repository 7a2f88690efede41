/*
 * Entry screen with a back button and two entries that open the video list with source type 0 or
 * 1; the base class inflates the layout named by layoutId.
 */
package cn.lormetro.qingli.ui.video

import android.os.Bundle
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.VideoMgrActivityBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.ui.BaseSimpleBindingActivity

class VideoMgrActivity : BaseSimpleBindingActivity<VideoMgrActivityBinding>() {

    override val layoutId: Int get() {
        return R.layout.video_mgr_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.back.setOnClickListener { finish() }
        binding.firstTypeEntry.setOnClickListener { ActivityNavigator.openVideos(this, 0) }
        binding.secondTypeEntry.setOnClickListener { ActivityNavigator.openVideos(this, 1) }
    }
}
