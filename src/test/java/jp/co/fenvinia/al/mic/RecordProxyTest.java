/*
 * Drives a Record from script and checks the Android recorder and player behind it by reading
 * RecordProxy's private recorder and mp fields through reflection. Before each test a runtime
 * starts and the global rec is created with createAudioRecorder already called, and every later
 * snippet reuses that global. No time passes unless runMainLooper drains the main looper. Draining
 * it fires the recorder's max-duration info after 10000 ms, or ends playback after PLAY_DURATION.
 * The two nested shadows replace the default ones through @Config, in the tests that need a
 * failing recorder or player.
 */
package jp.co.fenvinia.al.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.titanium.ShadowMicRecorder;
import org.appcelerator.titanium.TitaniumHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.RhinoException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.Util;

/** A Record from script records the microphone and plays files back. */
@RunWith(RobolectricTestRunner.class)
public class RecordProxyTest {

	/**
	 * The Java proxy behind the global rec, set in start.
	 */
	private RecordProxy proxy;

	/**
	 * The microphone as a device has it: setAudioSource() fails without RECORD_AUDIO, and stop()
	 * fails while no audio has come in (no time passes in these tests), as MediaRecorder's do.
	 */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMicRecorder {
		@Implementation
		@Override
		protected void setAudioSource(int source) {
			// Robolectric's application holds no permissions until a test grants them, so the
			// first start under this shadow fails here.
			if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				throw new RuntimeException("setAudioSource failed.");
			}
			super.setAudioSource(source);
		}

