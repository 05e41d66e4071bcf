/*
 * Carries one HTTP result (body text, status message and status code) and renders it either as a
 * JSON object or as a short "code: body" string.
 */
package com.calvezo.omniverse.livetv.api.util;

import org.json.JSONObject;

public class HttpResponse {

    private String _content;
    private String _responseMessage;
    private int _responseCode;

    public HttpResponse(String content, String responseMessage, int responseCode) {
        _content = content;
        _responseMessage = responseMessage;
        _responseCode = responseCode;
    }

    public String getContent() {
        return _content;
    }

    public void setContent(String content) {
        _content = content;
    }

    public String getResponseMessage() {
        return _responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        _responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return _responseCode;
    }

    public void setResponseCode(int responseCode) {
        _responseCode = responseCode;
    }
    
    /**
     * Maps the body to "result", the message to "reason" and the code to "code". For example, code
     * 404 with message "Not Found" gives "reason":"Not Found" and "code":404.
     */
    public JSONObject getJson() throws Exception {
        JSONObject response = new JSONObject();

        response.put("result", getContent());
        response.put("reason", getResponseMessage());
        response.put("code", getResponseCode());

        return response;
    }
        
    @Override
    public String toString() {
        // The status message is left out here; only the code and the body appear.
        return getResponseCode() + ": " + getContent();
    }
}
