package com.ei.utils.string;

/**
 * A piece of text with its width in pixels, as measured by StringCutter.
 */
public class MeasuredString {

    /** the text, empty by default */
    public String string = "";

    /** the width of the text in pixels */
    public int length = 0;

    /**
     * Width is 0 until StringCutter measures the text.
     */
    public MeasuredString() {
    }

    public MeasuredString(String string) {
        this.string = string;
    }
}
