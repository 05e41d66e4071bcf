/*
 * Wraps android.util.Log under the tag "SCInstreamSDK" with one method pair per level, coded "0"
 * for v through "4" for e. Each call also mirrors the message to a TCP console when a companion
 * debug package enables one. On every call, in the calling thread, the console path reads that
 * package's shared preferences; if the console is active it opens a socket, sends one formatted
 * line and closes it.
 */
package de.taltevia.scinstreamsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import de.taltevia.scinstreamsdk.model.SCInstreamSDKmodel;

import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logging utility.
 */
public final class SCInstreamSDKlog {

	/**
	 * Compile-time constant true, so every call logs and also tries the console.
	 */
	private static final boolean debug = true;

	public static void v(String message) {
		if (debug) {
			Log.v("SCInstreamSDK", message);
			send2Console("0", message);
		}
	}
	
	/**
	 * The throwable goes only to Log; the console receives just the message.
	 */
	public static void v(String message, Throwable throwAble) {
		if (debug) {
			Log.v("SCInstreamSDK", message, throwAble);
			send2Console("0", message);
		}
	}
	
	public static void d(String message) {
		if (debug) {
			Log.d("SCInstreamSDK", message);
			send2Console("1", message);
		}
	}
	
	public static void d(String message, Throwable throwAble) {
		if (debug) {
			Log.d("SCInstreamSDK", message, throwAble);
			send2Console("1", message);
		}
	}
	
	public static void i(String message) {
		if (debug) {
			Log.i("SCInstreamSDK", message);
			send2Console("2", message);
		}
	}
	
	public static void i(String message, Throwable throwAble) {
		if (debug) {
			Log.i("SCInstreamSDK", message, throwAble);
			send2Console("2", message);
		}
	}
	
	public static void w(String message) {
		if (debug) {
			Log.w("SCInstreamSDK", message);
			send2Console("3", message);
		}
	}
	
	public static void w(String message, Throwable throwAble) {
		if (debug) {
			Log.w("SCInstreamSDK", message, throwAble);
			send2Console("3", message);
		}
	}
	
	public static void e(String message) {
		if (debug) {
			Log.e("SCInstreamSDK", message);
			send2Console("4", message);
		}
	}
	
	public static void e(String message, Throwable throwAble) {
		if (debug) {
			Log.e("SCInstreamSDK", message, throwAble);
			send2Console("4", message);
		}
	}
	
	private static String format4Console(String level, String message) {
		// "hh" is a 12-hour clock without AM/PM. For level "3" at 2:05:09.123 pm the line is
		// "3\t02:05:09.123\tmsg\r\n".
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss.SSS");
		String stamp = sdf.format(new Date());
		return level + "\t" + stamp + "\t" + message + "\r\n";
	}
	
	private static void send2Console(String level, String message) {
		Context SDKdebugContext = null;
		try { // create package context
			// If the package is missing, the context stays null and the console is skipped.
			SDKdebugContext = SCInstreamSDKmodel.getContext().createPackageContext("de.taltevia.sdkdebug", Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {  // no package found
		}
		
		// only a debug package signed like this app may choose the console
		if (SDKdebugContext != null && SCInstreamSDKmodel.getContext().getPackageManager().checkSignatures(SCInstreamSDKmodel.getContext().getPackageName(), "de.taltevia.sdkdebug") == PackageManager.SIGNATURE_MATCH) {
			SharedPreferences SDKdebug = SDKdebugContext.getSharedPreferences("SDKdebugSettings", Context.MODE_PRIVATE);
			boolean active = SDKdebug.getBoolean("active", false);
			String console = SDKdebug.getString("console", "");
			
			if (active && console.matches("[^:]+:\\d{1,5}(:.*)?")) {
				String host = console.split(":")[0];
				int  port = Integer.parseInt(console.split(":")[1]);
				Socket socket = null;
				DataOutputStream tx = null;
				try {
					socket = new Socket();
					// Connecting waits at most 1000 ms. A port above 65535 makes InetSocketAddress
					// throw; the empty catch absorbs that along with connect and write failures.
					socket.connect(new InetSocketAddress(host, port), 1000);
					tx = new DataOutputStream(socket.getOutputStream());
					// writeUTF sends a two-byte length followed by modified UTF-8, one message per
					// connection.
					tx.writeUTF(format4Console(level, message));
				} catch (Exception e1) {
				} finally {
					if (socket != null) try { socket.close(); } catch (Exception e) {}
					if (tx != null) try { tx.close(); } catch (Exception e) {}
				}
			}
		}
	}

}
