// Stand-in for the data binding runtime (not served): a layout's views, its variables and its LiveData joins.
package androidx.databinding;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewDataBinding {
    private final View root;
    private LifecycleOwner lifecycleOwner;
    private final List<Runnable> removals = new ArrayList<>();

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        rebind();
    }

    /** Applies the variables to the views now. */
    public void executePendingBindings() {
        rebind();
    }

    /** Drops the joins made so far and joins the current variables again (with a lifecycle owner). */
    protected void rebind() {
        for (Runnable removal : removals) removal.run();
        removals.clear();
        executeBindings();
    }

    /** Joins the current variables to the views, through {@link #observe} for LiveData. */
    protected abstract void executeBindings();

    /** Keeps the view current with the LiveData while the lifecycle owner is active; nothing without an owner. */
    protected <T> void observe(LiveData<T> data, Observer<T> observer) {
        if (data == null || lifecycleOwner == null) return;
        data.observe(lifecycleOwner, observer);
        removals.add(() -> data.removeObserver(observer));
    }
}
