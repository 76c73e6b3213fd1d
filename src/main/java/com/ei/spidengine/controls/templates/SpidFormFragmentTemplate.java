package com.ei.spidengine.controls.templates;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.EIApplication;
import com.ei.annotations.Save;
import com.ei.containers.Date;
import com.ei.controls.fragments.templates.EIFormFragmentTemplate;
import com.ei.detail.EIDetailElement;
import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EIWidgetInterface;
import com.ei.form.item.documents.EIImagePickerFormItem;
import com.ei.form.item.type.EIButtonType;
import com.ei.form.requirements.EICheckedRequirement;
import com.ei.form.requirements.EIDateChooserRequirement;
import com.ei.form.requirements.EILengthRequirement;
import com.ei.spidengine.R;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.SpidView;
import com.ei.spidengine.bo.common.SpidLink;
import com.ei.spidengine.bo.form.FormParameter;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.bo.page.item.input.SpidInputItem;
import com.ei.spidengine.bo.page.item.input.SpidInputRequirement;
import com.ei.spidengine.bo.page.section.SpidSection;
import com.ei.spidengine.controls.SpidActivity;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommon;
import com.ei.spidengine.controls.templates.common.SpidFragmentCommonInterface;
import com.ei.spidengine.controls.templates.common.SpidInheritanceInterface;
import com.ei.spidengine.form.SpidFormCondition;
import com.ei.spidengine.form.SpidFormDynamicLoading;
import com.ei.spidengine.utils.SpidPerformanceWatcher;
import com.ei.spidengine.utils.SpidTemplateMapping;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.spidengine.views.form.items.SpidCheckboxFormItem;
import com.ei.spidengine.views.form.items.SpidDateChooserFormItem;
import com.ei.spidengine.views.form.items.SpidHiddenFormItem;
import com.ei.spidengine.views.form.items.SpidPasswordFormItem;
import com.ei.spidengine.views.form.items.SpidSeekBarFormItem;
import com.ei.spidengine.views.form.items.SpidSpinnerFormItem;
import com.ei.spidengine.views.form.items.SpidTextInputFormItem;
import com.ei.spidengine.views.form.items.SpidTimeChooserFormItem;
import com.ei.spidengine.webservice.SpidResponse;
import com.ei.spidengine.webservice.SpidWebServiceListener;
import com.ei.spidengine.webservice.common.SpidWebServiceInterface;
import com.ei.utils.Log;
import com.ei.utils.ResourcesUtils;
import com.ei.webservice.RequestParameter;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SpidFormFragmentTemplate extends EIFormFragmentTemplate implements SpidWebServiceListener, SpidFragmentCommonInterface, SpidInheritanceInterface {

	private SpidView spidView;

	/**
	 * The mapping between the input name (notion EIPI) and the EIFormItem.
	 */
	@Save
	private HashMap<EIGenericFormItem, String> formItemsIdMap;
	/**
	 * The mapping between the EIFormItem and its associated SpidItem.
	 */
	@Save
	private HashMap<EIGenericFormItem, SpidItem> formItemsSpidItemsMap;
	/**
	 * The mapping between the item view and its associated SpidItem.
	 */
	@Save
	private HashMap<View, SpidItem> formViewsItemsMap;
	/**
	 * The mapping between the EIFormItem and the id associated to the SpidInput.
	 */
	@Save
	private HashMap<String, EIGenericFormItem> idsFormItemsMap;

	/**
	 * The array of {@link SpidFormCondition}
	 */
	private ArrayList<SpidFormCondition> conditions;

	/**
	 * Class handling dynamic loading feature for form-like view.
	 */
	private SpidFormDynamicLoading spidFormDynamicLoading = new SpidFormDynamicLoading(this);

	/**
	 * Get the actual template id to use.
	 * 
	 * @return the id of the template to use
	 */
	@Override
	public int getFormLayout() {
		if (willDisplayASpidView()) {
			return SpidUtils.retrieveTemplateFromSpidView(getSpidView());
		} else {
			return super.getFormLayout();
		}
	}

	/**
	 * Retrieve the SpidView linked to this form. If this fragment isn't used
	 * for drawing any SpidView, then this method can return null
	 * 
	 * @return the associated SpidView, or null if willDisplayASpidView() return
	 * false
	 */
	protected SpidView getSpidView() {
		if (!willDisplayASpidView()) {
			return null;
		}
		// The view is read lazily from the arguments and cached; it stays null if the arguments do
		// not carry it.
		if (spidView == null && getArguments() != null && getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA) != null) {
			spidView = (SpidView) getArguments().getSerializable(SpidActivity.SPID_VIEW_EXTRA);
		}
		return spidView;
	}

	/**
	 * Returning the mapping between the item view and it associated SpidItem.
	 * 
	 * @return the HashMap containing the views and their SpidItems
	 */
	public HashMap<View, SpidItem> getFormViewsItemsMap() {
		return formViewsItemsMap;
	}

	/**
	 * Returning the mapping between the EIFormItem and the id associated to the
	 * SpidInput.
	 * 
	 * @return the HashMap containing the items IDs and their EIFormItem
	 */
	public HashMap<String, EIGenericFormItem> getIdsFormItemsMap() {
		return idsFormItemsMap;
	}

	@Override
	protected boolean fixFormLifecycle() {
		return willDisplayASpidView();
	}

	@Override
	public boolean isDataAvailable() {
		// Forms not backed by a SpidView are always considered ready.
		if (!willDisplayASpidView()) {
			return true;
		}
		return getSpidView() != null;
	}

	// ========================================================================
	// INIT FLOW
	// ========================================================================

	@Override
	public void onCreateWithCache(Bundle savedInstanceState) {
		super.onCreateWithCache(savedInstanceState);
		if (willDisplayASpidView()) {
			SpidFragmentCommon.processSpidView(this, getSpidView());
			// Resets the timer so that the performance log in onCreateMainViewWithCache measures
			// only view creation.
			SpidPerformanceWatcher.resetTimestamp(getSpidView().getUuid());
		}
	}

	@Override
	public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
		if (willDisplayASpidView()) {
			// Fill the main structure of the view (that is the part which is
			// not in error)
			fillFormView(v);

			addFormActions();

			// IME actions are set only after fillFormView, because getNextFocusableItem needs the
			// full ordered item list.
			if (getEiForm() != null && getEiForm().getItems() != null && !getEiForm().getItems().isEmpty()) {
				for (EIGenericFormItem eiGenericFormItem : getEiForm().getItems()) {
					if (eiGenericFormItem instanceof EIWidgetInterface) {
						EIWidgetInterface eiWidgetInterface = (EIWidgetInterface) eiGenericFormItem;
						if (eiWidgetInterface.getWidget() instanceof EditText) {
							EditText editText = (EditText) eiWidgetInterface.getWidget();
							setIMEAction(editText, eiGenericFormItem);
						}
					}
				}
			}
			SpidPerformanceWatcher.logPerformance("create fragment view for " + getSpidView().getTitle() + " " + getSpidView(), getSpidView().getUuid());
		}
		return v;
	}

	@Override
	public void onViewCreatedWithCache(View view, Bundle savedInstanceState) {
		super.onViewCreatedWithCache(view, savedInstanceState);
		// Runs whether or not a SpidView is displayed, unlike the call in onResume.
		focusFirstMeaningfulInput();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (willDisplayASpidView()) {
			focusFirstMeaningfulInput();
		}
	}

	@Override
	public View getEmptyView() {
		if (willDisplayASpidView()) {
			// No empty view for SpidView forms; isDataAvailable already depends on the SpidView
			// being present.
			return null;
		} else {
			return super.getEmptyView();
		}
	}

	// ========================================================================
	// DRAW FLOW
	// ========================================================================

	@Override
	public void formWasValidated() {
		if (!willDisplayASpidView()) {
			return;
		}

		submitForm(false);
	}

	/**
	 * Call the submit action of the form.
	 * 
	 * @param dynamicLoading
	 *            the method used
	 * @return the dynamic loading web service or null if classical loading
	 */
	public SpidWebServiceInterface submitForm(boolean dynamicLoading) {
		// Build list of request parameters

		List<RequestParameter> requestParameters = new ArrayList<>();

		// Iteration order of a HashMap is unspecified, so the order of request parameters is not
		// the order of the form items. Items whose condition is not met (hidden items) are left
		// out of the request entirely.
		for (EIGenericFormItem item : formItemsIdMap.keySet()) {
			if (areConditionMetForSpidInputName(item)) {
				// With dynamic loading, raw values are sent via getValue() and image pickers are
				// skipped. Otherwise each item builds its own request parameter, which can differ
				// in form from a plain key and value.
				if (dynamicLoading) {
					// Do not add image to params if there is a dynamic loading.
					if (!(item instanceof EIImagePickerFormItem)) {
						requestParameters.add(new RequestParameter(formItemsIdMap.get(item), item.getValue()));
					}
				} else {
					requestParameters.add(item.toRequestParameter(formItemsIdMap.get(item)));
				}
			}
		}

		// Add form parameters to request parameters
		if (getSpidView().getFormParameters() != null) {
			for (FormParameter formParameter : getSpidView().getFormParameters()) {
				requestParameters.add(new RequestParameter(formParameter.getKey(), formParameter.getValue()));
			}
		}

		// Add form action link
		SpidLink actionLink = getSpidView().getAction(SpidAction.SpidActionType.SUBMIT).getLink();

		// This flag is added after the form parameters, so the server can tell a dynamic refresh
		// from a real submit.
		requestParameters.add(new RequestParameter("dynamic_loading", dynamicLoading));

		// Handle link
		if (dynamicLoading) {
			return SpidUtils.callSpidWebService(this, actionLink, requestParameters, this, getView());
		} else {
			SpidUtils.handleLinkClick(actionLink, requestParameters, this, getView());
			return null;
		}
	}

	@Override
	public void validateForm() {
		if (!willDisplayASpidView()) {
			super.validateForm();
			return;
		}
		// Clear every item's previous error and redraw its error state before running validation,
		// so errors from an earlier attempt do not stay on screen. This assumes every form item
		// was registered in formItemsSpidItemsMap by addInput. Items whose condition is not met
		// (hidden items) are not sent, so their requirements are not checked.
		ArrayList<EIFormError> errors = new ArrayList<EIFormError>();
		for (EIGenericFormItem item : eiForm.getItems()) {
			// reset data on items
			SpidItem spidItem = formItemsSpidItemsMap.get(item);
			spidItem.setError(null);
			updateErrorState(spidItem, getViewFromSpidItem(spidItem));
			if (areConditionMetForSpidInputName(item)) {
				item.isValid(errors);
			}
		}

		if (errors.isEmpty()) {
			formWasValidated();
		} else {
			formValidationFailed(errors);
		}
	}

	@Override
	public void formValidationFailed(ArrayList<EIFormError> eiFormErrors) {
		if (!willDisplayASpidView()) {
			for (EIFormError eiFormError : eiFormErrors) {
				eiFormError.getItem().setInError(true);
				eiFormError.getItem().setErrorMessage(eiFormError.getErrorMessage());
			}
			return;
		}
		// Errors are shown on the SpidItem that owns the failing form item, so several inputs of
		// one item share that item's single error message.
		for (EIFormError eiFormError : eiFormErrors) {
			SpidItem itemInError = formItemsSpidItemsMap.get(eiFormError.getItem());
			itemInError.setError(eiFormError.getErrorMessage());
			updateErrorState(itemInError, getViewFromSpidItem(itemInError));
		}
	}

	/**
	 * Retrieve the view from a spiditem.
	 * 
	 * @param spidItem
	 *            the spiditem to search for
	 * @return the view, null if not found.
	 */
	private View getViewFromSpidItem(SpidItem spidItem) {
		View view = null;
		if (formViewsItemsMap == null || spidItem == null) {
			return view;
		}
		// Linear reverse lookup by value. If several views map to the same SpidItem, the first one
		// met in HashMap order is returned.
		for (Map.Entry<View, SpidItem> entry : formViewsItemsMap.entrySet()) {
			if (spidItem.equals(entry.getValue())) {
				view = entry.getKey();
				break;
			}
		}

		return view;
	};

	@Override
	public void buttonClicked(Button button, EIButtonType buttonType) {
		if (!willDisplayASpidView()) {
			return;
		}
		SpidAction action = getSpidAction(buttonType);
		if (action != null) {
			SpidUtils.handleLinkClick(action.getLink(), null, this, getView());
		}
	}

	/**
	 * Retrieve the action according to the type of action from the view. We
	 * retrieve the action array then the button click type and we try to find
	 * the chosen action according to the user click from this array
	 * 
	 * @param buttonType
	 *            type of button clicked
	 * @return the action defined by the user, null if not found
	 */
	private SpidAction getSpidAction(EIButtonType buttonType) {
		// Only CANCEL buttons resolve to an action; every other button type falls through to null
		// and buttonClicked does nothing.
		for (SpidAction action : getSpidView().getActions()) {
			switch (action.getType()) {
			case CANCEL:
				if (buttonType == EIButtonType.CANCEL) {
					return action;
				}
				break;
			default:
				break;
			}
		}
		return null;
	}

	/**
	 * Add the actions to the form, i.e. everything that lead to a cancel or
	 * submit form.
	 */
	private void addFormActions() {
		SpidAction cancelAction = null;
		SpidAction submitAction = null;
		if (getSpidView().getActions() != null) {
			for (SpidAction action : getSpidView().getActions()) {
				switch (action.getType()) {
				case CANCEL:
					cancelAction = action;
					break;
				case SUBMIT:
					submitAction = action;
					break;
				default:
					break;
				}
			}
		}
		onValidateCancelButtonsRequested(submitAction, cancelAction);
	}

	/**
	 * Fill the form view with all the items from the spidView.
	 * 
	 * @param v
	 *            the corresponding form view
	 */
	private void fillFormView(View v) {
		// The maps are recreated on every view creation, so entries from a previous view are
		// dropped before the items are added again.
		formItemsIdMap = new HashMap<>();
		formItemsSpidItemsMap = new HashMap<>();
		idsFormItemsMap = new HashMap<>();
		formViewsItemsMap = new HashMap<>();
		conditions = new ArrayList<>();

		// The header and footer go into their own technical holders; section headers and items all
		// go into holder_VG, in section order.
		if (getSpidView().getHeaderItem() != null) {
			fillItemView(getSpidView().getHeaderItem(), v, R.id.spid_technical_header);
		}

		if (getSpidView().getSections() != null) {
			for (SpidSection section : getSpidView().getSections()) {
				if (section.getSectionHeaderItem() != null) {
					fillItemView(section.getSectionHeaderItem(), v);
				}
				if (section.getItems() != null) {
					for (SpidItem spidItem : section.getItems()) {
						fillItemView(spidItem, v);
					}
				}
			}
		}

		if (getSpidView().getFooterItem() != null) {
			fillItemView(getSpidView().getFooterItem(), v, R.id.spid_technical_footer);
		}

		// Conditions must be built after all items exist, because SpidFormCondition takes the full
		// item list and formItemsIdMap.
		addConditions();
	}

	private void fillItemView(SpidItem item, View v) {
		fillItemView(item, v, R.id.holder_VG);
	}

	private void fillItemView(SpidItem item, View v, int resId) {
		View itemView = addItem(item, v, resId);
		// addItem can return null for an item with inputs but no layout; the null view is still
		// stored as a key. At most one null key survives, since a later entry overwrites it.
		formViewsItemsMap.put(itemView, item);

		updateVisibilityState(item, itemView);
	}

	private View addItem(SpidItem item, View v, int resId) {
		if (item == null) {
			return null;
		}
		View itemView = null;
		// Add a classic detail without inputs, into the form's holder or, for the header and
		// footer, into their own holder
		if (item.getInputs() == null || item.getInputs().isEmpty()) {
			EIDetailElement eiDetailElement = resId == R.id.holder_VG
					? SpidDetailFragmentTemplate.addEIDetailElementToDefaultHolder(this, v.findViewById(R.id.holder_VG), item)
					: SpidDetailFragmentTemplate.addEIDetailElement(this, (ViewGroup) v.findViewById(resId), item);
			itemView = eiDetailElement.getInflatedView();
		} else {
			if (item.getLayout() != null) {
				// Add an input item
				itemView = addInputItem(item, v, resId);
			} else {
				Log.w("Found item without template, skipped.");
			}
		}
		return itemView;
	}

	private View addInputItem(SpidItem item, View v) {
		return addInputItem(item, v, R.id.holder_VG);
	}

	private View addInputItem(SpidItem item, View v, int resId) {
		LayoutInflater inflater = LayoutInflater.from(getEIResourcesContext());
		int itemLayoutId = SpidUtils.retrieveTemplateFromSpidView(item.getLayout());
		// Inflated with attachToRoot false so the inputs can be filled in first; the view is
		// attached to the holder at the end of this method.
		View itemView = inflater.inflate(itemLayoutId, (ViewGroup) v.findViewById(resId), false);

		SpidTemplateMapping.fillView(this, itemView, item);

		// Create all the inputs
		for (SpidInput input : item.getInputs()) {
			ViewGroup inputHolder = null;
			int inputTechnicalId = 0;
			// Hidden inputs get no view: inputHolder stays null and inputTechnicalId stays 0.
			// getFormItem's HIDDEN branch does not use them.
			if (input.getType() != SpidInput.SpidInputType.HIDDEN) {
				inputTechnicalId = SpidUtils.retrieveTemplateFromSpidView(input.getLayout());
				// input.getPosition() names the id of the placeholder view inside the item layout
				// that receives this input.
				inputHolder = (ViewGroup) itemView.findViewById(ResourcesUtils.getId(EIApplication.getResourcesContext(), input.getPosition()));
				inflater.inflate(inputTechnicalId, inputHolder);
			}

			addInput(item, input, inputHolder, inputTechnicalId, itemView, itemLayoutId);

		}

		((ViewGroup) v.findViewById(resId)).addView(itemView);

		return itemView;
	}

	private void addInput(SpidItem item, SpidInput input, View inputView, int inputTechnicalId, View itemView, int itemLayoutId) {
		SpidInput.SpidInputType inputType = input.getType();

		customizeInput(item, input, inputView, inputType, inputTechnicalId, itemView, itemLayoutId);

		EIGenericFormItem formItem = getFormItem(item, input, inputView, inputType, inputTechnicalId, itemView, itemLayoutId);

		// Requirements are attached before formItem is null-checked, and addRequirement is called
		// on it directly. An input type with no form item but with requirements therefore fails
		// here.
		setItemRequirements(formItem, input.getRequirements());
		updateErrorState(item, itemView);

		if (formItem != null) {
			addEiFormItem(formItem);
			formItemsIdMap.put(formItem, input.getName());
			formItemsSpidItemsMap.put(formItem, item);
			idsFormItemsMap.put(input.getName(), formItem);
			// Registration order matters: addEiFormItem defines the item order used for focus and
			// IME navigation, and the maps must be filled before the conditions are built.
			spidFormDynamicLoading.setUpDynamicLoading(formItem, input);
			if (input.isReadOnly() && formItem instanceof EIWidgetInterface) {
				((EIWidgetInterface) formItem).getWidget().setEnabled(false);
			}
		}
	}

	private void setItemRequirements(EIGenericFormItem formItem, ArrayList<SpidInputRequirement> requirements) {
		if (requirements == null || requirements.isEmpty()) {
			return;
		}

		for (SpidInputRequirement spidInputRequirement : requirements) {
			switch (spidInputRequirement.getType()) {
			case MAX_LENGTH:
				// -1 marks the unbounded side of the length range. For example, MAX_LENGTH "20"
				// gives (-1, 20) and MIN_LENGTH "3" gives (3, -1). A value that is not numeric
				// throws NumberFormatException here, unlike addInputFilters, which logs it.
				formItem.addRequirement(new EILengthRequirement(-1, Integer.valueOf(spidInputRequirement.getValue())), spidInputRequirement.getErrorMessage());
				break;
			case MIN_LENGTH:
				formItem.addRequirement(new EILengthRequirement(Integer.valueOf(spidInputRequirement.getValue()), -1), spidInputRequirement.getErrorMessage());
				break;
			case CHECKED:
				formItem.addRequirement(new EICheckedRequirement(Boolean.valueOf(spidInputRequirement.getValue())), spidInputRequirement.getErrorMessage());
				break;
			case DATE:
				formItem.addRequirement(new EIDateChooserRequirement(Integer.valueOf(spidInputRequirement.getValue())), spidInputRequirement.getErrorMessage());
				break;
			case CLICKED:
				SpidItem requiredItem = null;
				// A CLICKED requirement links this input to the item whose uuid equals the value.
				// The input is disabled only while that item is clickable and has not been clicked
				// yet. The search stops at the first uuid match, even if that item does not
				// qualify.
				for (SpidItem item : getFormViewsItemsMap().values()) {
					if (spidInputRequirement.getValue().equals(item.getUuid())) {
						if (item.isClickable() && !item.isHasBeenClicked()) {
							item.addItemRequiringClick(formItem);
							requiredItem = item;
						}
						break;
					}
				}
				if (requiredItem == null) {
					// not found, not clickable or already clicked
					break;
				}

				formItem.getLayout().findViewById(R.id.spid_technical_input).setEnabled(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Return the initialized EIGenericFormItem according to the
	 * SpidInput.SpidInputType or null if the component isn't found
	 * 
	 * @param item
	 *            the spid item
	 * @param input
	 *            the input of the item
	 * @param inputView
	 *            the view of the input in the containing item
	 * @param inputType
	 *            the type of the input
	 * @param inputTechnicalId
	 *            the template id to use to build the element
	 * @param itemView
	 *            the view of the item (that is to say the holder of the input)
	 * @param itemLayoutId
	 *            the template id to use to build the item
	 * @return the initialized EIGenericFormItem
	 */
	protected EIGenericFormItem getFormItem(SpidItem item, SpidInput input, View inputView, SpidInput.SpidInputType inputType, int inputTechnicalId, View itemView, int itemLayoutId) {
		EIGenericFormItem formItem = null;

		switch (inputType) {
		case NUMBER:
		case TEXT: {
			EditText textWidget = (EditText) inputView.findViewById(R.id.spid_technical_input);
			if (input.getValue() != null) {
				textWidget.setText(input.getValue());
			}
			addInputFilters(textWidget, input.getRequirements());
			formItem = new SpidTextInputFormItem(textWidget, null, inputView, item, input);
		}
			break;
		case PASSWORD: {
			EditText passwordWidget = (EditText) inputView.findViewById(R.id.spid_technical_input);
			if (input.getValue() != null) {
				passwordWidget.setText(input.getValue());
			}
			addInputFilters(passwordWidget, input.getRequirements());
			formItem = new SpidPasswordFormItem(passwordWidget, null, inputView, item, input);
		}
			break;
		case LISTPICKER: {
			formItem = addSpinner(item, input, inputView);
		}
			break;
		case CHECKBOX: {
			CheckBox checkboxWidget = (CheckBox) inputView.findViewById(R.id.spid_technical_input);
			if (input.getValue() != null) {
				checkboxWidget.setChecked(Boolean.parseBoolean(input.getValue()));
			}
			checkboxWidget.setText(input.getPlaceholder());
			formItem = new SpidCheckboxFormItem(checkboxWidget, inputView, item, input);
		}
			break;
		case SLIDER: {
			SeekBar sliderWidget = (SeekBar) inputView.findViewById(R.id.spid_technical_input);
			TextView sliderValueDisplayWidget = (TextView) inputView.findViewById(R.id.spid_technical_input_value);

			View min = inputView.findViewById(R.id.spid_technical_input_min);
			if (min != null) {
				((TextView) min).setText(input.getMin());
			}
			View max = inputView.findViewById(R.id.spid_technical_input_max);
			if (max != null) {
				((TextView) max).setText(input.getMax());
			}
			// The max, min and step values must all parse as integers, or creating the slider
			// throws NumberFormatException.
			formItem = new SpidSeekBarFormItem(sliderWidget, null, sliderValueDisplayWidget, inputView, Integer.parseInt(input.getMax()), Integer.parseInt(input.getMin()), Integer.parseInt(input.getStep()),
					item, input);

			if (input.getValue() != null) {
				// A SeekBar's progress starts at 0, so the stored value is shifted by the minimum.
				// For example, min 10 and value 25 give progress 15.
				sliderWidget.setProgress(Integer.parseInt(input.getValue()) - Integer.parseInt(input.getMin()));
			}
		}
			break;
		case DATE: {
			TextView dateWidget = (TextView) inputView.findViewById(R.id.spid_technical_input_value);
			formItem = new SpidDateChooserFormItem(dateWidget, inputView, item, input);
			((SpidDateChooserFormItem) formItem).setFragment(this);
			if (input.getValue() != null) {
				((SpidDateChooserFormItem) formItem).setDate(Date.parse(input.getValue()));
			}
		}
			break;
		case TIME: {
			TextView dateWidget = (TextView) inputView.findViewById(R.id.spid_technical_input_value);
			formItem = new SpidTimeChooserFormItem(dateWidget, inputView, item, input);
			((SpidTimeChooserFormItem) formItem).setFragment(this);
			if (input.getValue() != null) {
				((SpidTimeChooserFormItem) formItem).setDate(Date.parse(input.getValue()));
			}
		}
			break;
		case HIDDEN: {
			formItem = new SpidHiddenFormItem(input.getValue(), item, input);
		}
			break;
		case SCAN: {
			formItem = new EIImagePickerFormItem(inputView, this, new EIImagePickerFormItem.EIImagePickerListener() {
				@Override
				public void onCaptureError(Exception e) {
					Log.e(e);
				}
			}) {
				@Override
				public int getAddText() {
					return R.string.image_button_picker_text_add;
				}

				@Override
				public int getModifyText() {
					return R.string.image_button_picker_text_update;
				}
			};

			if (input.getValue() != null) {
				((EIImagePickerFormItem) formItem).setBase64Image(input.getValue());
			}
		}
			break;
		default:
			break;
		}

		return formItem;
	}

	private EIGenericFormItem addSpinner(SpidItem item, SpidInput input, View inputView) {
		Spinner spinnerWidget = (Spinner) inputView.findViewById(R.id.spid_technical_input);
		EISpinnerFormItem<SpidInputItem> spinnerItem = new SpidSpinnerFormItem<>(spinnerWidget, inputView, item, input);
		updateSpinnerItem(spinnerItem, input);

		spinnerItem.setOnItemSelectedListener(new EISpinnerFormItem.OnItemSelectedListener<SpidInputItem>() {
			@Override
			public void onItemSelected(SpidInputItem spinnerInputItem) {
				// a item has been selected from the spinner item, we trigger
				// the IF condition (if spinner items were part of an
				// IF condition)
				triggerConditions();
			}
		}, true);
		return spinnerItem;
	}

	public void updateSpinnerItem(EISpinnerFormItem spinnerItem, final SpidInput input) {
		Integer selectedPosition = null;
		// If several entries are flagged selected, the last one wins. If none is, the spinner
		// keeps the adapter's default position.
		for (int i = 0; i < input.getInputItems().size(); i++) {
			if (input.getInputItems().get(i).isSelected()) {
				selectedPosition = i;
			}
		}
		Spinner spinnerWidget = (Spinner) spinnerItem.getWidget();

		// Ignore-next-input is set both before setting the adapter and before setSelection,
		// because each can fire a selection callback. Those callbacks must not count as user
		// input.
		spinnerItem.setIgnoreNextInput(true);

		spinnerWidget.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Context ctx = getEIResourcesContext();
				LayoutInflater inflater = LayoutInflater.from(ctx);
				View spinnerView = inflater.inflate(ResourcesUtils.getLayout(ctx, input.getInputItemLayout()), parent, false);
				SpidTemplateMapping.fillView(spinnerView, input.getInputItems().get(position).getOutputs(), null);
				return spinnerView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return input.getInputItems().size();
			}

			@Override
			public Object getItem(int position) {
				return input.getInputItems().get(position);
			}
		});
		spinnerItem.setIgnoreNextInput(true);
		if (selectedPosition != null) {
			spinnerWidget.setSelection(selectedPosition);
		}
	}

	/**
	 * Should customize the form element about its label or other based on type
	 * 
	 * @param item
	 *            the spid item
	 * @param input
	 *            the input of the item
	 * @param inputView
	 *            the view of the input in the containing item
	 * @param inputType
	 *            the type of the input
	 * @param inputTechnicalId
	 *            the template id to use to build the element
	 * @param itemView
	 *            the view of the item (that is to say the holder of the input)
	 * @param itemLayoutId
	 *            the template id to use to build the item
	 */
	protected void customizeInput(SpidItem item, SpidInput input, View inputView, SpidInput.SpidInputType inputType, int inputTechnicalId, View itemView, int itemLayoutId) {
		if (shouldCustomizeInput(item, input, inputView, inputType, inputTechnicalId, itemView, itemLayoutId)) {
			switch (inputType) {
			case NUMBER:
			case TEXT:
			case PASSWORD: {
				EditText textWidget = (EditText) inputView.findViewById(R.id.spid_technical_input);
				if (input.getPlaceholder() != null) {
					textWidget.setHint(input.getPlaceholder());
				}
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Add some filters to the text field.
	 * 
	 * @param textWidget
	 *            the field to filter
	 * @param requirements
	 *            the requirement to use as a possible filter
	 */
	private void addInputFilters(EditText textWidget, ArrayList<SpidInputRequirement> requirements) {
		if (requirements == null) {
			return;
		}
		for (SpidInputRequirement spidInputRequirement : requirements) {
			switch (spidInputRequirement.getType()) {
			case MAX_LENGTH:
				try {
					// setFilters replaces every existing filter, so only the last MAX_LENGTH
					// requirement stays in effect.
					textWidget.setFilters(new InputFilter[] { new InputFilter.LengthFilter(Integer.parseInt(spidInputRequirement.getValue())) });
				} catch (NumberFormatException e) {
					Log.e(e);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Add the conditions to the form
	 */
	private void addConditions() {

		// Find the applicable conditions
		for (Map.Entry<View, SpidItem> itemsEntry : formViewsItemsMap.entrySet()) {
			if (itemsEntry.getValue().hasCondition()) {
				conditions.add(new SpidFormCondition(itemsEntry.getKey(), itemsEntry.getValue(), getEiForm().getItems(), formItemsIdMap));
			}
		}

		// Add parents conditions
		for (SpidFormCondition itemCondition : conditions) {
			itemCondition.findParentsConditions(conditions);
		}
		triggerConditions();
	}

	/**
	 * Trigger all the conditions according to the previous set
	 */
	private void triggerConditions() {
		for (SpidFormCondition condition : conditions) {
			triggerCondition(condition);
		}
	}

	/**
	 * Trigger the condition according to the previous set
	 * 
	 * @param itemCondition
	 *            the condition to trigger
	 */
	private void triggerCondition(SpidFormCondition itemCondition) {
		// Visibility is read from the view itself, so the current on-screen state is the
		// reference. Any other code that changes this view's visibility changes whether this call
		// flips it.
		boolean viewVisible = itemCondition.getView().getVisibility() == View.VISIBLE;
		boolean conditionMet = itemCondition.isMet();
		// If view was visible and conditions are not met anymore :
		// it means that we must hide the view.
		// Similarly, if the view is not visible but conditions are met
		// it means we must show the view.
		if (viewVisible != conditionMet) {
			// Flip only when the visible state disagrees with the condition, then recurse into
			// child conditions so that dependent views are re-evaluated against the new visibility
			// of their parent. Views that are already in the right state stop the recursion.
			itemCondition.getView().setVisibility(conditionMet ? View.VISIBLE : View.GONE);
			for (SpidFormCondition condition : itemCondition.getChildrenConditions()) {
				triggerCondition(condition);
			}
		}
	}

	/**
	 * Check whether the conditions of the item corresponding to the
	 * EIGenericFormItem are met.
	 * 
	 * @param eiFormItem
	 *            the corresponding EIGenericFormItem
	 * @return true if it is ok to add it to the final request.
	 */
	private boolean areConditionMetForSpidInputName(EIGenericFormItem eiFormItem) {
		SpidItem associatedSpidItem = formItemsSpidItemsMap.get(eiFormItem);
		for (SpidFormCondition condition : conditions) {
			// Only the first condition whose item matches decides. An item with no condition is
			// always considered shown and is sent.
			if (associatedSpidItem.equals(condition.getItem())) {
				return condition.isMet();
			}
		}
		return true;
	}

	/**
	 * Updating the display of the item according to the UI SDK. This method is
	 * launched each time the fillFormView() method is called.
	 * 
	 * @param item
	 *            the SpidItem to display
	 * @param itemView
	 *            the associated view
	 */
	public abstract void updateVisibilityState(SpidItem item, View itemView);

	/**
	 * Updating the display of the item according to the UI SDK. This method is
	 * launched each time a error state is raised.
	 * 
	 * @param item
	 *            the SpidItem is error state
	 * @param v
	 *            the associated view
	 */
	public abstract void updateErrorState(SpidItem item, View v);

	/**
	 * Method to implement to get the cancel and submit buttons of the form.
	 * 
	 * @param submitAction
	 *            the submit action
	 * @param cancelAction
	 *            the cancel action
	 */
	protected abstract void onValidateCancelButtonsRequested(SpidAction submitAction, SpidAction cancelAction);

	// ========================================================================
	// EVENTS
	// ========================================================================

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (willDisplayASpidView()) {
			SpidFragmentCommon.onCreateOptionsMenu(menu, this, getSpidView());
		}
	}

	// ========================================================================
	// FORM ADVANCED FEATURES
	// ========================================================================

	/**
	 * Whether customizeInput() should customize the input view (for example
	 * by setting its placeholder as hint).
	 * 
	 * @param item
	 *            the spid item
	 * @param input
	 *            the input of the item
	 * @param inputView
	 *            the view of the input in the containing item
	 * @param inputType
	 *            the type of the input
	 * @param inputTechnicalId
	 *            the template id to use to build the element
	 * @param itemView
	 *            the view of the item (that is to say the holder of the input)
	 * @param itemLayoutId
	 *            the template id to use to build the item
	 * @return true if the SpidFormFragmentTemplate must customize the input
	 *         view, false otherwise
	 */
	protected boolean shouldCustomizeInput(SpidItem item, SpidInput input, View inputView, SpidInput.SpidInputType inputType, int inputTechnicalId, View itemView, int itemLayoutId) {
		return true;
	}

	// ========================================================================
	// KEYBOARD + IME FEATURES
	// ========================================================================

	@Override
	protected boolean shouldDisplayKeyboardOnCreation() {
		return shouldFocusFirstMeaningfulInputOnCreation();
	}

	/**
	 * @return true if this form should focus the first meaningful input (i.e.
	 *         place the cursor on the first EditText and sometimes display the
	 *         keyboard). Override this method if you want to precise which form
	 *         field should be focused
	 */
	protected boolean shouldFocusFirstMeaningfulInputOnCreation() {
		return false;
	}

	/**
	 * Display the keyboard on the first meaningful input of the form (i.e.
	 * place the cursor on the first EditText and sometimes display the
	 * keyboard)
	 */
	private void focusFirstMeaningfulInput() {
		if (!shouldFocusFirstMeaningfulInputOnCreation()) {
			return;
		}
		EIGenericFormItem firstItemInError = null;
		EIGenericFormItem firstEditableItem = null;
		// Items hidden by conditions or not editable are skipped. An item in error takes priority
		// over the first plain editable item. The SpidItem is read from the map filled for every
		// input, as the image picker item is no SpidFormItem.
		for (EIGenericFormItem formItem : getEiForm().getItems()) {
			SpidItem spidItem = formItemsSpidItemsMap.get(formItem);
			if (!formItem.isUserEditable() || !areConditionMetForSpidInputName(formItem)) {
				continue;
			}
			if (spidItem.hasError()) {
				firstItemInError = formItem;
				break;
			}
			if (firstEditableItem == null) {
				firstEditableItem = formItem;
			}
		}
		if (firstItemInError != null) {
			firstItemInError.showInputMethod();
		} else if (firstEditableItem != null) {
			firstEditableItem.showInputMethod();
		}
	}

	/**
	 * Set up the IME Action of the keyboard so that it calls validate form or
	 * focus the next input that meets the conditions.
	 *
	 * @param editText
	 *            the EditText that was just instantiated.
	 */
	private void setIMEAction(EditText editText, final EIGenericFormItem item) {

		EIGenericFormItem nextItem = getNextFocusableItem(item);
		// DONE on the last editable field submits the form; NEXT moves to the next one. This is
		// fixed at creation, so items that later become hidden still count.
		if (nextItem == null) {
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else {
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					formWasValidated();
					return true;
				} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
					focusNextInput(item);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Focus the next EditText according to the EIGenericFormItem that was
	 * passed as a argument.
	 *
	 * @param currentItem
	 *            the EIGenericFormItem containing the EditText (widget) that
	 *            received a Next action.
	 */
	public void focusNextInput(EIGenericFormItem currentItem) {
		EIGenericFormItem nextItem = getNextFocusableItem(currentItem);
		if (nextItem != null) {
			nextItem.showInputMethod();

			// if the next displayed input method is of type OTHER (which means
			// it won't hide the current keyboard), or if the current input
			// method isn't a keyboard, we manually hide the current one
			if (nextItem.getInputMethod() == EIGenericFormItem.EIInputMethod.OTHER
					|| currentItem.getInputMethod() != EIGenericFormItem.EIInputMethod.KEYBOARD) {
				currentItem.hideInputMethod();
			}
		}
	}

	/**
	 * Get the next item in the form that is an input, starting from the
	 * currentItem
	 *
	 * @param currentItem
	 *            item from which the search should be started.
	 * @return the closest next EIGenericFormItem that is an input and null if
	 *         none were found
	 */
	private EIGenericFormItem getNextFocusableItem(EIGenericFormItem currentItem) {
		int currentIndex = getEiForm().getItems().indexOf(currentItem);
		EIGenericFormItem nextItem = null;
		// Linear scan forward from the current item's position in the form's item list; the first
		// later item that is user editable wins. Visibility and conditions are not checked here,
		// so a hidden but editable item can be returned. If currentItem is not in the list,
		// indexOf gives -1 and the scan starts at index 0.
		while (currentIndex < getEiForm().getItems().size() - 1) {
			currentIndex++;
			nextItem = getEiForm().getItems().get(currentIndex);
			if (nextItem.isUserEditable()) {
				return nextItem;
			}
		}
		return null;
	}

	// ========================================================================
	// SPID FEATURES
	// ========================================================================

	@Override
	public void onSpidServiceResponse(SpidResponse spidResponse, SpidWebServiceInterface webServiceCall) {
		if (webServiceCall.isDynamicLoading()) {
			// A dynamic refresh keeps the server's new form parameters, so the next submit sends
			// them. A response without a view leaves the old ones in place.
			if (spidResponse.getView() != null) {
				getSpidView().setFormParameters(spidResponse.getView().getFormParameters());
			}
			spidFormDynamicLoading.refreshDisplay((SpidView) spidResponse.getContent(), webServiceCall);
		} else {
			SpidActivity.startWithSpidResponse(spidResponse, this, webServiceCall.getCallingView());
		}
	}

	@Override
	public void onError(WebServiceException webServiceException, WebService webService) {
		super.onError(webServiceException, webService);
		if (willDisplayASpidView()) {
			spidFormDynamicLoading.onError(webService);
		}
	}

	/**
	 * Will be called once the dynamic loading is finished and every components
	 * of the Form has been successfully updated.
	 */
	public abstract void onDynamicRefreshOver();

	/**
	 * Will be called as soon as the onDynamicService call triggers.
	 */
	public abstract void onDynamicRefreshRunning();

	/**
	 * Will be called when the dynamic refresh fails.
	 * <p>
	 * <em>retryHandler</em> has to be set as a OnClickListener and applied to
	 * the button that should retry the request
	 * 
	 * @see {@link View.OnClickListener}
	 * @param retryHandler
	 *            the listener that when the user clicks on the button call the
	 *            submitForm executing again the request if the button was
	 *            clicked or cancel the dialog if cancel was clicked
	 */
	public abstract void onDynamicRefreshError(View.OnClickListener retryHandler);

	@Override
	protected int getErrorReloadLayoutId() {
		return 0;
	}

	@Override
	public boolean drawDividers() {
		return false;
	}

	@Override
	public boolean drawDividerForLastItemInSection() {
		return false;
	}

	@Override
	public void onDetailElementAdded(SpidItem spidItem, EIDetailElement detailElement) {
		// do nothing by default
	}
}
