/*
 * Shows a selected time in a TextView that opens a time picker when tapped. Given a nonzero
 * chooserDialogId from setTimePickerDialog, the fragment shows its default picker seeded with the
 * stored time or the current time. Otherwise the fragment's activity builds an EITimePickerDialog.
 * When OK is pressed and the picked date differs, it replaces the stored date, is formatted into
 * the text, and the date-change listener and form listeners are notified. Restore keeps the text
 * and date together in an EIDateSaver.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.TextView;

import com.ei.containers.Date;
import com.ei.controls.fragments.EIFragment;
import com.ei.dialogs.EIDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.form.item.restore.EIDateSaver;
import com.ei.views.EIStateErrorInterface;

import java.util.Calendar;

/**
 * An {@code EITimeChooserFormItem} implement a TimeChooser for time picking solution.<br /><br />
 * An {@code EITimeChooserFormItem} require :<br />
 * - EITextView item to store value and interact with the user<br />
 * - an EIFragment to show and save selected date<br /><br />
 * EITimeChooserFormItem can accept :<br />
 * - a time pattern to be displayed<br />
 * - a set of dialog translations (valideMessage and cancelMessage)<br />
 * - a dialogId that will be used to call back
 */
public class EITimeChooserFormItem extends EIGenericFormItem implements EIWidgetInterface<TextView>, View.OnClickListener, EIFormItemEditableInterface {

    protected final TextView textView;
    /**
     * Needed at click time; the id-zero path skips the dialog when it or its activity is null.
     */
    protected EIFragment fragment;
    /**
     * A null date means the item is empty and the text is blank.
     */
    protected Date date;
    /**
     * When null, setDate formats with NUMERICAL_HOUR_MINUTE_TIME_FORMATTER.
     */
    protected String datePattern = null;
    protected String validateLabel;
    protected String cancelLabel;
    /**
     * Zero selects the activity-built dialog path in onClick.
     */
    protected int chooserDialogId;
    protected onDateChangeListener onDateChangeListener;


    public String getDatePatern(){
        return datePattern;
    }

    /**
     * A new pattern applies only from the next setDate; the text already shown is not reformatted.
     */
    public void setDatePatern(String datePattern){
        this.datePattern = datePattern;
    }

    /**
     * @param textView the TextVew that will be used for the EIFormItem
     */
    public EITimeChooserFormItem(TextView textView, TextView title, View content) {
        super(content, title);
        this.textView = textView;
        this.textView.setOnClickListener(this);
        // Focusable, but not in touch mode, so a single tap triggers onClick instead of first
        // taking focus.
        this.textView.setFocusable(true);
        this.textView.setFocusableInTouchMode(false);
    }

    /**
     * Constructs a new item with only a TextView byt no title
     *  @param textView The TextView to use
     */
    public EITimeChooserFormItem(TextView textView, View linearLayout) {
        this(textView, null, linearLayout);
    }


    /**
     * Sets the value of this DateChooser
     *
     * @param date the date to set
     */
    public void setDate(Date date) {
        // A null date clears the text.
        this.date = date;
        if (date != null) {
            if(datePattern != null){
                this.textView.setText(date.format(datePattern));
            }else{
                this.textView.setText(date.format(Date.NUMERICAL_HOUR_MINUTE_TIME_FORMATTER));
            }
        } else {
            this.textView.setText("");
        }
    }

    /**
     * @return Returns the currently selected date from the dialog
     */
    public Date getDate() {
        return date;
    }

    public void setClickable(boolean clickable) {
        this.textView.setClickable(clickable);
    }

    public Object getObject() {
        return getDate();
    }

    public TextView getWidget() {
        return textView;
    }

    @Override
    public void setValueFrom(EIGenericFormItem item) {
        // Expects an EIDateSaver from saveValue. The saved text overwrites what setDate formatted,
        // so the display matches what was saved even if the pattern changed.
        EIDateSaver dateSaver = (EIDateSaver) item.getRawRestoreValue();
        setDate(dateSaver.date);
        textView.setText(dateSaver.text);
    }

    @Override
    public boolean isEmpty() {
        // Emptiness depends on the date alone, not on the displayed text.
        return date == null;
    }

    public void saveValue() {
        setRawRestoreValue(new EIDateSaver(textView.getText().toString(), getDate()));
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
        if (getTitle() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getTitle()).setInError(inError);
        }
    }

    @Override
    public boolean isInError() {
        if (getWidget() instanceof EIStateErrorInterface) {
            return ((EIStateErrorInterface) getWidget()).isInError();
        } else {
            return super.isInError();
        }
    }

    /**
     * All four values must be set before a click for the picker path to use them; an id of 0
     * switches to the activity-built dialog.
     */
    public void setTimePickerDialog(EIFragment fragment, String validateLabel, String cancelLabel, int chooserDialogId) {
        this.fragment = fragment;
        this.validateLabel = validateLabel;
        this.cancelLabel = cancelLabel;
        this.chooserDialogId = chooserDialogId;
    }

    @Override
    public void onClick(View view) {
        EIValidateDialogListener eiDialogListener = new EIValidateDialogListener() {
            @Override
            public void okWasPressed(EIDialog dialog) {
                Date lastDate = getDate();
                // Copies the dialog's millis into a new Date.
                Date currentDate = new Date(dialog.getDate().getTimeInMillis());
                // A pick equal to the stored date changes nothing and notifies no one.
                if (lastDate == null || !currentDate.getDate().equals(lastDate.getDate())) {
                    setDate(currentDate);
                    // The dedicated date-change listener runs before the form listeners.
                    if (getOnDateChangeListener() != null) {
                        getOnDateChangeListener().onDateChange();
                    }
                    for (EIFormItemListener formItemListener : getListeners()) {
                        formItemListener.onItemValueChanged(currentDate);
                    }
                }
            }

            @Override
            public void cancelWasPressed(EIDialog dialog) {

            }

            @Override
            public void dialogWasDismissed(EIDialog dialog) {

            }

        };
        // Only clicks on this item's own text view open a picker.
        if (view == this.textView) {
            if (getChooserDialogId() != 0) {
                Calendar calendar = Calendar.getInstance();
                // Without a selected date the picker starts at the current time
                if (getDate() != null) {
                    calendar.setTime(getDate().getDate());
                }
                // Hour comes from HOUR_OF_DAY (0–23), taken from the stored date when present,
                // otherwise from now.
                fragment.showDefaultTimePickerDialog(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), getValidateLabel(), getCancelLabel(), getChooserDialogId(), eiDialogListener);
            } else {
                if (fragment != null && fragment.getEIActivity() != null) {
                    // The stored date, possibly null, is passed on for the activity's picker to
                    // start from.
                    EITimePickerDialog dialog = fragment.getEIActivity().getDefaultTimePickerDialog(getDate());
                    dialog.setDialogListener(eiDialogListener);
                    fragment.showCustomDialog(dialog);
                }
            }
        }
    }

    public EIFragment getFragment() {
        return fragment;
    }

    public void setFragment(EIFragment fragment) {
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

    public Object getValue() {
        if (getDate() != null) {
            // Uses CLASSIC_WS_DATE_FORMATTER, independent of the display pattern, and returns null
            // without a date.
            return getDate().format(Date.CLASSIC_WS_DATE_FORMATTER);
        }
        return null;
    }

    public onDateChangeListener getOnDateChangeListener() {
        return onDateChangeListener;
    }

    public void setOnDateChangeListener(onDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    public interface onDateChangeListener{
        void onDateChange();
    }

}
