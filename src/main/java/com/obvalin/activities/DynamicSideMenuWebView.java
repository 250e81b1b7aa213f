/*
 * Shows a web page whose address and heading come from the launch intent, with a shimmer
 * placeholder in place of the page until each load finishes. reloadWebView hides the swipe
 * container and starts the shimmer, MyWebViewClient's onPageFinished reverses that, and
 * pull-to-refresh calls reloadWebView again with the same address. Links clicked in the page load
 * inside the same WebView, and closing returns RESULT_OK.
 */
package com.obvalin.activities;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.obvalin.R;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class DynamicSideMenuWebView extends BaseActivity implements View.OnClickListener {
    private final int iCloseMenu = R.id.llCloseMenu;
    private WebView webView;
    private SwipeRefreshLayout swipeContainer;

    private ShimmerFrameLayout shimmerFrameLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_web_view);
        webView = findViewById(com.jungle.safepas.R.id.webViewInvoice);
        swipeContainer = findViewById(R.id.swipeContainer);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        // Auto-start is off, so the shimmer runs only when reloadWebView starts it. Each pass
        // lasts 1000 ms and restarts at once, without end.
        shimmerFrameLayout.setAutoStart(false);
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatCount(ValueAnimator.INFINITE);
        shimmerFrameLayout.setRepeatDelay(0);
        shimmerFrameLayout.setRepeatMode(ValueAnimator.RESTART);
        shimmerFrameLayout.setBaseAlpha(0.1f);

        TextView tvTitle = findViewById(R.id.tvLabel);
        // url is final so the refresh listener can capture it. Without extras it is ""; with
        // extras but no url_webview key, getString returns null.
        final String url;
        String title = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("header_webview");
            url = extras.getString("url_webview");
        } else {
            url = "";
        }
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        tvTitle.setText(title);
        // The first load takes the same path as a refresh, so the shimmer shows from the start.
        reloadWebView(url);
        Utils.setOnClickListener(this, findViewById(iCloseMenu));
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadWebView(url);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iCloseMenu) {
            performBackAction();
        }
    }

    /**
     * RESULT_OK is set with no data, whether the page is closed by the menu button or by back.
     */
    private void performBackAction() {
        setResult(RESULT_OK);
        Transition.exit(DynamicSideMenuWebView.this);
    }

    // Hides the page behind the shimmer placeholder until loading finishes
    private void reloadWebView(String url) {
        swipeContainer.setVisibility(View.GONE);
        shimmerFrameLayout.setVisibility(View.VISIBLE);
        shimmerFrameLayout.startShimmerAnimation();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * Both overrides load the requested address into this same view and return true, which
         * tells the WebView the app has handled the navigation itself.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.getUrl().toString());
                Log.e("URL", "" + request.getUrl().toString());
            }
            return true;
        }

        @SuppressWarnings("deprecation")

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            Log.e("URL", "" + url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Undoes reloadWebView's swap and stops the pull-to-refresh spinner. Links opened
            // inside the page skip the shimmer because they bypass reloadWebView.
            shimmerFrameLayout.setVisibility(View.GONE);
            swipeContainer.setVisibility(View.VISIBLE);
            swipeContainer.setRefreshing(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }


    }

}
