/*
 * Watches the light sensor while a toggle is on, and starts the alarm service once the light falls
 * from bright to dark and then returns to bright, as when a phone is put in a pocket and later
 * pulled out. The toggle listener registers or unregisters this activity with the sensor manager.
 * onSensorChanged keeps the last reading and the darkened and count flags, and turning the toggle
 * off clears those flags and stops the service. Back opens a dialog to kill the process or hide
 * the task, and the options menu shows help text.
 */
package my.melmetia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;

public class MyPhoneAssistActivity extends Activity implements
		SensorEventListener {
	private SensorManager manager;
	private Sensor sensor;
	private ToggleButton btn;
	/**
	 * Holds the result of registerListener, so the off branch of the toggle tears down state only
	 * when registration succeeded.
	 */
	private Boolean listening = false;
	/**
	 * Starts at 0, so the first reading after arming can never set darkened.
	 */
	private float currentValue;
	private Boolean darkened = false;
	private Intent intent;
	private float highThreshold;    // 触发高阈值
	private float lowThreshold;     // 触发低阈值
	private String release;         // 操作系统版本
	/**
	 * Becomes 1 once the service is started and returns to 0 only when the toggle is turned off,
	 * so one arming starts the service at most once.
	 */
	private int count;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		release = Build.VERSION.RELEASE;          // 获取系统版本
		// A release string beginning with "4", such as "4.4", selects the 9.8/5.6 pair; every
		// other release string selects 100/50.
		if (release.startsWith("4")) {            // 如果是4.x的版本
			highThreshold = 9.8f;                 // 设置光线亮暗的判断阈值
			lowThreshold = 5.6f;
		} else {
			highThreshold = 100;                  // 设置光线亮暗的判断阈值
			lowThreshold = 50;
		}

		// 添加广告条
		AdView adView = new AdView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		this.addContentView(adView, params);
		// 初始化广告条，参数依次为：上下文，应用id，应用密钥，轮播间隔秒数
		AdManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", 30, false);

		btn = findViewById(R.id.btn);
		// 获取传感器服务
		manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 获取特定类型的传感器(光线)
		sensor = manager.getDefaultSensor(Sensor.TYPE_LIGHT);
		intent = new Intent(MyPhoneAssistActivity.this,
				MyPhoneAssistService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// 注册监听器
					listening = manager.registerListener(MyPhoneAssistActivity.this,
							sensor, SensorManager.SENSOR_DELAY_NORMAL);
					Toast.makeText(MyPhoneAssistActivity.this, "已经开启监听",
							Toast.LENGTH_SHORT).show();
				} else if (listening) {
					// Unregistering, clearing darkened and count, and stopping the service
					// together return the activity to its unarmed state.
					listening = false;
					// 注销监听器
					manager.unregisterListener(MyPhoneAssistActivity.this);
					darkened = false;
					stopService(intent);   // 关闭方法(服务)
					count = 0;
					Toast.makeText(MyPhoneAssistActivity.this, "监听已经关闭",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			// With thresholds 100 and 50, readings of 150 and then 30 set darkened, because the
			// previous reading met the high threshold and the new one fell under the low one; a
			// later reading of 120 then starts the service. Readings between 50 and 100 neither
			// set nor clear darkened.
			float lvalue = event.values[0];
			if (currentValue >= highThreshold && lvalue < lowThreshold)
				darkened = true;
			// Updated only after the comparison above, so that test always pairs the previous
			// reading with the new one.
			currentValue = lvalue;

			if (darkened) {                    // 光线曾由亮变暗
				if (lvalue >= highThreshold)  {
					if (count==0) {
						startService(intent);
						darkened = false;      // 防止重复开启的设置
						count=1;
					}
				}
			}
		}
	}

	// 销毁时注销监听器
	@Override
	protected void onDestroy() {
		// Unregisters even if the toggle was never turned on; a service that is already running is
		// not stopped here.
		manager.unregisterListener(this);
		super.onDestroy();
	}

	// 退出时所使用的方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back press so the default finish does not happen; the dialog's buttons
		// decide instead.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("退出后警报将不再启动，如果您还需要本应用继续运行请选择隐藏选项");
			builder.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichBtn) {
							// Ends the whole process, which also drops the sensor listener and the
							// activity's state.
							android.os.Process.killProcess(android.os.Process
									.myPid());
							MyPhoneAssistActivity.this.finish();
						}

					});
			builder.setNegativeButton("隐藏",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Hiding keeps the activity, and its sensor registration, alive in the
							// background.
							moveTaskToBack(true);
						}
					});
			AlertDialog ad = builder.create();
			ad.show();
			return true;                       // 由对话框决定退出或隐藏
		}
		return super.onKeyDown(keyCode, event);
	}

	// 菜单显示的内容，即应用帮助信息的入口
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "查看应用帮助信息");
		return super.onCreateOptionsMenu(menu);
	}

	//菜单中的提示信息内容
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every menu selection shows this same help dialog, whatever item was chosen.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		StringBuilder builder = new StringBuilder();
		builder.append("1.开启本软件后，点击中间白色按钮，当白色按钮转变为绿色按钮后，将会出现提示已经开启监听。")
				.append("此时将手机放入口袋或者背包中，手机被您或他人取出后将在3秒时间缓冲后开启警报和振动。")
				.append("若是本人取出，请在规定时间内再次点击绿色按钮，当绿色按钮转变为白色按钮后，将会出现提示")
				.append("监听已经关闭，此时系统将不再发出任何警报或振动。");
		builder.append("\n\n");
		builder.append("2.如果您忘记开启本软件，在手机被盗的第一时间内编辑一条内容为123456的短信发送到自己的手机，")
				.append("手机在接受到此信息后将自动为您开启警报。 另外您可以编辑一条内容为654321的短信来关闭警报。")
				.append("（如果您的手机装了GO短信这类应用，请进入GO短信的设置，选择高级设置->接收信息设置->勾除屏蔽其它短信应用的通知，")
				.append("从而避免影响到本应用此项功能的使用）");
		builder.append("\n\n");
		builder.append("3.本应用是辅助类软件，在此声明不承担任何责任，请您注意保管好自己的手机，再次感谢您的使用。");
		dialogBuilder.setMessage(builder.toString());
		AlertDialog ad = dialogBuilder.create();
		ad.show();
		return super.onMenuItemSelected(featureId, item);
	}
}
