/*
 * Small regex checks that return false for null input instead of throwing.
 */
package com.rensavex.common.util;

import java.util.regex.Pattern;

public class RegexUtil {

    private static final Pattern LETTER = Pattern.compile("[a-zA-Z]");

    /**
     * true when s holds at least one ASCII letter.
     */
    public static boolean containsLetter(String s) {
        return s != null && LETTER.matcher(s).find();
    }

    /**
     * true when the whole input matches regex; false for null input.
     */
    public static boolean matches(String regex, String input) {
        // Compiles regex on every call and needs a full match, e.g. "\\d+" matches "123" but not
        // "a123"; an invalid regex throws PatternSyntaxException.
        return input != null && Pattern.matches(regex, input);
    }
}
