/*
 * Gives the image viewer screen typed access to its back and delete buttons and its ImageView,
 * each found by id once in the constructor. No model is bound, so executeBindings does nothing and
 * the image and listeners are set through the public fields.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;

/**
 * Binding of view_image_activity.xml, as data binding names and writes it.
 */
public class ViewImageActivityBinding extends ViewDataBinding {
    public final TextView back;
    public final TextView delete;
    public final ImageView image;

    private ViewImageActivityBinding(View root) {
        super(root);
        back = root.findViewById(R.id.back);
        delete = root.findViewById(R.id.delete);
        image = root.findViewById(R.id.image);
    }

    public static ViewImageActivityBinding bind(View root) {
        return new ViewImageActivityBinding(root);
    }

    @Override
    protected void executeBindings() {
    }
}
