package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Stand-in for Titanium's runtime: the base of every binding's prototype.
 */
public abstract class KrollProxyPrototype extends Proxy {

	/** Marks a module's prototype. */
	protected boolean isModule;

	/** Where a binding's shared prototype chains to: the script's Object prototype. */
	public static Scriptable getProxyPrototype() {
		return ScriptableObject.getObjectPrototype(RhinoRuntime.getGlobalScope());
	}
}
