/*
 * Static factories that build the app's dialogs from the shared dialog library, taking titles and
 * button labels from string resources and picking a layout for each. Every method reads its
 * strings through the given Context, so that Context must not be null. Nothing here shows a
 * dialog; callers receive the instance and show it themselves.
 */
package com.ei.smm.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.ei.containers.Date;
import com.ei.dialogs.EIDatePickerDialog;
import com.ei.dialogs.EIInfoDialog;
import com.ei.dialogs.EILoadingDialog;
import com.ei.dialogs.EIProgressDialog;
import com.ei.dialogs.EITimePickerDialog;
import com.ei.dialogs.EIValidateDialog;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.smm.R;

import java.util.Calendar;

public class SMMDialogBuilder {

    /**
     * Info and error dialogs share the single-button info layout and differ only in their title
     * string.
     */
    public static EIInfoDialog buildInfoDialog(String content, Context context) {
        return EIInfoDialog.newInstance(context.getString(R.string.common_message_info),
                content,
                context.getString(R.string.common_ok),
                R.layout.dialog_info);
    }

    public static EIInfoDialog buildErrorDialog(String content, Context context) {
        return EIInfoDialog.newInstance(context.getString(R.string.common_error),
                content,
                context.getString(R.string.common_ok),
                R.layout.dialog_info);
    }

    /**
     * Two-button confirm dialog with a warning title; the listener is passed through to the
     * library unchanged.
     */
    public static EIValidateDialog buildValidateDialog(String content, Context context, EIValidateDialogListener listener) {
        return EIValidateDialog.newInstance(context.getString(R.string.common_warning),
                content,
                context.getString(R.string.common_confirm),
                context.getString(R.string.common_action_giveup),
                R.layout.dialog_validate,
                listener);

    }

    public static EILoadingDialog buildLoadingDialog(Context context) {
        return EILoadingDialog.newInstance(
                context.getString(R.string.common_loading_message),
                R.layout.dialog_loading);
    }

    /**
     * Passes null in the title slot and enables all three day, month and year fields.
     */
    public static EIDatePickerDialog buildDatePickerDialog(Date initialDate, Context context, EIValidateDialogListener listener) {
        return EIDatePickerDialog.newInstance(initialDate,
                null,
                context.getString(R.string.common_confirm),
                context.getString(R.string.common_action_giveup),
                R.layout.dialog_datepicker,
                listener, EIDatePickerDialog.EIDatePickerFields.DAY_MONTH_YEAR);
    }


    public static EITimePickerDialog buildTimePickerDialog(Date initialDate, Context context, EIValidateDialogListener listener) {
        // Splits the date into hour of day (0 to 23) and minute, dropping seconds and the calendar
        // day, e.g. 14:35:50 gives 14 and 35; initialDate must not be null, since getDate is
        // called on it at once.
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(initialDate.getDate());

        return EITimePickerDialog.newInstance(calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                context.getString(R.string.common_confirm),
                context.getString(R.string.common_action_giveup),
                R.layout.dialog_timepicker,
                listener);
    }

    /**
     * Unlike the other factories, this one constructs the dialog directly and uses a horizontal
     * bar style with the shared loading message.
     */
    public static EIProgressDialog buildDefaultProgressDialog(Context c) {
        EIProgressDialog progressDialog = new EIProgressDialog(c);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(c.getString(R.string.common_loading_message));
        return progressDialog;
    }

}
