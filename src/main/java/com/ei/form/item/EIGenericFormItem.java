package com.ei.form.item;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;
import com.ei.form.requirements.message.EIRequirementErrorMessage;
import com.ei.form.requirements.message.EIRequirementErrorMessageEmptyOrBad;
import com.ei.form.requirements.message.EIRequirementErrorMessageHolder;
import com.ei.form.requirements.message.EIRequirementErrorMessageSimple;
import com.ei.webservice.RequestParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * This extensible generic class is meant to provide a layout container + methods to validate a form item
 * <p/>
 * This class is the highlevel structure for all the different possible types of
 * items within a form.
 * You can extend it to create your own.
 * EIGenericFormItem are enclosed within EIForm objects
 * <p/>
 * Each EIGenericFormItem has one View layout and an optional title.
 */
public abstract class EIGenericFormItem {

    public enum EIInputMethod {
        KEYBOARD,
        OTHER
    }

    /**
     * Items from setRequirements are validated in list order, and each failure adds its own error.
     */
    private ArrayList<EIRequirement> requirements = new ArrayList<>();
    private CharSequence errorMessage;
    /**
     * This holds a layout in which you can fetch the holded elements.
     * <p/>
     * A layout can be a nested set of views.
     */
    private View layout = null;
    private final TextView title;

    private Serializable rawRestoreValue;

    /**
     * Flag used to store the error status of the item.
     */
    private boolean inError = false;


    /**
     * List of listeners to notify when item value changes
     */
    private ArrayList<EIFormItemListener> listeners = new ArrayList<>();

    public EIGenericFormItem(final View layout) {
        this.layout = layout;
        title = null;
    }

    public EIGenericFormItem(final View layout, final TextView title) {
        this.layout = layout;
        this.title = title;
    }

    /**
     * Use this method to associate a message to this EIGenericFormItem when it's invalid.
     */
    public void setErrorMessage(final CharSequence errorMessage) {
        this.errorMessage = errorMessage;
    }

    public CharSequence getErrorMessage() {
        return errorMessage;
    }

    //<editor-fold desc="Properties">
    public View getLayout() {
        return layout;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        // Throws when the item was built without a title.
        this.title.setText(title);
    }

    public ArrayList<EIRequirement> getRequirements() {
        return requirements;
    }

    public void setRequirements(final ArrayList<EIRequirement> requirements) {
        this.requirements = requirements;
    }

    /**
     * Getter to retrieve the value stored for a later restore.
     *
     * @return the object to retrieve
     */
    public Serializable getRawRestoreValue() {
        return rawRestoreValue;
    }


    /**
     * This is the setter for the object to restore.
     *
     * @param rawRestoreValue the value to safely store
     */
    public void setRawRestoreValue(final Serializable rawRestoreValue) {
        this.rawRestoreValue = rawRestoreValue;
    }
    //</editor-fold>

    /**
     * Add a requirement
     *
     * @param requirement requirement
     */
    public void addRequirement(final EIRequirement requirement) {
        this.requirements.add(requirement);
    }

    /**
     * Requirements added through the array and list forms carry no message holder, so their errors
     * return a null message.
     */
    public void addRequirement(final EIRequirement[] requirements) {
        for (EIRequirement requirement : requirements) {
            this.requirements.add(requirement);
        }
    }

    public void addRequirement(final List<EIRequirement> requirements) {
        this.requirements.addAll(requirements);
    }

    /**
     * Register a requirement that has a method as errornessage/string code
     *
     * @param requirement  requirement
     * @param errorMessage message of error
     */
    public void addRequirement(final EIRequirement requirement, final String errorMessage) {
        addRequirement(requirement, new EIRequirementErrorMessageSimple(errorMessage));
    }

    /**
     * Register a requirement that has a method as errornessage/string code
     *
     * @param requirement  requirement
     * @param emptyMessage message of error in view of empty item
     * @param badMessage   message of error in view of bad item
     */
    public void addRequirement(final EIRequirement requirement, final String emptyMessage, final String badMessage) {
        addRequirement(requirement, new EIRequirementErrorMessageEmptyOrBad(emptyMessage, badMessage));
    }

    /**
     * Register a requirement that has a specific way to handle error messages
     *
     * @param requirement requirement
     * @param eiRequirementErrorMessage requirement error message interface offering a method
     */
    public void addRequirement(final EIRequirement requirement, final EIRequirementErrorMessage eiRequirementErrorMessage) {
        // The requirement is wrapped, so isValid can copy its message strategy onto the error. The
        // wrapper is what is stored and checked.
        this.requirements.add(new EIRequirementErrorMessageHolder(requirement, eiRequirementErrorMessage));
    }

