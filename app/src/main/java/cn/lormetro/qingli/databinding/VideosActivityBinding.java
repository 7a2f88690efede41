/*
 * Binds the video list screen to a VideosViewModel. The video list goes to
 * VideosActivity.updateAdapter for recyclerView, while the select-mode and loading flags show or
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
import cn.lormetro.qingli.ui.video.VideosActivity;
import cn.lormetro.qingli.ui.video.VideosViewModel;

/**
 * Binding of videos_activity.xml, as data binding names and writes it.
 */
public class VideosActivityBinding extends ViewDataBinding {
    public final TextView back;
    public final TextView filter;
    public final RecyclerView recyclerView;
    public final ProgressBar progress;
    public final LinearLayout layoutSelect;
    public final TextView cancelSelect;
    public final TextView delete;
    private VideosViewModel viewModel;

    private VideosActivityBinding(View root) {
        super(root);
        back = root.findViewById(R.id.back);
        filter = root.findViewById(R.id.filter);
        recyclerView = root.findViewById(R.id.recyclerView);
        progress = root.findViewById(R.id.progress);
        layoutSelect = root.findViewById(R.id.layoutSelect);
        cancelSelect = root.findViewById(R.id.cancelSelect);
        delete = root.findViewById(R.id.delete);
    }

    public static VideosActivityBinding bind(View root) {
        return new VideosActivityBinding(root);
    }

    public VideosViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(VideosViewModel viewModel) {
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
        observe(viewModel.getVideos(), videos -> VideosActivity.updateAdapter(recyclerView, videos));
        // Boolean.TRUE.equals maps a null flag to GONE, just as false does; only true makes
        // layoutSelect visible.
        observe(viewModel.getSelectMode(), select -> layoutSelect.setVisibility(Boolean.TRUE.equals(select) ? View.VISIBLE : View.GONE));
        observe(viewModel.getLoading(), loading -> progress.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));
    }
}
