/*
 * Binds the memory clean screen to a MemoryCleanViewModel; the only live value is the scanning
 * flag, which drives the status text. The back button, the scanning image and the app icon and
 * name are exposed by id but not written here.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;
import cn.lormetro.qingli.ui.main.MemoryCleanViewModel;

/**
 * Binding of memory_clean_activity.xml, as data binding names and writes it.
 */
public class MemoryCleanActivityBinding extends ViewDataBinding {
    public final TextView btnBack;
    public final ImageView ivScanning;
    public final ImageView ivAppIcon;
    public final TextView tvAppName;
    public final TextView tvStatus;
    private MemoryCleanViewModel viewModel;

    private MemoryCleanActivityBinding(View root) {
        super(root);
        btnBack = root.findViewById(R.id.btnBack);
        ivScanning = root.findViewById(R.id.ivScanning);
        ivAppIcon = root.findViewById(R.id.ivAppIcon);
        tvAppName = root.findViewById(R.id.tvAppName);
        tvStatus = root.findViewById(R.id.tvStatus);
    }

    public static MemoryCleanActivityBinding bind(View root) {
        return new MemoryCleanActivityBinding(root);
    }

    public MemoryCleanViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(MemoryCleanViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void executeBindings() {
        if (viewModel == null) return;
        // Only an exact true shows 正在清理...; false and null both show 清理完成, so a flag that was
        // never set reads as finished.
        observe(viewModel.getScanning(), scanning -> tvStatus.setText(Boolean.TRUE.equals(scanning) ? "正在清理..." : "清理完成"));
    }
}
