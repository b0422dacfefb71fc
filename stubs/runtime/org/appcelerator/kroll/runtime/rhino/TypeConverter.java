package org.appcelerator.kroll.runtime.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Stand-in for Titanium's runtime: script values as Java values.
 */
public class TypeConverter {

	/** null and undefined give null; any other value its string. */
	public static String jsObjectToJavaString(Object value, Scriptable scope) {
		return value == null || Undefined.isUndefined(value) ? null : Context.toString(value);
	}
}
