/*
 * Gives the video manager screen typed access to its back button and its two video category
 * entries, each found by id once in the constructor. No model is bound, so executeBindings does
 * nothing and listeners are set through the public fields.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;

/**
 * Binding of video_mgr_activity.xml, as data binding names and writes it.
 */
public class VideoMgrActivityBinding extends ViewDataBinding {
    public final TextView back;
    public final TextView firstTypeEntry;
    public final TextView secondTypeEntry;

    private VideoMgrActivityBinding(View root) {
        super(root);
        back = root.findViewById(R.id.back);
        firstTypeEntry = root.findViewById(R.id.firstTypeEntry);
        secondTypeEntry = root.findViewById(R.id.secondTypeEntry);
    }

    public static VideoMgrActivityBinding bind(View root) {
        return new VideoMgrActivityBinding(root);
    }

    @Override
    protected void executeBindings() {
    }
}
