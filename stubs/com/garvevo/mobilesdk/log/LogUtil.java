/*
 * Stand-in for the Garvevo SDK's logger; it writes to android.util.Log; a plain stand-in, not the
 * vendor's code.
 */
package com.garvevo.mobilesdk.log;

import android.util.Log;

public class LogUtil {
	private final String tag;

	private LogUtil(String tag) { this.tag = tag; }

	public static LogUtil getInstance(Class<?> cls) { return new LogUtil(cls.getSimpleName()); }

	public void d(String msg) { Log.d(tag, msg); }
	public void w(String msg) { Log.w(tag, msg); }
	public void w(String msg, Throwable t) { Log.w(tag, msg, t); }
	public void e(String msg) { Log.e(tag, msg); }
	public void e(String msg, Throwable t) { Log.e(tag, msg, t); }
}
