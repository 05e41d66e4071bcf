/*
 * Looks up named configuration values as strings, booleans or ints.
 */
package com.calvezo.omniverse.livetv.util.easytracking;

public interface ParameterLoader {

	String getString(String name);
	boolean getBoolean(String name);
	int getInt(String name, int defaultValue);

}
