/*
 * Binds the home screen to a MainViewModel: executeBindings observes the year, date, percentage
 * and used-space LiveData and writes each value straight into its TextView with setText. The four
 * buttons are found by id in the constructor but get no listener here, so their clicks are wired
 * through the public fields.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;
import cn.lormetro.qingli.ui.main.MainViewModel;

/**
 * Binding of main_activity.xml, as data binding names and writes it.
 */
public class MainActivityBinding extends ViewDataBinding {
    public final TextView btnSettings;
    public final TextView tvYear;
    public final TextView tvDate;
    public final TextView tvPercent;
    public final TextView tvUsedSpace;
    public final TextView btnPicture;
    public final TextView btnVideo;
    public final TextView btnContacts;
    public final TextView btnMemoryClean;
    private MainViewModel viewModel;

    private MainActivityBinding(View root) {
        super(root);
        btnSettings = root.findViewById(R.id.btnSettings);
        tvYear = root.findViewById(R.id.tvYear);
        tvDate = root.findViewById(R.id.tvDate);
        tvPercent = root.findViewById(R.id.tvPercent);
        tvUsedSpace = root.findViewById(R.id.tvUsedSpace);
        btnPicture = root.findViewById(R.id.btnPicture);
        btnVideo = root.findViewById(R.id.btnVideo);
        btnContacts = root.findViewById(R.id.btnContacts);
        btnMemoryClean = root.findViewById(R.id.btnMemoryClean);
    }

    public static MainActivityBinding bind(View root) {
        return new MainActivityBinding(root);
    }

    public MainViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(MainViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void executeBindings() {
        // Returns at once while no model is set, so the four text views keep the text they already
        // have.
        if (viewModel == null) return;
        observe(viewModel.getYearLiveData(), tvYear::setText);
        observe(viewModel.getDateLiveData(), tvDate::setText);
        observe(viewModel.getPercentLiveData(), tvPercent::setText);
        observe(viewModel.getUsedSpaceLiveData(), tvUsedSpace::setText);
    }
}
