/*
 * Plays a looping alarm sound and a repeating vibration, starting three seconds after each start
 * request and lasting until the service is destroyed. onStart prepares a fresh player and posts
 * the delayed task; onDestroy stops both outputs and removes any pending task.
 */
package my.melmetia;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;

public class MyPhoneAssistService extends Service {

	private MediaPlayer media;
	private Vibrator vibrator;
	private Handler handler = new Handler();
	// handler处理机制，使用延时function
	private Runnable task = new Runnable() {
		public void run() {
			AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			// 调高播放警报的媒体音量
			audioManager
					.setStreamVolume(AudioManager.STREAM_MUSIC, 15,
							AudioManager.FLAG_PLAY_SOUND);
			media.start();
			// Waits 10 ms, then vibrates 1000 ms; repeat index 0 loops the whole pattern.
			long[] pattern = { 10, 1000 }; // 时间震动规律
			vibrator.vibrate(pattern, 0); // 设置震动是循环的
		}
	};

	// 返回为空，即无法进行绑定
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// 开始启动服务
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (media != null)
			media.release();                   // 再次启动时释放上一个播放器
		media = MediaPlayer.create(MyPhoneAssistService.this, R.raw.warm);
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		media.setLooping(true); // 这个是设置声音是循环播放的
		// Stopping within these 3 seconds lets onDestroy remove the task before any sound plays.
		handler.postDelayed(task, 3000); // 3秒后运行task这个runnable
	}

	// 终止服务，即解除handler机制和task中的function，并且停服取消振动
	@Override
	public void onDestroy() {
		// Relies on onStart having run, since media and vibrator are first set there.
		media.stop();
		media.release();
		vibrator.cancel();
		handler.removeCallbacks(task);
		super.onDestroy();
	}

}
