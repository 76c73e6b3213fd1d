/*
 * Shows a block of HTML in a WebView taken from the layout given by layoutId, which must contain a
 * WebView with id content_WV. Constructors only record the content and two settings switches;
 * inflateAndFillView applies the settings, a transparent background and a default font size, loads
 * the HTML and notifies the inflate listener.
 */
package com.ei.detail;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ei.R;

public class EIDetailWebView extends EIDetailElement {

	protected String htmlContent;
	protected int layoutId;
	protected View inflatedView;
	protected boolean isJavaScriptEnabled;
	protected boolean isDomStorageEnabled;
	/**
	 * Subclasses can change the size through getDefaultFontSize without touching this value.
	 */
	private static final int DEFAULT_FONT_SIZE = 16;
	
	public EIDetailWebView(String htmlContent, int layoutId) {
		super(null, null, layoutId);
		isJavaScriptEnabled = false;
		isDomStorageEnabled = false;
		this.htmlContent = htmlContent;
		this.layoutId = layoutId;
	}
	
	public EIDetailWebView(String htmlContent, int layoutId, boolean _isJavaScriptEnabled) {
		this(htmlContent, layoutId, _isJavaScriptEnabled, false);
	}
	
	/**
	 * All constructors end up here or in the two-argument one, so both switches default to false
	 * unless passed in.
	 */
	public EIDetailWebView(String htmlContent, int layoutId, boolean _isJavaScriptEnabled, boolean _isDomStorageEnabled) {
		this(htmlContent, layoutId);
		isJavaScriptEnabled = _isJavaScriptEnabled;
		isDomStorageEnabled = _isDomStorageEnabled;
	}

	@Override
	public int getLayoutId() {
		return layoutId;
	}

	@Override
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	@Override
	public View getInflatedView() {
		return inflatedView;
	}

	public String getHtmlContent() {
		return htmlContent;
	}
	
	protected Integer getDefaultFontSize() {
		return DEFAULT_FONT_SIZE;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View inflateAndFillView(LayoutInflater layoutInflater, ViewGroup parent) {
		inflatedView = layoutInflater.inflate(getLayoutId(), parent, false);
		
		WebView webView = (WebView) inflatedView.findViewById(R.id.content_WV);
    	webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled);
    	webView.getSettings().setDomStorageEnabled(isDomStorageEnabled);
    	// A transparent background lets the parent's background show through the HTML page.
    	webView.setBackgroundColor(Color.TRANSPARENT);
    	webView.getSettings().setDefaultFontSize(getDefaultFontSize());
		// The HTML string is loaded directly with an empty base URL, declared as UTF-8 text/html.
		webView.loadDataWithBaseURL("", htmlContent, "text/html", "utf-8", "");
		if(onInflateListener != null) {
			onInflateListener.onElementInflated(this, inflatedView);
		}
		return inflatedView;
	}
}
