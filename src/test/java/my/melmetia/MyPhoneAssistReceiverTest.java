/*
 * Checks MyPhoneAssistReceiver end to end by broadcasting hand-built SMS PDUs and reading which
 * service intents the application recorded. A body that matches no code starts and stops nothing,
 * the start code starts MyPhoneAssistService, and the stop code stops it.
 */
package my.melmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyPhoneAssistReceiverTest {

	private Application app = RuntimeEnvironment.getApplication();

	/** Delivers an SMS-DELIVER PDU from 1234 whose 7-bit user data is given in hex. */
	private void sms(String userData) {
		// The fixed hex prefix is the PDU header up to the user data, and the argument is appended
		// unchanged, so it must already be valid encoded user data. Idling the main looper
		// afterwards delivers the broadcast before the method returns.
		byte[] pdu = HexFormat.of().parseHex("000404812143000062216190410000" + userData);
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new byte[][] { pdu }));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void smsStartsAndStopsAlarm() {
		sms("05e8329bfd06");                   // hello
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStoppedService());
		sms("0631d98c56b301");                 // 123456
		assertEquals(MyPhoneAssistService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		sms("06b61a6d268b01");                 // 654321
		assertEquals(MyPhoneAssistService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
