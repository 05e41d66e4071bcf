/* Stand-in for the Garvevo SDK's size unit factory; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.bridge.sizeunit;

public class SizeUnitFactory {
	private static final SizeUnitFactory INSTANCE = new SizeUnitFactory();

	public static SizeUnitFactory getInstance() { return INSTANCE; }

	public SizeUnit getNewSizeUnit(int value, SizeUnitType type) { return new SizeUnit(value); }
}
