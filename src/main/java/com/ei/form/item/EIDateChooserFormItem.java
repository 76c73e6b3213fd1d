package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.form.item.restore.EIDateSaver;
import com.ei.views.EIStateErrorInterface;

/**
 * This class is used to encapsulate a TextView and show a DatePicker upon click.
 * If the user confirms a different date in the dialog, then the date is displayed in the TextView,
 * the onDateChangeListener and the item listeners are notified.
 * Developer still has to set the fragment (through setDatePickerDialog or setFragment), otherwise, it won't work.
 * <p/>
 * Just set it as part of a EIForm :
 * eiForm.addItem(dateChooserFormItem);
 */

public class EIDateChooserFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView>, View.OnClickListener, EIFormItemEditableInterface {
    protected final TextView textView;

    protected Date date;

    protected EIFragment fragment;

    protected String validateLabel;
    protected String cancelLabel;

    protected int chooserDialogId;
    protected EIDatePickerDialog.EIDatePickerFields fields;
    protected String datePattern = null;

    protected onDateChangeListener onDateChangeListener;

    /**
     * The constructor takes the whole layout and you are required to call setDatePickerDialog before calling onClick() (by click on TextView).
     *
     * @param textView is the TextView triggering the popup's opening upon click.
     * @param layout   is the whole layout containing the previous TextView.
     */
    public EIDateChooserFormItem(final TextView textView, final View layout) {
        this(textView, null, layout);
    }

    /**
     * The constructor takes the whole layout and you are required to call setDatePickerDialog before calling onClick() (by click on TextView).
     *
     * @param textView is the TextView triggering the popup's opening upon click.
     * @param title    is the optional title of the item.
     * @param layout   is the whole layout containing the previous TextView.
     */
    public EIDateChooserFormItem(final TextView textView, final TextView title, final View layout) {
        super(layout, title);
        this.textView = textView;
        // The item handles its own clicks; onClick ignores clicks from any other view.
        this.textView.setOnClickListener(this);
        this.textView.setFocusable(true);
        // Focusable but not focusable in touch mode, so a tap goes straight to onClick instead of
        // first taking focus.
        this.textView.setFocusableInTouchMode(false);
    }

    //<editor-fold desc="Properties">
    public String getDatePatern() {
        return this.datePattern;
    }

    public void setDatePatern(final String datePattern) {
        this.datePattern = datePattern;
    }
    //</editor-fold>

    /**
     * This sets the view with the given date.
     * If a date pattern is set, the date is formatted with it,
     * otherwise it will be in full format.
     *
     * @param date date to set
     */
    public void setDate(final Date date) {
        // The date is stored before the text is set, so the text and the date stay in step; a null
        // date clears the text.
        this.date = date;
        if (date != null) {
            if (datePattern != null) {
                textView.setText(date.format(datePattern));
            } else {
                textView.setText(date.getFullDate());
            }
        } else {
            textView.setText("");
        }
    }

    /**
     * @return date
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets whether the TextView is clickable.
     *
     * @param value true to set clickable
     */
    public void setClickable(final boolean value) {
        textView.setClickable(value);
    }

    @Override
    public Object getObject() {
        return getDate();
    }

    @Override
    public TextView getWidget() {
        return textView;
    }

    @Override
    public void setValueFrom(final EIGenericFormItem newItem) {
        final EIDateSaver dateSaver = (EIDateSaver) newItem.getRawRestoreValue();
        setDate(dateSaver.date);
        // The saved text overrides the one setDate wrote, so the restored display matches what was
        // saved even if the pattern has changed. A restore value that is not an EIDateSaver
        // throws.
        textView.setText(dateSaver.text);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends only on the date, not on the displayed text.
        return date == null;
    }

    @Override
    public void saveValue() {
        setRawRestoreValue(new EIDateSaver(textView.getText().toString(), getDate()));
    }

    @Override
    public void setInError(final boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            // We propagate the state to the field
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
        // Unlike the field, the title's state is only written here and never read back.
        if (getTitle() instanceof EIStateErrorInterface) {
            // We propagate the state to the title
            ((EIStateErrorInterface) getTitle()).setInError(inError);
        }
    }

