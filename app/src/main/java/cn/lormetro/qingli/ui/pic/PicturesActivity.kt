/*
 * Shows images from PicturesViewModel in a four-column grid and lets the user select and delete
 * them. The intent's "type" extra goes to sourceType. load then runs at start, on filter confirm,
 * and when scrolling reaches the bottom, each time with the filter dialog's current filter.
 * Selection state is kept in selectMode and in each item's checked flag. The listeners and this
 * class change that state, then reassign images.value to itself so observers are notified. An
 * image-deleted EventBus event removes that image and fires tipEvent, which shows an interstitial
 * ad.
 */
package cn.lormetro.qingli.ui.pic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.BindingAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.lormetro.qingli.R
import cn.lormetro.qingli.databinding.PicturesActivityBinding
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
import cn.lormetro.qingli.AdManager

import com.bumptech.glide.Glide
import com.github.tos.common.util.UiUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Grid of images with a selection mode: when selectMode is true, taps toggle selection instead of
 * opening the viewer.
 */
class PicturesActivity : BaseBindingActivity<PicturesViewModel, PicturesActivityBinding>() {

    /**
     * A new ad replaces this one on each tipEvent, and the last one is destroyed in onDestroy.
     */
    private var interstitialAd: InterstitialAd? = null

    private val filterDialog by lazy { FilterDialog(this) }

    private val loadDialog by lazy { LoadingDialog(this) }

    override fun getLayoutId() = R.layout.pictures_activity

    override fun getViewModelClass() = PicturesViewModel::class.java

    /**
     * Back first leaves selection mode and reassigns images so rows hide their status icons; only
     * outside selection mode does it close the screen.
     */
    override fun onBackPressed() {
        if (viewModel.selectMode.value!!) {
            viewModel.selectMode.value = false
            viewModel.images.value = viewModel.images.value
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.setViewModel(viewModel)
        // EventBus throws if the same subscriber registers twice, so the check avoids a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Defaults to 0 when the extra is absent.
        viewModel.sourceType.value = intent.getIntExtra("type", 0)
        binding.btnBack.setOnClickListener {
            finish()
        }
        // Unlike the first load and the scroll loads, this passes true as the third argument.
        filterDialog.onConfirm = {
            viewModel.load(this, filterDialog.filter, true)
        }
        binding.btnFilter.setOnClickListener {
            filterDialog.show()
        }
        viewModel.load(this, filterDialog.filter)
        binding.btnCancel.setOnClickListener {
            viewModel.selectMode.value = false
            viewModel.images.value = viewModel.images.value
        }
        // The column count of 4 must match the divisor in ImageViewHolder's cell width.
        val manager = FastScrollGridLayoutManager(this, 4)
        binding.rvImages.layoutManager = manager
        binding.rvImages.adapter = ImageAdapter(viewModel)
        binding.rvImages.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Load more once the list can no longer scroll down
                if (!recyclerView.canScrollVertically(1)) {
                    // RecyclerView also calls onScrolled with zero deltas after a layout pass, so
                    // a list too short to scroll asks for more right away.
                    viewModel.load(this@PicturesActivity, filterDialog.filter)
                }
            }
        })
        // Cannot be cancelled, so only deleting turning false dismisses it.
        loadDialog.setCancelable(false)
        viewModel.deleting.observe(this, Observer {
            // A null value counts as not deleting.
            if (it == true) {
                loadDialog.setMessage("正在删除...")
                loadDialog.show()
            } else {
                loadDialog.dismiss()
            }
        })
        viewModel.tipEvent.observe(this, EventObserver {
            // The previous ad is destroyed before a new one loads, so at most one is held.
            interstitialAd?.destroy()
            interstitialAd = AdManager.loadInterstitialAd(this, 0L)
            interstitialAd?.show()
        })
        // The positive button calls deleteChecked; the negative button just closes the dialog.
        binding.btnDelete.setOnClickListener {
            ConfirmDialog(this).setContent("确定删除选中的图片吗？")
                .setPositive("确定", DeleteConfirmListener(viewModel))
                .setNegative("取消", null).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        interstitialAd?.destroy()
    }

    @Subscribe
    fun onEvent(bean: EventBean) {
        // For this action, data must be a MediaInfo or the cast throws.
        if (bean.action == "cn.mkcx.loc.ACTION_ON_IMAGE_DELETED") {
            viewModel.removeImage(bean.data as MediaInfo)
            viewModel.tipEvent.value = Event(Unit)
        }
    }

    /**
     * Holds no copy of the list: it reads viewModel.images directly, so images must be non-null
     * whenever the grid lays out.
     */
    private inner class ImageAdapter(private val viewModel: PicturesViewModel) :
        RecyclerView.Adapter<ImageViewHolder>() {

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val item = viewModel.images.value!![position]
            // The click listeners compare items against this info, so a recycled holder acts on
            // its current item.
            holder.info = item.info
            Glide.with(holder.itemView).load(item.info.uri).into(holder.imageView)
            holder.statusView.visibility = if (viewModel.selectMode.value!!) View.VISIBLE else View.GONE
            holder.statusView.isSelected = item.checked
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.image_item, null)
            return ImageViewHolder(view, viewModel)
        }

        override fun getItemCount(): Int {
            return viewModel.images.value!!.size
        }

    }

    /**
     * The listeners are created once per holder and read holder.info only at click time.
     */
    internal inner class ImageViewHolder(itemView: View, viewModel: PicturesViewModel) :
        RecyclerView.ViewHolder(itemView) {

        var info: MediaInfo? = null
        val imageView: ImageView = itemView.findViewById(R.id.iv)
        val statusView: ImageView = itemView.findViewById(R.id.ivStatus)

        init {
            // With a 1080 px screen and 4 dp equal to 12 px, each cell is (1080 - 12) / 4 = 267 px
            // square.
            val w = (UiUtils.getDisplayScreenWidth() - UiUtils.dp2px(4f)) / 4
            imageView.layoutParams = ConstraintLayout.LayoutParams(w, w)
            imageView.setOnClickListener(ItemClickListener(viewModel, this@PicturesActivity, this))
            imageView.setOnLongClickListener(ItemLongClickListener(viewModel, this))
        }

    }

    companion object {

        /**
         * data is not read; the adapter re-reads viewModel.images. Before the ImageAdapter is
         * attached, a call does nothing.
         */
        @JvmStatic
        @BindingAdapter("images", requireAll = false)
        fun updateAdapter(recyclerView: RecyclerView, data: List<MediaItem>) {
            val adapter = recyclerView.adapter
            if (adapter is ImageAdapter) {
                adapter.notifyDataSetChanged()
            }
        }

    }

}
