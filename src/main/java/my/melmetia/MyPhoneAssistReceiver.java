/*
 * Starts or stops MyPhoneAssistService when an incoming SMS broadcast carries a message whose body
 * exactly matches one of two fixed codes.
 */
package my.melmetia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

public class MyPhoneAssistReceiver extends BroadcastReceiver {

	// 收到短信：123456开启警报，654321关闭警报
	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, MyPhoneAssistService.class);
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		// Each PDU is checked on its own, so a code split across a multi-part message, or sent
		// with any extra text, matches neither branch and is ignored.
		for (Object pdu : pdus) {
			String body = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody();
			if ("123456".equals(body)) {
				context.startService(service);
			} else if ("654321".equals(body)) {
				context.stopService(service);
			}
		}
	}
}
