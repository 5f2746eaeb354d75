package com.drarodor.cloud2.common;

import java.util.regex.Pattern;

/**
 * Checks of what the user types into the app's forms.
 */
public class ValidateUtils {
    // A Chinese name (two or more characters, "·" between the parts of a transcribed name), or a
    // name in Latin letters with spaces or dots between its parts.
    private static final Pattern NAME = Pattern.compile(
            "[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*|[A-Za-z]+([ .][A-Za-z]+)*");

    /**
     * True for a person's real name, false for digits, symbols or a single Chinese character.
     */
    public static boolean isValidName(String name) {
        return name != null && name.length() >= 2 && NAME.matcher(name).matches();
    }
}
