/*
 * Stand-in for the Garvevo SDK's size unit; it does no unit conversion; a plain stand-in, not the
 * vendor's code.
 */
package com.garvevo.mobilesdk.bridge.sizeunit;

public class SizeUnit {
	private final int value;

	SizeUnit(int value) { this.value = value; }

	public int getValue(SizeUnitType type) { return value; }
}
