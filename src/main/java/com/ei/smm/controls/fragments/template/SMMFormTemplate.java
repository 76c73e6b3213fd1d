/*
 * Adapts the SPID form fragment template with material-style form items and app-specific buttons,
 * while delegating lifecycle, error-layout and web-service callbacks to a shared SMMFragCommonImpl
 * helper. The text-input helpers form a chain: each shortcut fills in a default hint, input type
 * or icon and ends in addTextInput(layoutId, title, hint), which builds the item via getTextInput
 * and registers it with addTextInputItem before the input type is applied. getTextInput chooses
 * where the title and hint go depending on whether the layout holds a TextInputLayout.
 * validateForm clears every item's error state before the base validation runs, and several
 * display hooks are left empty.
 */
package com.ei.smm.controls.fragments.template;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ei.form.item.EICheckboxFormItem;
import com.ei.form.item.EIGenericFormItem;
import com.ei.form.item.EISpinnerFormItem;
import com.ei.form.item.EITextInputFormItem;
import com.ei.smm.R;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.smm.form.SMMSpinnerAdapter;
import com.ei.smm.form.item.SMMTextInputFormItem;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.controls.templates.SpidFormFragmentTemplate;
import com.ei.webservice.WebService;
import com.ei.webservice.exceptions.WebServiceException;

import java.util.List;

/**
 * SPID Form Fragment template.
 * - Override all empty/simple methods to customize the display
 * - Override any other method to customize the entire workflow
 */
public abstract class SMMFormTemplate extends SpidFormFragmentTemplate {

    // To handle textInputLayouts animations
    protected final long TEXT_INPUT_LAYOUT_ANIMATION_DELAY = 500;
    /**
     * Shared helper built with this fragment; lifecycle, service callbacks and floating action
     * buttons all go through this single instance.
     */
    private final SMMFragCommonImpl commonFragImpl = new SMMFragCommonImpl(this);

