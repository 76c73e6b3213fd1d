/*
 * Detail element for a card with title, subtitle, text, an optional remote image and two action
 * buttons. Content is held in fields so it can be given before the view exists; inflateAndFillView
 * inflates the card layout, looks up the child views and replays every stored value through the
 * public setters. After inflation those setters update both the field and the view, showing each
 * part when it has content and hiding it otherwise.
 */
package com.ei.selfcare.views.detailElement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.containers.Amount;
import com.ei.detail.EIDetailElement;
import com.ei.selfcare.R;
import com.ei.smm.views.widgets.SMMTextView;
import com.ei.views.EIButton;
import com.squareup.picasso.Picasso;

public class SelfcareCardDetailElement extends EIDetailElement {
    protected SMMTextView titleTV;
    protected SMMTextView subtitleTV;
    protected SMMTextView textTV;
    protected ImageView imageIV;
    protected EIButton mainB;
    protected EIButton secondaryB;

    /**
     * Stored content used to fill the views on inflation; any of it may be null, which hides that
     * part.
     */
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence text;
    private String imageUrl;
    private CharSequence mainAction;
    private View.OnClickListener mainListener;
    private CharSequence secondaryAction;
    private View.OnClickListener secondaryListener;

    public SelfcareCardDetailElement(CharSequence title, CharSequence subtitle, CharSequence text, String imageUrl,
                                     CharSequence mainAction, View.OnClickListener mainListener,
                                     CharSequence secondaryAction, View.OnClickListener secondaryListener) {
        super(R.layout.item_detail_card);

        this.title = title;
        this.subtitle = subtitle;
        this.text = text;
        this.imageUrl = imageUrl;
        this.mainAction = mainAction;
        this.mainListener = mainListener;
        this.secondaryAction = secondaryAction;
        this.secondaryListener = secondaryListener;
    }

    /**
     * Safe before inflation: setValue ignores a null view and the value is kept for
     * inflateAndFillView.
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
     * Needs the inflated view, since imageIV and getInflatedView() are used directly; a null or
     * empty URL hides the image, otherwise Picasso loads it into imageIV.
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
     * Needs mainB, so it must run after inflation; a null label hides the button but the listener
     * is still attached.
     */
    public void setMainAction(CharSequence action, View.OnClickListener listener) {
        this.mainAction = action;
        this.mainListener = listener;
        this.setValue(mainB, mainAction, null);
        this.mainB.setOnClickListener(listener);
    }

    public void setSecondaryAction(CharSequence action, View.OnClickListener listener) {
        this.secondaryAction = action;
        this.secondaryListener = listener;
        this.setValue(secondaryB, secondaryAction, null);
        this.secondaryB.setOnClickListener(listener);
    }

    /**
     * Every call in this class passes a null amount, so only text decides visibility; for example
     * a null subtitle sets the subtitle view to GONE.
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
        // The child views are looked up only after the base class inflates the layout, and the
        // setters are called after that, because they write into those views.
        inflatedView = super.inflateAndFillView(inflater, inflater_root);

        titleTV = (SMMTextView) inflatedView.findViewById(R.id.title);
        subtitleTV = (SMMTextView) inflatedView.findViewById(R.id.subtitle);
        textTV = (SMMTextView) inflatedView.findViewById(R.id.text);
        imageIV = (ImageView) inflatedView.findViewById(R.id.image);
        mainB = (EIButton) inflatedView.findViewById(R.id.main);
        secondaryB = (EIButton) inflatedView.findViewById(R.id.secondary);

        // Replays each stored value so visibility matches content; for example a card built with a
        // null secondary action ends with its secondary button hidden.
        setTitle(title);
        setSubtitle(subtitle);
        setText(text);
        setImage(imageUrl);
        setMainAction(mainAction, mainListener);
        setSecondaryAction(secondaryAction, secondaryListener);

        return inflatedView;
    }
}
