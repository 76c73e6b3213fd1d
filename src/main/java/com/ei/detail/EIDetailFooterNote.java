package com.ei.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.R;

/**
 * A note shown at the bottom of a detail screen. Its text goes into the layout's root when that is
 * a TextView, otherwise into the TextView with id R.id.text.
 */
public class EIDetailFooterNote extends EIDetailElement {

	protected CharSequence text;

	/**
	 * @param text     the text of the note
	 * @param layoutId the layout of the note
	 */
	public EIDetailFooterNote(CharSequence text, int layoutId) {
		super(layoutId);
		this.text = text;
	}

	@Override
	public View inflateAndFillView(LayoutInflater inflater, ViewGroup parent) {
		// The view must exist first. A layout that is neither a TextView nor contains R.id.text
		// simply shows no text.
		View view = super.inflateAndFillView(inflater, parent);
		View textView = view instanceof TextView ? view : view.findViewById(R.id.text);
		// This also rejects a null result of findViewById.
		if (textView instanceof TextView) {
			((TextView) textView).setText(text);
		}
		return view;
	}
}
