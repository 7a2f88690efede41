// Stand-in for the app's common library (com.github.tos): a dialog around an inflated layout.
package com.github.tos.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

@SuppressWarnings("unchecked")
public class BaseDialog<T extends BaseDialog<T>> {
    private final Activity activity;
    private final View view;
    private final Dialog dialog;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BaseDialog(Activity activity, int layoutId) {
        this.activity = activity;
        this.view = LayoutInflater.from(activity).inflate(layoutId, null);
        this.dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setOnShowListener(d -> onShow());
    }

    public Activity getActivity() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public T setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return (T) this;
    }

    public T setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
        return (T) this;
    }

    public T setAnimation(int styleRes) {
        dialog.getWindow().setWindowAnimations(styleRes);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    public void show() {
        if (activity.isFinishing()) return;
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(width, height);
    }

    public void dismiss() {
        if (dialog.isShowing()) dialog.dismiss();
    }

    /** Called each time the dialog shows. */
    protected void onShow() {
    }
}
