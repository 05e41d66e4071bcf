/*
 * Stand-in for the Garvevo SDK's screen size class, ordered by height, then width; a plain stand-
 * in, not the vendor's code.
 */
package com.garvevo.mobilesdk.view.internal;

class ScreenSize implements Comparable<ScreenSize> {
	private final int height, width;

	ScreenSize(int height, int width) {
		this.height = height;
		this.width = width;
	}

	@Override
	public int compareTo(ScreenSize other) {
		return height != other.height ? Integer.compare(height, other.height) : Integer.compare(width, other.width);
	}
}
