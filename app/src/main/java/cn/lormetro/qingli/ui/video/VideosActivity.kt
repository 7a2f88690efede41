/*
 * Lists videos of one source type in a four-column grid with filtering, load-on-scroll,
 * multi-select and deletion. State lives in the view model; code that changes checks or select
 * mode reassigns videos to itself so observers, including the "videos" binding adapter, redraw the
 * grid. The deleting flag drives a progress dialog, and EventBus deletion notices remove the video
 * and post an event that brings up an interstitial ad.
 */
package cn.lormetro.qingli.ui.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import cn.lormetro.qingli.AdManager
import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.VideosActivityBinding
import cn.lormetro.qingli.entity.Event
import cn.lormetro.qingli.entity.EventBean
import cn.lormetro.qingli.entity.EventObserver
import cn.lormetro.qingli.entity.MediaInfo
import cn.lormetro.qingli.entity.MediaItem
import cn.lormetro.qingli.router.InterstitialAd
import cn.lormetro.qingli.ui.BaseBindingActivity
import cn.lormetro.qingli.ui.dialog.ConfirmDialog
import cn.lormetro.qingli.ui.dialog.FilterDialog
import cn.lormetro.qingli.ui.dialog.LoadingDialog
import cn.lormetro.qingli.widget.FastScrollGridLayoutManager
import com.bumptech.glide.Glide
import com.github.tos.common.util.UiUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VideosActivity : BaseBindingActivity<VideosViewModel, VideosActivityBinding>() {

    /**
     * Holds the current interstitial ad so it can be destroyed before a replacement is loaded and
     * when the activity is destroyed.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Created on first use; this one dialog supplies the filter for every load call below.
     */
    private val filterDialog: FilterDialog by lazy {
        FilterDialog(this)
    }

    private val loadDialog: LoadingDialog by lazy { LoadingDialog(this) }

    override fun getViewModelClass(): Class<VideosViewModel> {
        return VideosViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.videos_activity
    }

    /**
     * In select mode, back only leaves select mode and republishes the list so the icons redraw;
     * otherwise the screen closes.
     */
    override fun onBackPressed() {
        if (viewModel.selectMode.value!!) {
            viewModel.selectMode.value = false
            viewModel.videos.value = viewModel.videos.value
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.setViewModel(viewModel)

        binding.back.setOnClickListener { finish() }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // A missing extra falls back to source type 0.
        viewModel.sourceType.value = intent.getIntExtra("type", 0)
        // Confirming the filter reloads with the third argument true, unlike the initial and
        // scroll loads.
        filterDialog.onConfirm = {
            viewModel.loadVideos(this, filterDialog.filter, true)
        }

        binding.filter.setOnClickListener {
            filterDialog.show()
        }
        viewModel.loadVideos(this, filterDialog.filter)
        binding.cancelSelect.setOnClickListener {
            viewModel.selectMode.value = false
            viewModel.videos.value = viewModel.videos.value
        }
        val layoutManager = FastScrollGridLayoutManager(this, 4)
        binding.recyclerView.run {
            this.layoutManager = layoutManager
            adapter = VideoAdapter(viewModel)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // canScrollVertically(1) is false once the list cannot move further down, so
                    // reaching the bottom requests another load; this fires on each scroll
                    // callback while at the bottom.
                    if (!recyclerView.canScrollVertically(1)) {
                        viewModel.loadVideos(this@VideosActivity, filterDialog.filter)
                    }
                }
            })
        }

        // The user cannot dismiss the progress dialog while a deletion runs.
        loadDialog.setCancelable(false)
        viewModel.deleting.observe(this, Observer {
            if (it == true) {
                //正在删除
                loadDialog.setMessage("正在删除...")
                loadDialog.show()
            } else {
                loadDialog.dismiss()
            }
        })

        // Each handled event destroys the previous ad before loading and showing a new one, so at
        // most one ad is held.
        viewModel.events.observe(this, EventObserver {
            interstitialAd?.destroy()
            interstitialAd = AdManager.loadInterstitialAd(this, 0L)
            interstitialAd?.show()
        })

        binding.delete.setOnClickListener {
            ConfirmDialog(this)
                .setContent("确定删除选中的视频吗？")
                .setPositive("确定", DeleteConfirmListener(viewModel))
                .setNegative("取消", null)
                .show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        interstitialAd?.destroy()
    }

    @Subscribe
    fun onEvent(eventBean: EventBean) {
        // Only the video-deleted action is handled; its data must be a MediaInfo or the cast
        // throws.
        if (eventBean.action == "cn.mkcx.loc.ACTION_ON_VIDEO_DELETED") {
            viewModel.removeVideo(eventBean.data as MediaInfo)
            // Posting an event triggers the interstitial ad observer set up in onCreate.
            viewModel.events.value = Event(Unit)
        }
    }

    private inner class VideoAdapter(private val viewModel: VideosViewModel) :
        RecyclerView.Adapter<VideoViewHolder>() {
        override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
            // The item's MediaInfo is stored on the holder so the click listeners can match it
            // against list items.
            val videoItem = viewModel.videos.value!![position]
            holder.info = videoItem.info

            Glide.with(holder.itemView)
                .load(videoItem.info.uri)
                .into(holder.thumbnail)

            // Select mode shows the check icon and hides the play icon; normal mode does the
            // reverse.
            holder.statusIcon.visibility =
                if (viewModel.selectMode.value!!) View.VISIBLE else View.GONE
            holder.statusIcon.isSelected = videoItem.checked

            holder.playIcon.visibility =
                if (viewModel.selectMode.value!!) View.GONE else View.VISIBLE
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): VideoViewHolder {
            // Inflated without a parent, so layout params from the item's root are not applied;
            // the holder sizes the thumbnail itself.
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.video_item, null)
            return VideoViewHolder(view, viewModel)
        }

        override fun getItemCount(): Int {
            return viewModel.videos.value!!.size
        }
    }

    inner class VideoViewHolder(itemView: View, viewModel: VideosViewModel) :
        RecyclerView.ViewHolder(itemView) {

        internal val thumbnail: ImageView = itemView.findViewById(R.id.iv)

        internal val statusIcon: ImageView = itemView.findViewById(R.id.ivStatus)
        internal val playIcon: ImageView = itemView.findViewById(R.id.ivPlay)
        internal var info: MediaInfo? = null

        init {
            // A quarter of the screen width after 4dp; e.g. a 1080 px screen where 4dp is 12 px
            // gives (1080 - 12) / 4 = 267 px for both sides.
            val w = (UiUtils.getDisplayScreenWidth() - UiUtils.dp2px(4f)) / 4
            thumbnail.layoutParams = ConstraintLayout.LayoutParams(w, w)
            thumbnail.setOnClickListener(ItemClickListener(viewModel, this@VideosActivity, this))
            thumbnail.setOnLongClickListener(ItemLongClickListener(viewModel, this))
        }
    }

    companion object {

        /**
         * Called by data binding for the videos attribute; the list argument is unused because the
         * adapter reads viewModel.videos directly.
         */
        @BindingAdapter(value = ["videos"], requireAll = false)
        @JvmStatic
        fun updateAdapter(recyclerView: RecyclerView, data: List<MediaItem>) {
            if (recyclerView.adapter == null) return
            if (recyclerView.adapter is VideoAdapter) {
                (recyclerView.adapter as VideoAdapter).notifyDataSetChanged()
            }
        }
    }

}
