/*
 * Shows a purchase screen with a horizontal list of goods from PayViewModel, lets the user pick
 * one, and closes on payment success, payment failure, the close button or back. GoodsAdapter
 * keeps no copy of the list: it reads goodsList from the view model each time, and the selection
 * is held in each Goods.checked flag. Both the back press and the close button post the same
 * string on the default EventBus before the screen ends.
 */
package cn.lormetro.qingli.ui.pay

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lormetro.qingli.R
import cn.lormetro.qingli.data.entity.Goods
import cn.lormetro.qingli.databinding.PayActivityBinding
import cn.lormetro.qingli.databinding.VipGoodsItemBinding
import cn.lormetro.qingli.device.ActivityNavigator
import cn.lormetro.qingli.entity.EventObserver
import cn.lormetro.qingli.ui.BaseBindingActivity
import com.github.tos.common.util.UiUtils
import org.greenrobot.eventbus.EventBus

class PayActivity : BaseBindingActivity<PayViewModel, PayActivityBinding>() {

    inner class GoodsViewHolder(val binding: VipGoodsItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    inner class GoodsAdapter : RecyclerView.Adapter<GoodsViewHolder>() {
        inner class GoodsClickListener(private val binding: VipGoodsItemBinding) :
            View.OnClickListener {
            // Only the clicked goods stays checked
            override fun onClick(view: View?) {
                // Sets checked only on items whose id matches the clicked one, so items sharing
                // that id would all stay checked.
                viewModel.goodsList.value?.forEach { v ->
                    v.checked = v.id == binding.goods!!.id
                }
                // The whole list is rebound because the item that was checked before may be at any
                // position.
                notifyDataSetChanged()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
            val binding = VipGoodsItemBinding.inflate(
                layoutInflater, parent, false
            )
            binding.root.setOnClickListener(GoodsClickListener(binding))

            val lp = binding.card.layoutParams ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                UiUtils.dp2px(100f)
            )

            // The card is a third of the screen width less 76dp; for example, 1080px at density 3
            // gives (1080 - 228) / 3 = 284px.
            lp.height = (UiUtils.getDisplayScreenWidth() - UiUtils.dp2px(76f)) / 3
            binding.card.layoutParams = lp

            return GoodsViewHolder(binding)
        }

        override fun onBindViewHolder(holder: GoodsViewHolder, position: Int) {
            // getItemCount returns 0 while goodsList is null, so binding only runs once the list
            // is set.
            viewModel.goodsList.value!!.get(position).apply {
                holder.binding.goods = this
                holder.binding.executePendingBindings()
            }
        }

        override fun getItemCount(): Int {
            return viewModel.goodsList.value?.size ?: 0
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.pay_activity
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }

    override fun onBackPressed() {
        EventBus.getDefault().post("cn.mkcx.loc.ACTION_ON_PAY_CANCEL")
        super.onBackPressed()
    }

    override fun getViewModelClass(): Class<PayViewModel> {
        return PayViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.viewModel = viewModel
        binding.close.setOnClickListener {
            EventBus.getDefault().post("cn.mkcx.loc.ACTION_ON_PAY_CANCEL")
            finish()
        }

        // This fetch starts before the adapter is attached, and the goods binding adapter
        // refreshes only when rvGoods already has a GoodsAdapter.
        viewModel.fetchGoodsList()

        viewModel.paySuccessEvent.observe(this, EventObserver {
            finish()
        })

        viewModel.payFailEvent.observe(this, EventObserver {
            finish()
        })

        binding.rvGoods.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvGoods.adapter = GoodsAdapter()
        binding.agreement.setOnClickListener {
            ActivityNavigator.openWebView(
                this,
                "https://docs.example/agreement.html",
                "用户协议"
            )
        }
        binding.privacy.setOnClickListener {
            ActivityNavigator.openWebView(
                this,
                "https://docs.example/policy.html",
                "隐私政策"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears the loading flag each time the screen comes back to the front.
        viewModel.loading.value = false
    }

    companion object {
        @BindingAdapter(value = ["goods"], requireAll = false)
        @JvmStatic
        fun updateAdapter(recyclerView: RecyclerView, data: List<Goods>) {
            val adapter = recyclerView.adapter
            // The data argument goes unused; the adapter rereads goodsList from the view model.
            if (adapter is GoodsAdapter) {
                adapter.notifyDataSetChanged()
            }
        }
    }
}
