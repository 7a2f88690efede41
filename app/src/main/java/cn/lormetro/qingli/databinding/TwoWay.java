package cn.lormetro.qingli.databinding;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.lifecycle.MutableLiveData;

/**
 * Two-way text binding (@={...}) of an EditText and a MutableLiveData, as data binding joins them.
 */
class TwoWay implements TextWatcher {
    interface Target {
        MutableLiveData<String> get();
    }

    private final EditText view;
    private final Target target;

    TwoWay(EditText view, Target target) {
        this.view = view;
        this.target = target;
    }

    /** Shows the value unless the field already holds it, so typing keeps its cursor. */
    static void show(EditText view, String value) {
        if (!TextUtils.equals(view.getText(), value)) view.setText(value);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        MutableLiveData<String> data = target.get();
        if (data != null && !TextUtils.equals(s, data.getValue())) data.setValue(s.toString());
    }
}
