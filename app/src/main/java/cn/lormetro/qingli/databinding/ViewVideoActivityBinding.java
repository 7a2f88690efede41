/*
 * Gives the video viewer screen typed access to its back and delete buttons, its cover and play
 * images and its VideoView, each found by id once in the constructor. No model is bound, so
 * executeBindings does nothing; playback, the cover and the listeners are all driven through the
 * public fields.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;

/**
 * Binding of view_video_activity.xml, as data binding names and writes it.
 */
public class ViewVideoActivityBinding extends ViewDataBinding {
    public final TextView back;
    public final ImageView cover;
    public final TextView delete;
    public final ImageView play;
    public final VideoView videoView;

    private ViewVideoActivityBinding(View root) {
        super(root);
        back = root.findViewById(R.id.back);
        cover = root.findViewById(R.id.cover);
        delete = root.findViewById(R.id.delete);
        play = root.findViewById(R.id.play);
        videoView = root.findViewById(R.id.videoView);
    }

    public static ViewVideoActivityBinding bind(View root) {
        return new ViewVideoActivityBinding(root);
    }

    @Override
    protected void executeBindings() {
    }
}
