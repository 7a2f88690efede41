/*
 * Gives the splash screen access to its single FrameLayout container, found by id in the
 * constructor; no model is bound, so executeBindings does nothing.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;

/**
 * Binding of splash_activity.xml, as data binding names and writes it.
 */
public class SplashActivityBinding extends ViewDataBinding {
    public final FrameLayout container;

    private SplashActivityBinding(View root) {
        super(root);
        container = root.findViewById(R.id.container);
    }

    public static SplashActivityBinding bind(View root) {
        return new SplashActivityBinding(root);
    }

    @Override
    protected void executeBindings() {
    }
}
