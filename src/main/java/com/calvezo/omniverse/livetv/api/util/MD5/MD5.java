/*
 * Accumulates text through Update and returns its MD5 digest as lowercase hex.
 */
package com.calvezo.omniverse.livetv.api.util.MD5;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    private final MessageDigest mDigest;

    public MD5() {
        try {
            mDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public void Update(String data, String charset) throws UnsupportedEncodingException {
        mDigest.update(data.getBytes(charset));
    }

    public String asHex() {
        StringBuilder hex = new StringBuilder();
        // digest() ends the hash and resets it. Each byte is masked to 0..255, so -1 gives "ff"
        // and 10 gives "0a".
        for (byte b : mDigest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
