/*
 * Shows a spid form and places its validate and cancel actions either as form buttons or in the
 * toolbar, depending on ProjectConfiguration. In toolbar mode the actions are stored:
 * onCreateOptionsMenu adds the validate menu item, and addCancelAction sets the navigation icon,
 * both when the buttons are requested and again in onAttach. Text, number and password inputs take
 * their label as a floating TextInputLayout hint. The dynamic refresh callbacks record a state
 * that updateDynamicDisplayView turns into the loading and error views. Item errors and visibility
 * are written to each item's container view.
 */
package com.ei.smm.controls.fragments.spid;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ei.smm.R;
import com.ei.smm.configuration.ProjectConfiguration;
import com.ei.smm.controls.fragments.common.SMMFragCommonImpl;
import com.ei.smm.controls.fragments.template.SMMFormTemplate;
import com.ei.spidengine.bo.SpidAction;
import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;
import com.ei.spidengine.utils.SpidUtils;
import com.ei.utils.ResourcesUtils;

/**
 * Class used to create the fragment view associated to a SpidForm object in an activity.
 */

public class SMMFormFragment extends SMMFormTemplate {

    /**
     * Each dynamic refresh callback sets one of these states, and updateDynamicDisplayView turns
     * it into the visibility of the loading and error views.
     */
    public enum DynamicLoadingState {
        IDLE, LOADING, ERROR
    }

    /**
     * Set only in toolbar mode; onCreateOptionsMenu and addCancelAction read these, and do nothing
     * while they are null.
     */
    private SpidAction validateAction;
    private SpidAction cancelAction;
    private DynamicLoadingState dynamicLoadingState = DynamicLoadingState.IDLE;
    /**
     * Stays attached to the error view after the state leaves ERROR, but the view is then hidden.
     */
    private View.OnClickListener dynamicRetryListener = null;

    @Override
    public boolean willDisplayASpidView() {
        return true;
    }

    @Override
    protected void onValidateCancelButtonsRequested(SpidAction validate, SpidAction cancel) {
        // Button mode puts the actions in the form layout and does not store them, so the toolbar
        // gets no validate item or navigation icon.
        if (ProjectConfiguration.useButtonsForValidation()) {
            // A missing action passes a null title.
            String validateName = validate!= null?validate.getTitle():null;
            String cancelName = cancel!= null?cancel.getTitle():null;
            addValidateModifyCancelButtons(R.layout.common_formitem_button_holder, R.layout.common_formitem_button_validation, validateName, cancelName, null);
        } else {
            this.validateAction = validate;
            this.cancelAction = cancel;
            // With no activity yet the actions are only stored; onAttach applies the cancel icon
            // later.
            if (getEIActivity()!=null) {
                addCancelAction();
                // Makes the framework rebuild the options menu, so onCreateOptionsMenu runs again
                // and can add the validate item.
                getEIActivity().invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (validateAction!=null) {
            inflater.inflate(R.menu.menu_validate, menu);
            MenuItem item = menu.findItem(R.id.validate);
            item.setTitle(validateAction.getTitle());
            // The icon resource is looked up by the action's local icon name.
            item.setIcon(ResourcesUtils.getDrawableId(getEIActivity(), validateAction.getLocalIcon()));
            item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    validateForm();
                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Applies the stored cancel action again each time the fragment is attached to an
        // activity; nothing happens when none is stored.
        addCancelAction();
    }

    private void addCancelAction() {
        if (cancelAction!=null) {
            // The cancel action replaces the toolbar's navigation icon and its click handler.
            getEIActivity().getToolbar().setNavigationIcon(ResourcesUtils.getDrawableId(getEIActivity(), cancelAction.getLocalIcon()));
            getEIActivity().getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel link is handled like any other spid link, with the tapped
                    // navigation view as its source.
                    SpidUtils.handleLinkClick(cancelAction.getLink()
                            , null
                            , SMMFormFragment.this
                            , v);
                }
            });
        }
    }

    @Override
    public View onCreateMainViewWithCache(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateMainViewWithCache(inflater, container, savedInstanceState);
        // Runs after super so that both the spid view and its root view already exist.
        SMMFragCommonImpl.addFirstSubHeaderMargin(this.getSpidView(), view);
        return view;
    }

    // ************************************************************************************************************
    // PROTECTED METHODS
    // ************************************************************************************************************

