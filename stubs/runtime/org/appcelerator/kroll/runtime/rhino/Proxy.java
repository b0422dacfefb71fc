package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for Titanium's runtime: a script object backed by a Java proxy. A binding's prototype
 * class extends it; its first instance is the shared prototype that holds the methods, and each
 * object that script creates is another instance, chained to the shared one.
 */
public abstract class Proxy extends IdScriptableObject {

	private KrollProxySupport proxy;

	public KrollProxySupport getProxy() {
		return proxy;
	}

	public Scriptable getRhinoObject() {
		return this;
	}

	/** A new script object of this prototype's class, backed by the Java proxy that its createProxy makes. */
	public Scriptable jsConstructor(Scriptable scope, Object[] args) {
		Proxy object;
		try {
			object = getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
		object.setParentScope(scope);
		object.proxy = object.createProxy(null, args);
		return object;
	}

	protected abstract KrollProxySupport createProxy(String creationUrl, Object[] creationArgs);

	/** Sizes the shared prototype's method map. */
	protected abstract int getMaxPrototypeId();

	// Instance ids are read and written with the object that the lookup started from.

	@Override
	public Object get(String name, Scriptable start) {
		Object value = super.get(name, start);
		int info = value == NOT_FOUND ? findInstanceIdInfo(name) : 0;
		// Unlike Rhino's IdScriptableObject, which reads an instance id off this object alone, the
		// value here is read for start, where the lookup began.
		return info != 0 ? getInstanceIdValue(info & 0xFFFF, start) : value;
	}

	@Override
	public void put(String name, Scriptable start, Object value) {
		int info = findInstanceIdInfo(name);
		if (info != 0) {
			// IdScriptableObject writes an instance id only when start is this object and the id
			// isn't READONLY; this stub always writes, for start.
			setInstanceIdValue(info & 0xFFFF, start, value);
		} else {
			super.put(name, start, value);
		}
	}

	@Override
	protected Object getInstanceIdValue(int id) {
		return NOT_FOUND;
	}

	protected Object getInstanceIdValue(int id, Scriptable start) {
		throw new IllegalArgumentException(String.valueOf(id));
	}

	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/** An own value under an instance id's name is a slot, which reads find before the instance id. */
	@Override
	public void defineProperty(String name, Object value, int attributes) {
		int info = findInstanceIdInfo(name);
		if (info == 0) {
			super.defineProperty(name, value, attributes);
		} else {
			defineProperty(name, () -> value, null, info >>> 16);
		}
	}
}
