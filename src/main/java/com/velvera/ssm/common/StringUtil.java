/*
 * Concatenates strings with no separator; a null element is joined as the text "null".
 */
package com.velvera.ssm.common;

/**
 * String helpers.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Joins strings with nothing between them.
     *
     * @param strings the strings
     * @return the joined string
     */
    public static String apendStrings(String... strings) {
        return String.join("", strings);
    }
}
