package com.ei.containers.common;

/**
 * Generic class for donnees containers. Use it to perform any action on containers and get proper data.
 *
 */
public abstract class Container {

    /**
     * Format this container according to the provided formatter
     * @param formatter Formatter to use to format this container
     * @param data Data to use (to optimize formatter memory usage)
     * @return Formatted string
     */
    public String format(Formatter formatter, String... data) {
        // Passes this container to the formatter along with the optional extra arguments.
        return formatter.format(this, data);
    }

    /**
     * Format this container according to the provided formatter
     * @param formatter Formatter to use to format this container
     * @return Formatted string
     */
    public String format(Formatter formatter) {
        // The cast keeps the null as the whole varargs array, so formatters receive data == null
        // rather than an array holding one null.
        return format(formatter, (String[]) null);
    }
}
