package com.ei.spidengine.bo.common;

import com.ei.containers.Amount;

/**
 * This interface is used to notify output
 * items that they have to be amount driven,
 * which means that underlying amount driver
 * will directly pass down values to output items
 * which are set to AMOUNT type
 */
public interface SpidAmountTextOutput {
    void setAmount(Amount amount);
    /**
     * Receives the text shown by the output; declared here only, so when it fires relative to
     * setAmount is up to implementers.
     */
    void onTextSet(CharSequence sequence);
}
