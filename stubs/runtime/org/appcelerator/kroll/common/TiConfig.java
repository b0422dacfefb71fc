package org.appcelerator.kroll.common;

/**
 * Stand-in for Titanium's runtime: its build settings. The host runs a debug build.
 */
public class TiConfig {
	public static final boolean LOGD = true;
}
