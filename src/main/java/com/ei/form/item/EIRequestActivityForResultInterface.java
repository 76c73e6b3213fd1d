package com.ei.form.item;

import android.content.Intent;

/**
 * A form item that starts an activity through EIFormFragmentTemplate.requestStartActivityForResult
 * and receives its result.
 */
public interface EIRequestActivityForResultInterface {

    /**
     * Same as Fragment.onActivityResult, for the request the item made.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
