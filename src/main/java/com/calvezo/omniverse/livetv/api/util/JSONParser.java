/*
 * Reads typed values from a JSONObject leniently. Each getter tries the expected type first and
 * then other forms of the same value. It returns the caller's default when the object is null or
 * every attempt fails. All getters read the object given to the constructor or to setContent, so
 * it must be set before any lookup. Integers, booleans and text are converted into each other, so
 * a flag sent as 1, true or "1" reads the same.
 */
package com.calvezo.omniverse.livetv.api.util;

import org.json.JSONObject;

public class JSONParser {
     
    /**
     * Source object for every getter; when it is null, each getter returns its default.
     */
    private JSONObject mJson;

    public JSONParser() {
    }

    public JSONParser(JSONObject json) {
        mJson = json;
    }

    public void setContent(JSONObject json) {
        mJson = json;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;

        if (jsonInvalid() == false) {
            try {
                // get boolean value
                result = mJson.getBoolean(key);
            }
            catch(Exception e) {
                // The "json-error" fallback returned for a missing key never equals "1" or "0", so
                // an absent key moves on to the integer attempt.
                if (mJson.optString(key, "json-error").equals("1")) {
                    // treat 1 as true;
                    return true;
                }
                else if (mJson.optString(key, "json-error").equals("0")) {
                    // treat 0 as false;
                    return false;
                }
                else {
                    // do another try to get int
                    try {
                        // Any non-zero integer reads as true, so 2 gives true and 0 gives false;
                        // if this read fails too, result keeps the default.
                        int value = mJson.getInt(key);

                        if (value == 0) {
                            result = false;
                        }
                        else {
                            result = true;
                        }
                    }
                    catch(Exception ee) {
                    }
                }
            }
        }
        
        return result;
    }
    
    
    /**
     * Tries an integer first, then a boolean mapped to 1 or 0, then text where "true" and "false"
     * map to 1 and 0 and anything else is parsed as a decimal integer. For example, "42" gives 42
     * and "abc" leaves the default.
     */
    public int getInt(String key, int defaultValue) {
        int result = defaultValue;

        if (jsonInvalid() == false) {
            try {
                // get int value
                result = mJson.getInt(key);
            }
            catch(Exception e) {
                // do another try to get boolean
                try {
                    boolean value = mJson.getBoolean(key);

                    if (value == true) {
                        result = 1;
                    }
                    else {
                        result = 0;
                    }
                }
                catch(Exception ee) {
                    // do one more try to get string and parse it
                    try {
                        String strValue = mJson.getString(key);

                        if (strValue.equals("true")) {
                            result = 1;
                        }
                        else if (strValue.equals("false")) {
                            result = 0;
                        }
                        else {
                            // Text that is not a number or lies outside the int range throws here,
                            // and the catch below leaves the default.
                            result = Integer.parseInt(strValue);
                        }
                    }
                    catch(Exception eee) {
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Follows the same fallback chain as getInt, but the last step uses Long.parseLong, so it
     * accepts numeric text up to the long range.
     */
    public long getLong(String key, long defaultValue) {
        long result = defaultValue;

        if (jsonInvalid() == false) {
            try {
                // get long value
                result = mJson.getLong(key);
            }
            catch(Exception e) {
                // do another try to get boolean
                try {
                    boolean value = mJson.getBoolean(key);

                    if (value == true) {
                        result = 1;
                    }
                    else {
                        result = 0;
                    }
                }
                catch(Exception ee) {
                    // do one more try to get string and parse it
                    try {
                        String strValue = mJson.getString(key);

                        if (strValue.equals("true")) {
                            result = 1;
                        }
                        else if (strValue.equals("false")) {
                            result = 0;
                        }
                        else {
                            result = Long.parseLong(strValue);
                        }
                    }
                    catch(Exception eee) {
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Tries text first, then an integer rendered in decimal, then a boolean rendered as "true" or
     * "false"; when all of these fail, the default comes back unchanged.
     */
    public String getString(String key, String defaultValue) {
        String result = defaultValue;

        if (jsonInvalid() == false) {
            try {
                // get string value
                result = mJson.getString(key);
            }
            catch(Exception e) {
                // do another try to get int
                try {
                    int value = mJson.getInt(key);

                    result = Integer.toString(value);
                }
                catch(Exception ee) {
                    // do one more try to get boolean
                    try {
                        boolean value = mJson.getBoolean(key);

                        result = Boolean.toString(value);
                    }
                    catch(Exception eee) {
                    }
                }
            }
        }
        
        return result;
    }
    
    private boolean jsonInvalid() {
        return mJson == null || (mJson instanceof JSONObject) == false;
    }
    
}
