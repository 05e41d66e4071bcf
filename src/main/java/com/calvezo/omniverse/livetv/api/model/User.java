/*
 * Holds an account's identity, credentials and hashes, DVR and login flags, a last error message
 * and an optional location. The full constructor marks the user logged in with no error and not
 * located. The empty one leaves the user logged out, with only the error set to an empty string.
 */
package com.calvezo.omniverse.livetv.api.model;

public class User {
    private int mId;
    private String mEmail;
    private String mNickname;
    private String mPlainPassword;
    private String mPassword;
    private String mBcamHash;
    private String mFilmonjsHash;
    private boolean mDvrEnabled;
    private boolean mLoggedIn;
    /**
     * Starts empty rather than null so isError can call length; setting it to null makes isError
     * throw NullPointerException.
     */
    private String mError = "";
    private boolean mLocated;
    private String mLocationCountryCode;
    private String mLocationCity;

    public User() {}

    /**
     * Every call of this form produces a logged-in user; mLocated stays false until setLocated
     * succeeds.
     */
    public User(int id, String email, String nickname, String plainPassword, String password, String bcamHash, String filmonjsHash, boolean dvrEnabled) {
        mId = id;
        mEmail = email;
        mNickname = nickname;
        mPlainPassword = plainPassword;
        mPassword = password;
        mBcamHash = bcamHash;
        mFilmonjsHash = filmonjsHash;
        mDvrEnabled = dvrEnabled;
        mLoggedIn = true;
        mLocated = false;
        mError = "";
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getPlainPassword() {
        return mPlainPassword;
    }

    public void setPlainPassword(String plainPassword) {
        mPlainPassword = plainPassword;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getBcamHash() {
        return mBcamHash;
    }

    public void setBcamHash(String bcamHash) {
        mBcamHash = bcamHash;
    }

    public String getFilmonjsHash() {
        return mFilmonjsHash;
    }

    public void setFilmonjsHash(String filmonjsHash) {
        mFilmonjsHash = filmonjsHash;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    public void setLoggedIn(boolean logged) {
        mLoggedIn = logged;
    }

    public boolean isError() { return mError.length() > 0; }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        mError = error;
    }

    public boolean isDvrEnabled() {
        return mDvrEnabled;
    }

    public void setDvrEnabled(boolean dvrEnabled) {
        mDvrEnabled = dvrEnabled;
    }

    public boolean isLocated() { return mLocated; }

    /**
     * Updates nothing unless both values are non-null and non-empty, so a partial location leaves
     * earlier values and the located flag unchanged; no method here clears the location.
     */
    public void setLocated(String countryCode, String city) {
        if (countryCode != null && countryCode.length() > 0 && city != null && city.length() > 0) {
            mLocationCountryCode = countryCode;
            mLocationCity = city;
            mLocated = true;
        }
    }

    public String getLocationCountryCode() {
        return mLocationCountryCode;
    }

    public String getLocationCity() {
        return mLocationCity;
    }

    /**
     * Joins id, email, nickname, DVR flag and error with spaces, leaving out passwords and hashes;
     * an empty error leaves a trailing space.
     */
    public String toString() {
        return getId() + " " + getEmail() + " " + getNickname() + " " + isDvrEnabled() + " " + getError();
    }

}
