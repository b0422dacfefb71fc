/*
 * Tests the mic module the way an app uses it, from script. Before each test TitaniumHost starts a
 * fresh runtime, and after each test it disposes of it, so shared prototypes never carry from one
 * test to the next. Within one test, every run call uses the same global scope, so mic, set by
 * REQUIRE, stays there for later snippets. Script objects are unwrapped to the Java proxy behind
 * them.
 */
package jp.co.fenvinia.al.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.titanium.TitaniumHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.RhinoException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The module set up by the host and used from script. */
@RunWith(RobolectricTestRunner.class)
public class MicModuleTest {

	/**
	 * Declares the global mic, which later snippets in the same test use without requiring again.
	 */
	private static final String REQUIRE = "var mic = require('jp.co.fenvinia.al.mic');";

	@Before
	public void start() {
		TitaniumHost.start();
	}

	@After
	public void stop() throws ReflectiveOperationException {
		// Disposing clears the shared prototypes and exits the Context that start entered, so the
		// next test builds both again.
		TitaniumHost.stop();
	}

	private static Object proxyOf(Object scriptObject) {
		// Throws ClassCastException when the script value is not a Proxy, such as a string.
		return ((Proxy) scriptObject).getProxy();
	}

	@Test
	public void bootstrapRegistersBothBindingsForRequire() {
		assertTrue(proxyOf(TitaniumHost.run(REQUIRE + "mic", "app.js")) instanceof MicModule);
		assertTrue(TitaniumHost.run("mic.Record", "app.js") instanceof RecordProxyPrototype);
	}

	@Test
	public void getTestStringAddsItsOption() {
		assertEquals("モジュールテストメッセージ abc", TitaniumHost.run(REQUIRE + "mic.GetTestString('abc')", "app.js"));
		// Without its argument the call is a script error, and the error's message names the
		// method.
		RhinoException error = assertThrows(RhinoException.class, () -> TitaniumHost.run("mic.GetTestString()", "app.js"));
		assertTrue(error.getMessage(), error.getMessage().contains("GetTestString"));
	}

	@Test
	public void recordIsTheCachedBindingUntilAProxyIsAssigned() {
		TitaniumHost.run(REQUIRE + "var binding = mic.Record;", "app.js");
		assertEquals(true, TitaniumHost.run("mic.Record === binding", "app.js"));
		// The cached binding is the shared prototype itself, not a new object.
		assertSame(RecordProxyPrototype.getProxyPrototype(), TitaniumHost.run("binding", "app.js"));

		// A non-proxy becomes an own property of the object assigned to; the binding stays.
		assertEquals(true, TitaniumHost.run("var child = Object.create(mic); child.Record = 5;"
				+ "child.hasOwnProperty('Record') && child.Record === 5 && mic.Record === binding", "app.js"));
		// Assigning a number to mic itself also makes an own property, and that property hides the
		// binding.
		assertEquals(true, TitaniumHost.run("mic.Record = 5; mic.hasOwnProperty('Record') && mic.Record === 5", "app.js"));

		// A second require makes another module object; assigning a record to its Record reads
		// back that same record.
		assertEquals(true, TitaniumHost.run("var other = require('jp.co.fenvinia.al.mic'); var rec = other.createRecord();"
				+ "other.Record = rec; other.Record === rec", "app.js"));
	}

	@Test
	public void createRecordMakesARecordWithItsOwnProxy() {
		Object first = TitaniumHost.run(REQUIRE + "mic.createRecord({message: 'hi'})", "app.js");
		Object second = TitaniumHost.run("mic.createRecord()", "app.js");
		assertTrue(proxyOf(first) instanceof RecordProxy);
		assertNotSame(proxyOf(first), proxyOf(second));
		// The message from the creation dict reaches the proxy, which logs it as the first entry
		// under MicProxy.
		assertEquals("example created with message: hi", ShadowLog.getLogsForTag("MicProxy").get(0).msg);
	}

	@Test
	public void teardownClearsThePrototypesAndANewRuntimeBuildsThemAgain() throws ReflectiveOperationException {
		// A record is created first so that RecordProxyPrototype has a shared prototype for
		// teardown to clear.
		TitaniumHost.run(REQUIRE + "mic.createRecord()", "app.js");
		RecordProxyPrototype before = RecordProxyPrototype.getProxyPrototype();
		TitaniumHost.stop();
		assertNull(MicModulePrototype.getProxyPrototype());
		assertNull(RecordProxyPrototype.getProxyPrototype());

		// Restarting is also what gives @After a runtime to stop.
		TitaniumHost.start();
		assertEquals("モジュールテストメッセージ x", TitaniumHost.run(REQUIRE + "mic.GetTestString('x')", "app.js"));
		assertTrue(proxyOf(TitaniumHost.run("mic.createRecord()", "app.js")) instanceof RecordProxy);
		// The new runtime built a new shared prototype instead of reusing the disposed one.
		assertNotSame(before, RecordProxyPrototype.getProxyPrototype());
	}
}
