/*
 * Reports max duration after getMaxDuration() ms but leaves the state recording, unlike
 * MediaRecorder, which also stops.
 */
package org.appcelerator.titanium;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stand-in for the device's microphone: Robolectric's MediaRecorder, which also reports
 * MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the info listener once the max duration of a
 * recording has passed on the app's main looper.
 */
@Implements(MediaRecorder.class)
public class ShadowMicRecorder extends ShadowMediaRecorder {

	@RealObject
	private MediaRecorder recorder;

	@Implementation
	@Override
	protected void start() {
		super.start();
		if (getMaxDuration() > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				if (getState() == STATE_RECORDING) {
					getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
				}
			}, getMaxDuration());
		}
	}
}
