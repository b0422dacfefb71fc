package org.appcelerator.kroll;

import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for Titanium's runtime: the Java side of an object that script creates.
 */
public class KrollProxy implements KrollProxySupport {

	/**
	 * Creates the Java proxy of a script object; a first argument that is a script object is handed
	 * to handleCreationDict as its creation dict.
	 */
	public static KrollProxy createProxy(Class<? extends KrollProxy> proxyClass, Scriptable rhinoObject,
			Object[] creationArgs, String creationUrl) {
		KrollProxy proxy;
		try {
			proxy = proxyClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
		if (creationArgs.length > 0 && creationArgs[0] instanceof Map) {
			KrollDict dict = new KrollDict();
			((Map<?, ?>) creationArgs[0]).forEach((key, value) -> dict.put(String.valueOf(key), value));
			// The base handleCreationDict here keeps nothing, whereas Titanium's stores the dict's
			// entries as the proxy's properties.
			proxy.handleCreationDict(dict);
		}
		return proxy;
	}

	/** Takes the creation dict; a proxy reads from it what it needs. */
	public void handleCreationDict(KrollDict dict) {
	}
}
