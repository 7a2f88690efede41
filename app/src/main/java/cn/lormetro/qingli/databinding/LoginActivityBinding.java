/*
 * Binds the login screen to a LoginViewModel and keeps the phone and code fields in step with the
 * model's LiveData in both directions: observers in executeBindings write through TwoWay.show, and
 * TwoWay watchers added in the constructor write back. The model's mode picks which of the two
 * layouts is visible, and the two buttons call the model's click handlers.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;
import cn.lormetro.qingli.ui.login.LoginViewModel;

/**
 * Binding of login_activity.xml, as data binding names and writes it.
 */
public class LoginActivityBinding extends ViewDataBinding {
    public final LinearLayout layoutPhone;
    public final EditText etPhone;
    public final LinearLayout layoutCode;
    public final EditText etCode;
    public final TextView btnLogin;
    public final TextView btnSendCode;
    private LoginViewModel viewModel;

    private LoginActivityBinding(View root) {
        super(root);
        layoutPhone = root.findViewById(R.id.layoutPhone);
        etPhone = root.findViewById(R.id.etPhone);
        layoutCode = root.findViewById(R.id.layoutCode);
        etCode = root.findViewById(R.id.etCode);
        btnLogin = root.findViewById(R.id.btnLogin);
        btnSendCode = root.findViewById(R.id.btnSendCode);
        // The target is a lambda read on every edit, so the watcher can exist before any model:
        // while viewModel is null it yields null and TwoWay drops the edit, and after setViewModel
        // the same watcher writes to the new model.
        etPhone.addTextChangedListener(new TwoWay(etPhone, () -> viewModel == null ? null : viewModel.getPhone()));
        etCode.addTextChangedListener(new TwoWay(etCode, () -> viewModel == null ? null : viewModel.getCode()));
    }

    public static LoginActivityBinding bind(View root) {
        return new LoginActivityBinding(root);
    }

    public LoginViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(LoginViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void executeBindings() {
        if (viewModel == null) return;
        // No loop forms: typing 1 sets phone to 1, the observer then finds 1 equal to the field
        // text and TwoWay.show skips setText, so the cursor stays put.
        observe(viewModel.getPhone(), phone -> TwoWay.show(etPhone, phone));
        observe(viewModel.getCode(), code -> TwoWay.show(etCode, code));
        observe(viewModel.getSendCodeText(), btnSendCode::setText);
        observe(viewModel.getMode(), mode -> {
            // A mode of 1 shows only layoutCode; 0, null or any other value shows only
            // layoutPhone.
            layoutPhone.setVisibility(mode != null && mode == 1 ? View.GONE : View.VISIBLE);
            layoutCode.setVisibility(mode != null && mode == 1 ? View.VISIBLE : View.GONE);
        });
        btnSendCode.setOnClickListener(viewModel::onSendCodeClick);
        btnLogin.setOnClickListener(viewModel::onLoginClick);
    }
}
