package org.appcelerator.kroll.runtime.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Stand-in for Titanium's runtime: the Rhino runtime and its one global scope.
 */
public class RhinoRuntime {

	private static ScriptableObject globalScope;

	public static Scriptable getGlobalScope() {
		return globalScope;
	}

	/** Starts the runtime in the context that the app's scripts run in. */
	public static ScriptableObject init(Context cx) {
		globalScope = cx.initStandardObjects();
		return globalScope;
	}

	/** Tears the runtime down, disposing of the prototypes that registered themselves. */
	public static void dispose() throws ReflectiveOperationException {
		KrollGeneratedBindings.dispose();
		globalScope = null;
	}
}
