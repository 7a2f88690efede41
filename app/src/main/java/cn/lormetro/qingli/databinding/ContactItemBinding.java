/*
 * Holds the two views of one contact row, looked up by id once in the constructor. bind wraps an
 * existing row and inflate creates a new one; no model is bound, so executeBindings has nothing to
 * write.
 */
package cn.lormetro.qingli.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;

/**
 * Binding of contact_item.xml, as data binding names and writes it.
 */
public class ContactItemBinding extends ViewDataBinding {
    public final TextView nameView;
    public final ImageView checkView;

    private ContactItemBinding(View root) {
        super(root);
        nameView = root.findViewById(R.id.nameView);
        checkView = root.findViewById(R.id.checkView);
    }

    public static ContactItemBinding bind(View root) {
        return new ContactItemBinding(root);
    }

    public static ContactItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false returns the row itself rather than the parent, and attaching
        // is then done by hand; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.contact_item, parent, false);
        if (attachToParent) parent.addView(root);
        return new ContactItemBinding(root);
    }

    @Override
    protected void executeBindings() {
    }
}
