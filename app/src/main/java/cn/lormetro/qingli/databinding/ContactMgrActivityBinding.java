/*
 * Connects the contact manager screen's views to a ContactMgrViewModel. The constructor finds each
 * view by id once, and setViewModel stores the model and calls rebind. executeBindings registers
 * observers that pass the contact list to ContactMgrActivity.updateAdapter for the ListView and
 * switch the selection bar and the progress bar between visible and gone.
 */
package cn.lormetro.qingli.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;
import cn.lormetro.qingli.ui.contact.ContactMgrActivity;
import cn.lormetro.qingli.ui.contact.ContactMgrViewModel;

/**
 * Binding of contact_mgr_activity.xml, as data binding names and writes it.
 */
public class ContactMgrActivityBinding extends ViewDataBinding {
    public final TextView backButton;
    public final ListView listView;
    public final ProgressBar progress;
    public final LinearLayout layoutSelect;
    public final TextView cancelButton;
    public final TextView deleteButton;
    private ContactMgrViewModel viewModel;

    private ContactMgrActivityBinding(View root) {
        super(root);
        backButton = root.findViewById(R.id.backButton);
        listView = root.findViewById(R.id.listView);
        progress = root.findViewById(R.id.progress);
        layoutSelect = root.findViewById(R.id.layoutSelect);
        cancelButton = root.findViewById(R.id.cancelButton);
        deleteButton = root.findViewById(R.id.deleteButton);
    }

    public static ContactMgrActivityBinding bind(View root) {
        return new ContactMgrActivityBinding(root);
    }

    public ContactMgrViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(ContactMgrViewModel viewModel) {
        // The field is set before rebind() so any work rebind() starts reads the new model rather
        // than the old one.
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void executeBindings() {
        // Without a model there is nothing to observe, so a binding used before setViewModel wires
        // no observers.
        if (viewModel == null) return;
        observe(viewModel.getContacts(), contacts -> ContactMgrActivity.updateAdapter(listView, contacts));
        // Boolean.TRUE.equals treats null like false: a null or false selection mode hides
        // layoutSelect with GONE, and only true shows it.
        observe(viewModel.getSelectionMode(), select -> layoutSelect.setVisibility(Boolean.TRUE.equals(select) ? View.VISIBLE : View.GONE));
        observe(viewModel.getLoading(), loading -> progress.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE));
    }
}