    @Override
    public boolean isInError() {
        if (getWidget() instanceof EIStateErrorInterface) {
            // We return the state of the field
            return ((EIStateErrorInterface) getWidget()).isInError();
        } else {
            return super.isInError();
        }
    }

    /**
     * Sets the parameters of the datePickerDialog correctly.
     *
     * @param fragment         to the parent fragment EIFragment containing this EIDateChooserFormItem.
     * @param validateLabel    is the validate button's text.
     * @param cancelLabel      is the cancel button's text.
     * @param chooserDialogId  is the DatePickerDialog layout's id to be inflated when clicking on TextView.
     * @param fields           the fields to show in the date picker
     */
    public void setDatePickerDialog(final EIFragment fragment, final String validateLabel, final String cancelLabel, final int chooserDialogId, final EIDatePickerDialog.EIDatePickerFields fields) {
        this.fragment = fragment;
        this.validateLabel = validateLabel;
        this.cancelLabel = cancelLabel;
        this.chooserDialogId = chooserDialogId;
        this.fields = fields;
    }

    @Override
    public void onClick(final View v) {
        final EIValidateDialogListener dialogListener = new EIValidateDialogListener() {

            @Override
            public void cancelWasPressed(EIDialog dialog) {

            }

            @Override
            public void okWasPressed(EIDialog dialog) {
                final Date previousDate = EIDateChooserFormItem.this.getDate();

                // The picked time is copied into a new Date so this item does not share the
                // dialog's instance.
                final Date newDate = new Date(dialog.getDate().getTimeInMillis());
                // Only a different day counts as a change, checked with getDate. Picking the same
                // day again sends no notification. When no date was set, any pick counts as a
                // change.
                if (previousDate == null || !newDate.getDate().equals(previousDate.getDate())) {
                    //Date changed, we notify it
                    setDate(newDate);
                    if (getOnDateChangeListener() != null) {
                        getOnDateChangeListener().onDateChange();
                    }

                    for (final EIFormItemListener listener : getListeners()) {
                        listener.onItemValueChanged(newDate);
                    }
                }
            }

            @Override
            public void dialogWasDismissed(EIDialog dialog) {

            }
        };

        if (v == textView) {
            // A nonzero layout id selects the fragment's default picker, and then a fragment must
            // have been set or this throws. With id 0 the activity's picker is used, and nothing
            // happens when the fragment or its activity is missing.
            if (chooserDialogId != 0) {
                fragment.showDefaultDatePickerDialog(getDate(), datePattern, validateLabel, cancelLabel, chooserDialogId, dialogListener, fields);
            } else {
                if (fragment != null && fragment.getEIActivity() != null) {
                    final EIDatePickerDialog dialog = fragment.getEIActivity().getDefaultDatePickerDialog(getDate());
                    dialog.setDialogListener(dialogListener);
                    fragment.showCustomDialog(dialog);
                }
            }
        }
    }

    //<editor-fold desc="Getters & Setters">
    public EIFragment getFragment() {
        return fragment;
    }

    public void setFragment(final EIFragment fragment) {
        this.fragment = fragment;
    }

    public String getValidateLabel() {
        return validateLabel;
    }

    public String getCancelLabel() {
        return cancelLabel;
    }

    public int getChooserDialogId() {
        return chooserDialogId;
    }

    public EIDatePickerDialog.EIDatePickerFields getFields() {
        return fields;
    }
    //</editor-fold>

    @Override
    public Object getValue() {
        if (getDate() != null) {
            // The value sent in a request uses the fixed web service format, not the display
            // pattern.
            return getDate().format(Date.CLASSIC_WS_DATE_FORMATTER);
        } else {
            return null;
        }
    }

    public interface onDateChangeListener {
        void onDateChange();
    }

    public onDateChangeListener getOnDateChangeListener() {
        return onDateChangeListener;
    }

    public void setOnDateChangeListener(final onDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }
}
