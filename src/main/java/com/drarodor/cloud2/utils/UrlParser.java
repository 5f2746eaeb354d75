package com.drarodor.cloud2.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits a URL into its address and its query parameters. Values are kept as they stand in the
 * URL, still URL-encoded.
 */
public class UrlParser {

    public static class ParsedUrl {
        public String address;
        public Map<String, String> queryParams = new LinkedHashMap<String, String>();
    }

    /**
     * null for a null URL. A parameter without "=" has the value "".
     */
    public static ParsedUrl parse(String url) {
        if (url == null) {
            return null;
        }
        ParsedUrl parsed = new ParsedUrl();
        int query = url.indexOf('?');
        parsed.address = query < 0 ? url : url.substring(0, query);
        if (query >= 0) {
            String rest = url.substring(query + 1);
            int fragment = rest.indexOf('#');
            if (fragment >= 0) {
                rest = rest.substring(0, fragment);
            }
            for (String pair : rest.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                parsed.queryParams.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return parsed;
    }
}
