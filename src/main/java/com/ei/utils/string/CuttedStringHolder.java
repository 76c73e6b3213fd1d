package com.ei.utils.string;

import java.util.ArrayList;
import java.util.List;

/**
 * A text split into words, and the lines StringCutter makes from them.
 */
public class CuttedStringHolder {

    /** the words of the text, in order */
    public List<MeasuredString> words = new ArrayList<MeasuredString>();

    /** the lines of the cut text, filled by StringCutter */
    public List<String> cuttedStrings = new ArrayList<String>();

    /**
     * @param text the text to split on its spaces
     */
    public CuttedStringHolder(String text) {
        // Split on single spaces: "a  b" gives the words "a", "" and "b", and trailing spaces add
        // no words. A null text throws.
        for (String word : text.split(" ")) {
            words.add(new MeasuredString(word));
        }
    }
}
