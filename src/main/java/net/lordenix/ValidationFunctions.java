/*
 * Static helpers that return true when a check trips: the value is null or empty, too long, or
 * contains a pattern match.
 */
package net.lordenix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationFunctions {

    protected static boolean validateSpecialChar(String value) {
        String pattern = "[^a-zA-Z0-9]";
        return regexValidator(value, pattern);
    }

    /**
     * Strictly greater, so a 200-character value passes a limit of 200.
     */
    protected static boolean checkMaxCharLength(String value, int charNumber) {
        return value.length() > charNumber;
    }

    protected static boolean emptyCheck(Object value) {
        return (value == null);
    }

    protected static boolean emptyCheck(String value) {
        return (value == null || "".equals(value));
    }

    protected static boolean regexValidator(String value, String regexPattern) {
        // Null or empty input reports no match.
        if (ValidationFunctions.emptyCheck(value)) {
            return false;
        }
        Pattern pattern = Pattern.compile(regexPattern);
        Matcher matcher = pattern.matcher(value);
        // find() succeeds on any matching substring, not only on a full-string match.
        return matcher.find();
    }
}
