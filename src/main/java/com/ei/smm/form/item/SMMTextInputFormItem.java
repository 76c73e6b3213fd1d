/*
 * Form text input that, when its layout holds a TextInputLayout with id input_TIL, re-validates
 * after every edit and shows the first error on that layout. setInError and setErrorMessage
 * forward to the base item and also to the layout, so errors set from elsewhere appear there as
 * well.
 */
package com.ei.smm.form.item;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EITextInputFormItem;
import com.ei.smm.R;

import java.util.ArrayList;

public class SMMTextInputFormItem extends EITextInputFormItem {
	
	
	TextInputLayout til = null;
	
	public SMMTextInputFormItem(EditText et, TextView tv, View tilLayout) {
		super(et, tv,tilLayout);
		if (tilLayout!=null){
			til=(TextInputLayout)tilLayout.findViewById(R.id.input_TIL);
		}
			
		if (til!=null){
			// The watcher is added only when that layout was found, so plain inputs get no live
			// validation.
			et.addTextChangedListener(new TextWatcher() {

	             public void  onTextChanged(CharSequence s, int start, int before, int count) {
            	 
	             }


				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				// Runs the base isValid to collect errors; an empty list clears the error state,
				// otherwise only the first error's message is shown.
				public void afterTextChanged(Editable s) {
					//Validate errors
		        	 ArrayList<EIFormError> errorList = new ArrayList<EIFormError>();
		        	 isValid(errorList);
		        	 
		        	 if (errorList.isEmpty()){
		        		 setInError(false);
		        		 setErrorMessage(null);
		        	 } else{
		        		
		        		 EIFormError eiFormError = errorList.get(0);
		        		 
		        		 setInError(true);

		        		 setErrorMessage(eiFormError.getErrorMessage());
		        		 
		        		 
		        	 }
					 
					
				}
			});
		}
	}
	
	@Override
	public void setInError(boolean error) {
		super.setInError(error);
		if (til!=null)
			til.setErrorEnabled(error);
	}

	@Override
	public void setErrorMessage(CharSequence message) {
		super.setErrorMessage(message);
		if (til!=null)
			til.setError(message);
	}
	

	
}
