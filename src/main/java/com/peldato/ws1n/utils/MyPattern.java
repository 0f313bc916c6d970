package com.peldato.ws1n.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the numbers out of a firmware version such as "V2.01" or "2.1.3".
 */
public class MyPattern {

    private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?");

    /**
     * Returns the number in the given group of the version: 1 the major number, 2 the minor, 3 the
     * patch. A null version, one with no number, or a group it does not have gives -1.
     */
    public static int parseVersion(String version, int group) {
        if (version == null) return -1;
        Matcher matcher = VERSION.matcher(version);
        if (!matcher.find() || group < 1 || group > matcher.groupCount()) return -1;
        String number = matcher.group(group);
        if (number == null) return -1;
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
