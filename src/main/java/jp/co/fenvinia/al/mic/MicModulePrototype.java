/*
 * Exposes MicModule to Rhino JavaScript as a prototype object whose id-based dispatch maps
 * property names to numbered methods and properties. The first instance becomes a static shared
 * prototype that later instances chain to, while that shared one chains to the generic module
 * prototype. Name lookup turns a string into an id, initPrototypeId registers the function for it,
 * and execIdCall routes a call by id to the constructor, GetTestString, or a factory that builds a
 * RecordProxy. The Record property is resolved lazily to the RecordProxy binding and cached on the
 * prototype that holds it.
 */
package jp.co.fenvinia.al.mic;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollBindings;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.ProxyFactory;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class MicModulePrototype extends KrollModulePrototype
{
	/**
	 * Shared prototype, set by the first qualifying constructor call and cleared by dispose;
	 * getProxyPrototype returns null before that call or after dispose.
	 */
	private static MicModulePrototype micModulePrototype;
	/**
	 * Cached value of the Record property, filled on first read by getInstanceIdValue or by
	 * assigning a Proxy through setInstanceIdValue.
	 */
	private Object API_Record = null;
	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "MicModulePrototype";
	private static final String CLASS_TAG = "MicModule";

	public static MicModulePrototype getProxyPrototype()
	{
		return micModulePrototype;
	}

	static public void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		micModulePrototype = null;
	}

	public MicModulePrototype()
	{
		// Only the first instance of this exact class becomes the shared prototype
		if (micModulePrototype == null &&
			getClass().equals(MicModulePrototype.class))
		{
			micModulePrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
		}
		// Flags this prototype as a module for the inherited Kroll code.
		isModule = true;
	}

	/**
	 * The shared instance links to the base module prototype and every other instance links to the
	 * shared one, so lookups go through at most two steps before reaching the base.
	 */
	@Override
	public Scriptable getPrototype()
	{
		if (this == micModulePrototype) {
			return KrollModulePrototype.getProxyPrototype();
		} else {
			return micModulePrototype;
		}
	}

	protected Class<? extends Proxy> getParent()
	{
		return KrollModulePrototype.class;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs) {
		return KrollProxy.createProxy(MicModule.class, getRhinoObject(), creationArgs, creationUrl);
	}

	/**
	 * Ids start at 1 because the find methods return 0 for "not found"; MAX_PROTOTYPE_ID must
	 * equal the highest id.
	 */
	private static final int
		Id_constructor	= 1,
		Id_GetTestString	= 2,
		Id_createRecord	= 3;
	public static final int
		MAX_PROTOTYPE_ID	= 3;

	public  Object GetTestString( Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "GetTestString()");
		}
		try {
			MicModule proxy = (MicModule) ((Proxy) thisObj).getProxy();
			if (args.length < 1) {
				throw new IllegalArgumentException(
					"GetTestString: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String opt = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			return proxy.GetTestString(opt);
		} catch (Throwable t) {
			// throwAsScriptRuntimeEx always throws, so the Undefined return below only satisfies
			// Java's need for a return value.
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
	}

	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	protected int findPrototypeId(String s) {
		int id = 0;
		int s_length;
		String X = null;
		s_length = s.length();
		// Length alone picks the single candidate name, and the full compare below rejects
		// look-alikes: "createRecord" gives 3, while "createRecorX", also 12 characters, falls
		// back to 0.
		if (s_length == 11) { X="constructor";id=Id_constructor; }
		else if (s_length == 12) { X="createRecord";id=Id_createRecord; }
		else if (s_length == 13) { X="GetTestString";id=Id_GetTestString; }
		if (X != null && X != s && !X.equals(s)) id = 0;

		return id;
	}

	protected void initPrototypeId(int id) {
		String s;
		int arity;

		switch(id) {
		  case Id_constructor: arity=0;s="constructor";break;
		  case Id_GetTestString: arity=1;s="GetTestString";break;
		  case Id_createRecord: arity=1;s="createRecord";break;
		  default: super.initPrototypeId(id); return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}

	@Override
	public Object execIdCall( IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {

		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// Climbs the prototype chain to the nearest MicModulePrototype, so a call made on a
		// derived object still reaches the object that carries the Java proxy.
		while ( (thisObj != null) && !(thisObj instanceof MicModulePrototype))
			 { thisObj = thisObj.getPrototype(); }

		int id = f.methodId();
		switch (id) {
			case Id_constructor: return jsConstructor(scope, args);
			case Id_GetTestString : return GetTestString(cx, thisObj, args);
			// createRecord has no Java wrapper; it builds a new RecordProxy straight from the raw
			// script arguments.
			case Id_createRecord : return ProxyFactory.createRhinoProxy(cx, scope, "jp.co.fenvinia.al.mic.RecordProxy", args);
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * Instance ids count from ISTART; with one property, Id_Record is 1 and MAX_INSTANCE_ID is 1 -
	 * 0 = 1.
	 */
	private static final int
		ISTART = 0,
		Id_Record	= ISTART + 1;
	public static final int
		MAX_INSTANCE_ID = Id_Record - ISTART;

	protected int getMaxInstanceId() {
		return MAX_INSTANCE_ID;
	}

	protected int findInstanceIdInfo(String s) {
		int id = 0;
		int s_length;
		String X = null;
		s_length = s.length();
		if (s_length == 6) { X="Record";id=Id_Record; }
		if (X != null && X != s && !X.equals(s)) id = 0;
		if (id == 0) {
			return id;
		}
		// Only an exact "Record" is reported, and as a PERMANENT property.
		return instanceIdInfo(PERMANENT, id);
	}

	protected String getInstanceIdName(int id) {
		switch(id) {
			case Id_Record: return "Record";
			default: throw new IllegalArgumentException(String.valueOf(id));
		}
	}

    protected  Object getInstanceIdValue(int id, Scriptable start) {
	    MicModulePrototype proxy = this;
		// Finds the prototype that holds the cache; if the walk finds none, this object's own
		// cache is used.
		while ((start != null) && !(start instanceof MicModulePrototype))
			start = start.getPrototype();
		if (start instanceof MicModulePrototype) {
			proxy = (MicModulePrototype) start;
		}
		switch(id) {
			case Id_Record: {
				// The binding is looked up once per prototype, using the current Rhino context and
				// the global scope, and kept in API_Record.
				if (proxy.API_Record == null) {
					Context cx = Context.getCurrentContext();
					Scriptable globalScope = RhinoRuntime.getGlobalScope();
					proxy.API_Record = KrollBindings.getProxyBinding(cx, globalScope, "jp.co.fenvinia.al.mic.RecordProxy", jp.co.fenvinia.al.mic.RecordProxyPrototype.class);
				}
				return proxy.API_Record;
			}
			default: throw new IllegalArgumentException(String.valueOf(id));
		}
	}

	protected  void setInstanceIdValue(int id, Scriptable start, Object value) {
		Scriptable original = start;
		MicModulePrototype proxy = this;
		while ((start != null) && !(start instanceof MicModulePrototype))
			start = start.getPrototype();
		if (start instanceof MicModulePrototype) {
			proxy = (MicModulePrototype) start;
		}
		switch(id) {
			case Id_Record: {
				// Only a Proxy replaces the cached Record; any other value is defined as a
				// property named Record on the object the assignment was made on, not on the
				// prototype.
				if (value instanceof Proxy) {
					proxy.API_Record = value;
				} else {
					defineProperty(original, "Record", value, 0);
				}
				return;
			}
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	public String getClassName() {
		return CLASS_TAG;
	}
}
