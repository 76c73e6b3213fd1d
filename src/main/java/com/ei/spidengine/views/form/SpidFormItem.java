/*
 * Links a form field to its source SpidItem and SpidInput.
 */
package com.ei.spidengine.views.form;

import com.ei.spidengine.bo.page.item.SpidInput;
import com.ei.spidengine.bo.page.item.SpidItem;

public interface SpidFormItem {

    SpidInput getSpidInput();

    SpidItem getSpidItem();

}
