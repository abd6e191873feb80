/*
 * Handles Google Cloud Messaging callbacks. Registration stores the ID in a static field on
 * MainActivity, and unregister and error callbacks only log. Each incoming message's "message"
 * extra becomes a status-bar notification. After posting it, if both MainActivity.isOpen and
 * ChatPage.isOpen are 0, the msgUpDown service is started with exitFlag "y".
 */
package com.prisatia.messenger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.services.msgUpDown;

public class GCMIntentService extends GCMBaseIntentService{
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("register", regId);
		// The ID lives only in a static field, so it is lost when the process dies.
		MainActivity.regId = regId;
	}
	
	@Override
	protected void onUnregistered(Context context, String regId) {
	  Log.i( "xml", regId);		
	}
	
	@Override
	protected void onError(Context context, String errorId) {
	  Log.i( "xml", errorId);
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
	  Log.i( "xml", errorId);
	  // Returning false tells the GCM library not to retry after this error.
	  return false;
	}

	@Override
	protected void onMessage(Context context, Intent data) {
	  String tempMessage = data.getExtras().getString("message");
	  // The empty title has no effect, because createNotification always uses an empty content
	  // title.
	  generateNotification(context, tempMessage,"");
	}
	private void generateNotification(Context context, String strMessage, String msgTitle) {
		// Both flags are printed side by side, so "10" means MainActivity is open and ChatPage is
		// closed.
		Log.i("xml", "chatOpenFlag: "+ Integer.toString(MainActivity.isOpen)+Integer.toString(ChatPage.isOpen));
		 createNotification(strMessage, msgTitle);
		// no screen of the app is open: tell the message service to stop
		if(MainActivity.isOpen==0 && ChatPage.isOpen==0)
		{
		Intent servIntent = new Intent(context,msgUpDown.class);
		servIntent.putExtra("exitFlag","y");
		context.startService(servIntent);
		Log.i("xmlHttp", "--pongNotif");
		Log.i("xml", "pingCanceled");
		}
	}
	public void createNotification(String msgBody, String msgTitle)
	  {
		Log.i( "notif", "startNotification function");
		Log.i( "notif", "createNotifaction: "+msgBody);
		// An empty body posts nothing. A null body, from a message without the extra, throws here.
		if(!msgBody.equals(""))
		{
		String ns = Context.NOTIFICATION_SERVICE;
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(ns);
		Notification notification = new Notification(icon, msgBody, when);
		CharSequence contentTitle = "";
		CharSequence contentText = msgBody; 
		
		Intent notificationIntent = new Intent(this, MainActivity.class);
		  // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
		  // copy.
		  notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
		 notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, contentTitle, contentText,contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// A fixed id of 0 makes each new message replace the previous notification, so they do not
		// pile up.
		mNotificationManager.notify(0, notification);
		}
	  }
}
