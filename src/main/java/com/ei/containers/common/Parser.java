package com.ei.containers.common;

/**
 * Reads a container from its text form. Containers try their parsers in order and keep the first
 * result of their own type.
 */
public interface Parser {

    /**
     * Parse the given text.
     * @param raw Text to parse, may be null
     * @return The parsed container, or null if the text is not recognized
     */
    Container parse(String raw);
}
