package cn.lormetro.qingli.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import cn.lormetro.qingli.R;

/**
 * Binding of web_view_activity.xml, as data binding names and writes it.
 */
public class WebViewActivityBinding extends ViewDataBinding {
    public final TextView backButton;
    public final TextView title;
    public final WebView webView;

    private WebViewActivityBinding(View root) {
        super(root);
        backButton = root.findViewById(R.id.backButton);
        title = root.findViewById(R.id.title);
        webView = root.findViewById(R.id.webView);
    }

    public static WebViewActivityBinding bind(View root) {
        return new WebViewActivityBinding(root);
    }

    @Override
    protected void executeBindings() {
    }
}
