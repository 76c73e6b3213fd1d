package com.ei.controls.fragments.templates;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.R;
import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.detail.EIDetailElement;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.form.EIForm;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EIAutoCompleteTextInputFormItem;
import com.ei.form.item.EIButtonFormItem;
import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIDateChooserFormItem;
import com.ei.form.item.EIFormHeader;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EIPasswordFormItem;
import com.ei.form.item.EIRadioGroupFormItem;
import com.ei.form.item.EIRequestActivityForResultInterface;
import com.ei.form.item.EISeekBarFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.form.item.EITextViewFormItem;
import com.ei.form.item.EIWebViewFormItem;
import com.ei.form.item.EIWidgetInterface;
import com.ei.form.item.type.EIButtonType;
import com.ei.style.EIStyle;
import com.ei.utils.Log;
import com.ei.utils.ViewUtils;
import com.ei.views.EIRadioGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Base fragment for forms built in code: items are inflated into formHolder and registered in
 * eiForm in the same order, and validate, modify and cancel clicks are dispatched by the
 * EIButtonType tag set on each button.
 */
public abstract class EIFormFragmentTemplate extends EIFragment implements EIFragmentCommonInterface, View.OnClickListener {

	/** Key for backing up value of each form item. */
	private static final String FORM_RESTORATION = "SpidFormRestore";

	private EIRequestActivityForResultInterface activityForResultRequestingItem;

	protected ViewGroup formHolder;
	protected ViewGroup buttonHolder;
	protected ViewGroup mainFormHolder;
	protected ViewGroup formHeaderHolder;
	protected EIForm eiForm = new EIForm();
	protected EIForm savedEiForm = null; // This is used for retaining
											// informations when orientation
											// change
	protected Button validateButton = null;

	private ViewGroup emptyViewHolder = null;
	private EITextInputFormItem lastTextInput = null;
	private int currentFormItemRequestCode = -1;
	private int imeActionForLastInput = EditorInfo.IME_ACTION_SEND;

	public EIFormFragmentTemplate() {
		// Retaining the instance is what keeps eiForm alive across configuration changes so its
		// values can be moved into the rebuilt form.
		this.setRetainInstance(true);
	}

	@Deprecated
	public static int generateViewId() {
		return ViewUtils.generateViewId();
	}

	/**
	 * Get Layout used to display the form.
	 * 
	 * @return
	 */
	public int getFormLayout() {
		return R.layout.lisa_form_layout;
	}

	/**
	 * Display the view when your form is empty, default is loading bar
	 * 
	 * @return view to display
	 */
	public View getEmptyView() {
		return getActivity().getLayoutInflater().inflate(R.layout.lisa_progressbar, null);
	}

