/*
 * Gives the contact detail screen typed access to its back and delete buttons and its name and
 * phone text views, each found by id once in the constructor. No model is bound, so
 * executeBindings is empty and the text views are filled through the public fields.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;

/**
 * Binding of view_contact_activity.xml, as data binding names and writes it.
 */
public class ViewContactActivityBinding extends ViewDataBinding {
    public final TextView btnBack;
    public final TextView btnDelete;
    public final TextView tvName;
    public final TextView tvPhone;

    private ViewContactActivityBinding(View root) {
        super(root);
        btnBack = root.findViewById(R.id.btnBack);
        btnDelete = root.findViewById(R.id.btnDelete);
        tvName = root.findViewById(R.id.tvName);
        tvPhone = root.findViewById(R.id.tvPhone);
    }

    public static ViewContactActivityBinding bind(View root) {
        return new ViewContactActivityBinding(root);
    }

    @Override
    protected void executeBindings() {
    }
}
