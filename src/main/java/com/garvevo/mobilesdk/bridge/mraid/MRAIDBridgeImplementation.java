/*
 * Handles the MRAID 2 calls that an ad creative makes: calendar events, resize and expand.
 * createCalendarEvent asks the user first through a dialog. The user's choice is reported back
 * only through the dialog's button listeners. On confirm, the JSON is parsed into a
 * W3CCalendarEvent and handed to the private overload, which launches a calendar edit activity.
 * resize parses its JSON properties and passes them to the view callback; any failure is sent back
 * to the creative as an injected error event. expand goes to the display controller, tagged as
 * MRAID.
 */
package com.garvevo.mobilesdk.bridge.mraid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.garvevo.mobilesdk.bridge.JSBridgeImplementation;
import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.bridge.json.ObjectMapper;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CCalendarEvent;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CCalendarRepeatRule;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

/**
 * MRAID Bridge Implementation.
 * 
 */
public class MRAIDBridgeImplementation extends JSBridgeImplementation implements MRAID2Bridge {

	private static final LogUtil LOGGER = LogUtil.getInstance(MRAIDBridgeImplementation.class);
	/**
	 * This factory, returned by getJSBridgeInjectionBuilderFactory, uses DIP units; the ORMMA
	 * bridge uses pixels instead.
	 */
	private JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory = new JSBridgeInjectionBuilderFactory(SizeUnitType.DIP);
	private MRAIDViewCallback mraidViewCallback;
	/**
	 * Used both to build the confirmation dialog and to start the calendar activity.
	 */
	private Context context;

	public MRAIDBridgeImplementation(UtilityController utilityController, DisplayController displayController,
			MRAIDViewCallback mraidViewCallback, Context context) {
		super(utilityController, displayController);
		this.mraidViewCallback = mraidViewCallback;
		this.context = context;
	}

	@Override
	public void createCalendarEvent(final String w3cCalendarObject, final String w3cCalendarRepeatRuleObject) {
		LOGGER.d("createCalendarEvent: " + w3cCalendarObject + ", repeatRule: " + w3cCalendarRepeatRuleObject);
		// The method returns as soon as the dialog is shown, so the outcome is known only inside
		// the two button listeners below.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(LocalizedTextsProvider.getInstance().getText(
				LocalizedTextsProvider.TextResources.TXT_CREATE_CALENDAR_EVENT_ALERT));
		builder.setNegativeButton(
				LocalizedTextsProvider.getInstance().getText(LocalizedTextsProvider.TextResources.TXT_DONT_ALLOW),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining tells the creative through a fired error event tagged with the
						// action name "createCalendarEvent", so its script can react.
						mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Cancelled by user.", "createCalendarEvent"));
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(
				LocalizedTextsProvider.getInstance().getText(LocalizedTextsProvider.TextResources.TXT_CONFIRM),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Parsing is delayed until the user confirms. Any exception from
							// mapping, recurrence or launching the intent falls into the catch
							// below and becomes an "Invalid parameters." error event.
							W3CCalendarEvent calendarEvent = ObjectMapper.mapW3CCalendarObject(w3cCalendarObject);
							// A null rule string is skipped. A rule that maps to null also leaves
							// the event with no recurrence.
							if (w3cCalendarRepeatRuleObject != null) {
								W3CCalendarRepeatRule repeatRule = ObjectMapper
										.mapW3CCalendarRepeatRule(w3cCalendarRepeatRuleObject);
								if (repeatRule != null) {
									calendarEvent.setRecurrence(repeatRule);
								}
							}
							LOGGER.d("createCalendarEvent - created object: " + calendarEvent.toString());
							createCalendarEvent(calendarEvent);
						} catch (Exception e) {
							LOGGER.e("Failed to create calendar event.", e);
							mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Invalid parameters.", "createCalendarEvent"));
						} finally {
							// Runs on both success and failure, so the dialog always closes after
							// confirm.
							dialog.dismiss();
						}
					}
				});
		// The back key cannot dismiss the dialog, so one of the two buttons always decides the
		// outcome.
		builder.setCancelable(false);

		builder.create().show();
	}

	/**
	 * The start time must be non-null, because its millis and time zone are read without a check.
	 * A null start throws here, and the confirm handler reports it as invalid parameters.
	 */
	private void createCalendarEvent(W3CCalendarEvent event) {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		// The start is written under two keys, beginTime and dtstart, with the same millis. The
		// end below follows the same pattern.
		intent.putExtra("beginTime", event.getStart().getTimeInMillis());
		intent.putExtra("dtstart", event.getStart().getTimeInMillis());
		intent.putExtra("calendar_id", event.getId());
		intent.putExtra("eventTimezone", event.getStart().getTimeZone().getID());
		if (event.getLocation() != null) {
			intent.putExtra("eventLocation", event.getLocation());
		}
		if (event.getEnd() != null) {
			intent.putExtra("endTime", event.getEnd().getTimeInMillis());
			intent.putExtra("dtend", event.getEnd().getTimeInMillis());
		}
		if (event.getSummary() != null) {
			intent.putExtra("title", event.getSummary());
		}
		if (event.getDescription() != null) {
			intent.putExtra("description", event.getDescription());
		}
		// PENDING and TENTATIVE both map to 0. Any unlisted status keeps the initial 0.
		if (event.getStatus() != null) {
			// 0 = tentative, 1 = confirmed, 2 = canceled
			int status = 0;
			switch (event.getStatus()) {
			case PENDING:
			case TENTATIVE:
				status = 0;
				break;
			case CONFIRMED:
				status = 1;
				break;
			case CANCELLED:
				status = 2;
				break;
			default:
				break;
			}
			intent.putExtra("eventStatus", status);
		}
		// 0 = busy, 1 = free, 2 = tentative
		int transparency = 2;
		if (event.getTransparency() != null) {
			switch (event.getTransparency()) {
			case OPAQUE:
				transparency = 0;
				break;
			case TRANSPARENT:
				transparency = 1;
				break;
			default:
				break;
			}
		}
		intent.putExtra("availability", transparency);
		if (event.getRecurrence() != null) {
			// The recurrence rule is serialized as an RFC 5545 RRULE string for the calendar.
			String rfc5545String = event.getRecurrence().toRFC5545();
			intent.putExtra("rrule", rfc5545String);
		}
		intent.putExtra("hasAttendeeData", false);

		// NEW_TASK is required when startActivity is called from a context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void resize(String properties) {
		try {
			// Parsing and the callback share one try, so malformed JSON and resize failures are
			// reported in the same way: an error event plus onError.
			mraidViewCallback.resizeMRAID2(ObjectMapper.mapResizeProperties(properties));
		} catch (Exception e) {
			LOGGER.e("Failed to resize ad.", e);
			mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Invalid parameters.", "resize"));
			mraidViewCallback.onError("Error in expand: " + e.getMessage());
		}

	}

	@Override
	public JSBridgeInjectionBuilderFactory getJSBridgeInjectionBuilderFactory() {
		return jsBridgeInjectionBuilderFactory;
	}

	@Override
	public void expandMRAID2(String URL, String properties) {
		// The properties string is passed on as raw JSON; it is not parsed here.
		getDisplayController().expand(URL, properties, AdType.MRAID);
	}
	
}