    @Override
    protected void customizeInput(SpidItem item
            , SpidInput spidInput
            , View inputView
            , SpidInput.SpidInputType type
            , int textWidth
            , View titleView
            , int screenWidthWithoutBorderMargins) {
        super.customizeInput(item, spidInput, inputView, type, textWidth, titleView, screenWidthWithoutBorderMargins);

        // Only text, number and password inputs get a floating hint; other types keep the parent's
        // setup unchanged.
        switch (spidInput.getType()) {
        case TEXT:
        case NUMBER:
        case PASSWORD:
            final boolean placeHolderFilled = !TextUtils.isEmpty(spidInput.getPlaceholder());
            // For these types, inputView must contain input_TIL and titleView must contain title.
            final TextInputLayout textInputLayout = (TextInputLayout) inputView.findViewById(R.id.input_TIL);
            final TextView title = (TextView) titleView.findViewById(R.id.title);

            // Turns on the hint animation only after 500 ms, so setting the initial hint does not
            // animate. The task runs on the UI thread.
            textInputLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textInputLayout.setHintAnimationEnabled(true);
                }
            }, TEXT_INPUT_LAYOUT_ANIMATION_DELAY);

            // With no placeholder the title row is hidden and its text becomes the hint; the
            // watcher copies any later title change into the hint and keeps the title hidden.
            if (!placeHolderFilled) {
                title.setVisibility(View.GONE);
                title.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        textInputLayout.setHint(s);
                        title.setVisibility(View.GONE);
                    }
                });
            }

            // A placeholder "Email" gives the hint "Email" and the title stays shown; no
            // placeholder and a title "Name" give the hint "Name" with the title hidden.
            CharSequence hint = placeHolderFilled?spidInput.getPlaceholder():title.getText();
            textInputLayout.setHint(hint);
        }
    }

    // ************************************************************************************************************
    // INTERFACE METHODS
    // ************************************************************************************************************

    @Override
    public void onDynamicRefreshOver() {
        // Leaving the refresh hides both the loading and the error view.
        dynamicLoadingState = DynamicLoadingState.IDLE;
        updateDynamicDisplayView();
    }

    @Override
    public void onDynamicRefreshRunning() {
        dynamicLoadingState = DynamicLoadingState.LOADING;
        updateDynamicDisplayView();
    }

    @Override
    public void onDynamicRefreshError(View.OnClickListener onClickListener) {
        dynamicLoadingState = DynamicLoadingState.ERROR;
        // The retry listener supplied with the error is kept and attached to the error view.
        this.dynamicRetryListener = onClickListener;
        updateDynamicDisplayView();
    }

    private void updateDynamicDisplayView() {
        // Without a view the recorded state is kept but nothing is updated on screen.
        if (getView()==null) {
            return;
        }
        boolean error = false;
        boolean running = false;
        // IDLE hides both views, LOADING shows only the running view, ERROR shows only the error
        // view.
        switch (dynamicLoadingState) {
        case IDLE:
            break;
        case LOADING:
            running = true;
            break;
        case ERROR:
            error = true;
            break;
        }
        View errorView = getView().findViewById(R.id.dynamic_loading_error);
        errorView.setOnClickListener(dynamicRetryListener);
        errorView.setVisibility(error?View.VISIBLE:View.GONE);

        getView().findViewById(R.id.dynamic_loading_running).setVisibility(running?View.VISIBLE:View.GONE);
    }

    // ************************************************************************************************************
    // PROTECTED INTERFACE METHODS
    // ************************************************************************************************************

    @Override
    public void updateErrorState(SpidItem item, View container) {
        // Nothing is updated when the item has no container.
        if (container==null) {
            return;
        }
        // A single text-like input shows the error on its TextInputLayout; an empty error turns
        // error display off, and the early return skips the separate error TextView.
        if (item.getInputs()!=null && item.getInputs().size()==1) {
            switch (item.getInputs().get(0).getType()) {
                case TEXT:
                case NUMBER:
                case PASSWORD:
                    TextInputLayout et = (TextInputLayout) container.findViewById(R.id.input_TIL);
                    et.setError(item.getError());
                    et.setErrorEnabled(!TextUtils.isEmpty(item.getError()));
                    return;
            }
        }
        View errorView = container.findViewById(R.id.error);
        // Containers with no TextView under the id error are left as they are.
        if (errorView==null || !(errorView instanceof TextView)) {
            return;
        }
        // A non-empty error is shown in the TextView; an empty or null error hides it.
        if (!TextUtils.isEmpty(item.getError())) {
            ((TextView) errorView).setText(item.getError());
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateVisibilityState(SpidItem item, View container) {
        if (container==null) {
            return;
        }
        // Any state other than VISIBLE becomes GONE rather than INVISIBLE, so the hidden item
        // takes no space in the layout.
        int newVisibility = View.GONE;
        if (item.getVisibility() == SpidItem.SpidVisibility.VISIBLE) {
            newVisibility = View.VISIBLE;
        }
        container.setVisibility(newVisibility);
    }
}
