/*
 * Form-encodes a value as UTF-8, so "a b&c" becomes "a+b%26c".
 */
package com.calvezo.omniverse.livetv.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Url {
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
