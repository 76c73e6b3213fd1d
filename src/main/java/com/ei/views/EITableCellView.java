/*
 * Abstract base for a table cell that inflates a layout into itself and keeps references to
 * optional child widgets found by fixed ids. It also holds divider and disclosure drawables and
 * the object the cell shows. Subclasses implement fillWithObject to write data into those widgets.
 * The getters and setters only read or replace the stored references, so a setter neither adds a
 * view to the hierarchy nor removes one.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.R;

public abstract class EITableCellView
		extends RelativeLayout {

        /**
         * Not set by this class itself: only setCurrentObject changes it, and fillWithObject does
         * not store its argument here.
         */
        private Object currentObject;
	private ImageView leftIV;
	private ImageView rightIV;
	private ImageButton leftIB;
	private ImageButton rightIB;

	private TextView topLeftTV;
	private TextView topRightTV;

	private TextView centerLeftTV;
	private TextView centerRightTV;

	private TextView bottomLeftTV;
	private TextView bottomRightTV;

	private LinearLayout mainLL;
	private LinearLayout topLL;
	private LinearLayout centerLL;
	private LinearLayout bottomLL;
	private LinearLayout holderLL;
	private SeekBar seekBar;
	private EIWebView webviewWV;

	private CompoundButton checkBox;

	private Drawable dividerDrawable = null;
	private Drawable previousDividerDrawable = null;
	private Drawable disclosureDrawable;

	/**
	 * Inflates nothing, so every widget reference stays null until setContentView or the setters
	 * are called.
	 */
	public EITableCellView(Context context) {
		super(context);
	}

	/**
	 * Same as the one-argument constructor followed by setContentView, so the widget fields are
	 * filled from layoutID right away.
	 */
	public EITableCellView(Context context, int layoutID) {
		super(context);
		setContentView(layoutID);
	}

	public EIWebView getWebView() {
		return webviewWV;
	}

	public void setWebView(EIWebView webView) {
		this.webviewWV = webView;
	}

	public ImageView getLeftIV() {
		return leftIV;
	}

	public void setLeftIV(ImageView theImageView) {
		leftIV = theImageView;
	}

	public ImageView getRightIV() {
		return rightIV;
	}

	public void setRightIV(ImageView theImageView) {
		rightIV = theImageView;
	}

	public ImageButton getLeftIB() {
		return leftIB;
	}

	public void setLeftIB(ImageButton theImageView) {
		leftIB = theImageView;
	}

	public ImageButton getRightIB() {
		return rightIB;
	}

	public void setRightIB(ImageButton theImageView) {
		rightIB = theImageView;
	}

	public TextView getTopLeftTV() {
		return topLeftTV;
	}

	public void setTopLeftTV(TextView theTextView) {
		topLeftTV = theTextView;
	}

	public TextView getTopRightTV() {
		return topRightTV;
	}

	public void setTopRightTV(TextView theTextView) {
		topRightTV = theTextView;
	}

	public TextView getCenterLeftTV() {
		return centerLeftTV;
	}

	public void setCenterLeftTV(TextView theTextView) {
		centerLeftTV = theTextView;
	}

	public TextView getCenterRightTV() {
		return centerRightTV;
	}

	public void setCenterRightTV(TextView theTextView) {
		centerRightTV = theTextView;
	}

	public TextView getBottomLeftTV() {
		return bottomLeftTV;
	}

	public void setBottomLeftTV(TextView theTextView) {
		bottomLeftTV = theTextView;
	}

	public TextView getBottomRightTV() {
		return bottomRightTV;
	}

	public void setBottomRightTV(TextView theTextView) {
		bottomRightTV = theTextView;
	}

	public LinearLayout getMainLL() {
		return mainLL;
	}

	public void setMainLL(LinearLayout theLinearLayout) {
		mainLL = theLinearLayout;
	}

	public LinearLayout getTopLL() {
		return topLL;
	}

	public void setTopLL(LinearLayout theLinearLayout) {
		topLL = theLinearLayout;
	}

	public LinearLayout getCenterLL() {
		return centerLL;
	}

	public void setCenterLL(LinearLayout theLinearLayout) {
		centerLL = theLinearLayout;
	}

	public LinearLayout getBottomLL() {
		return bottomLL;
	}

	public void setBottomLL(LinearLayout theLinearLayout) {
		bottomLL = theLinearLayout;
	}

	public LinearLayout getHolderLL() {
		return holderLL;
	}

	public void setHolderLL(LinearLayout holderLL) {
		this.holderLL = holderLL;
	}

	public CompoundButton getCheckBox() {
		return checkBox;
	}

	/**
	 * Takes a CheckBox, though the field and getter use CompoundButton. So setContentView can
	 * store any CompoundButton found at main_CB, while this setter accepts only a CheckBox.
	 */
	public void setCheckBox(CheckBox theCheckBox) {
		checkBox = theCheckBox;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public void setSeekBar(SeekBar seekBar) {
		this.seekBar = seekBar;
	}

	public Drawable getListDividerDrawable() {

		return dividerDrawable;
	}

	public void setListDividerDrawable(Drawable listDividerDrawable) {

		dividerDrawable = listDividerDrawable;
	}

	public Drawable getPreviousListDividerDrawable() {

		return previousDividerDrawable;
	}

	public void setPreviousListDividerDrawable(Drawable previousListDividerDrawable) {

		previousDividerDrawable = previousListDividerDrawable;
	}

    public Drawable getDisclosureDrawable() {
        return disclosureDrawable;
    }

    public void setDisclosureDrawable(Drawable disclosureDrawable) {
        this.disclosureDrawable = disclosureDrawable;
    }

	/**
	 * Attaches the inflated layout to this cell, then looks up widgets by id. An id absent from
	 * the layout leaves its field null, and a view of another type under that id throws
	 * ClassCastException. Calling this again adds a second set of children rather than replacing
	 * the first.
	 */
	public void setContentView(int layoutID) {
		final LayoutInflater inflater = LayoutInflater.from(getContext());

		inflater.inflate(layoutID, this);

		// Only the text views, image views, image buttons, compound button, web view and seek bar
		// are looked up here. The five LinearLayout fields keep their previous values and are
		// filled only through their setters.
		topRightTV = (TextView) findViewById(R.id.top_TV_right);
		bottomLeftTV = (TextView) findViewById(R.id.bottom_TV_left);
		centerLeftTV = (TextView) findViewById(R.id.center_TV_left);
		topLeftTV = (TextView) findViewById(R.id.top_TV_left);
		rightIV = (ImageView) findViewById(R.id.main_IV_right);
		bottomRightTV = (TextView) findViewById(R.id.bottom_TV_right);
		leftIB = (ImageButton) findViewById(R.id.main_IB_left);
		centerRightTV = (TextView) findViewById(R.id.center_TV_right);
		rightIB = (ImageButton) findViewById(R.id.main_IB_right);
		leftIV = (ImageView) findViewById(R.id.main_IV_left);
		checkBox = (CompoundButton) findViewById(R.id.main_CB);
		webviewWV = (EIWebView) findViewById(R.id.holder_WV);
		seekBar = (SeekBar) findViewById(R.id.main_SB);
	}

	/**
	 * Subclasses decide how o maps onto the widget fields; this class never calls it.
	 */
	public abstract void fillWithObject(Object o);

    public Object getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(Object currentObject) {
        this.currentObject = currentObject;
    }
}
