// Stand-in for the app's common library (com.github.tos): one row of a BaseListAdapter.
package com.github.tos.widget.listview;

import android.view.View;

public interface BaseViewHolder<T> {
    View createView();

    void onBind(T item, int position);
}
