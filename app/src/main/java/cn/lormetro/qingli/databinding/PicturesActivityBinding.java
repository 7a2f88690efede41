/*
 * Binds the picture list screen to a PicturesViewModel. The image list goes to
 * PicturesActivity.updateAdapter for rvImages, while the select-mode and loading flags show or
 * hide the selection bar and the progress bar. The back, filter, cancel and delete buttons are
 * only exposed as fields and get no listener here.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import cn.lormetro.qingli.R;
import cn.lormetro.qingli.ui.pic.PicturesActivity;
import cn.lormetro.qingli.ui.pic.PicturesViewModel;

/**
 * Binding of pictures_activity.xml, as data binding names and writes it.
 */
public class PicturesActivityBinding extends ViewDataBinding {
    public final TextView btnBack;
    public final TextView btnFilter;
    public final RecyclerView rvImages;
    public final ProgressBar progress;
    public final LinearLayout layoutSelect;
    public final TextView btnCancel;
    public final TextView btnDelete;
    private PicturesViewModel viewModel;

    private PicturesActivityBinding(View root) {
        super(root);
        btnBack = root.findViewById(R.id.btnBack);
        btnFilter = root.findViewById(R.id.btnFilter);
        rvImages = root.findViewById(R.id.rvImages);
        progress = root.findViewById(R.id.progress);
        layoutSelect = root.findViewById(R.id.layoutSelect);
        btnCancel = root.findViewById(R.id.btnCancel);
        btnDelete = root.findViewById(R.id.btnDelete);
    }

    public static PicturesActivityBinding bind(View root) {
        return new PicturesActivityBinding(root);
    }

    public PicturesViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(PicturesViewModel viewModel) {
        // Stored before rebind() so any work rebind() starts sees this model rather than the
        // previous one.
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void executeBindings() {
        // With no model set, nothing is observed and the list, selection bar and progress bar stay
        // as the layout left them.
        if (viewModel == null) return;
        observe(viewModel.getImages(), images -> PicturesActivity.updateAdapter(rvImages, images));
        // Boolean.TRUE.equals maps a null flag to GONE, just as false does; only true makes
        // layoutSelect visible.
        observe(viewModel.getSelectMode(), select -> layoutSelect.setVisibility(Boolean.TRUE.equals(select) ? View.VISIBLE : View.GONE));
        observe(viewModel.getLoading(), loading -> progress.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));
    }
}
