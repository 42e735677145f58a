/*
 * Accumulates name-value pairs into a URL query string, encoding each name and value as UTF-8 form
 * data.
 */
package com.elsanor.mobifitnessdemo.api.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a URL query string. Null values are left out.
 */
public class RequestParams {
    private final StringBuilder mQuery = new StringBuilder();

    public RequestParams add(String name, Object value) {
        if (value != null) {
            // The first pair opens with '?' and later ones with '&'; add("a", 1).add("b",
            // null).add("c", "x y") gives ?a=1&c=x+y.
            mQuery.append(mQuery.length() == 0 ? '?' : '&').append(encode(name)).append('=')
                    .append(encode(String.valueOf(value)));
        }
        return this;
    }

    /**
     * @return "" or "?name=value&…", URL-encoded
     */
    public String asUrlParams() {
        return mQuery.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
