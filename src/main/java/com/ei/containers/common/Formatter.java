package com.ei.containers.common;

/**
 * Turns a container into the text to display or to send. Each container class exposes its
 * formatters as constants (e.g. {@link com.ei.containers.Amount#CLASSIC_AMOUNT_FORMATTER}).
 */
public interface Formatter {

    /**
     * Format the given container.
     * @param source Container to format; a formatter returns null for a container it does not handle
     * @param params Optional extra data for the formatter, may be null
     * @return Formatted string
     */
    String format(Object source, String... params);
}
