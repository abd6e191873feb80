package com.prisatia.messenger.sheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.prisatia.messenger.MainActivity;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.services.msgUpDown;

/**
 * Wakes the app about every 15 minutes for one check of new messages while no screen is open.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("alarm", "chatOpenFlag: " + Integer.toString(MainActivity.isOpen) + Integer.toString(ChatPage.isOpen));
		// As GCMIntentService: with a screen open the service already polls, and exit mode would
		// end that loop.
		if (MainActivity.isOpen == 0 && ChatPage.isOpen == 0) {
			// exitFlag "y": msgUpDown stops after a pass with nothing to acknowledge.
			Intent servIntent = new Intent(context, msgUpDown.class);
			servIntent.putExtra("exitFlag", "y");
			context.startService(servIntent);
		}
	}

	/**
	 * Schedules the repeating alarm; a later call replaces it, as the PendingIntent is the same.
	 */
	public void setAlarm(Context context) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, SampleAlarmReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

		alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
	}
}
