/*
 * Creates an empty ArrayList whose element type is taken from the call site.
 */
package com.drarodor.cloud2.common;

import java.util.ArrayList;

public class ListUtils {
    public static <T> ArrayList<T> newArrayList() {
        return new ArrayList<T>();
    }
}
