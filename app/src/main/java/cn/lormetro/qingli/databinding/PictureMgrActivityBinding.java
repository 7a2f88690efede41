/*
 * Gives the picture manager screen typed access to its back button and its two picture category
 * entries, each found by id once in the constructor. No model is bound, so executeBindings does
 * nothing and listeners are set through the public fields.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;

/**
 * Binding of picture_mgr_activity.xml, as data binding names and writes it.
 */
public class PictureMgrActivityBinding extends ViewDataBinding {
    public final TextView back;
    public final TextView inetPictures;
    public final TextView appPictures;

    private PictureMgrActivityBinding(View root) {
        super(root);
        back = root.findViewById(R.id.back);
        inetPictures = root.findViewById(R.id.inetPictures);
        appPictures = root.findViewById(R.id.appPictures);
    }

    public static PictureMgrActivityBinding bind(View root) {
        return new PictureMgrActivityBinding(root);
    }

    @Override
    protected void executeBindings() {
    }
}
