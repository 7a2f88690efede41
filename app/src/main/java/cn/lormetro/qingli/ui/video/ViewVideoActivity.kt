/*
 * Shows a cover image for the MediaInfo passed in the intent, and plays it in a VideoView when the
 * play button is tapped. When playback ends or fails, the cover and play button come back.
 * Deleting asks for confirmation first; a successful delete posts an EventBus event carrying the
 * MediaInfo and closes the screen.
 */
package cn.lormetro.qingli.ui.video

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.ViewVideoActivityBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.entity.EventBean
import cn.lormetro.qingli.entity.MediaInfo
import cn.lormetro.qingli.ui.BaseSimpleBindingActivity
import cn.lormetro.qingli.ui.dialog.ConfirmDialog
import com.bumptech.glide.Glide
import com.github.tos.common.util.ToastUtils
import java.io.File
import org.greenrobot.eventbus.EventBus

class ViewVideoActivity : BaseSimpleBindingActivity<ViewVideoActivityBinding>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.back.setOnClickListener { finish() }
        val mediaInfo: MediaInfo? = intent.getParcelableExtra(ActivityNavigator.KEY_MEDIA_INFO)
        // Without a MediaInfo there is nothing to show, so the screen closes before any view is
        // set up.
        if (mediaInfo == null) {
            finish()
            return
        }
        Glide.with(this).load(mediaInfo.uri).into(binding.cover)
        // Nothing plays until this tap; the uri set on the view below only prepares the video.
        binding.play.setOnClickListener {
            binding.videoView.start()
            binding.videoView.visibility = View.VISIBLE
            binding.play.visibility = View.GONE
            binding.cover.visibility = View.GONE
        }

        binding.videoView.setVideoURI(mediaInfo.uri)
        val mediaController = MediaController(this)
        binding.videoView.setMediaController(mediaController)
        binding.videoView.requestFocus()
        binding.videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {

            override fun onCompletion(mp: MediaPlayer?) {
                binding.play.visibility = View.VISIBLE
                binding.cover.visibility = View.VISIBLE
                binding.videoView.visibility = View.INVISIBLE
            }
        })
        binding.videoView.setOnErrorListener(object : MediaPlayer.OnErrorListener {

            // Restores the cover as completion does; returning true marks the error as handled, so
            // VideoView shows no error dialog of its own.
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                binding.play.visibility = View.VISIBLE
                binding.cover.visibility = View.VISIBLE
                binding.videoView.visibility = View.INVISIBLE
                return true
            }
        })

        binding.delete.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                ConfirmDialog(this@ViewVideoActivity)
                    .setContent("确定删除视频吗？")
                    .setPositive("确定", DeleteConfirmListener(mediaInfo, this@ViewVideoActivity))
                    .setNegative("取消", null)
                    .show()
            }
        })
    }

    override val layoutId: Int get() {
        return R.layout.view_video_activity
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is stopped only if the video is still playing when the screen is destroyed.
        if (binding.videoView.isPlaying) {
            binding.videoView.stopPlayback()
        }
    }

    private class DeleteConfirmListener(
        private val info: MediaInfo,
        private val activity: ViewVideoActivity,
    ) : View.OnClickListener {

        /**
         * The file is deleted by its path. When there is no path or delete returns false, a short
         * toast is shown and the screen stays open.
         */
        override fun onClick(v: View?) {
            if (info.realPath != null && File(info.realPath!!).delete()) {
                EventBus.getDefault().post(EventBean("cn.mkcx.loc.ACTION_ON_VIDEO_DELETED", info))
                activity.finish()
            } else {
                ToastUtils.showShort("删除失败")
            }
        }
    }
}
