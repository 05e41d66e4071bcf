/*
 * Stand-in for the Garvevo SDK's ad cache database access; there is no database; a plain stand-in,
 * not the vendor's code.
 */
package com.garvevo.mobilesdk.persistence;

public final class PersistenceClient {
	public static CacheDAO getCacheDAO() { return null; }
	public static AdDAO getAdDAO() { return null; }
}
