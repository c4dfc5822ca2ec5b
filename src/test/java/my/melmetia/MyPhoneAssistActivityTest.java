/*
 * Robolectric tests that launch MyPhoneAssistActivity through the package's launcher intent, send
 * fake light-sensor readings, and check toasts, sensor listener registration, service start and
 * stop intents, the help menu and the back-key dialog. The light sensor is registered in @Before,
 * before any test builds the activity, so the activity can find it through SensorManager. Each
 * test must call open() before using the button, because that is the only place activity and btn
 * are set. Service starts are read from the activity shadow's queue, so each check sees only what
 * happened since the previous check.
 */
package my.melmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPhoneAssistActivityTest {

	private Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
	private ShadowSensorManager sensors;
	private MyPhoneAssistActivity activity;
	private ToggleButton btn;

	@Before
	public void addLightSensor() {
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(light);
	}

	/**
	 * Fails early if the package's launcher entry no longer resolves to MyPhoneAssistActivity.
	 * setup() then runs create, start and resume, so the button is laid out and shown.
	 */
	private void open() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("my.melmetia");
		assertEquals(MyPhoneAssistActivity.class.getName(), launch.getComponent().getClassName());
		activity = Robolectric.buildActivity(MyPhoneAssistActivity.class, launch).setup().get();
		btn = activity.findViewById(R.id.btn);
	}

	/**
	 * Each value becomes one single-axis event, sent in order to every registered listener. With
	 * no listener registered, as before arming, no listener receives it.
	 */
	private void readings(float... values) {
		for (float value : values) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { value }).build());
		}
	}

	/**
	 * getNextStartedService removes the intent it returns. A start is therefore consumed once it
	 * is seen, and the next call reports only later starts.
	 */
	private boolean alarmStarted() {
		Intent started = shadowOf(activity).getNextStartedService();
		return started != null && started.getComponent().getClassName().equals(MyPhoneAssistService.class.getName());
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Idling the main looper lets the click handler queued by the dialog button run before the
	 * test asserts.
	 */
	private void choose(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheButton() {
		open();
		assertTrue(btn.isShown());
		assertFalse(btn.isChecked());
	}

	@Test
	public void buttonArmsAndDisarms() {
		open();
		btn.performClick();
		assertEquals("已经开启监听", ShadowToast.getTextOfLatestToast());
		assertTrue(sensors.hasListener(activity, light));
		btn.performClick();
		assertEquals("监听已经关闭", ShadowToast.getTextOfLatestToast());
		assertFalse(sensors.hasListener(activity));
		assertEquals(MyPhoneAssistService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void pickupStartsAlarmOncePerArming() {
		open();
		// Readings before arming are ignored. After arming, 99, 10, 200 does not start the alarm
		// but 100, 49, 100 does, so the test fixes the boundary values at 100 and 49.
		readings(200, 10, 200);
		assertFalse(alarmStarted());
		btn.performClick();
		readings(99, 10, 200);
		assertFalse(alarmStarted());
		readings(100, 49, 100);
		assertTrue(alarmStarted());
		// Once the alarm has started, further readings start nothing until the button is turned
		// off and on again, which re-arms it.
		readings(10, 200);
		assertFalse(alarmStarted());
		btn.performClick();
		btn.performClick();
		readings(200, 10, 200);
		assertTrue(alarmStarted());
	}

	@Test
	public void release4UsesLowThresholds() {
		// With a 4.x release string the test expects lower values to count: 7, 3, 10 starts
		// nothing, and only the following 3, 10 starts the alarm.
		ShadowBuild.setVersionRelease("4.4.2");
		open();
		btn.performClick();
		readings(7, 3, 10);
		assertFalse(alarmStarted());
		readings(3, 10);
		assertTrue(alarmStarted());
	}

	@Test
	public void menuShowsHelp() {
		open();
		// Item 0 is expected to open the help dialog, and its message names the start code.
		shadowOf(activity).clickMenuItem(0);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertTrue(shadowOf(help).getMessage().toString().contains("123456"));
	}

	@Test
	public void backAsksToExitOrHide() {
		open();
		// A full press is sent as key-down then key-up. Showing the dialog alone must not finish
		// the activity.
		back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertFalse(activity.isFinishing());
		choose(DialogInterface.BUTTON_NEGATIVE);   // 隐藏
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
		back();
		choose(DialogInterface.BUTTON_POSITIVE);   // 退出
		assertTrue(activity.isFinishing());
	}
}
