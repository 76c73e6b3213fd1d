package com.ei.utils;

import android.text.SpannableStringBuilder;

import com.ei.EIApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the keys of a text with values, e.g. "Service {minuteCost}/min" with
 * {@code Phrase.from(R.string.x).put("minuteCost", "0,80 €").toString()}.
 * A key is written between braces, starts with a letter and holds letters (any case), digits and
 * underscores. Any other brace is kept as it is. Formatting a text whose keys are not all given a
 * value throws an IllegalArgumentException.
 */
public class Phrase {

    /**
     * Braces around text that does not fit the key pattern, such as "{1a}" or "{a-b}", are never
     * matched and stay in the text.
     */
    private static final Pattern KEY_PATTERN = Pattern.compile("\\{([A-Za-z][A-Za-z0-9_]*)\\}");

    private final CharSequence pattern;
    /**
     * Putting a key again replaces its value, and values for keys absent from the text are
     * ignored.
     */
    private final Map<String, CharSequence> values = new HashMap<String, CharSequence>();

    private Phrase(CharSequence pattern) {
        this.pattern = pattern;
    }

    /**
     * @param stringResId id of the string resource holding the text with its keys
     * @return a new Phrase for that text
     */
    public static Phrase from(int stringResId) {
        // getText keeps the styled spans of the resource, which format() then carries over.
        return new Phrase(EIApplication.getResourcesContext().getText(stringResId));
    }

    /**
     * Set the value of a key.
     * @param key the key, without braces, e.g. "minuteCost"
     * @param value its value
     * @return this Phrase, to chain the calls
     */
    public Phrase put(String key, CharSequence value) {
        values.put(key, value);
        return this;
    }

    /**
     * @return the text with every key replaced with its value; the spans of the text are kept
     * @throws IllegalArgumentException if a key of the text has no value
     */
    public CharSequence format() {
        SpannableStringBuilder result = new SpannableStringBuilder(pattern);
        // Matching runs on the original text, not the result, so braces inside a value are never
        // treated as keys.
        Matcher matcher = KEY_PATTERN.matcher(pattern);
        // Offset between the positions in the pattern and in the result, which changes with each
        // replacement.
        int shift = 0;
        while (matcher.find()) {
            String key = matcher.group(1);
            CharSequence value = values.get(key);
            if (value == null) {
                // Thrown at the first key without a value; the partly filled result is dropped.
                throw new IllegalArgumentException("Missing value for key: " + key);
            }
            result.replace(matcher.start() + shift, matcher.end() + shift, value);
            // Key "{minuteCost}" (12 characters) replaced with "0,80 €" (6 characters) moves every
            // later position by -6.
            shift += value.length() - (matcher.end() - matcher.start());
        }
        return result;
    }

    @Override
    public String toString() {
        return format().toString();
    }
}
