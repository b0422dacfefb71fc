package org.appcelerator.titanium;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import jp.co.fenvinia.al.mic.MicBootstrap;
import jp.co.fenvinia.al.mic.MicModule;

import org.appcelerator.kroll.KrollExternalModule;
import org.appcelerator.kroll.runtime.rhino.ProxyFactory;
import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for Titanium's host, on Android under Robolectric: it starts the app with TiApplication
 * and an activity in front, sets the module up as Titanium does, runs a script as an app runs
 * app.js, with require(id) and Ti.API.info(msg), lets the main looper run, and tears the runtime
 * down. Robolectric's MediaPlayer stands in for the speaker, ShadowMicRecorder for the microphone.
 * `main` runs the script at the path given and prints the app's Android log.
 */
@RunWith(RobolectricTestRunner.class)
public class TitaniumHost {

	/** How long every source plays on the speaker's stand-in, in ms. */
	public static final int PLAY_DURATION = 3000;

	/** The modules that the app uses, by id, with the binding of each. */
	private static final Map<String, String> MODULES = Map.of("jp.co.fenvinia.al.mic", MicModule.class.getName());

	public static void main(String[] args) {
		System.setProperty("titanium.script", args[0]);
		Result result = JUnitCore.runClasses(TitaniumHost.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getException()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void runApp() throws IOException, ReflectiveOperationException {
		ShadowLog.stream = System.out;
		String path = System.getProperty("titanium.script");
		start();
		try {
			run(Files.readString(Path.of(path)), path);
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		} finally {
			stop();
		}
	}

	/** Starts the app and a runtime with the module set up. */
	public static void start() {
		MicModule.onAppCreate((TiApplication) RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(Activity.class).setup();
		// Every source reports PLAY_DURATION ms whatever the file holds, unlike a real
		// MediaPlayer, whose duration comes from the media itself.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(PLAY_DURATION, 0));

		System.load(System.getProperty("mic.library"));
		KrollExternalModule module = new MicBootstrap();
		module.bootstrap();

		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		ScriptableObject scope = RhinoRuntime.init(cx);
		scope.put("require", scope, new LambdaFunction(scope, "require", 1, (c, s, thisObj, args) -> {
			String id = Context.toString(args[0]);
			return ProxyFactory.createRhinoProxy(c, s, MODULES.getOrDefault(id, id), new Object[0]);
		}));
		Scriptable api = cx.newObject(scope);
		api.put("info", api, new LambdaFunction(scope, "info", 1, (c, s, thisObj, args) -> {
			Log.i("TiAPI", Context.toString(args[0]));
			return Undefined.instance;
		}));
		Scriptable ti = cx.newObject(scope);
		ti.put("API", ti, api);
		scope.put("Ti", scope, ti);
	}

	/** Runs a script in the runtime's global scope; what it throws is a script error. */
	public static Object run(String source, String name) {
		return Context.getCurrentContext().evaluateString(RhinoRuntime.getGlobalScope(), source, name, 1, null);
	}

	/** Tears the runtime down. */
	public static void stop() throws ReflectiveOperationException {
		RhinoRuntime.dispose();
		Context.exit();
	}
}
