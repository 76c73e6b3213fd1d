/*
 * A dialog fragment that lets the user pick a date and hands the result back through an
 * EIValidateDialogListener. newInstance stores the starting Calendar, texts, layout, title format
 * and picker fields; onCreateView builds the view, writes the title, initialises the DatePicker
 * with this class as its date listener and wires both buttons. Each date change updates lastDate
 * and rewrites the title, and validation copies the chosen date into the shared date field before
 * calling the listener. With a title format and MONTH_YEAR fields, the picker's day column is
 * hidden through reflection.
 */
package com.ei.dialogs;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ei.R;
import com.ei.containers.Date;
import com.ei.dialogs.listener.EIValidateDialogListener;
import com.ei.utils.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EIDatePickerDialog extends EIDialog implements View.OnClickListener, DatePicker.OnDateChangedListener {

    Button validateButton = null;

    Button cancelButton = null;

    /**
     * Holds the same Calendar object as date once the view is created, so edits made here also
     * show through date.
     */
    private Calendar lastDate = null;
	
	private DatePicker datePicker = null;
	
	/**
	 * Tells onClick whether lastDate already follows the picker or must be read from it.
	 */
	private boolean onDateChangedCalled;
    
    private String titleDateFormat = null;
    
    private TextView title_TV;
    
    private SimpleDateFormat format = null;
    
    /**
     * Consulted in this class only to hide the day column, and only when a title format is set.
     */
    private EIDatePickerFields fields = EIDatePickerFields.DAY_MONTH_YEAR;

    public enum EIDatePickerFields {
    	SHORT_DAY_MONTH_YEAR("EEE dd MMMM yyyy"),
    	DAY_MONTH_YEAR(null),
    	MONTH_YEAR("MMMM yyyy"),
    	DATE_MONTH_YEAR("dd MMMM yyyy");
    	
    	private final String pattern;

    	private EIDatePickerFields(String pattern) {
    		this.pattern = pattern;
    	}
    	
    	
    	public String getPattern() {
			return pattern;
		}
    };

    /** Build a new instance of this dialog.
	 * @param date Date to set in the calendar view (can be null, default is now).
	 * @param titleDateFormat The optionnal date format for the title (can be null).
	 * @param validateText Text for the validate button.
	 * @param cancelText Text for the cancel button.
	 * @param layoutId Root layout.
	 * @param dialogListener The validation listener.
	 * @param fields The fields displayed by the date picker.
	 * @return A fresh new dialog.
	 */
	public static EIDatePickerDialog newInstance(Date date, String titleDateFormat, 
			CharSequence validateText, CharSequence cancelText, 
			int layoutId, EIValidateDialogListener dialogListener, EIDatePickerFields fields) {

		EIDatePickerDialog f = new EIDatePickerDialog();
		Calendar calendar = Calendar.getInstance();
		if (date != null)
			calendar.setTime(date.getDate());
		f.setDate(calendar);
		f.setLayoutId(layoutId);
		f.setValidateText(validateText);
		f.setCancelText(cancelText);
		f.setDialogListener(dialogListener);
		f.setTitleDateFormat(titleDateFormat);
		f.setFields(fields);
		return f;
	}
    
	/**
	 * Returns null when the stored listener is of another type, in which case button clicks only
	 * dismiss the dialog.
	 */
	private EIValidateDialogListener getValidateDialogListener() {
		if (getDialogListener() instanceof EIValidateDialogListener)
			return (EIValidateDialogListener) getDialogListener();
		else
			return null;
	}
	
	/**
	 * @return the titleDateFormat
	 */
	public String getTitleDateFormat() {
		return titleDateFormat;
	}

	/**
	 * @param titleDateFormat the titleDateFormat to set
	 */
	public void setTitleDateFormat(String titleDateFormat) {
		this.titleDateFormat = titleDateFormat;
	}

	/**
	 * @return the fields displayed by the date picker
	 */
	public EIDatePickerFields getFields() {
		return fields;
	}

	/**
	 * @param fields the fields to be displayed by the date picker
	 */
	public void setFields(EIDatePickerFields fields) {
		this.fields = fields;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Restores saved fields before they are used to build the title and the picker.
        if (savedInstanceState != null)
            restoreInstanceState(savedInstanceState);

        // Inflated without attaching, so root is the layout itself and the fragment manager adds
        // it to the container when there is one.
        ViewGroup root = (ViewGroup) inflater.inflate(layoutId, container, false);

        datePicker = (DatePicker) root.findViewById(R.id.datepicker);
        
       	// Falls back to the current time when no date was given.
       	lastDate = date == null ? Calendar.getInstance() : date;
        
        // The SimpleDateFormat is created once and re-patterned on later calls, so a changed
        // titleDateFormat takes effect.
        if (getTitleDateFormat() != null) {
        	if (this.format == null)
        		this.format = new SimpleDateFormat(getTitleDateFormat());
        	else
        		this.format.applyPattern(getTitleDateFormat());
            title = this.format.format(lastDate.getTime());
            // The day column is hidden only on this path, so MONTH_YEAR without a title format
            // still shows the day.
            if (getFields().equals(EIDatePickerFields.MONTH_YEAR))
            	removeDayField();
        } else {
        	// Without a custom pattern the title comes from the container Date's getFullDate.
        	title = (new Date(lastDate)).getFullDate();
        }
        
        // add the title only if it has been set
        title_TV = (TextView) root.findViewById(R.id.title);
    	TextView message_TV = (TextView) root.findViewById(R.id.message);
        if (title_TV != null &&  title!= null) {
            title_TV.setText(title);
        }
        if (message_TV != null) {
            if (message != null) {
            	message_TV.setText(message);
            } else {
            	message_TV.setVisibility(View.GONE);
            }
        }
        if (datePicker != null) {
        	// Picker months are zero-based like Calendar.MONTH, so the value is passed unchanged,
        	// and this dialog receives onDateChanged calls.
        	datePicker.init(lastDate.get(Calendar.YEAR), lastDate.get(Calendar.MONTH), lastDate.get(Calendar.DAY_OF_MONTH), this);
        	// Hides the calendar grid on API levels that have one, leaving only the spinners.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		datePicker.setCalendarViewShown(false);
        	}
        }
        // The layout must contain buttons with ids validate and cancel, since both are used
        // without null checks.
        validateButton = (Button) root.findViewById(R.id.validate);
        validateButton.setText(validateText);
        validateButton.setOnClickListener(this);

        cancelButton = (Button) root.findViewById(R.id.cancel);
        cancelButton.setText(cancelText);
        cancelButton.setOnClickListener(this);
        
        addDummyView((ViewGroup) root.findViewById(R.id.dialog_root));
        
        return root;
    }

    @Override
    public void onClick(View v) {
    	EIValidateDialogListener dialogListener = getValidateDialogListener();
        if (dialogListener != null) {
            if (v.equals(validateButton)) {
            	// date and lastDate are one object, so the update below also reaches date.
            	date = lastDate;
            	// Clearing focus ends any edit in progress in the picker before its values are
            	// read.
            	datePicker.clearFocus();
            	// If the user never changed the date, the picker's values are copied in directly
            	// so the listener still sees the shown date.
            	if (!onDateChangedCalled) {
                	lastDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            	}
        		dialogListener.okWasPressed(this);
            } else{
            	dialogListener.cancelWasPressed(this);
            }
        }
        dismiss();
    }

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Sets year, month and day on the shared Calendar and keeps the title in step with the
		// picker.
		onDateChangedCalled = true;
    	lastDate.set(Calendar.YEAR, year);        	
    	lastDate.set(Calendar.MONTH, monthOfYear);
    	lastDate.set(Calendar.DATE, dayOfMonth);
        updateDayText();
	}
	
	/**
	 * Uses the same rule as onCreateView: the custom pattern when set, otherwise getFullDate.
	 */
	private void updateDayText() {
		if (title_TV != null) {
	        if (getTitleDateFormat() != null) {
	        	if (this.format == null)
	        		this.format = new SimpleDateFormat(getTitleDateFormat());
	        	else
	        		this.format.applyPattern(getTitleDateFormat());
	            title_TV.setText(this.format.format(lastDate.getTime()));
	        } else {
	            title_TV.setText((new Date(lastDate)).getFullDate());
	        }
		}
    }

	/**
	 * Hides the day field of the date picker by reflection on its private fields.
	 */
    private void removeDayField() {
        // Each block looks up one possible name of the picker's private day view and hides it if
        // present; a name that is absent simply matches nothing.
        try {
            Field f[] = DatePicker.class.getDeclaredFields();
            for (Field field : f) {
                if ("mDaySpinner".equals(field.getName())) {
                    field.setAccessible(true);
                    Object dayPicker = field.get(datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        } catch (SecurityException e) {
            Log.d(e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d(e.getMessage());
        }

        // Kept in its own try so a failure on the first name does not stop the other lookups.
        try {
            Field f[] = DatePicker.class.getDeclaredFields();
            for (Field field : f) {
                if ("mDaySpinnerInput".equals(field.getName())) {
                    field.setAccessible(true);
                    Object dayPicker = field.get(datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        } catch (SecurityException e) {
            Log.d(e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d(e.getMessage());
        }
        // Errors from reflection are logged at debug level and the picker keeps its day column.
        try {
            Field f[] = DatePicker.class.getDeclaredFields();
            for (Field field : f) {
                if ("mDayPicker".equals(field.getName())) {
                    field.setAccessible(true);
                    Object dayPicker = field.get(datePicker);
                    ((View) dayPicker).setVisibility(View.GONE);
                }
            }
        } catch (SecurityException e) {
            Log.d(e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d(e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d(e.getMessage());
        }

    }
}