    // Lifecycle //

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Base setup runs first, then the helper gets the same view and saved state.
        commonFragImpl.onViewCreated(view, savedInstanceState);
    }

    // Getters //

    @Override
    public Integer getValidateButtonLayoutId() {
        // Accent-styled validation button layout; addValidateCancelButtons below uses the plain
        // validation layout instead.
        return R.layout.common_formitem_button_validation_accent;
    }

    @Override
    public int getErrorReloadLayoutId() {
        return commonFragImpl.getErrorReloadLayoutId();
    }

    @Override
    public boolean willDisplayASpidView() {
        return commonFragImpl.willDisplayASpidView();
    }

    // Service callbacks //

    @Override
    public void onError(WebServiceException exception, WebService webService) {
        // The helper runs before the base class in each of the three service callbacks.
        commonFragImpl.onError(exception, webService);
        super.onError(exception, webService);
    }

    @Override
    public void onServiceStarted(WebService webService) {
        commonFragImpl.onServiceStarted(webService);
        super.onServiceStarted(webService);
    }

    @Override
    public void onServiceFinished(WebService webService) {
        commonFragImpl.onServiceFinished(webService);
        super.onServiceFinished(webService);
    }

    // Item add //

    // Text input
    public EITextInputFormItem addTextInput(String title) {
        // Plain text input: no hint and the DEFAULT input type.
        return addTextInput(title, null, EITextInputFormItem.EIInputType.DEFAULT);
    }

    public EITextInputFormItem addTextInput(String title, String hint) {
        return addTextInput(title, hint, EITextInputFormItem.EIInputType.DEFAULT);
    }

    public EITextInputFormItem addAmountTextInput(String title, String unit) {
        return addAmountTextInput(title, null, unit);
    }

    public EITextInputFormItem addAmountTextInput(String title, String hint, String unit) {
        // The chain passes a null unit to getTextInput, so the unit label is filled in here after
        // the item exists. Unlike getTextInput, an empty unit string still makes the label visible
        // here, with empty text.
        EITextInputFormItem textInputFormItem = addTextInput(title, hint, EITextInputFormItem.EIInputType.DECIMAL);

        if (unit != null) {
            TextView unitTV = (TextView) textInputFormItem.getLayout().findViewById(R.id.unit_TV);
            unitTV.setVisibility(View.VISIBLE);
            unitTV.setText(unit);
        }

        return textInputFormItem;
    }

    public EITextInputFormItem addDecimalTextInput(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.DECIMAL);
    }

    public EITextInputFormItem addNumericTextInput(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.NUMERIC);
    }

    public EITextInputFormItem addMultiLineTextInput(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.MULTILINE);
    }

    public EITextInputFormItem addEmail(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.EMAIL);
    }

    public EITextInputFormItem addLogin(String title) {
        // Login and password fields reuse the icon overload with fixed person and lock drawables.
        return addTextInput(title, null, EITextInputFormItem.EIInputType.LOGIN, R.drawable.ic_person);
    }

    public EITextInputFormItem addPassword(String title) {
        return addTextInput(title, null, EITextInputFormItem.EIInputType.PASSWORD, R.drawable.ic_lock);
    }

    public EITextInputFormItem addTextInput(String title, String hint, EITextInputFormItem.EIInputType inputType, int pictoResId) {
        // The icon is set on the layout of the item that has already been added, tinted with the
        // textInputLayoutIconTint color from the app resources.
        EITextInputFormItem etfi = addTextInput(title, hint, inputType);

        ImageView picto = (ImageView) etfi.getLayout().findViewById(R.id.picto_IV);
        picto.setImageResource(pictoResId);
        picto.setVisibility(View.VISIBLE);
        picto.setColorFilter(ContextCompat.getColor(getEIResourcesContext(), R.color.textInputLayoutIconTint));

        return etfi;
    }

    public EITextInputFormItem addTextInput(String title, String hint, EITextInputFormItem.EIInputType inputType) {
        int layoutId = R.layout.material_formitem_textinput;
        // Every typed shortcut uses the material text-input layout; the type is applied only after
        // the item has been built and added.
        EITextInputFormItem etfi = addTextInput(layoutId, title, hint);
        etfi.applyType(inputType);
        return etfi;
    }

    @Override
    public EITextInputFormItem addTextInput(int layoutId, String title, String hint) {
        // The unit is always null on this path, so getTextInput leaves the unit label hidden.
        return addTextInputItem(getTextInput(layoutId, title, hint, null));
    }

    @Override
    public EITextInputFormItem getTextInput(int layoutId, String title, String hint, String unit) {
        // Get layout, associate label and add item
        View layout = getViewRootAndSetTitle(layoutId, title);

        // Get title, textView unit and editText
        EditText input_ET = (EditText) layout.findViewById(R.id.input_ET);
        TextView title_TV = (TextView) layout.findViewById(R.id.title_TV);

        // Update unit
        if (unit != null) {
            // A null unit skips the lookup; an empty one finds the label but leaves it hidden.
            TextView unit_TV = (TextView) layout.findViewById(R.id.unit_TV);
            if (!"".equals(unit)) {
                unit_TV.setVisibility(View.VISIBLE);
                unit_TV.setText(unit);
            }
        }

        // Setup textViews
        final View textInputLayout = layout.findViewById(R.id.input_TIL);
        // Layouts without an input_TIL view take the plain branch below, which writes straight to
        // the title label and the EditText.
        if (textInputLayout != null) {

            // Enable the hint animation after a delay
            // The hint animation is switched on only after 500 ms, so the initial setHint calls
            // below do not animate. The task runs on the UI thread.
            textInputLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((TextInputLayout) textInputLayout).setHintAnimationEnabled(true);
                }
            }, TEXT_INPUT_LAYOUT_ANIMATION_DELAY);

            // if hint is specified, the title goes to a separate label over the edittext and the hint is printed instead of the title.
            if (hint != null) {
                // Example: title "Amount" with hint "0.00" shows "Amount" in the small hint_title
                // label and "0.00" as the floating hint; with a null hint, "Amount" becomes the
                // floating hint and hint_title is not touched.
                TextView titleSmall = (TextView) layout.findViewById(R.id.hint_title);
                titleSmall.setVisibility(View.VISIBLE);
                titleSmall.setText(title);
                ((TextInputLayout) textInputLayout).setHint(hint);
            } else {
                ((TextInputLayout) textInputLayout).setHint(title);
            }
        } else {
            if (title_TV != null) {
                title_TV.setText(title);
            }
            // A null hint becomes an empty string, so any hint the layout set on the EditText is
            // replaced.
            input_ET.setHint(hint == null ? "" : hint);
        }

        // The returned item wraps the EditText, the title label (null when the layout has none)
        // and the root layout.
        return new SMMTextInputFormItem(input_ET, title_TV, layout);
    }

    public EICheckboxFormItem addCheckbox(String title, Boolean checked) {
        return addCheckbox(R.layout.material_formitem_checkbox, title, checked, R.id.spid_technical_input);
    }

    public <T> EISpinnerFormItem<T> addSpinner(String title, List<T> itemsList, EISpinnerFormItem.OnItemSelectedListener<T> selectionCallback) {
        // Items are wrapped in an SMMSpinnerAdapter and shown with the material spinner layout;
        // selections go to selectionCallback.
        return addSpinner(R.layout.material_formitem_spinner, title, new SMMSpinnerAdapter<>(itemsList), selectionCallback);
    }

    @Override
    public void validateForm() {

        // Clears the message and error flag on every item, so an item fixed since the last attempt
        // no longer carries its old error when the base validation runs.
        for (EIGenericFormItem item : eiForm.getItems()) {
            item.setErrorMessage(null);
            item.setInError(false);
        }
        super.validateForm();

    }

    public void addValidateCancelButtons(String validateLabel, String cancelLabel) {
        // Builds the buttons with the button holder and the plain, non-accent validation layout,
        // passing null as the last argument.
        addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation, validateLabel, cancelLabel, null);
    }

    public void addFloatingActionButton(int iconId, SMMFragCommonImpl.FABListener listener) {
        commonFragImpl.addFloatingActionButton(iconId, listener);
    }

    @Override
    protected void onValidateCancelButtonsRequested(SpidAction validateButton, SpidAction cancelButton) {
        // do nothing
    }

    /**
     * The dynamic-refresh and item-state hooks are empty and do not call the base versions, so
     * refresh progress, refresh errors and per-item visibility or error changes produce no display
     * unless a subclass overrides them.
     */
    @Override
    public void onDynamicRefreshError(View.OnClickListener reloadRefreshOnClickListener) {
    }

    @Override
    public void onDynamicRefreshOver() {
    }

    @Override
    public void onDynamicRefreshRunning() {
    }

    @Override
    public void updateVisibilityState(SpidItem currentItem, View currentView) {

    }

    @Override
    public void updateErrorState(SpidItem currentItem, View currentView) {

    }
}
