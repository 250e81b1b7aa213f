/*
 * Renders HTML passed in the launch intent inside a JavaScript-enabled WebView under a curfew-pass
 * title. A progress dialog covers the load, and back or the back button simply finishes the
 * activity.
 */
package com.obvalin.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jungle.safepas.R;
import com.obvalin.appdata.Restring;
import com.obvalin.dialog.ProgressDialog;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Utils;

public class CurfewPassWebView extends BaseActivity implements View.OnClickListener {
    private final int iBack = R.id.llBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obvalin.R.layout.activity_curfew_pass_web_view);
        WebView webView = findViewById(com.obvalin.R.id.webViewCurfewPass);
        webView.getSettings().setJavaScriptEnabled(true);
        // The dialog is shown before loading starts and is dismissed only by the onPageFinished
        // callback of the WebViewClient set below.
        ProgressDialog.show(CurfewPassWebView.this);
        Bundle bundle = getIntent().getExtras();
        String curfewPassHtml = null;
        if (bundle != null) {
            curfewPassHtml = bundle.getString("curfew_pdf_url");
        }
        // The extra named curfew_pdf_url is loaded as HTML markup with a null base URL; a missing
        // extra leaves curfewPassHtml null.
        webView.loadDataWithBaseURL( null, curfewPassHtml, "text/html", "utf-8", null);
        // Wires the back button to onClick, which matches its id against iBack.
        Utils.setOnClickListener(this, findViewById(iBack));
        final TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(Restring.getString(CurfewPassWebView.this, com.obvalin.R.string.curfew_pass));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iBack) {
            performBackAction();
        }
    }

    /**
     * Finishes without setting a result, so the caller receives the default RESULT_CANCELED.
     */
    private void performBackAction() {
        finish();
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }
}
