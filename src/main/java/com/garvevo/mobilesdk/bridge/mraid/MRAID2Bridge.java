package com.garvevo.mobilesdk.bridge.mraid;

import com.garvevo.mobilesdk.bridge.JSBridge;

/**
 * Interface used to make the communication via JS Interface between the creative and the SDK.
 * 
 *
 */
public interface MRAID2Bridge extends JSBridge {
	
    /**
     * Create a calendar event.
     * @param event W3C calendar event.
     * @param recurrence Description on how to recur the event. If empty can pass null;
     */
    void createCalendarEvent(String event, String recurrence);
    
    /**
     * Resizes the ad according to the properties specified in the input.
     * @param properties Properties as JSON String.
     */
    void resize(String properties);
    
    /**
     * Expands the ad according to the URL specified in the input.
     * 
     * @param URL URL of the expanded content.
     * @param properties Properties as JSON String.
     */
    void expandMRAID2(String URL, String properties);
    
}
