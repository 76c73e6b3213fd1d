/*
 * A WebView that starts with JavaScript and DOM storage disabled and reports load progress and
 * completion to an optional WebViewLoadingListener. setListener installs a chrome client and a web
 * client that share the loadFinished flag: onPageStarted clears it, and progress is forwarded only
 * while it is false. setRedirectPage swaps in a web client that counts page starts and records the
 * URL of the third one, after which back stops short of that page. Both setHtml overloads load
 * markup with no base URL.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressWarnings("deprecation")
public class EIWebView extends WebView {
    /**
     * Counts page starts since construction; only the client from setRedirectPage increments it,
     * and nothing resets it.
     */
    private int depth;
    /**
     * URL of the third page start under the redirect client; while it is null, back skips the URL
     * check.
     */
    private String firstURL;
    private boolean loadFinished = false;
    private WebViewLoadingListener listener = null;

    public EIWebView(Context context) {
        super(context);
        this.depth = 0;
        // Both constructors apply the same settings, so a change here has to be mirrored in the
        // other.
        this.getSettings().setJavaScriptEnabled(false);
        this.getSettings().setDomStorageEnabled(false);
        this.requestFocus(View.FOCUS_DOWN);
    }

    public EIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.depth = 0;
        this.getSettings().setJavaScriptEnabled(false);
        this.getSettings().setDomStorageEnabled(false);
        this.requestFocus(View.FOCUS_DOWN);
    }

    public void setListener(final WebViewLoadingListener webViewLoadingListener) {
        this.listener = webViewLoadingListener;
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress updates are forwarded only until the load finishes; loadFinished is
                // reset when the next page starts.
                if (!loadFinished) {
                    if (webViewLoadingListener != null) {
                        webViewLoadingListener.onProgressChanged(progress);
                    }
                }

                // A progress of 100 calls onLoadFinished whatever loadFinished holds, and
                // onPageFinished below calls it as well.
                if (progress == 100) {
                    loadFinished = true;
                    if (webViewLoadingListener != null) {
                        webViewLoadingListener.onLoadFinished();
                    }
                }
            }
        });

        // Replaces any earlier web client; a later setRedirectPage swaps this one out again.
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favIcon) {
                loadFinished = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadFinished = true;
                if (webViewLoadingListener != null) {
                    webViewLoadingListener.onLoadFinished();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every URL itself.
                return false;
            }
        });
    }

    public void setRedirectPage() {
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favIcon) {
                loadFinished = false;
                // Example: the first start makes depth 1 and the third makes it 3 and stores that
                // URL; later starts push depth past 3 and leave firstURL as it is.
                depth++;
                if (depth == 3) {
                    firstURL = url;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadFinished = true;
                // Reads the field set by setListener rather than a captured parameter, so nothing
                // is called until a listener has been set.
                if (listener != null) {
                    listener.onLoadFinished();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

    }

    /**
     * For a web client installed over this view's own: false when a page starts, so its progress
     * is reported again.
     */
    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    public interface WebViewLoadingListener {
        public void onLoadFinished();

        public void onProgressChanged(int progress);
    }

    /**
     * Returns false without navigating when the current page is the recorded URL or there is no
     * page to go back to, which lets the caller handle back itself. Otherwise it calls goBack.
     */
    @SuppressWarnings("deprecation")
    public boolean back() {
        if (firstURL != null) {
            if (this.getUrl().equals(firstURL)) {
                return false;
            }
        }
        if (!this.canGoBack()) {
            return false;
        }
        this.goBack();
        return true;
    }

    public void setUrl(String url) {
        this.loadUrl(url);
    }

    public void setHtml(String html) {
        // The settings' default encoding is set to match the encoding passed with the data.
        this.getSettings().setDefaultTextEncodingName("UTF-8");
        this.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void setHtml(String html, String charSet) {
        this.getSettings().setDefaultTextEncodingName(charSet);
        this.loadDataWithBaseURL(null, html, "text/html", charSet, null);
    }

}
