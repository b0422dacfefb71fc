package org.appcelerator.kroll.runtime.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for Titanium's runtime: makes script objects of the registered bindings.
 */
public class ProxyFactory {

	public static Scriptable createRhinoProxy(Context cx, Scriptable scope, String name, Object[] args) {
		Class<? extends Proxy> prototypeClass = KrollBindings.externalBindings.get(name);
		if (prototypeClass == null) {
			throw Context.reportRuntimeError("No binding named " + name);
		}
		return KrollBindings.getProxyBinding(cx, scope, name, prototypeClass).jsConstructor(scope, args);
	}
}
