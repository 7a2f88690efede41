/*
 * Gives the feedback screen typed access to its back button, content field and submit button, each
 * found by id once in the constructor. No model is bound, so executeBindings does nothing and
 * listeners are set through the public fields.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;

/**
 * Binding of feedback_activity.xml, as data binding names and writes it.
 */
public class FeedbackActivityBinding extends ViewDataBinding {
    public final TextView back;
    public final EditText content;
    public final TextView submit;

    private FeedbackActivityBinding(View root) {
        super(root);
        back = root.findViewById(R.id.back);
        content = root.findViewById(R.id.content);
        submit = root.findViewById(R.id.submit);
    }

    public static FeedbackActivityBinding bind(View root) {
        return new FeedbackActivityBinding(root);
    }

    @Override
    protected void executeBindings() {
    }
}
