/* Stand-in for the Garvevo SDK's MRAID expand properties; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.model.internal;

public class ExpandProperties {
	private int width, height, backgroundColor;
	private boolean modal, useCustomClose, useBackground, backgroundColorSet, backgroundOpacitySet, lockOrientation;
	private double backgroundOpacity;

	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public void setModal(boolean modal) { this.modal = modal; }
	public boolean useCustomClose() { return useCustomClose; }
	public void setUseCustomClose(boolean useCustomClose) { this.useCustomClose = useCustomClose; }
	public boolean useBackground() { return useBackground; }
	public void setUseBackground(boolean useBackground) { this.useBackground = useBackground; }
	public boolean isBackgorundColorSet() { return backgroundColorSet; }
	public int getBackgroundColor() { return backgroundColor; }
	public void setBackgroundColor(int color) { backgroundColor = color; backgroundColorSet = true; }
	public boolean isBackgroundOpacitySet() { return backgroundOpacitySet; }
	public double getBackgroundOpacity() { return backgroundOpacity; }
	public void setBackgroundOpacity(double opacity) { backgroundOpacity = opacity; backgroundOpacitySet = true; }
	public void setLockOrientation(boolean lockOrientation) { this.lockOrientation = lockOrientation; }
}
