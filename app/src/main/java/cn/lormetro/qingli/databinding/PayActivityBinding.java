/*
 * Binds the purchase screen to a PayViewModel. executeBindings passes the goods list to
 * PayActivity.updateAdapter for rvGoods, writes the current account name, shows or hides the
 * progress bar from the loading flag and sends buy clicks to buyVip. The close, agreement and
 * privacy views are only exposed as fields.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import cn.lormetro.qingli.R;
import cn.lormetro.qingli.ui.pay.PayActivity;
import cn.lormetro.qingli.ui.pay.PayViewModel;

/**
 * Binding of pay_activity.xml, as data binding names and writes it.
 */
public class PayActivityBinding extends ViewDataBinding {
    public final TextView close;
    public final TextView tvAccount;
    public final RecyclerView rvGoods;
    public final TextView btnBuy;
    public final TextView agreement;
    public final TextView privacy;
    public final ProgressBar progress;
    private PayViewModel viewModel;

    private PayActivityBinding(View root) {
        super(root);
        close = root.findViewById(R.id.close);
        tvAccount = root.findViewById(R.id.tvAccount);
        rvGoods = root.findViewById(R.id.rvGoods);
        btnBuy = root.findViewById(R.id.btnBuy);
        agreement = root.findViewById(R.id.agreement);
        privacy = root.findViewById(R.id.privacy);
        progress = root.findViewById(R.id.progress);
    }

    public static PayActivityBinding bind(View root) {
        return new PayActivityBinding(root);
    }

    public PayViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(PayViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void executeBindings() {
        if (viewModel == null) return;
        observe(viewModel.getGoodsList(), goods -> PayActivity.updateAdapter(rvGoods, goods));
        // A null account still shows the 当前账号： label, followed by an empty name instead of the
        // text null.
        observe(viewModel.getUsername(), account -> tvAccount.setText("当前账号：" + (account == null ? "" : account)));
        observe(viewModel.getLoading(), loading -> progress.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));
        // viewModel::buyVip captures the model held when the bindings run, so clicks go to that
        // instance.
        btnBuy.setOnClickListener(viewModel::buyVip);
    }
}
