package com.ei.dialogs;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ei.R;
import com.ei.dialogs.listener.EIValidateDialogListener;

import java.util.Calendar;

/**
 * Time picker dialog, the twin of EIDatePickerDialog: the chosen time is kept in getDate() (today
 * at the chosen hour and minute) and shown in the title as it changes.
 * <p>
 * The layout holds R.id.validate and R.id.cancel (Buttons), and optionally R.id.timepicker
 * (TimePicker), R.id.title, R.id.message and R.id.dialog_root.
 */
public class EITimePickerDialog extends EIDialog implements View.OnClickListener, TimePicker.OnTimeChangedListener {

    private Button validateButton;
    private TimePicker timePicker;
    private TextView titleTextView;

    /**
     * Builds a new time picker dialog.
     *
     * @param hourOfDay the hour shown first, 0 to 23
     * @param minute the minute shown first
     * @param validateText the text of the validate button
     * @param cancelText the text of the cancel button
     * @param layoutId the layout of the dialog
     * @param dialogListener receives the buttons and the dismissal, may be null
     * @return the dialog, to show through EICommonInterface.showCustomDialog
     */
    public static EITimePickerDialog newInstance(int hourOfDay, int minute, String validateText, String cancelText, int layoutId,
            EIValidateDialogListener dialogListener) {
        EITimePickerDialog dialog = new EITimePickerDialog();
        Calendar calendar = Calendar.getInstance();
        // The day is today, taken when the dialog is built. For example, built at 14:37:52.123
        // with (9, 5), date becomes today at 09:05:00.000.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // Zeroed so getDate() holds whole minutes; onTimeChanged never changes these fields.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dialog.setDate(calendar);
        dialog.setValidateText(validateText);
        dialog.setCancelText(cancelText);
        dialog.setLayoutId(layoutId);
        dialog.setDialogListener(dialogListener);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreInstanceState(savedInstanceState);
        // With no restored or given date, now is used, so date is non-null in onTimeChanged,
        // updateTitle and onClick.
        if (date == null) {
            date = Calendar.getInstance();
        }
        View root = inflater.inflate(layoutId, container, false);

        titleTextView = (TextView) root.findViewById(R.id.title);
        updateTitle();
        setTextOrHide((TextView) root.findViewById(R.id.message), message);

        timePicker = (TimePicker) root.findViewById(R.id.timepicker);
        if (timePicker != null) {
            // Only the display follows the device's 12- or 24-hour setting; HOUR_OF_DAY stays 0 to
            // 23.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(inflater.getContext()));
            timePicker.setCurrentHour(date.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(date.get(Calendar.MINUTE));
            // Registered after the initial values are set, so setting them does not call
            // onTimeChanged.
            timePicker.setOnTimeChangedListener(this);
        }

        // Both buttons are required; a missing one throws below. Unlike EIValidateDialog, a null
        // text empties the button instead of keeping the layout's text.
        validateButton = (Button) root.findViewById(R.id.validate);
        validateButton.setText(validateText);
        validateButton.setOnClickListener(this);

        Button cancelButton = (Button) root.findViewById(R.id.cancel);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(this);

        addDummyView((ViewGroup) root.findViewById(R.id.dialog_root));
        return root;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
        date.set(Calendar.MINUTE, minute);
        updateTitle();
    }

    /**
     * Shows the given title, or the chosen time when there is none.
     */
    private void updateTitle() {
        if (titleTextView != null) {
            // With no title, the time is shown in the device's time format, for example "9:05 AM"
            // or "09:05".
            titleTextView.setText(title != null ? title : DateFormat.getTimeFormat(titleTextView.getContext()).format(date.getTime()));
        }
    }

    @Override
    public void onClick(View v) {
        if (getDialogListener() instanceof EIValidateDialogListener) {
            EIValidateDialogListener listener = (EIValidateDialogListener) getDialogListener();
            // Any other view counts as cancel.
            if (v.equals(validateButton)) {
                if (timePicker != null) {
                    // Clearing the focus commits a value still being typed in the picker.
                    timePicker.clearFocus();
                    // Read again after clearFocus because a typed value may not have reached
                    // onTimeChanged.
                    date.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    date.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                }
                listener.okWasPressed(this);
            } else {
                listener.cancelWasPressed(this);
            }
        }
        // Always dismissed, after the button callback, even with no listener.
        dismiss();
    }
}