    /**
     * Removes all requirements you may have added to this item.
     */
    public void removeAllRequirements() {
        this.requirements.clear();
    }

    /**
     * This method is basically used to know if all requirements are fulfilled.
     * <p/>
     * Use this method to check if item does fulfill all requirements.
     *
     * @param errors initialized list to retrieve errors
     * @return true if all requirements are met
     */
    public boolean isValid(final ArrayList<EIFormError> errors) {
        // Each requirement gets a new error object that it can fill. Only failures are added to
        // errors, which must not be null when any requirement fails.
        boolean isValid = true;
        for (EIRequirement requirement : requirements) {
            final EIFormError error = new EIFormError(this);
            // getObject is called again for each requirement, so a subclass should return the same
            // value each time during one validation.
            if (!requirement.isObjectValid(getObject(), error)) {
                if (requirement instanceof EIRequirementErrorMessageHolder) {
                    error.setRequirementErrorMessage(((EIRequirementErrorMessageHolder) requirement).getEiRequirementErrorMessage());
                }
                errors.add(error);
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Use this method to get the current value of this EIGenericFormItem. By value, we consider the raw internal EIObject.
     *
     * @return the internal EIObject.
     */
    public abstract Object getObject();

    /**
     * To get the value of this item as it should be sent in a RequestParameter.
     *
     * @return the value of the item
     */
    public abstract Object getValue();

    public RequestParameter toRequestParameter(final String paramName) {
        return new RequestParameter(paramName, getValue());
    }

    /**
     * Call this method to save the item's current value as its raw restore value.
     */
    public abstract void saveValue();

    /**
     * This method is used to set this item's value from another form item.
     *
     * @param newItem form item from which extract values
     */
    public abstract void setValueFrom(final EIGenericFormItem newItem);

    /**
     * The interface used for EIFormItem listeners
     */
    public interface EIFormItemListener {

        void onItemValueChanged(Object newValue);
    }

    /**
     * Get the list of listeners of this form item
     *
     * @return list of EIFormItemListener
     */
    public ArrayList<EIFormItemListener> getListeners() {
        return this.listeners;
    }

    /**
     * Add a listener when the object changes in the EIGenericFormItem
     *
     * @param listener listener to add an item
     */
    public void addListener(final EIFormItemListener listener) {
        // Duplicate listeners are ignored, so each one is notified once for each change.
        if (!getListeners().contains(listener)) {
            getListeners().add(listener);
        }
    }

    /**
     * Returns the current input method of the item
     *
     * @return input method type
     */
    public EIInputMethod getInputMethod() {
        return EIInputMethod.OTHER;
    }

    /**
     * Method called to show the input method (keyboard) of the item
     */
    public void showInputMethod() {
        // Empty by default
    }

    /**
     * Method called to hide the input method of the item
     * (if an input method is opened, it will be closed)
     */
    public void hideInputMethod() {
        // Empty by default
    }

    /**
     * Checks whether an empty field
     *
     * @return true if item is empty
     */
    public abstract boolean isEmpty();


    /**
     * Makes the layout visible or gone
     *
     * @param visible true if xml view should be visible, false if gone
     */
    public void setVisible(final boolean visible) {
        if (visible) {
            // Throws for items with no layout, such as hidden items.
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets inError to true/false.
     * This can be consumed to show Error feedback to user
     *
     * @param inError true if item is in error
     */
    public void setInError(final boolean inError) {
        this.inError = inError;
    }

    public boolean isInError() {
        return inError;
    }

    /**
     * Registers a new generated Id for a view of the item.
     * Allows to retrieve them with getEIViewId
     *
     * @param oldId is the previous id existing in the layout resource.
     * @param newId is the id that has just been generated.
     */
    public void setNewEIViewId(final int oldId, final int newId) {
        // An id mapped again replaces the earlier mapping.
        eiNewIdMap.put(oldId, newId);
    }

    /**
     * Maps original view ids to newly generated ones
     */
    private final SparseIntArray eiNewIdMap = new SparseIntArray();

    public int getEIViewId(final int baseId) {
        final int id = eiNewIdMap.get(baseId);
        // SparseIntArray returns 0 for a missing key. Any value that is not positive falls back to
        // the base id, so get(5) with no mapping returns 5.
        return id > 0 ? id : baseId;
    }

    /**
     * Determines whether the item is user editable (is the user supposed to inetract with it ?)
     *
     * @return true if item is user editable (is the user supposed to inetract with it ?), false if it is a read only item.
     */
    public boolean isUserEditable() {
        return true;
    }
}
