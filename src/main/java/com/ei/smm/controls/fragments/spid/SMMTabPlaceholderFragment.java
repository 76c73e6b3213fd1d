/*
 * Gives the spid placeholder loading fragment the technical error reload layout as its
 * error-reload layout.
 */
package com.ei.smm.controls.fragments.spid;

import com.ei.smm.R;
import com.ei.spidengine.controls.templates.tabs.SpidPlaceholderLoadingFragment;

public class SMMTabPlaceholderFragment extends SpidPlaceholderLoadingFragment {
    @Override
    protected int getErrorReloadLayoutId() {
        return R.layout.technical_error_reload_layout;
    }
}
