/*
 * Web view template that reports it will not display a SPID view.
 */
package com.ei.smm.controls.fragments.template;

import com.ei.spidengine.controls.templates.SpidWebViewFragmentTemplate;

public class SMMWebViewTemplate extends SpidWebViewFragmentTemplate {

    @Override
    public boolean willDisplayASpidView() {
        return false;
    }
}
