/*
 * Holds a server, a domain and a parameter string, set through the constructor or the setters, and
 * checks that server and domain are present.
 */
package com.calvezo.omniverse.livetv.api.model;

public class Yume {

    private String mServer;
    private String mDomain;
    private String mParams;

    public Yume() {}

    public Yume( String server, String domain, String params ) {
        mServer = server;
        mDomain = domain;
        mParams = params;
    }

    public String getServer() {
        return mServer;
    }

    public void setServer( String server ) {
        mServer = server;
    }
    
    public String getDomain() {
        return mDomain;
    }

    public void setDomain( String domain ) {
        mDomain = domain;
    }

    public String getParams() {
        return mParams;
    }

    public void setParams( String params ) {
        mParams = params;
    }

    /**
     * Valid only when server and domain are both non-null and non-empty; params may be null or
     * empty.
     */
    public boolean isValidConfiguration() {
        String server = getServer();
        String domain = getDomain();

        return server != null && server.length() > 0 &&
               domain != null && domain.length() > 0;
    }

    /**
     * Null fields print as "null", so a default-built object gives "YuMe: null | null | null".
     */
    @Override public String toString() {
        return "YuMe: " + getServer() + " | " + getDomain() + " | " + getParams();
    }
}
