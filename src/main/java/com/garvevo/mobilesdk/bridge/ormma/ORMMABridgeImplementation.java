/*
 * Forwards the ORMMA calls from an ad creative straight to the shared controllers, adding no
 * parsing or error reporting of its own. Calendar events go to the utility controller. Resize,
 * audio playback and expand go to the display controller, and expand is tagged as ORMMA.
 */
package com.garvevo.mobilesdk.bridge.ormma;

import com.garvevo.mobilesdk.bridge.JSBridgeImplementation;
import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.model.internal.AdType;

/**
 * ORMMA Bridge Implementation.
 * 
 *
 */
public class ORMMABridgeImplementation extends JSBridgeImplementation implements ORMMABridge {

	/**
	 * This factory uses pixel units, unlike the DIP units of the MRAID bridge.
	 */
	private JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory = new JSBridgeInjectionBuilderFactory(SizeUnitType.PIXEL);

	public ORMMABridgeImplementation(UtilityController utilityController, DisplayController displayController) {
		super(utilityController, displayController);
	}

    @Override
	public void createEvent(String date, String title, String body) {
		getUtilityController().createEvent(date, title, body);
	}

	@Override
	public void resize(int width, int height) {
		// Width and height are passed on unchanged, with no bounds check in this bridge.
		getDisplayController().resize(width, height);
		
	}

	@Override
	public void playAudio(String url, boolean autoPlay, boolean controls,
			boolean loop, boolean inline, String startStyle, String stopStyle) {
		
		getDisplayController().playAudio(url, autoPlay, controls, loop, inline, startStyle, stopStyle);
		
	}

	@Override
	public JSBridgeInjectionBuilderFactory getJSBridgeInjectionBuilderFactory() {
		return jsBridgeInjectionBuilderFactory;
	}
	
	@Override
	public void expandORMMA(String URL, String properties) {
		// The properties are passed as a raw JSON string, leaving parsing to the display
		// controller.
		getDisplayController().expand(URL, properties, AdType.ORMMA);
	}
	
}
