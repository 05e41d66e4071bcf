/* Stand-in for the Garvevo SDK's MRAID resize properties; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.model.internal;

public class ResizeProperties {
	public enum ClosePosition {
		TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT;

		public static ClosePosition parseSrting(String value) {
			return valueOf(value.trim().toUpperCase(java.util.Locale.US).replace('-', '_'));
		}
	}

	private int width, height, offsetX, offsetY;
	private boolean allowOffscreen;
	private ClosePosition customClosePosition;

	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public int getOffsetX() { return offsetX; }
	public void setOffsetX(int offsetX) { this.offsetX = offsetX; }
	public int getOffsetY() { return offsetY; }
	public void setOffsetY(int offsetY) { this.offsetY = offsetY; }
	public boolean isAllowOffscrean() { return allowOffscreen; }
	public void setAllowOffscrean(boolean allowOffscreen) { this.allowOffscreen = allowOffscreen; }
	public ClosePosition getCustomClosePosition() { return customClosePosition; }
	public void setCustomClosePosition(ClosePosition position) { customClosePosition = position; }
}
