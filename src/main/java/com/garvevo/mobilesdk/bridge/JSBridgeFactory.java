/*
 * Picks the bridge implementation for an ad type. MRAID ads get an MRAID bridge that also receives
 * the view callback and the context. ORMMA, both GARVEVO types and MEDIATION share the ORMMA
 * bridge, which takes only the two controllers.
 */
package com.garvevo.mobilesdk.bridge;

import android.content.Context;

import com.garvevo.mobilesdk.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.bridge.mraid.MRAIDBridgeImplementation;
import com.garvevo.mobilesdk.bridge.ormma.ORMMABridgeImplementation;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

public class JSBridgeFactory {

	private static final LogUtil LOGGER = LogUtil.getInstance(JSBridgeFactory.class);

	public static JSBridge createBridge(AdType type,
			UtilityController uController, DisplayController dController,
			Context context, MRAIDViewCallback viewCallback) {
		JSBridgeImplementation bridge = null;

		// Switching on a null type throws NullPointerException before any case is tried.
		switch (type) {
		case MRAID:
			LOGGER.d("Type:" + type + " - Creating MRAID bridge");
			bridge = new MRAIDBridgeImplementation(uController, dController,
					viewCallback, context);
			break;
		case ORMMA:
		case GARVEVO_SIMPLE:
		case GARVEVO_RICH:
		case MEDIATION:
			LOGGER.d("Type:" + type + " - Creating ORMMA bridge");
			bridge = new ORMMABridgeImplementation(uController, dController);
			break;
		// Any other AdType value fails here instead of returning null, so a caller always gets a
		// bridge or an exception.
		default:
			throw new IllegalArgumentException(
					"There is no bridge implementation for the type: " + type);
		}

		return bridge;
	}

}
