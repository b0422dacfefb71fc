package org.appcelerator.kroll.common;

/**
 * Stand-in for Titanium's runtime: its log, which writes to Android's.
 */
public class Log {
	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}
}
