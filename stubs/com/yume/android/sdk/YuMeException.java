/*
 * Stand-in for the YuMe Android SDK exception YuMeException (checked).
 */
package com.yume.android.sdk;

public class YuMeException extends Exception {
    public YuMeException(String message) {
        super(message);
    }
}
