package com.ei.form.requirements;

import com.ei.containers.PhoneNumber;
import com.ei.form.error.EIFormError;

/**
 * Checks a phone number through PhoneNumber; failures add no error codes to errors.
 */
public class EIPhoneNumberRequirement extends EIRequirement{

    private boolean limitToCurrentLocale;
    private boolean checkValidity;
    private boolean limitToMobileNumber;

    /**
     * Checks the validity of a phone number
     * @param limitToCurrentLocale If true, won't accept any numbers from outside the country
     * @param checkValidity If true, will assess if this number is a phone number from its length and the first few digits
     * @param limitToMobileNumber If true, will limit the numbers to cell numbers
     */

    public EIPhoneNumberRequirement(boolean limitToCurrentLocale, boolean checkValidity, boolean limitToMobileNumber){
        this.limitToCurrentLocale = limitToCurrentLocale;
        this.checkValidity = checkValidity;
        this.limitToMobileNumber = limitToMobileNumber;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {

        // Null always fails, whatever the flags are.
        if (object == null) {
            return false;
        }

        PhoneNumber phoneNumber = PhoneNumber.parse(object.toString());

        // Text that PhoneNumber cannot parse fails.
        if (phoneNumber == null){
            return false;
        }

        if (checkValidity && !phoneNumber.isValid()){
            return false;
        }

        if (limitToCurrentLocale){
            if (!phoneNumber.belongsToCurrentLocale()){
                return false;
            }
        }

        if (limitToMobileNumber){
            if (!phoneNumber.isMobile()){
                return false;
            }
        }

        return true;
    }

}
