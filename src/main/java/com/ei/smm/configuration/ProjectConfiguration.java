/*
 * Reads the use_buttons_for_form_validation boolean resource from the application's resources
 * context on every call.
 */
package com.ei.smm.configuration;

import com.ei.EIApplication;
import com.ei.smm.R;

public class ProjectConfiguration {

    public static boolean useButtonsForValidation() {
        return EIApplication.getResourcesContext().getResources().getBoolean(R.bool.use_buttons_for_form_validation);
    }
}