	@Override
	public View onCreateMainView(LayoutInflater inflater, ViewGroup viewGroup) {
		// The retained instance keeps the previous form while the new view is built;
		// restoreOldForm copies its values by position into the freshly rebuilt items on resume,
		// then drops it.
		savedEiForm = eiForm;
		// Subclasses must re-add every item in the same order after this point, because
		// restoration matches items by index and by exact class.
		eiForm = new EIForm();
		View rootView = inflater.inflate(getFormLayout(), viewGroup, false);
		this.formHolder = (ViewGroup) rootView.findViewById(R.id.holder_VG);
		this.buttonHolder = (ViewGroup) rootView.findViewById(R.id.button_holder_VG);
		this.mainFormHolder = (ViewGroup) rootView.findViewById(R.id.main_holder_VG);
		this.formHeaderHolder = (ViewGroup) rootView.findViewById(R.id.header_holder_VG);

		// Layouts without separate main, button or header holders fall back to the single form
		// holder, so all three may point at the same ViewGroup.
		if (this.mainFormHolder == null) {
			this.mainFormHolder = formHolder;
		}
		if (this.buttonHolder == null) {
			this.buttonHolder = formHolder;
		}
		if (this.formHeaderHolder == null) {
			this.formHeaderHolder = formHolder;
		}

		this.emptyViewHolder = (ViewGroup) rootView.findViewById(R.id.empty_holder_VG);

		View emptyView = getEmptyView();
		// The empty view stays visible until the first item or header is added; every add method
		// clears this holder.
		if (emptyViewHolder != null && emptyView != null) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// getEmptyView is called a second time here, so the view added is a new inflation, not
			// the one tested for null.
			emptyViewHolder.addView(getEmptyView(), lp);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// These ids are optional in the layout; a button that is present only needs its tag and
		// this listener to be dispatched by onClick.
		View validateButton = view.findViewById(R.id.validate_BT_form);
		View modifButton = view.findViewById(R.id.modify_BT_form);
		View cancelButton = view.findViewById(R.id.cancel_BT_form);

		if (validateButton != null) {
			validateButton.setTag(EIButtonType.VALIDATE);
			validateButton.setOnClickListener(this);
		}

		if (modifButton != null) {
			modifButton.setTag(EIButtonType.MODIFY);
			modifButton.setOnClickListener(this);
		}

		if (cancelButton != null) {
			cancelButton.setTag(EIButtonType.CANCEL);
			cancelButton.setOnClickListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each item stores its current value before the view may be destroyed, so that
		// restoreOldForm and onSaveInstanceState read up-to-date raw values.
		for (EIGenericFormItem fi : eiForm.getItems()) {
			fi.saveValue();
			Log.v("saving " + fi + " " + fi.getRawRestoreValue());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restoration runs on every resume, but only acts once after a view rebuild because
		// savedEiForm is cleared afterwards.
		restoreOldForm();
		if (getEIActivity() != null) {
			if (shouldDisplayKeyboardOnCreation()) {
				getEIActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			} else {
				getEIActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// With fixFormLifecycle on, widgets get new unique ids before the framework saves view
		// state; layouts inflated several times share ids, and the framework would otherwise
		// restore one saved state into every widget with that id.
		if (fixFormLifecycle()) {
			// Give every widget a fresh id before the view state is saved
			for (EIGenericFormItem item : getEiForm().getItems()) {
				if (item instanceof EIWidgetInterface) {
					((EIWidgetInterface) item).getWidget().setId(ViewUtils.generateViewId());
				}
			}
		}
		super.onSaveInstanceState(outState);

		if (fixFormLifecycle()) {
			try {
				// Values are stored under the key prefix plus the item index, such as
				// "SpidFormRestore0" and "SpidFormRestore1", so they are read back by position and
				// assume the same item order.
				for (int i = 0; i < getEiForm().getItems().size(); i++) {
					outState.putSerializable(FORM_RESTORATION + String.valueOf(i), getEiForm().getItems().get(i)
							.getRawRestoreValue());
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Restore value of each form item after screen has been restored.
		// EIGenericFormItem created here are only used to restore item value.
		if (fixFormLifecycle() && savedInstanceState != null) {
			try {
				if (getEiForm() != null && getEiForm().getItems() != null) {
					// For each form item, restore their value
					for (int i = 0; i < getEiForm().getItems().size(); i++) {
						Serializable raw = savedInstanceState.getSerializable(FORM_RESTORATION + String.valueOf(i));
						// Indexes with no saved value, for example items added after the state was
						// saved, keep their current value.
						if (raw != null) {
							// A throwaway text input item only carries the raw value so that
							// setValueFrom can be reused; it has no views.
							EIGenericFormItem restoredValueItem = new EITextInputFormItem(null, null, null);
							restoredValueItem.setRawRestoreValue(raw);
							getEiForm().getItems().get(i).setValueFrom(restoredValueItem);
						}
					}
				}
			} catch (Exception e) {
				Log.e(e);
			}
		}
	}

	/**
	 * Append an EIDetailElement at the end of the form.
	 */
	public EIDetailElement addEIDetailElement(EIDetailElement eidetailelement) {
		// The detail view goes into formHolder but is not added to eiForm, so it takes no part in
		// validation, saving or restoring.
		View element = eidetailelement.inflateAndFillView(this.getActivity().getLayoutInflater(), formHolder);
		this.formHolder.addView(element);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eidetailelement;
	}

	/**
	 * Get EIForm.
	 * 
	 * @return
	 */
	public EIForm getEiForm() {
		return this.eiForm;
	}

	/**
	 * Add an {@link EIGenericFormItem} to the Form.
	 * 
	 * @param eiFormItem
	 * @return
	 */
	public <T extends EIGenericFormItem> T addEiFormItem(T eiFormItem) {
		this.eiForm.addItem(eiFormItem);
		return eiFormItem;
	}

	/**
	 * Remove all {@link EIGenericFormItem} of this form.
	 */
	public void clearForm() {
		// Only formHolder is cleared; headers in a separate header holder and the button row stay
		// on screen.
		this.formHolder.removeAllViews();
		this.eiForm.setItems(new ArrayList<EIGenericFormItem>());
	}

	/**
	 * Add an header to Form.
	 * 
	 * @param layoutId
	 * @param subtitleLayoutId
	 * @param title
	 * @param subTitle
	 * @return
	 */
	public EIFormHeader addHeader(int layoutId, int subtitleLayoutId, String title, ArrayList<String> subTitle) {
		EIFormHeader toReturn = getHeader(layoutId, subtitleLayoutId, title, subTitle);
		return addHeaderItem(toReturn);
	}

	/**
	 * Get an {@link EIFormHeader} that could be added after to the form by
	 * using {@link #addHeaderItem(EIFormHeader)}.
	 * 
	 * @param layoutId
	 * @param subtitleLayoutId
	 * @param title
	 * @param subTitle
	 * @return
	 */
	public EIFormHeader getHeader(int layoutId, int subtitleLayoutId, String title, ArrayList<String> subTitle) {
		ViewGroup viewGroup = getHeaderViewGroupAndSetTitle(layoutId, title);
		ViewGroup subTitleVH = (ViewGroup) viewGroup.findViewById(R.id.subtitle_holder_VG);
		if (subTitle != null) {
			for (String s : subTitle) {
				View v = getActivity().getLayoutInflater().inflate(subtitleLayoutId, subTitleVH, false);
				TextView subTitleTV = (TextView) v.findViewById(R.id.subtitle_TV);
				subTitleTV.setText(s);
				subTitleVH.addView(v);
			}
		}
		return new EIFormHeader(viewGroup);
	}

	/**
	 * Add an {@link EIFormHeader} to the form.
	 * 
	 * @param eiFormHeader
	 * @return
	 */
	public EIFormHeader addHeaderItem(EIFormHeader eiFormHeader) {
		addEiFormItem(eiFormHeader);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiFormHeader;
	}

	/**
	 * Add a {@link EITextViewFormItem} to the form.
	 * 
	 * @param layoutId
	 * @param title
	 * @param inputString
	 * @return
	 */
	public EITextViewFormItem addTextValue(int layoutId, String title, String inputString) {
		EITextViewFormItem toReturn = getTextValue(layoutId, title, inputString);
		return addTextValueItem(toReturn);
	}

	/**
	 * Get a {@link EITextViewFormItem} that could be added after to the form
	 * using {@link #addTextValueItem(EITextViewFormItem)}.
	 * 
	 * @param layoutId
	 * @param title
	 * @param inputString
	 * @return
	 */
	public EITextViewFormItem getTextValue(int layoutId, String title, String inputString) {
		View viewGroup = getViewRootAndSetTitle(layoutId, title);
		TextView titleTV = (TextView) viewGroup.findViewById(R.id.title_TV);
		TextView valueTV = (TextView) viewGroup.findViewById(R.id.value_TV);
		valueTV.setText(inputString == null ? "" : inputString);
		return new EITextViewFormItem(titleTV, valueTV, viewGroup);
	}

	/**
	 * Add a {@link EITextViewFormItem} to the form.
	 * 
	 * @param textViewFormItem
	 * @return
	 */
	public EITextViewFormItem addTextValueItem(EITextViewFormItem textViewFormItem) {
		addEiFormItem(textViewFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return textViewFormItem;
	}

	/**
	 * Add a {@link EITextInputFormItem} to the form.
	 * 
	 * @param layoutId
	 * @param title
	 * @param hint
	 * @return
	 */
	public EITextInputFormItem addTextInput(int layoutId, String title, String hint) {
		return addTextInput(layoutId, title, hint, null);
	}

	/**
	 * Add a {@link EIAutoCompleteTextInputFormItem} to the Form.
	 * 
	 * @param layoutId
	 * @param title
	 * @param hint
	 * @param unit
	 * @return {@link EIAutoCompleteTextInputFormItem} added.
	 */
	public EIAutoCompleteTextInputFormItem addAutoCompleteTextInput(int layoutId, String title, String hint, String unit) {
		EIAutoCompleteTextInputFormItem eiTextInputFormItem = getAutoCompleteTextInput(layoutId, title, hint, unit);
		return addAutoCompleteTextInputItem(eiTextInputFormItem);
	}

	/**
	 * Get a {@link EIAutoCompleteTextInputFormItem} that could be added after
	 * to the Form.
	 * 
	 * @param layoutId
	 * @param title
	 * @param hint
	 * @return
	 */
	public EIAutoCompleteTextInputFormItem getAutoCompleteTextInput(int layoutId, String title, String hint) {
		return getAutoCompleteTextInput(layoutId, title, hint, null);
	}

	/**
	 * Get a {@link EIAutoCompleteTextInputFormItem} that could be added after
	 * to the Form.
	 * 
	 * @param layoutId
	 * @param title
	 * @param hint
	 * @param unit
	 * @return
	 */
	public EIAutoCompleteTextInputFormItem getAutoCompleteTextInput(int layoutId, String title, String hint, String unit) {
		View viewGroup = getViewRootAndSetTitle(layoutId, title);
		AutoCompleteTextView inputTV = (AutoCompleteTextView) viewGroup.findViewById(R.id.input_ET);
		TextView titleTV = (TextView) viewGroup.findViewById(R.id.title_TV);
		// A null unit leaves unit_TV untouched; an empty unit also leaves it in its layout default
		// visibility.
		if (unit != null) {
			TextView unitTV = (TextView) viewGroup.findViewById(R.id.unit_TV);
			if (!"".equals(unit)) {
				unitTV.setVisibility(View.VISIBLE);
				unitTV.setText(unit);
			}
		}
		inputTV.setHint(hint == null ? "" : hint);
		return new EIAutoCompleteTextInputFormItem(inputTV, titleTV, viewGroup);
	}

	/**
	 * Add a {@link EIAutoCompleteTextInputFormItem} to the Form.
	 * 
	 * @param eiAutoCompleteTextInputFormItem
	 * @return {@link EIAutoCompleteTextInputFormItem} added.
	 */
	public EIAutoCompleteTextInputFormItem addAutoCompleteTextInputItem(EIAutoCompleteTextInputFormItem eiAutoCompleteTextInputFormItem) {
		// The most recently added text input becomes the one whose IME action can trigger
		// validation.
		this.lastTextInput = eiAutoCompleteTextInputFormItem;
		addEiFormItem(eiAutoCompleteTextInputFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiAutoCompleteTextInputFormItem;
	}

	/**
	 * @see {@link #addAutoCompleteTextInput(int, String, String, String)}
	 */
	public EIAutoCompleteTextInputFormItem addAutoCompleteTextInput(int layoutId, String title, String hint) {
		return addAutoCompleteTextInput(layoutId, title, hint, null);
	}

	/**
	 * Add a {@link EITextInputFormItem} to the form.
	 * 
	 * @param layoutId
	 * @param title
	 * @param hint
	 * @param unit
	 * @return
	 */
	public EITextInputFormItem addTextInput(int layoutId, String title, String hint, String unit) {
		EITextInputFormItem eiTextInputFormItem = getTextInput(layoutId, title, hint, unit);
		return addTextInputItem(eiTextInputFormItem);
	}

	/**
	 * Return a {@link EITextInputFormItem} that could be added after to the
	 * form using {@link #addTextInputItem(EITextInputFormItem)}.
	 * 
	 * @param layoutId
	 * @param title
	 * @param hint
	 * @return
	 */
	public EITextInputFormItem getTextInput(int layoutId, String title, String hint) {
		return getTextInput(layoutId, title, hint, null);
	}

	/**
	 * Return a {@link EITextInputFormItem} that could be added after to the
	 * form using {@link #addTextInputItem(EITextInputFormItem)}.
	 * 
	 * @param layoutId
	 * @param title
	 * @param hint
	 * @param unit
	 * @return
	 */
	public EITextInputFormItem getTextInput(int layoutId, String title, String hint, String unit) {
		View viewGroup = getViewRootAndSetTitle(layoutId, title);
		EditText inputTV = (EditText) viewGroup.findViewById(R.id.input_ET);
		TextView titleTV = (TextView) viewGroup.findViewById(R.id.title_TV);
		if (unit != null) {
			TextView unitTV = (TextView) viewGroup.findViewById(R.id.unit_TV);
			if (!"".equals(unit)) {
				unitTV.setVisibility(View.VISIBLE);
				unitTV.setText(unit);
			}
		}
		inputTV.setHint(hint == null ? "" : hint);

		return new EITextInputFormItem(inputTV, titleTV, viewGroup);
	}

	/**
	 * Add a {@link EITextInputFormItem} to the form.
	 * 
	 * @param eiTextInputFormItem
	 * @return
	 */
	public EITextInputFormItem addTextInputItem(EITextInputFormItem eiTextInputFormItem) {
		this.lastTextInput = eiTextInputFormItem;
		addEiFormItem(eiTextInputFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiTextInputFormItem;
	}

	/**
	 * Add a multiline {@link EITextInputFormItem} to the form.
	 *
	 * @param layoutId
	 * @param title
	 * @param hint
	 * @return
	 */
	public EITextInputFormItem addMultilineTextInput(int layoutId, String title, String hint) {
		EITextInputFormItem toReturn = addTextInput(layoutId, title, hint);
		// Multiline is set after the item is registered as last input, so
		// addValidateModifyCancelButtons will skip wiring its IME action.
		toReturn.setMultiline(true);
		return toReturn;
	}

	/**
	 * Add a {@link EITextViewFormItem} to the form.
	 * 
	 * @param layoutId
	 * @return
	 */
	public EITextViewFormItem addText(int layoutId, CharSequence text) {
		EITextViewFormItem eiTextViewFormItem = getText(layoutId, text);
		return addTextItem(eiTextViewFormItem);
	}

	/**
	 * Get a {@link EITextViewFormItem} that could be added after to the form
	 * using {@link #addTextItem(EITextViewFormItem)}.
	 * 
	 * @param layoutId
	 * @return
	 */
	public EITextViewFormItem getText(int layoutId, CharSequence text) {
		View viewGroup = getViewRoot(layoutId);
		TextView textView = (TextView) viewGroup.findViewById(R.id.textview_TV);
		textView.setText(text);
		return new EITextViewFormItem(textView, viewGroup);
	}

	/**
	 * Adds a {@link EITextViewFormItem} to the form.
	 * 
	 * @param eiTextViewFormItem
	 * @return
	 */
	public EITextViewFormItem addTextItem(EITextViewFormItem eiTextViewFormItem) {
		addEiFormItem(eiTextViewFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiTextViewFormItem;
	}

	/**
	 * Add a {@link EIWebViewFormItem} to the form.
	 *
	 * @param eiWebViewFormItem
	 * @return
	 */
	public EIWebViewFormItem addWebViewItem(EIWebViewFormItem eiWebViewFormItem) {
		addEiFormItem(eiWebViewFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiWebViewFormItem;
	}

	/**
	 * Add a {@link EIButtonFormItem} to the form.
	 * 
	 * @param layoutId
	 * @param buttonText
	 * @return
	 */
	public EIButtonFormItem addButton(int layoutId, String buttonText) {
		EIButtonFormItem eiButtonFormItem = getButton(layoutId, buttonText);
		return addButtonItem(eiButtonFormItem);
	}

	/**
	 * Get a {@link EIButtonFormItem} that could be added after to the form
	 * using {@link #addButtonItem(EIButtonFormItem)}.
	 * 
	 * @param layoutId
	 * @param buttonText
	 * @return
	 */
	public EIButtonFormItem getButton(int layoutId, String buttonText) {
		View viewGroup = getViewRoot(layoutId);
		Button button = (Button) viewGroup.findViewById(R.id.button_BT);
		button.setText(buttonText);
		return new EIButtonFormItem(button, viewGroup);
	}

	/**
	 * Add a button to the form.
	 * 
	 * @param eiButtonFormItem
	 * @return
	 */
	public EIButtonFormItem addButtonItem(EIButtonFormItem eiButtonFormItem) {
		addEiFormItem(eiButtonFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiButtonFormItem;
	}

	/**
	 * Add a {@link EIPasswordFormItem} to the form.
	 * 
	 * @param layoutId
	 * @param title
	 * @return
	 */
	public EIPasswordFormItem addPassword(int layoutId, String title) {
		EIPasswordFormItem eiPasswordFormItem = getPassword(layoutId, title);
		return addPasswordItem(eiPasswordFormItem);
	}
	
	/**
	 * Get a {@link EIPasswordFormItem} that could be added after to the form using {@link #addPasswordItem(EIPasswordFormItem)}
	 * 
	 * @param layoutId
	 * @param title
	 * @return
	 */
	public EIPasswordFormItem getPassword(int layoutId, String title) {
		View viewGroup = getViewRootAndSetTitle(layoutId, title);
		EditText inputTV = (EditText) viewGroup.findViewById(R.id.input_ET);
		TextView titleTV = (TextView) viewGroup.findViewById(R.id.title_TV);
		
		return new EIPasswordFormItem(inputTV, titleTV, viewGroup);
	}

	/**
	 * Add a {@link EIPasswordFormItem} to the form.
	 * 
	 * @param eiPasswordFormItem
	 * @return
	 */
	public EIPasswordFormItem addPasswordItem(EIPasswordFormItem eiPasswordFormItem) {
		addEiFormItem(eiPasswordFormItem);
		this.lastTextInput = eiPasswordFormItem;
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiPasswordFormItem;
	}

	/**
	 * Add a {@link EICheckboxFormItem} to the form.
	 * 
	 * @param layoutId
	 * @param text
	 * @param isChecked
	 * @param checkboxId
	 * @return
	 */
	public EICheckboxFormItem addCheckbox(int layoutId, String text, Boolean isChecked, int checkboxId) {
		EICheckboxFormItem eiCheckboxFormItem = getCheckbox(layoutId, text, isChecked, checkboxId);
		return addCheckboxItem(eiCheckboxFormItem);
	}

	/**
	 * Add a {@link EICheckboxFormItem} to the form.
	 * 
	 * @param layoutId
	 * @param text
	 * @param isChecked
	 * @return
	 */
	public EICheckboxFormItem addCheckbox(int layoutId, String text, Boolean isChecked) {
		EICheckboxFormItem eiCheckboxFormItem = getCheckbox(layoutId, text, isChecked, R.id.input_CB);
		return addCheckboxItem(eiCheckboxFormItem);
	}

	private EICheckboxFormItem getCheckbox(int layoutId, String text, Boolean isChecked, int checkboxId) {
		View viewGroup = getViewRoot(layoutId);
		CheckBox checkBox = (CheckBox) viewGroup.findViewById(checkboxId);
		checkBox.setText(text);
		// isChecked is unboxed here, so a null Boolean throws.
		checkBox.setChecked(isChecked);
		return new EICheckboxFormItem(checkBox, viewGroup);
	}

	/**
	 * Add a {@link EICheckboxFormItem} to the form.
	 * 
	 * @param eiCheckboxFormItem
	 * @return
	 */
	public EICheckboxFormItem addCheckboxItem(EICheckboxFormItem eiCheckboxFormItem) {
		addEiFormItem(eiCheckboxFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiCheckboxFormItem;
	}

	/**
	 * Add a {@link EISeekBarFormItem} to the Form.
	 * 
	 * @param layoutId
	 * @param text
	 * @param min
	 * @param max
	 * @param progress
	 * @return
	 */
	public EISeekBarFormItem addSeekBar(int layoutId, String text, int min, int max, int progress) {
		return addSeekBar(layoutId, text, min, max, progress, null);
	}

	/**
	 * Add a {@link EISeekBarFormItem} to the Form.
	 * 
	 * @param layoutId
	 * @param title
	 * @param min
	 * @param max
	 * @param progress
	 * @param unit
	 * @return
	 */
	public EISeekBarFormItem addSeekBar(int layoutId, String title, int min, int max, int progress, String unit) {
		EISeekBarFormItem eiSeekBarFormItem = getSeekBar(layoutId, title, min, max, progress, unit);
		return addSeekBarItem(eiSeekBarFormItem);
	}

	/**
	 * Get a {@link EISeekBarFormItem} that could be added after to the form using {@link #addSeekBarItem(EISeekBarFormItem)}
	 * 
	 * @param layoutId
	 * @param text
	 * @param min
	 * @param max
	 * @param progress
	 * @param unit
	 * @return
	 */
	public EISeekBarFormItem getSeekBar(int layoutId, String text, int min, int max, int progress, String unit) {
		View viewGroup = getViewRootAndSetTitle(layoutId, text);
		SeekBar seekBar = (SeekBar) viewGroup.findViewById(R.id.seekbar);
		TextView title = (TextView) viewGroup.findViewById(R.id.title_TV);
		TextView valueTV = (TextView) viewGroup.findViewById(R.id.value_TV);
		TextView unitTV = (TextView) viewGroup.findViewById(R.id.unit_TV);

		if (unitTV != null && !TextUtils.isEmpty(unit)) {
			unitTV.setVisibility(View.VISIBLE);
			unitTV.setText(unit);
		}
		return new EISeekBarFormItem(seekBar, title, valueTV, viewGroup, max, min, progress);
	}

	/**
	 * Add a {@link EISeekBarFormItem} to the form.
	 * 
	 * @param eiSeekBarFormItem
	 * @return
	 */
	public EISeekBarFormItem addSeekBarItem(EISeekBarFormItem eiSeekBarFormItem) {
		addEiFormItem(eiSeekBarFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiSeekBarFormItem;
	}

	/**
	 * Add a {@link EISpinnerFormItem} to the form.
	 * 
	 * @param layoutId
	 * @param selectedStringId
	 * @param items
	 * @param eiItemSelectedInterface
	 * @return
	 */
	public <T> EISpinnerFormItem<T> addSpinner(int layoutId, int selectedStringId, String title, List<T> items, EISpinnerFormItem.OnItemSelectedListener<T> eiItemSelectedInterface) {
		EISpinnerFormItem<T> eiSpinnerFormItem = getSpinner(layoutId, title, new ArrayAdapter<T>(getActivity(), selectedStringId, items), eiItemSelectedInterface);
		return addSpinnerItem(eiSpinnerFormItem);
	}

	/**
	 * Add a {@link EISpinnerFormItem} to the form.
	 * 
	 * @param layoutId
	 * @param title
	 * @param adapter
	 * @param eiItemSelectedInterface
	 * @return
	 */
	public <T> EISpinnerFormItem<T> addSpinner(int layoutId, String title, BaseAdapter adapter, EISpinnerFormItem.OnItemSelectedListener<T> eiItemSelectedInterface) {
		EISpinnerFormItem<T> eiSpinnerFormItem = getSpinner(layoutId, title, adapter, eiItemSelectedInterface);
		return addSpinnerItem(eiSpinnerFormItem);
	}

	/**
	 * Get a {@link EISpinnerFormItem} that could be added after to the form using {@link #addSpinnerItem(EISpinnerFormItem)}.
	 * 
	 * @param layoutId
	 * @param selectedStringId
	 * @param items
	 * @param eiItemSelectedInterface
	 * @return
	 */
	public <T> EISpinnerFormItem<T> getSpinner(int layoutId, int selectedStringId, String title, List<T> items, EISpinnerFormItem.OnItemSelectedListener<T> eiItemSelectedInterface) {
		return getSpinner(layoutId, title, new ArrayAdapter<T>(getActivity(), selectedStringId, items), eiItemSelectedInterface);
	}

	/**
	 * Get a {@link EISpinnerFormItem} that could be added after to the form using {@link #addSpinnerItem(EISpinnerFormItem)}
	 * 
	 * @param layoutId
	 * @param title
	 * @param adapter
	 * @param eiItemSelectedInterface
	 * @return
	 */
	public <T> EISpinnerFormItem<T> getSpinner(int layoutId, String title, BaseAdapter adapter, EISpinnerFormItem.OnItemSelectedListener<T> eiItemSelectedInterface) {
		View viewGroup = getViewRoot(layoutId);
		Spinner spinner = (Spinner) viewGroup.findViewById(R.id.input_SP);
		TextView tv = (TextView) viewGroup.findViewById(R.id.input_TV);

		if (title != null) {
			tv.setText(title);
		} else {
			tv.setVisibility(View.GONE);
		}

		spinner.setAdapter(adapter);
		EISpinnerFormItem<T> eiSpinnerFormItem = new EISpinnerFormItem<T>(spinner, tv, viewGroup);

		if (eiItemSelectedInterface != null) {
			// The false flag is passed straight to the item; what it controls is decided by
			// EISpinnerFormItem.
			eiSpinnerFormItem.setOnItemSelectedListener(eiItemSelectedInterface, false);
		}

		return eiSpinnerFormItem;
	}

	/**
	 * Add a {@link EISpinnerFormItem} to the form.
	 * 
	 * @param eiSpinnerFormItem
	 * @return
	 */
	public <T> EISpinnerFormItem<T> addSpinnerItem(EISpinnerFormItem<T> eiSpinnerFormItem) {
		addEiFormItem(eiSpinnerFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiSpinnerFormItem;
	}

	/**
	 * Add a {@link EIDateChooserFormItem} to the Form.
	 * 
	 * @param layoutId
	 * @param calendarUsedId
	 * @param defaultTitle
	 * @param dialogTitle
	 * @param neutralButtonText
	 * @param date
	 * @return
	 */
	public EIDateChooserFormItem addDateChooser(int layoutId, int calendarUsedId, String defaultTitle, String dialogTitle, String neutralButtonText, Date date) {
		EIDateChooserFormItem eiDateChooserFormItem = getDateChooser(layoutId, calendarUsedId, defaultTitle, dialogTitle, neutralButtonText, date);
		return addDateChooserItem(eiDateChooserFormItem);
	}

	/**
	 * Add a {@link EIDateChooserFormItem} to the Form.
	 * 
	 * @param layoutId
	 * @param calendarUsedId
	 * @param defaultTitle
	 * @param dialogTitle
	 * @param neutralButtonText
	 * @return
	 */
	public EIDateChooserFormItem addDateChooser(int layoutId, int calendarUsedId, String defaultTitle, String dialogTitle, String neutralButtonText) {
		// Defaults to the current time on the device clock.
		EIDateChooserFormItem eiDateChooserFormItem = getDateChooser(layoutId, calendarUsedId, defaultTitle, dialogTitle, neutralButtonText, new Date(Calendar.getInstance().getTimeInMillis()));
		return addDateChooserItem(eiDateChooserFormItem);
	}

	/**
	 * Get a {@link EIDateChooserFormItem} that could be added after to the Form using {@link #addDateChooserItem(EIDateChooserFormItem)}.
	 * 
	 * @param layoutId
	 * @param calendarUsedId
	 * @param defaultTitle
	 * @param dialogTitle
	 * @param neutralButtonText
	 * @return
	 */
	public EIDateChooserFormItem getDateChooser(int layoutId, int calendarUsedId, String defaultTitle, String dialogTitle, String neutralButtonText, Date date) {
		// A null date falls back to now, so the chooser always starts with a date.
		if (date == null) {
			date = new Date(Calendar.getInstance().getTimeInMillis());
		}

		return getDateChooser(layoutId, calendarUsedId, defaultTitle, dialogTitle, neutralButtonText, date, EIDatePickerDialog.EIDatePickerFields.DAY_MONTH_YEAR);
	}

	/**
	 * Add a {@link EIDateChooserFormItem} to the Form.
	 * 
	 * @param layoutId
	 * @param calendarUsedId
	 * @param defaultTitle
	 * @param dialogTitle
	 * @param neutralButtonText
	 * @return
	 */
	public EIDateChooserFormItem addDateChooser(int layoutId, int calendarUsedId, String defaultTitle, String dialogTitle, String neutralButtonText, Date date, EIDatePickerDialog.EIDatePickerFields field) {
		EIDateChooserFormItem eiDateChooserFormItem = getDateChooser(layoutId, calendarUsedId, defaultTitle, dialogTitle, neutralButtonText, date, field);
		return addDateChooserItem(eiDateChooserFormItem);
	}

	/**
	 * Get a {@link EIDateChooserFormItem} that could be added after to the Form using {@link #addDateChooserItem(EIDateChooserFormItem)}.
	 * 
	 * @param layoutId
	 * @param calendarUsedId
	 * @param defaultTitle
	 * @param dialogTitle
	 * @param neutralButtonText
	 * @return
	 */
	public EIDateChooserFormItem getDateChooser(int layoutId, int calendarUsedId, String defaultTitle, String dialogTitle, String neutralButtonText, Date date, EIDatePickerDialog.EIDatePickerFields field) {
		return getDateChooser(layoutId, calendarUsedId, defaultTitle, dialogTitle, neutralButtonText, date, R.id.date_title_TV, R.id.date_TV, field);
	}

	/**
	 * Get a {@link EIDateChooserFormItem} that could be added after to the Form using {@link #addDateChooserItem(EIDateChooserFormItem)}.
	 * 
	 * @param layoutId
	 * @param calendarUsedId
	 * @param defaultTitle
	 * @param dialogTitle
	 * @param neutralButtonText
	 * @param date
	 * @param dateTitleId
	 * @param dateId
	 * @return
	 */
	public EIDateChooserFormItem getDateChooser(int layoutId, int calendarUsedId, String defaultTitle, String dialogTitle, String neutralButtonText, Date date, int dateTitleId,
			int dateId, EIDatePickerDialog.EIDatePickerFields field) {
		View viewGroup = getViewRoot(layoutId);

		TextView title = (TextView) viewGroup.findViewById(dateTitleId);
		title.setText(defaultTitle);
		// A null title hides the title view instead of showing empty text.
		title.setVisibility(defaultTitle == null ? View.GONE : View.VISIBLE);
		TextView dateTV = (TextView) viewGroup.findViewById(dateId);

		EIDateChooserFormItem eiDateChooserFormItem = new EIDateChooserFormItem(dateTV, title, viewGroup);

		eiDateChooserFormItem.setClickable(true);
		eiDateChooserFormItem.getWidget().setFocusable(true);

		eiDateChooserFormItem.setDatePatern(field.getPattern());
		eiDateChooserFormItem.setDate(date);
		eiDateChooserFormItem.setDatePickerDialog(this, dialogTitle, neutralButtonText, calendarUsedId, field);

		return eiDateChooserFormItem;
	}

	/**
	 * Add a {@link EIDateChooserFormItem} to the form.
	 * 
	 * @param eiDateChooserFormItem
	 * @return
	 */
	public EIDateChooserFormItem addDateChooserItem(EIDateChooserFormItem eiDateChooserFormItem) {
		addEiFormItem(eiDateChooserFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiDateChooserFormItem;
	}

	/**
	 * Add a {@link EIRadioGroupFormItem} to the form.
	 * 
	 * @param layoutId
	 * @param text
	 * @param adapter
	 * @param onItemSelectedListener
	 * @return
	 */
	public <T> EIRadioGroupFormItem<T> addRadioGroup(int layoutId, String text, ArrayAdapter<T> adapter, EIRadioGroupFormItem.OnItemSelectedListener<T> onItemSelectedListener) {
		EIRadioGroupFormItem<T> eiRadioGroupFormItem = getRadioGroup(layoutId, text, adapter, onItemSelectedListener);
		return addRadioGroupItem(eiRadioGroupFormItem);
	}

	/**
	 * Get a {@link EIRadioGroupFormItem} that could be added after to the form using {@link #addRadioGroupItem(EIRadioGroupFormItem)}.
	 * 
	 * @param layoutId
	 * @param text
	 * @param adapter
	 * @param onItemSelectedListener
	 * @return
	 */
	public <T> EIRadioGroupFormItem<T> getRadioGroup(int layoutId, String text, ArrayAdapter<T> adapter, EIRadioGroupFormItem.OnItemSelectedListener<T> onItemSelectedListener) {
		View viewGroup = getViewRoot(layoutId);
		EIRadioGroup radioGroup = (EIRadioGroup) viewGroup.findViewById(R.id.input_RG);
		TextView textView = (TextView) viewGroup.findViewById(R.id.input_TV);
		if (text != null && textView != null) {
			textView.setText(text);
		} else if (text == null && textView != null) {
			textView.setVisibility(View.GONE);
		}

		radioGroup.setAdapter(adapter);

		EIRadioGroupFormItem<T> eiRadioGroupFormItem = new EIRadioGroupFormItem<T>(radioGroup, textView, viewGroup);
		if (onItemSelectedListener != null) {
			eiRadioGroupFormItem.setOnItemSelectedListener(onItemSelectedListener);
		}

		return eiRadioGroupFormItem;
	}

	/**
	 * Add a {@link EIRadioGroupFormItem} to the form.
	 * 
	 * @param eiRadioGroupFormItem
	 * @return
	 */
	public <T> EIRadioGroupFormItem<T> addRadioGroupItem(EIRadioGroupFormItem<T> eiRadioGroupFormItem) {
		addEiFormItem(eiRadioGroupFormItem);
		if (this.emptyViewHolder != null) {
			this.emptyViewHolder.removeAllViews();
		}
		return eiRadioGroupFormItem;
	}

	/**
	 * Obtain a new layout and append it to the form.
	 * 
	 * @param layoutId
	 * @return
	 */
	protected View getViewRoot(int layoutId) {
		// Inflated with formHolder as parent only for layout params, then appended, so every get
		// method also adds the view to the screen whether or not the item is later added to the
		// form.
		View rootView = getActivity().getLayoutInflater().inflate(layoutId, formHolder, false);
		this.formHolder.addView(rootView);
		return rootView;
	}

	/**
	 * Obtain a new layout, append it to the form and set its title.
	 * 
	 * @param layoutId
	 * @return
	 */
	protected View getViewRootAndSetTitle(int layoutId, String title) {
		View view = getViewRoot(layoutId);
		TextView titleTV = ((TextView) view.findViewById(R.id.title_TV));
		if (titleTV != null) {
			titleTV.setText(title == null ? "" : title);
		}
		return view;
	}

	private ViewGroup getHeaderViewGroup(int layoutId) {
		// Headers go into formHeaderHolder, which is formHolder itself when the layout has no
		// header holder.
		ViewGroup viewGroup = (ViewGroup) getActivity().getLayoutInflater().inflate(layoutId, formHeaderHolder, false);
		this.formHeaderHolder.addView(viewGroup);
		return viewGroup;
	}

	private ViewGroup getHeaderViewGroupAndSetTitle(int layoutId, String title) {
		ViewGroup viewGroup = getHeaderViewGroup(layoutId);
		TextView titleTV = (TextView) viewGroup.findViewById(R.id.title_TV);
		// Unlike getViewRootAndSetTitle, this has no null check, so header layouts must contain a
		// title_TV.
		titleTV.setText(title == null ? "" : title);
		return viewGroup;
	}

	/**
	 * Add Validate, Cancel and Modify Button to the form Note that validate and
	 * cancel are displayed, according to your Styles.xml configuration.
	 * <p>
	 * If a specific button layout getter returns null, defaultButtonLayoutId
	 * will be used for that button.
	 * <p>
	 * If you send a null string for any message then this button will not be
	 * displayed
	 * 
	 * @param layoutId
	 *            : Layout Id of layout containing button
	 * @param defaultButtonLayoutId
	 * @param validateString
	 * @param cancelString
	 * @param modifString
	 */
	public void addValidateModifyCancelButtons(int layoutId, int defaultButtonLayoutId, String validateString, String cancelString, String modifString) {
		addValidateModifyCancelButtons(layoutId, defaultButtonLayoutId, R.id.button_BT, validateString, cancelString, modifString);
	}

	/**
	 * Add Validate, Cancel and Modify Button to the form Note that validate and
	 * cancel are displayed, according to your Styles.xml configuration.
	 * If you send a null string for any message, then it will not be displayed
	 * 
	 * @param layoutId
	 *            : Layout Id of layout containing button
	 * @param buttonId
	 *            : Id of Button to display Message
	 * @param validateString
	 * @param cancelString
	 * @param modifString
	 */
	public void addValidateModifyCancelButtons(int layoutId, int defaultButtonLayoutId, int buttonId, String validateString, String cancelString, String modifString) {
		// The style decides the order: validate, modify, cancel when validate is on the left;
		// cancel, modify, validate otherwise.
		boolean isLeft = EIStyle.getInstance(getActivity()).isValidateButtonOnLeft();
		// create new view
		this.getActivity().getLayoutInflater().inflate(layoutId, this.buttonHolder);
		// The inflated button row layout must contain buttonholder_VG; when buttonHolder is
		// formHolder, the search also covers the form items.
		ViewGroup buttonHolderVG = (ViewGroup) this.buttonHolder.findViewById(R.id.buttonholder_VG);

		// setting buttons
		Button cancelButton = null;
		Button validateButton = null;
		Button modifyButton = null;

		Integer validateLayoutId = getValidateButtonLayoutId();
		Integer modifyLayoutId = getModifyButtonLayoutId();
		Integer cancelLayoutId = getCancelButtonLayoutId();

		// setting left button
		if (isLeft && validateString != null) {
			View view = getActivity().getLayoutInflater().inflate(validateLayoutId == null ? defaultButtonLayoutId : validateLayoutId, buttonHolderVG, false);
			validateButton = (Button) view.findViewById(buttonId);
			validateButton.setText(validateString);
			validateButton.setTag(EIButtonType.VALIDATE);
			// The field keeps the last validate button created; it is what the IME action clicks
			// and what supplies its label.
			this.validateButton = validateButton;
			buttonHolderVG.addView(view);
		} else if (!isLeft && cancelString != null) {
			View view = getActivity().getLayoutInflater().inflate(cancelLayoutId == null ? defaultButtonLayoutId : cancelLayoutId, buttonHolderVG, false);
			cancelButton = (Button) view.findViewById(buttonId);
			cancelButton.setText(cancelString);
			cancelButton.setTag(EIButtonType.CANCEL);
			buttonHolderVG.addView(view);
		}

		if (modifString != null) {
			View view = getActivity().getLayoutInflater().inflate(modifyLayoutId == null ? defaultButtonLayoutId : modifyLayoutId, buttonHolderVG, false);
			modifyButton = (Button) view.findViewById(buttonId);
			modifyButton.setText(modifString);
			modifyButton.setTag(EIButtonType.MODIFY);
			buttonHolderVG.addView(view);
		}

		// setting right button
		if (isLeft && cancelString != null) {
			View view = getActivity().getLayoutInflater().inflate(cancelLayoutId == null ? defaultButtonLayoutId : cancelLayoutId, buttonHolderVG, false);
			cancelButton = (Button) view.findViewById(buttonId);
			cancelButton.setText(cancelString);
			cancelButton.setTag(EIButtonType.CANCEL);
			buttonHolderVG.addView(view);
		} else if (!isLeft && validateString != null) {
			View view = getActivity().getLayoutInflater().inflate(validateLayoutId == null ? defaultButtonLayoutId : validateLayoutId, buttonHolderVG, false);
			validateButton = (Button) view.findViewById(buttonId);
			validateButton.setText(validateString);
			validateButton.setTag(EIButtonType.VALIDATE);
			this.validateButton = validateButton;
			buttonHolderVG.addView(view);
		}

		// registering click listener
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}
		if (modifyButton != null) {
			modifyButton.setOnClickListener(this);
		}
		if (validateButton != null) {
			validateButton.setOnClickListener(this);
		}
		// let the IME action of the last single-line input trigger the validate button
		if (this.validateButton != null) {
			if (lastTextInput != null && !lastTextInput.isMultiline()) {
				// The chosen IME action is applied to any single-line last input, but only
				// IME_ACTION_SEND is relabelled and hooked to click validate.
				lastTextInput.getWidget().setImeOptions(imeActionForLastInput);
				if (imeActionForLastInput == EditorInfo.IME_ACTION_SEND) {
					lastTextInput.getWidget().setImeActionLabel(this.validateButton.getText(), EditorInfo.IME_ACTION_SEND);
					lastTextInput.getWidget().setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_SEND) {
								EIFormFragmentTemplate.this.validateButton.performClick();
								return true;
							}
							return false;
						}

					});
				}
			}
		}
	}

	/**
	 * Restore the value of each form item. Useful on orientation changes.
	 */
	private void restoreOldForm() {
		if (savedEiForm != null) {
			try {
				int i = 0;
				for (EIGenericFormItem item : savedEiForm.getItems()) {
					// Throws when the rebuilt form has fewer items than the saved one; the catch
					// logs it and restoration stops at that item.
					EIGenericFormItem newItem = eiForm.getItems().get(i);
					// Items are copied only when the class at the same position matches exactly,
					// so a reordered form skips mismatched positions rather than copying across
					// types.
					if (item.getClass().equals(newItem.getClass())) {
						newItem.setValueFrom(item);
						Log.v("restoring " + item + " " + item.getRawRestoreValue());
					}
					i++;
				}
			} catch (Exception e) {
				Log.e(e);
			} finally {
				// Cleared even after a failure, so a later resume does not try to copy again.
				savedEiForm = null;
			}
		}
	}

	/**
	 * Set the IME Options for last input, as defined in the EditorInfo.
	 * Note that the default IME Action for the last input is to validate the form <b>only if this last input is not multiline</b>.
	 * Call this before {@link #addValidateModifyCancelButtons(int, int, String, String, String)}, otherwise it will be ignored.
	 * 
	 * @param imeActionForLastInput
	 */
	public void setImeOptionForLastInput(int imeActionForLastInput) {
		// Read only inside addValidateModifyCancelButtons, so it must be set before that call.
		this.imeActionForLastInput = imeActionForLastInput;
	}

	public void validateForm() {
		// eiForm.isValid fills this list; on failure it is passed to formValidationFailed.
		ArrayList<EIFormError> errors = new ArrayList<EIFormError>();
		if (eiForm.isValid(errors)) {
			formWasValidated();
		} else {
			formValidationFailed(errors);
		}
	}

	public abstract void formWasValidated();

	public abstract void formValidationFailed(ArrayList<EIFormError> errors);

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		// Views without a tag, or that are not Buttons, are ignored, so only the tagged form
		// buttons reach handleClickOnButtons.
		if (view instanceof Button && tag != null) {
			Button button = (Button) view;
			handleClickOnButtons(button, tag);
		}
	}

	private void handleClickOnButtons(Button button, Object tag) {
		if (tag instanceof EIButtonType) {
			EIButtonType eiButtonType = (EIButtonType) tag;
			switch (eiButtonType) {
			// Validate never reaches buttonClicked; modify and cancel are passed to the subclass.
			case VALIDATE:
				validateForm();
				break;

			default:
				buttonClicked(button, eiButtonType);
				break;
			}
		}
	}

	public abstract void buttonClicked(Button button, EIButtonType buttonType);

	/**
	 * Override to use a specific layout for the Cancel Button; null means the
	 * default button layout is used.
	 * 
	 * @return
	 */
	public Integer getCancelButtonLayoutId() {
		return null;
	}

	/**
	 * Override to use a specific layout for the Modify Button; null means the
	 * default button layout is used.
	 * 
	 * @return
	 */
	public Integer getModifyButtonLayoutId() {
		return null;
	}

	/**
	 * Override to use a specific layout for the Validate Button; null means
	 * the default button layout is used.
	 * 
	 * @return
	 */
	public Integer getValidateButtonLayoutId() {
		return null;
	}

	public void requestStartActivityForResult(Intent startActivityIntent, int requestCode, EIRequestActivityForResultInterface formItem) {
		// Only one pending request is tracked; a second call replaces the item and code, so the
		// earlier result is no longer forwarded.
		currentFormItemRequestCode = requestCode;
		activityForResultRequestingItem = formItem;
		startActivityForResult(startActivityIntent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only when the code matches the latest request; the item stays
		// registered after delivery.
		if (activityForResultRequestingItem != null && requestCode == currentFormItemRequestCode) {
			activityForResultRequestingItem.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Whether the soft keyboard should be shown when the fragment resumes.
	 * 
	 * @return
	 */
	protected boolean shouldDisplayKeyboardOnCreation() {
		return true;
	};

	/**
	 * Whether form item values are saved to and restored from the instance
	 * state bundle.
	 */
	protected boolean fixFormLifecycle() {
		// Off by default, so bundle saving and restoring run only in subclasses that return true.
		return false;
	};
}
