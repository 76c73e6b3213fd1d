/*
 * Shows either an HTML string or a URL in an EIWebView inflated from getDetailLayout(). setContent
 * and setURL load at once when the web view exists; before that they only store the content or URL
 * and the JavaScript and DOM storage flags, and onCreateMainView replays the stored call once the
 * view is inflated. Both pairs share the same two flag fields, so the last call's flags are the
 * ones replayed. setClickable then installs a client that sends tel:, mailto: and geo: links to
 * other apps, and onLoadFinished hides the progress view.
 */
package com.ei.controls.fragments.templates;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.utils.Log;
import com.ei.views.EIWebView;

public abstract class EIWebViewFragmentTemplate extends EIFragment implements EIFragmentCommonInterface, EIWebView.WebViewLoadingListener {

	private EIWebView webViewHolder;
	private String futureContent;
	private String futureURL;
	private View progressView;
	private boolean enableJS = false;
	private boolean enableDomStorage = false;

	public EIWebView getWebViewHolder() {
		return webViewHolder;
	}

	public int getDetailLayout() {
		return R.layout.lisa_webview_layout;
	}

	public void setContent(String content) {
		setContent(content, false, false);
	}

	public void setContent(String content, boolean enableJS) {
		setContent(content, enableJS, false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setContent(String content, boolean enableJS, boolean enableDomStorage) {
		if (getWebViewHolder() != null) {
			getWebViewHolder().getSettings().setJavaScriptEnabled(enableJS);
			getWebViewHolder().getSettings().setDomStorageEnabled(enableDomStorage);
			getWebViewHolder().setBackgroundColor(Color.TRANSPARENT);
			getWebViewHolder().setRedirectPage();
			getWebViewHolder().setListener(EIWebViewFragmentTemplate.this);
			getWebViewHolder().loadDataWithBaseURL("", content, "text/html", "utf-8", "");
		}
		else {
			// Stored until onCreateMainView; a later call before inflation overwrites it.
			futureContent = content;
			this.enableJS = enableJS;
			this.enableDomStorage = enableDomStorage;
		}
	}

	public void setURL(String url) {
		setURL(url, false, false);
	}

	public void setURL(String url, boolean enableJS) {
		setURL(url, enableJS, false);
	}

	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup parent) {
		View layout = inflater.inflate(getDetailLayout(), parent, false);
		webViewHolder = (EIWebView) layout.findViewById(R.id.holder_WV);
		progressView = layout.findViewById(R.id.webview_progress_PR_layout);
		// Pending content is replayed first, and a pending URL only when no content is pending.
		// Because webViewHolder is now set, the replayed call takes the loading branch instead of
		// storing again.
		if (futureContent != null) {
			setContent(futureContent, enableJS, enableDomStorage);
			futureContent = null;
		}
		else if (futureURL != null) {
			setURL(futureURL, enableJS, enableDomStorage);
			futureURL = null;
		}
		// Must run after webViewHolder is assigned, since setClickable dereferences it directly.
		setClickable();
		return layout;
	}

	@Override
	public void onProgressChanged(int progress) {
	}

	@Override
	public void onLoadFinished() {
		// progressView is only assigned in onCreateMainView, so this callback relies on the view
		// having been created first.
		progressView.setVisibility(View.GONE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setURL(String url, boolean enableJS, boolean enableDomStorage) {
		if (getWebViewHolder() != null) {
			getWebViewHolder().getSettings().setJavaScriptEnabled(enableJS);
			getWebViewHolder().getSettings().setDomStorageEnabled(enableDomStorage);
			getWebViewHolder().setBackgroundColor(Color.TRANSPARENT);
			getWebViewHolder().setRedirectPage();
			getWebViewHolder().setListener(EIWebViewFragmentTemplate.this);
			getWebViewHolder().loadUrl(url);
		}
		else {
			futureURL = url;
			this.enableJS = enableJS;
			this.enableDomStorage = enableDomStorage;
		}
	}

	public void setClickable() {
		getWebViewHolder().setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favIcon) {
				// This client replaces the view's own, so it tells the view that a page started.
				((EIWebView) view).setLoadFinished(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link itself, so with no
				// activity the link does nothing.
				if (getEIActivity() == null) {
					return true;
				}
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startLinkActivity(intent);
					return true;
				}
				else if (url.startsWith("mailto:")) {
					String to = url.replaceFirst("mailto:", "").trim();
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[] { to });
					startLinkActivity(intent);
					return true;
				}
				else if (url.startsWith("geo:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startLinkActivity(intent);
					return true;
				}
				// Any other scheme, such as http, is loaded inside the WebView itself.
				return false;
			}
		});
	}

	/**
	 * Starts the application of a link; without one on the device, nothing happens.
	 */
	private void startLinkActivity(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(e);
		}
	}
}