		@Implementation
		@Override
		protected void stop() {
			// Every stop fails under this shadow, so a test using it can never stop a recording
			// cleanly.
			throw new RuntimeException("stop failed.");
		}
	}

	/** The speaker with a file it can't read: prepare() fails, as MediaPlayer's does. */
	@Implements(MediaPlayer.class)
	public static class UnreadableFilePlayer extends ShadowMediaPlayer {
		@Implementation
		@Override
		protected void prepare() {
			// sneakyThrow lets the checked IOException out of a method that declares none, as
			// MediaPlayer.prepare() throws it.
			throw Util.sneakyThrow(new IOException("Prepare failed."));
		}
	}

	@Before
	public void start() {
		TitaniumHost.start();
		// createAudioRecorder runs here so that getAudioFilePath has a path in every test.
		Object rec = run("var rec = require('jp.co.fenvinia.al.mic').createRecord(); rec.createAudioRecorder(); rec");
		proxy = (RecordProxy) ((Proxy) rec).getProxy();
	}

	@After
	public void stop() throws ReflectiveOperationException {
		TitaniumHost.stop();
	}

	private static Object run(String source) {
		return TitaniumHost.run(source, "app.js");
	}

	private MediaRecorder recorder() throws ReflectiveOperationException {
		// These helpers look fields up by name, so renaming recorder or mp in RecordProxy makes
		// them throw NoSuchFieldException.
		return (MediaRecorder) field("recorder");
	}

	private MediaPlayer player() throws ReflectiveOperationException {
		return (MediaPlayer) field("mp");
	}

	private Object field(String name) throws ReflectiveOperationException {
		var field = RecordProxy.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(proxy);
	}

	private static void runMainLooper() {
		// runToEndOfTasks also runs delayed tasks, moving the clock forward past them, which is
		// how 10000 ms of recording or 3000 ms of playback pass here.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	@Test
	public void createAudioRecorderPreparesTheFileInThePackageFolder() {
		// A record whose createAudioRecorder was never called gives an empty path.
		assertEquals("", run("require('jp.co.fenvinia.al.mic').createRecord().getAudioFilePath()"));
		File folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName());
		// The expected path is the external storage folder, then the package name, then
		// __tmpvoice.3gp.
		assertEquals(folder.getAbsolutePath() + "/__tmpvoice.3gp", run("rec.getAudioFilePath()"));
		assertTrue(folder.isDirectory());
	}

	@Test
	public void startRecordsTheMicrophoneOnceIntoTheFile() throws ReflectiveOperationException {
		run("rec.start()");
		MediaRecorder recorder = recorder();
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, shadow.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.DEFAULT, shadow.getAudioEncoder());
		assertEquals(10000, shadow.getMaxDuration());
		assertEquals(proxy.getAudioFilePath(), shadow.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());

		run("rec.start()");
		// A second start while recording keeps the same recorder instead of making a new one.
		assertSame(recorder, recorder());
	}

	@Test
	public void stopReleasesTheRecorderAndDoesNothingWhenIdle() throws ReflectiveOperationException {
		run("rec.start()");
		MediaRecorder recorder = recorder();
		run("rec.stop()");
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertNull(recorder());
		// A stop with no recording leaves the field null and does not throw.
		run("rec.stop()");
		assertNull(recorder());
	}

	@Test
	@Config(shadows = DeviceRecorder.class)
	public void aFailedStartOrStopReleasesTheRecorderSoStartRecordsAgain() throws ReflectiveOperationException {
		// setAudioSource fails for lack of permission, yet no script error comes out; the recorder
		// is still released and dropped.
		run("rec.start()");
		assertNull(recorder());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		run("rec.start()");
		MediaRecorder recorder = recorder();
		// A failed stop does reach script as an error, but the recorder is released and dropped
		// all the same.
		assertThrows(RhinoException.class, () -> run("rec.stop()"));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertNull(recorder());

		run("rec.start()");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
	}

	@Test
	public void maxDurationStopsTheRecordingAndANewStartRecordsAgain() throws ReflectiveOperationException {
		run("rec.start()");
		MediaRecorder recorder = recorder();
		// Draining the looper fires the max-duration info 10000 ms in, and the proxy releases the
		// recorder in answer.
		runMainLooper();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		assertNull(recorder());

		run("rec.start()");
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
	}

	@Test
	public void playPlaysTheRecordingAndASecondCallStopsIt() throws ReflectiveOperationException {
		run("rec.start(); rec.stop(); rec.play()");
		MediaPlayer player = player();
		// After a recording, play uses the recorded file's path as the data source.
		assertEquals(DataSource.toDataSource(proxy.getAudioFilePath()), shadowOf(player).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

		// A play while already playing stops and releases the player instead of starting again.
		run("rec.play()");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(player());
	}

	@Test
	public void playFilePlaysTheGivenFileAndNeedsItsPath() throws ReflectiveOperationException {
		run("rec.playFile('/sdcard/other.3gp')");
		assertEquals(DataSource.toDataSource("/sdcard/other.3gp"), shadowOf(player()).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());

		// Without a path the call is a script error whose message names playFile.
		RhinoException error = assertThrows(RhinoException.class, () -> run("rec.playFile()"));
		assertTrue(error.getMessage(), error.getMessage().contains("playFile"));
	}

	@Test
	@Config(shadows = UnreadableFilePlayer.class)
	public void aFileThatCannotBePlayedLeavesNoPlayerBehind() throws ReflectiveOperationException {
		List<MediaPlayer> players = new ArrayList<>();
		// Keeps every player that gets made, including the ones the proxy released and dropped.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Makes setDataSource throw for this path, so playFile fails before prepare; play then
		// fails in prepare through UnreadableFilePlayer.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/missing.3gp"), new FileNotFoundException());
		run("rec.playFile('/sdcard/missing.3gp')");
		assertNull(player());
		run("rec.play()");
		assertNull(player());
		// One player per failed call, each released, with no script error from either.
		assertEquals(2, players.size());
		for (MediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void stopPlayReleasesThePlayerAndDoesNothingWhenIdle() throws ReflectiveOperationException {
		// Nothing was recorded, but the player needs no real file here, because the host gives
		// every source a length of PLAY_DURATION.
		run("rec.play()");
		MediaPlayer player = player();
		run("rec.stopPlay()");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(player());
		run("rec.stopPlay()");
		assertNull(player());
	}

	@Test
	public void playbackEndReleasesThePlayerSoPlayPlaysAgain() throws ReflectiveOperationException {
		run("rec.play()");
		MediaPlayer first = player();
		// Draining the looper runs playback to its end after PLAY_DURATION, and the proxy releases
		// the player.
		runMainLooper();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertNull(player());

		run("rec.play()");
		assertNotNull(player());
		assertNotSame(first, player());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());
	}

	@Test
	public void getDurationIsTheMaxRecordingTime() {
		// Gives 10000, the maximum recording time from start, not the length of any recording.
		assertEquals(10000, run("rec.getDuration()"));
	}
}
