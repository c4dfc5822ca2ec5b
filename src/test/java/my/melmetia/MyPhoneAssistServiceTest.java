/*
 * Drives MyPhoneAssistService through a ServiceController. Three seconds after the start command,
 * the service should set music volume to maximum, loop the warm sound and run a repeating
 * vibration. Destroying the service should stop all of these, and destroying it before the three
 * seconds pass should keep any of them from starting.
 */
package my.melmetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyPhoneAssistServiceTest {

	private AudioManager audio;
	private ShadowVibrator vibrator;
	private ServiceController<MyPhoneAssistService> alarm;
	private MediaPlayer media;

	@Before
	public void startAlarm() {
		Context app = RuntimeEnvironment.getApplication();
		// Without media info registered for this resource URI, ShadowMediaPlayer cannot prepare
		// the data source. Here 1000 is its duration in ms and 0 its preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://my.melmetia/" + R.raw.warm),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 1 so the tests can tell whether the service raised it.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
		vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
		alarm = Robolectric.buildService(MyPhoneAssistService.class).create().startCommand(0, 1);
		// Reads the service's private field named media, so renaming that field breaks this test.
		media = ReflectionHelpers.getField(alarm.get(), "media");
	}

	private void assertSilent() {
		assertFalse(media.isPlaying());
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void alarmSoundsAfterThreeSecondsUntilStopped() {
		// Silence at 2999 ms and sound after 1 more ms show that the delay is exactly 3000 ms.
		ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
		assertSilent();
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(media.isPlaying());
		assertTrue(media.isLooping());
		assertTrue(vibrator.isVibrating());
		// The pattern waits 10 ms, then vibrates for 1000 ms. Repeat index 0 loops it from the
		// start until it is cancelled.
		assertArrayEquals(new long[] { 10, 1000 }, vibrator.getPattern());
		assertEquals(0, vibrator.getRepeat());
		alarm.destroy();
		assertSilent();
	}

	@Test
	public void stoppingWithinThreeSecondsKeepsSilent() {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		alarm.destroy();
		// Idling past the 3-second mark after destroy shows the delayed start was cancelled and
		// not merely late. Volume staying at 1 shows that none of it ran.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertSilent();
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
