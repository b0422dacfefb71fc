/*
 * Exposes RecordProxy to Rhino JavaScript through id-based dispatch: each script-visible method
 * name maps to a numbered id, and execIdCall routes that id to a wrapper that unwraps the Java
 * proxy from thisObj, converts arguments and calls the matching RecordProxy method. Any Throwable
 * in a wrapper is rethrown as a script runtime exception. The first instance becomes the static
 * shared prototype, which chains to the generic proxy prototype while later instances chain to it.
 */
package jp.co.fenvinia.al.mic;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class RecordProxyPrototype extends KrollProxyPrototype
{
	/**
	 * Shared prototype, set by the first qualifying constructor call and cleared by dispose.
	 */
	private static RecordProxyPrototype recordProxyPrototype;
	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "RecordProxyPrototype";
	private static final String CLASS_TAG = "RecordProxy";

	public static RecordProxyPrototype getProxyPrototype()
	{
		return recordProxyPrototype;
	}

	static public void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		recordProxyPrototype = null;
	}

	public RecordProxyPrototype()
	{
		// Only the first instance of this exact class becomes the shared prototype
		if (recordProxyPrototype == null &&
			getClass().equals(RecordProxyPrototype.class))
		{
			recordProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
		}
	}

	/**
	 * Two-step chain: the shared instance links to the base proxy prototype, every other instance
	 * to the shared one.
	 */
	@Override
	public Scriptable getPrototype()
	{
		if (this == recordProxyPrototype) {
			return KrollProxyPrototype.getProxyPrototype();
		} else {
			return recordProxyPrototype;
		}
	}

	protected Class<? extends Proxy> getParent()
	{
		return KrollProxyPrototype.class;
	}

	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs) {
		return KrollProxy.createProxy(RecordProxy.class, getRhinoObject(), creationArgs, creationUrl);
	}

	/**
	 * Ids run 1 to 9 with 0 left for "not found"; MAX_PROTOTYPE_ID must equal the largest id, and
	 * each id needs a case in findPrototypeId, initPrototypeId and execIdCall.
	 */
	private static final int
		Id_constructor	= 1,
		Id_stop	= 2,
		Id_getAudioFilePath	= 3,
		Id_start	= 4,
		Id_stopPlay	= 5,
		Id_play	= 6,
		Id_createAudioRecorder	= 7,
		Id_getDuration	= 8,
		Id_playFile	= 9;
	public static final int
		MAX_PROTOTYPE_ID	= 9;

	public  void stop( Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "stop()");
		}
		try {
			// The cast fails unless thisObj, after execIdCall's chain walk, is a Proxy wrapping a
			// RecordProxy; that failure also becomes a script exception.
			RecordProxy proxy = (RecordProxy) ((Proxy) thisObj).getProxy();
			proxy.stop();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public  Object getAudioFilePath( Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "getAudioFilePath()");
		}
		try {
			RecordProxy proxy = (RecordProxy) ((Proxy) thisObj).getProxy();
			return proxy.getAudioFilePath();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		// throwAsScriptRuntimeEx always throws, so this return only satisfies Java's need for a
		// return value.
		return Undefined.instance;
	}

	public  void start( Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "start()");
		}
		try {
			RecordProxy proxy = (RecordProxy) ((Proxy) thisObj).getProxy();
			proxy.start();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public  void stopPlay( Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "stopPlay()");
		}
		try {
			RecordProxy proxy = (RecordProxy) ((Proxy) thisObj).getProxy();
			proxy.stopPlay();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public  void play( Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "play()");
		}
		try {
			RecordProxy proxy = (RecordProxy) ((Proxy) thisObj).getProxy();
			proxy.play();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public  void createAudioRecorder( Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "createAudioRecorder()");
		}
		try {
			RecordProxy proxy = (RecordProxy) ((Proxy) thisObj).getProxy();
			proxy.createAudioRecorder();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	public  Object getDuration( Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "getDuration()");
		}
		try {
			RecordProxy proxy = (RecordProxy) ((Proxy) thisObj).getProxy();
			// The int is returned boxed, so scripts receive 10000.
			return proxy.getDuration();
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
		return Undefined.instance;
	}

	public  void playFile( Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "playFile()");
		}
		try {
			RecordProxy proxy = (RecordProxy) ((Proxy) thisObj).getProxy();
			// The path is the one required argument; extra arguments are ignored and a non-string
			// value is converted by TypeConverter.
			if (args.length < 1) {
				throw new IllegalArgumentException(
					"playFile: Invalid number of arguments. Expected 1 but got " + args.length);
			}
			String filePath = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			proxy.playFile(filePath);
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}

	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	protected int findPrototypeId(String s) {
		int id = 0;
		int s_length;
		String X = null;
		s_length = s.length();
		// Length, then the first character where two names share a length, picks one candidate:
		// "stop" has length 4 and starts with 's', giving 2, while "stem" picks the same candidate
		// but fails the full compare below and gives 0.
		switch (s_length) {
		  case 11:
			switch (s.charAt(0)) {
			  case 'c': { X="constructor";id=Id_constructor; } break;
			  case 'g': { X="getDuration";id=Id_getDuration; } break;
			}
			break;
		  case 4:
			switch (s.charAt(0)) {
			  case 'p': { X="play";id=Id_play; } break;
			  case 's': { X="stop";id=Id_stop; } break;
			}
			break;
		  case 19: { X="createAudioRecorder";id=Id_createAudioRecorder; } break;
		  case 8:
			switch (s.charAt(0)) {
			  case 'p': { X="playFile";id=Id_playFile; } break;
			  case 's': { X="stopPlay";id=Id_stopPlay; } break;
			}
			break;
		  case 5: { X="start";id=Id_start; } break;
		  case 16: { X="getAudioFilePath";id=Id_getAudioFilePath; } break;
		}
		if (X!=null && X!=s && !X.equals(s)) id = 0;

		return id;
	}

	protected void initPrototypeId(int id) {
		String s;
		int arity;

		// Arity is 0 for every method except playFile, which takes a path.
		switch(id) {
		  case Id_constructor: arity=0;s="constructor";break;
		  case Id_stop: arity=0;s="stop";break;
		  case Id_getAudioFilePath: arity=0;s="getAudioFilePath";break;
		  case Id_start: arity=0;s="start";break;
		  case Id_stopPlay: arity=0;s="stopPlay";break;
		  case Id_play: arity=0;s="play";break;
		  case Id_createAudioRecorder: arity=0;s="createAudioRecorder";break;
		  case Id_getDuration: arity=0;s="getDuration";break;
		  case Id_playFile: arity=1;s="playFile";break;
		  default: super.initPrototypeId(id); return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}

	@Override
	public Object execIdCall( IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {

		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// Walks up to the nearest RecordProxyPrototype, so the wrapper gets the object that
		// carries the Java proxy, or null if the chain has none.
		while ( (thisObj != null) && !(thisObj instanceof RecordProxyPrototype))
			 { thisObj = thisObj.getPrototype(); }

		int id = f.methodId();
		switch (id) {
			case Id_constructor: return jsConstructor(scope, args);
			// Wrappers that return nothing give the script undefined.
			case Id_stop : stop(cx, thisObj, args); return Undefined.instance;
			case Id_getAudioFilePath : return getAudioFilePath(cx, thisObj, args);
			case Id_start : start(cx, thisObj, args); return Undefined.instance;
			case Id_stopPlay : stopPlay(cx, thisObj, args); return Undefined.instance;
			case Id_play : play(cx, thisObj, args); return Undefined.instance;
			case Id_createAudioRecorder : createAudioRecorder(cx, thisObj, args); return Undefined.instance;
			case Id_getDuration : return getDuration(cx, thisObj, args);
			case Id_playFile : playFile(cx, thisObj, args); return Undefined.instance;
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * No instance properties: unlike the module prototype, this class overrides none of the
	 * instance-id lookups.
	 */
	public static final int
		MAX_INSTANCE_ID = -1;


	public String getClassName() {
		return CLASS_TAG;
	}
}
