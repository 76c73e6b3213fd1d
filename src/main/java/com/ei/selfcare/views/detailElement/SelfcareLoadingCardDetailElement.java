/*
 * Detail element for a card with title, subtitle, text, an optional remote image and a progress
 * bar. Content given to the constructor is stored until inflateAndFillView inflates the layout,
 * finds the child views and applies each value through the setters. The progress bar is not driven
 * here; callers reach it through getProgressBar.
 */
package com.ei.selfcare.views.detailElement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ei.containers.Amount;
import com.ei.detail.EIDetailElement;
import com.ei.selfcare.R;
import com.ei.smm.views.widgets.SMMTextView;
import com.squareup.picasso.Picasso;

public class SelfcareLoadingCardDetailElement extends EIDetailElement {
    protected SMMTextView titleTV;
    protected SMMTextView subtitleTV;
    protected SMMTextView textTV;
    protected ImageView imageIV;
    protected ProgressBar progressPB;

    /**
     * Stored content applied on inflation; a null value hides the matching view.
     */
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence text;
    private String imageUrl;

    public SelfcareLoadingCardDetailElement(CharSequence title, CharSequence subtitle, CharSequence text, String imageUrl) {
        super(R.layout.selfcare_loading_card);

        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.imageUrl = imageUrl;
    }

    /**
     * Safe before inflation because setValue skips a null view; the value is stored for later.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        this.setValue(titleTV, this.title, null);
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        this.setValue(subtitleTV, this.subtitle, null);
    }

    public void setText(CharSequence text) {
        this.text = text;
        this.setValue(textTV, this.text, null);
    }

    /**
     * Uses imageIV and getInflatedView() without a null check, so it needs inflation first; a null
     * or empty URL hides the image, otherwise Picasso loads it.
     */
    public void setImage(String imageUrl) {
        this.imageUrl = imageUrl;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            imageIV.setVisibility(View.VISIBLE);
            Picasso.with(getInflatedView().getContext()).load(imageUrl).into(imageIV);
        } else {
            imageIV.setVisibility(View.GONE);
        }
    }

    /**
     * All callers here pass a null amount, so a view is shown only when its text is non-null.
     */
    private void setValue(TextView tv, CharSequence text, Amount amount) {
        if (tv != null) {
            if (text != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(text);
            } else if (amount != null && tv instanceof SMMTextView) {
                tv.setVisibility(View.VISIBLE);
                ((SMMTextView) tv).setAmount(amount);
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View inflateAndFillView(LayoutInflater inflater, ViewGroup inflater_root) {
        inflatedView = super.inflateAndFillView(inflater, inflater_root);

        titleTV = (SMMTextView) inflatedView.findViewById(R.id.title);
        subtitleTV = (SMMTextView) inflatedView.findViewById(R.id.subtitle);
        textTV = (SMMTextView) inflatedView.findViewById(R.id.text);
        imageIV = (ImageView) inflatedView.findViewById(R.id.image);
        // The progress bar is looked up but not changed by this class.
        progressPB = (ProgressBar) inflatedView.findViewById(R.id.progress);

        // The setters run after the lookups so they write into the views just found.
        setTitle(title);
        setSubtitle(subtitle);
        setText(text);
        setImage(imageUrl);

        return inflatedView;
    }

    /**
     * Returns null until inflateAndFillView has run.
     */
    public ProgressBar getProgressBar() {
        return progressPB;
    }
}
