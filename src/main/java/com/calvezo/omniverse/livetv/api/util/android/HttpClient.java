/*
 * Sends GET or POST requests over HttpURLConnection and wraps the outcome in an HttpResponse. A
 * non-null params string selects POST with a form-encoded UTF-8 body; null selects GET. The status
 * code and message are read first, and a "reason" field in a JSON error body replaces the message.
 * The body is read last, as text. Exceptions are logged rather than thrown, so the caller gets a
 * response object.
 */
package com.calvezo.omniverse.livetv.api.util.android;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Location;
import com.calvezo.omniverse.livetv.api.util.HttpResponse;
import com.calvezo.omniverse.livetv.api.util.Log;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClient {
    
    public static HttpResponse get(String url) {
        return request(url, null);
    }

    public static HttpResponse post(String url, String params) {
        return request(url, params);
    }

    public static HttpResponse request(String url,String params){

        // These defaults come back unchanged when the request fails before a status is read; an
        // unreachable host, for example, gives 400 "Bad Request" with empty content.
        String content = "";
        String responseMessage = "Bad Request";
        int responseCode = 400;

        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setDoInput(true);

            if (params != null)
            {
                connection.setDoOutput(true);
            }

            if (params != null)
            {
                connection.setRequestMethod("POST");
            }
            else
            {
                connection.setRequestMethod("GET");
            }

            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("User-Agent", API.getUserAgent());
            if (params != null)
            {
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            }

            // Sends the device position as "latitude;longitude" whenever the API holds a valid
            // location.
            Location location = API.getInstance().getLocation();

            if (location != null && location.isValid()) {
                connection.setRequestProperty("Geo-Position", location.getLatitude() + ";" + location.getLongitude());
            }

            // The connection and each read wait at most 10 seconds; a timeout ends in the catch
            // below.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setInstanceFollowRedirects(true);

            OutputStream os = null;

            if (params != null)
            {
                // The output stream is closed even if writing fails, and an error while closing is
                // only logged.
                try {
                    os = connection.getOutputStream();
                    os.write(params.getBytes("UTF-8"));
                }
                finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            Log.d("POST: " + e.getMessage());
                        }
                    }
                }
            }

            // The code and message are stored before any body is read, so they survive a later
            // failure while reading.
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            
            InputStream error = connection.getErrorStream();

            if (error != null)
            {
                String reason = parseErrorReason(error);

                // A 404 whose body is {"reason":"Not found"} returns the message "Not found"; an
                // empty or non-JSON error body keeps the server's status message.
                if(!reason.equals("")) {
                    // error code and reason by priority
                    responseMessage = reason;
                }
            }

            // For error statuses getInputStream throws, so content stays empty while the code and
            // reason set above are kept.
            BufferedInputStream in = new BufferedInputStream(connection.getInputStream(), 8192);

            content = readStream(in);

            in.close();
        }
        catch (Exception e) {
            Log.d("HttpClient: " + e.getMessage());
        }
        finally{
            if (connection != null)
            {
                // Disconnects on success and on failure alike.
                connection.disconnect();
            }
        }
        
        return new HttpResponse(content, responseMessage, responseCode);
    }
    
    /**
     * Joins the lines without their line breaks, so a multi-line body comes back as a single line,
     * decoded with the platform default charset.
     */
    private static String readStream(BufferedInputStream in) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        
        BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8192);
         
        try {

            String inputLine;

            while((inputLine = reader.readLine()) != null)
            {
                sb.append(inputLine);
            }
        }
        finally{
            
            if (reader != null)
            {
                reader.close();
            }
        }

        return sb.toString();
    }
    
    /**
     * Returns the "reason" field of a JSON error body. It returns an empty string when the body is
     * empty, is not a JSON object, lacks that field or cannot be read.
     */
    private static String parseErrorReason(InputStream is)
    {
        BufferedInputStream in = new BufferedInputStream(is);
        
        try {
            String responseSrv = readStream(in);
            
            if (responseSrv.length() > 0)
            {
                JSONTokener parser = new JSONTokener(responseSrv);

                if (parser.more())
                {        
                    JSONObject res = (JSONObject)parser.nextValue();

                    if (res != null)
                    {
                        return res.getString("reason");
                    }
                }              
            }
        }
        catch (Exception e) {
            Log.d("HttpClient: " + e.getMessage());
        }

        return "";
    }
}
