/*
 * Binds the settings screen to a SettingsViewModel: the account name, paid status and service
 * email become labelled text, and the share-info flag shows or hides the share entry. The entries
 * from feedback to logout are found by id and exposed as fields without listeners. executeBindings
 * does nothing until a model is set.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;
import cn.lormetro.qingli.ui.settings.SettingsViewModel;

/**
 * Binding of settings_activity.xml, as data binding names and writes it.
 */
public class SettingsActivityBinding extends ViewDataBinding {
    public final TextView back;
    public final TextView tvAccount;
    public final TextView tvVipStatus;
    public final TextView tvServiceEmail;
    public final TextView share;
    public final TextView feedback;
    public final TextView userAgreement;
    public final TextView privacyPolicy;
    public final TextView deleteAccount;
    public final TextView logout;
    private SettingsViewModel viewModel;

    private SettingsActivityBinding(View root) {
        super(root);
        back = root.findViewById(R.id.back);
        tvAccount = root.findViewById(R.id.tvAccount);
        tvVipStatus = root.findViewById(R.id.tvVipStatus);
        tvServiceEmail = root.findViewById(R.id.tvServiceEmail);
        share = root.findViewById(R.id.share);
        feedback = root.findViewById(R.id.feedback);
        userAgreement = root.findViewById(R.id.userAgreement);
        privacyPolicy = root.findViewById(R.id.privacyPolicy);
        deleteAccount = root.findViewById(R.id.deleteAccount);
        logout = root.findViewById(R.id.logout);
    }

    public static SettingsActivityBinding bind(View root) {
        return new SettingsActivityBinding(root);
    }

    public SettingsViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(SettingsViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void executeBindings() {
        if (viewModel == null) return;
        // The label is kept when the value is null: a null name shows 账号： with nothing after it
        // instead of the text null.
        observe(viewModel.getAccountName(), name -> tvAccount.setText("账号：" + (name == null ? "" : name)));
        // A null paid status counts as not paid and shows 会员：未开通.
        observe(viewModel.getPaidStatus(), paid -> tvVipStatus.setText(Boolean.TRUE.equals(paid) ? "会员：已开通" : "会员：未开通"));
        observe(viewModel.getServiceEmail(), email -> tvServiceEmail.setText("客服邮箱：" + (email == null ? "" : email)));
        // The share entry is visible only when the flag is exactly true; false or null removes it
        // from the layout with GONE.
        observe(viewModel.getHasShareInfo(), has -> share.setVisibility(Boolean.TRUE.equals(has) ? View.VISIBLE : View.GONE));
    }
}
