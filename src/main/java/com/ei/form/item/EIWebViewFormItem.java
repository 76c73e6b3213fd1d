package com.ei.form.item;

import android.view.View;
import android.webkit.WebView;

/**
 * A {@link EIWidgetInterface} for managing a {@link WebView} read-only widget with a {@link EIFormItemInterface}
 */
public class EIWebViewFormItem extends EIGenericFormItem implements EIWidgetInterface<WebView> {

    protected final WebView webView;

    /**
     * Instantiates a new EIWebView
     *  @param webView The WebView to handle with this item
     */
    public EIWebViewFormItem(WebView webView, View linearLayout) {
        super(linearLayout, null);
        this.webView = webView;
    }

    public void setContenu(String contenu, String mimeType, String encodage) {
        // Loads content as inline data with an empty base URL, so no page address or history entry
        // is attached.
        this.webView.loadDataWithBaseURL("", contenu, mimeType, encodage, "");
    }

    @Override
    public WebView getWidget() {
        return webView;
    }

    /**
     * Display-only item: it holds no form value, so getObject and getValue return null, isEmpty is
     * always false, and save and restore do nothing.
     */
    @Override
    public Object getObject() {
        return null;
    }

    @Override
    public void setValueFrom(EIGenericFormItem item) {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void saveValue() {

    }

    public Object getValue() {
        return null;
    }
}
