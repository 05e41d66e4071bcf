package com.garvevo.mobilesdk.bridge.ormma;

import com.garvevo.mobilesdk.bridge.JSBridge;

/**
 * Interface used to make the communication via JS Interface between the creative and the SDK.
 * 
 *
 */
public interface ORMMABridge extends JSBridge {

	/**
	 * Resizes the ad according to the parameters specified in the input.
	 * 
	 * @param width Desired width.
	 * @param height Desired height.
	 */
	void resize(int width, int height);
	
    /**
     * Play an Audio Asset. 
     *
     * @param url URL of the Audio Asset.
     * @param autoPlay Indicates whether the audio should start playing automatically.
     * @param controls If true, the audio playback controls should be shown to the user.
     * @param loop If true, the audio should loop back to the beginning when it reaches the end.
     * @param inline If true, the audio player should be shown inline.
     * @param startStyle Style of the start control.
     * @param stopStyle Style of the stop control.
     */
    void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean inline, String startStyle, String stopStyle);
    
    /**
     * Create a calendar event.
     * @param date Date of the event.
     * @param title Title of the event.
     * @param body Body of the event.
     */
    void createEvent(String date, String title, String body);
    
    /**
     * Expands the ad according to the URL specified in the input.
     * 
     * @param URL URL of the expanded content.
     * @param properties Properties as JSON String.
     */
    void expandORMMA(String URL, String properties);
    
}
