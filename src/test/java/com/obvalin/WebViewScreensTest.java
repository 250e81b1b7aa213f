/*
 * Checks the two web page screens through the shadow web view, which records what was loaded and
 * exposes the web view client the screen installed. Tests call that client's callbacks by hand to
 * stand for a page finishing or a link being followed, then check the progress dialog, shimmer,
 * refresh state, title and result.
 */
package com.obvalin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jungle.safepas.R;
import com.obvalin.activities.CurfewPassWebView;
import com.obvalin.activities.DynamicSideMenuWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewScreensTest {

    @Test
    public void curfewPassShowsTheGivenHtmlUntilBackCloses() {
        // The extra named curfew_pdf_url carries the HTML itself, which the screen passes to
        // loadDataWithBaseURL as text/html.
        String html = "<h1>Curfew pass</h1><p>valid till 22:00</p>";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurfewPassWebView.class)
                .putExtra("curfew_pdf_url", html);
        Activity activity = Robolectric.buildActivity(CurfewPassWebView.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webViewCurfewPass);
        ShadowWebView web = shadowOf(webView);

        assertEquals(html, web.getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
        assertEquals("Curfew Pass", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // The progress dialog is the latest one shown; calling onPageFinished by hand, even with a
        // null url, must dismiss it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        web.getWebViewClient().onPageFinished(webView, null);
        assertFalse(progress.isShowing());

        // llBack finishes the screen.
        activity.findViewById(R.id.llBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sideMenuPageLoadsBehindTheShimmerAndRefreshes() throws Exception {
        String url = "https://pages.obvalin.example/help";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicSideMenuWebView.class)
                .putExtra("url_webview", url).putExtra("header_webview", "Help");
        Activity activity = Robolectric.buildActivity(DynamicSideMenuWebView.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webViewInvoice);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        View shimmer = activity.findViewById(R.id.shimmer_view_container);
        ShadowWebView web = shadowOf(webView);
        WebViewClient client = web.getWebViewClient();

        assertEquals("Help", ((TextView) activity.findViewById(R.id.tvLabel)).getText().toString());
        // Until the page finishes, the swipe container stays gone and the shimmer shows in its
        // place.
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals(View.GONE, swipe.getVisibility());
        assertEquals(View.VISIBLE, shimmer.getVisibility());

        // Finishing the page swaps them: the swipe container shows and the shimmer hides.
        client.onPageFinished(webView, url);
        assertEquals(View.VISIBLE, swipe.getVisibility());
        assertEquals(View.GONE, shimmer.getVisibility());

        // Pull to refresh loads the same page behind the shimmer again.
        webView.loadUrl("about:blank");
        // Loading about:blank first and setting refreshing make the later checks count: the url
        // can only come back by the refresh reloading it, and refreshing can only end by
        // onPageFinished clearing it.
        swipe.setRefreshing(true);
        refreshListener(swipe).onRefresh();
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        client.onPageFinished(webView, url);
        assertFalse(swipe.isRefreshing());

        // A link opens inside the screen.
        String link = "https://pages.obvalin.example/faq";
        // True means the client handled the link itself by loading it in the same web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(link)));
        assertEquals(link, web.getLastLoadedUrl());

        // llCloseMenu sets RESULT_OK before finishing.
        activity.findViewById(R.id.llCloseMenu).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the private field mListener, so the test runs exactly the refresh listener the screen
     * registered.
     */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout swipe) throws Exception {
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
    }

    /**
     * A main-frame GET request with a gesture and null headers, enough for the
     * shouldOverrideUrlLoading overload that takes a request.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
