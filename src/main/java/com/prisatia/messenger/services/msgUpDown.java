/*
 * Runs a background service that keeps the local message database in step with a chat server by
 * polling in a loop. onStartCommand reads the stored account once, then starts checkNewMess. On
 * each pass that loop first queues msgUploadTask to post unsent messages one by one, then asks the
 * server for alerts since _lastChange. Alerts insert new messages, saving attached pictures to
 * external storage; they also update delivery and group-view status, trigger group syncs and
 * advance _lastChange, and the collected ids are reported back to the server. Static fields share
 * the credentials, the current screen context and the loop and upload flags between the service,
 * both tasks and other classes, while results reach an open MainActivity or ChatPage through
 * publishProgress on the UI thread.
 */
package com.prisatia.messenger.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.prisatia.messenger.MainActivity;
import com.prisatia.messenger.R;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.include.PictureResize;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.xmlHttp;
import com.prisatia.messenger.register.Newuser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class msgUpDown extends Service {
	
	/**
	 * Screen context set by setCon. The onProgressUpdate handlers cast it to ChatPage or
	 * MainActivity after matching its simple class name, and checkNewMess falls back to this
	 * service while it is null.
	 */
	public static Context _mContext;
	/**
	 * 1 while a checkNewMess loop is running. onStartCommand starts a new loop only when it is 0,
	 * and the task's onPostExecute resets it.
	 */
	public static int loopFlag = 0;
	/**
	 * When another class sets this to 1, the next alert processed by the loop runs a group sync
	 * and clears it. It is checked per alert, so it only takes effect on a poll that returns at
	 * least one alert.
	 */
	public static int forceGroupSync = 0;
	/**
	 * 1 while an upload is queued or running; see uploadMsg.
	 */
	static int uploadMsgFlag = 0;
	/**
	 * Credentials and display name cached from the userInfo table by getUserInfo; they stay empty
	 * until that table has a row.
	 */
	static String _userNum = "";
	static String _password = "";
	static String _name = "";
	/**
	 * Server-supplied time of the last check, sent with each poll and replaced by a lastCheck
	 * alert; the first poll after loading sends it empty.
	 */
	static String _lastChange = "";
	/**
	 * App version name, filled when the loop starts and sent with every poll.
	 */
	public static String version = "";
	
	/**
	 * Taken from the start intent; a non-empty value, including the fallback "y", makes the loop
	 * end once a poll brings nothing to report.
	 */
	String exitFlag = "";
	
	private final IBinder mBinder = new msgBinder();


	/**
	 * Returns this running service so a bound client can call its methods directly.
	 */
	public class msgBinder extends Binder {
		public msgUpDown getService() {
			return msgUpDown.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("LocalService", "Loc service ONBIND");
		return mBinder;
	}
	@Override
	public void onCreate() {
		Log.i("LocalService", "Service Created");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("LocalService", "Received upDown start id " + startId + ": " + intent + " | loopFlag: " + loopFlag);
		
		// If the intent or its extras are missing, the exception path selects exit mode "y".
		try{
			exitFlag = intent.getExtras().getString("exitFlag");
		}catch(Exception e){
			exitFlag = "y";
		}
		
		Log.i("LocalService", "exitFlag: " + exitFlag);
		
		// Only one polling loop runs at a time; a start while loopFlag is 1 is just logged.
		if(loopFlag == 0){
			getUserInfo();
			loopFlag = 1;
			checkMess(exitFlag);
		}else{
			Log.i("xml", "LoopFlag:" + loopFlag);
		}
		
		// The system does not recreate the service after killing it, so polling resumes only with
		// a new start command.
		return START_NOT_STICKY;
	}

	public void onDestroy() {
		Log.i("LocalService", "Received Stop service commnad");
		super.onDestroy();
	}
	
	/**
	 * Keeps the caller's context for later UI updates; the returned empty string carries no
	 * information.
	 */
	public String setCon(Context mContext){
        _mContext = mContext;
		return "";
	}
	
	public synchronized void uploadMsg(){
		// uploadMsgFlag is set here, before the upload task starts, and cleared in its
		// onPostExecute. A call made while an upload is queued or running is only logged.
		if(uploadMsgFlag == 0){
			uploadMsgFlag = 1;
			// From HONEYCOMB on, plain execute runs tasks one after another, so the thread pool
			// lets the upload run alongside the endless polling task instead of waiting behind it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new msgUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "a");
			}else{
				new msgUploadTask().execute("a");
			}
		}else{
			Log.i("xml", "**********ErrorUpload**********" + uploadMsgFlag);
		}
	}
	
	public void checkMess(String exitFlag){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The loop task never finishes on its own while polling, so it goes on the thread pool
			// to avoid blocking other AsyncTasks on the serial executor.
			new checkNewMess().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exitFlag);
		}else{
			new checkNewMess().execute(exitFlag);
		}
	}
	
	/**
	 * Reads the first userInfo row into the static credentials; with no row they keep their
	 * previous values.
	 */
	public void getUserInfo(){
		SQLiteDatabase db = openOrCreateDatabase("sugmeDB", Context.MODE_PRIVATE, null);
		String mySql = "SELECT * FROM userInfo";
		Cursor c = db.rawQuery(mySql, null);
		if(c != null){
			 if  (c.moveToFirst()) {  
				 _userNum = c.getString(c.getColumnIndex("userNum"));
				 _password = c.getString(c.getColumnIndex("password"));
				 _name = c.getString(c.getColumnIndex("name"));
			 }	
		}
		
		c.close();
		db.close();
	}
	
	/**
	 * Returns 0 when a local group has this server group number and 1 when none does. For an
	 * unknown group "57" it returns 1, which the loop treats as a request to run groupSync.
	 */
	public int checkIfGroupExists(String groupNum){
		SQLiteDatabase db = SpellCheck.openDatabase();
		int counter = 1;
		String mySql = "SELECT num from groups where serverGroupNum = ? limit 1";
		Cursor c = db.rawQuery(mySql, new String[]{groupNum});
		if(c != null){
			 if  (c.moveToFirst()) {
				 counter = 0;
			 }
		}
		
		c.close();
		db.close();
		return counter;
	}
	
	/**
	 * Counts messages whose readFlag is null; the notification uses this count for its title.
	 */
	public int getUnreadMsgCount(){
		int counter = 0;
		SQLiteDatabase db = SpellCheck.openDatabase();
		String mySql = "SELECT count(1) as counter FROM messages where readFlag is null";
		
		Cursor c = db.rawQuery(mySql, null);
		if(c != null){
			 if  (c.moveToFirst()) {  
				 counter = c.getInt(c.getColumnIndex("counter"));
			 }
		}
		
		c.close();
		db.close();
		
		return counter;
	}
	
	/**
	 * Notifies only when neither MainActivity nor ChatPage reports being open. With 3 unread
	 * messages the title becomes "3 new messages.", and an empty body takes that text too; an
	 * empty body with at most one unread shows nothing.
	 */
	public void createNotification(String msgBody, String msgTitle) {
		Log.i("notif", "startNotification function");
		String notifText = msgBody;
		String notifTitle = msgBody;
		int notCounter;
		NotificationManager notificationManager = null;
		
		Notification notification;
		
		if(MainActivity.isOpen == 0 && ChatPage.isOpen == 0){
			
			
			notCounter = getUnreadMsgCount();
			
				if(notCounter > 1){
					notifTitle = notCounter + " new messages.";
					if(notifText.equals("")){
						notifText = notifTitle;
					}
				}
			
			
			Log.i("notif", "createNotifaction: " + notifText);
			
			if(!notifText.equals("")){
                int icon = R.drawable.ic_launcher;
                long when = System.currentTimeMillis();
				notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
				
				PendingIntent contentIntent;
			
				notification = new Notification(icon, notifText, when);
				Intent notificationIntent = new Intent(this, MainActivity.class);
				// Brings an existing MainActivity to the front instead of stacking another one.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				
				contentIntent = PendingIntent.getActivity(this, 
						0, 
						notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(this, "", notifTitle, contentIntent);
				// The notification disappears once tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
				// The id is always 0, so each new notification replaces the previous one.
				notificationManager.notify(0, notification);
			}
		}
	}
	
	/**
	 * Posts each unsent message of this user separately, then marks it sent locally and stores the
	 * id the server gave it.
	 */
	public class msgUploadTask extends AsyncTask<String, String, Void> {
		
		@Override
        protected Void doInBackground(String... params) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				downloadTask dTask = new downloadTask(msgUpDown.this);
				dTask.prepareSound();
				uploadMsgFlag = 1;
				db = SpellCheck.openDatabase();
				
				// field and record separators of the upload payload
				String fieldSep = Character.toString ((char) 1);
				String recordSep = Character.toString ((char) 2);
				
				String allRows = ""; //NUM, FROMUSERNUM, TOUSERNUM, INSERTDATE, MSGTEXT;GROUPNUM
				// Picks messages this user wrote that have no status yet and no local video; video
				// messages are not sent by this upload.
				String mySql = "SELECT * FROM messages  where ifnull(status,'')  = '' and fromUserNum = '" + _userNum + "' and videoLocalUrl = ''";
				
				c = db.rawQuery(mySql, null);
				if(c != null){
					 if  (c.moveToFirst()) {
						 do  
						 {
							// Each row is built and posted on its own, so allRows holds one
							// message at a time: num, sender, recipient, date, text and group,
							// each followed by fieldSep.
							allRows = ""; 
							allRows += c.getString(c.getColumnIndex("num")) + fieldSep;
							allRows += c.getString(c.getColumnIndex("fromUserNum")) + fieldSep;
							allRows += c.getString(c.getColumnIndex("toUserNum")) + fieldSep;
							allRows += c.getString(c.getColumnIndex("insertDate")) + fieldSep;
							allRows += c.getString(c.getColumnIndex("msgText")) + fieldSep;
							allRows += c.getString(c.getColumnIndex("groupNum")) + fieldSep;
							
							String iUrl = c.getString(c.getColumnIndex("imageLocalUrl"));
							
							 // When the row has a local picture, the image resized to width 900 by
							 // PictureResize is appended, followed by recordSep.
							 if(!iUrl.equals("")){
								 allRows += PictureResize.resizeImageByWidth(c.getString(c.getColumnIndex("imageLocalUrl")), 900, false) + recordSep;
							 }
							
							 	String msgNum = c.getString(c.getColumnIndex("num"));
								
								List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
								nameValuePair.add(new BasicNameValuePair("userNum", _userNum));
								nameValuePair.add(new BasicNameValuePair("password", _password));
								nameValuePair.add(new BasicNameValuePair("allMessages", allRows));
								xmlHttp xml = new xmlHttp();
								
								String result = xml.getWeb("https://www.chat-backend.example/messanger/api.v3/messages/message-adding.asp",  nameValuePair);
								// An "Error:" reply leaves the row without a status, so the same
								// query picks it up again on a later upload.
								if(result.indexOf("Error:") > -1){
									//Do nothing
								}else{
									JSONObject reader = new JSONObject(result);
									String statusFlag = reader.getString("status");
									String messageId = reader.getString("messageId");
									// Status 1 takes the row out of the upload query. The server
									// id is stored, and publishProgress lets an open ChatPage show
									// the message as sent.
									if(statusFlag.equals("OK")){
										dTask.msgStatusUpdate(msgNum, "1");
										
										String mySql2 = "update messages set serverMsgNum = ? where num = ?";
										db.execSQL(mySql2, new Object[]{messageId, msgNum});
										publishProgress(msgNum, messageId);
									}
								}
								
								Log.i("xml", result);
						 } while (c.moveToNext());
					 }		 		  
				}
				
				
				c.close();
				db.close();
			}
			catch(Exception e){
				e.printStackTrace();
				SpellCheck.SendError(e);
			}
			finally {
				if(db != null && db.isOpen()) {
					db.close();
				}
				if ( c != null && !c.isClosed() ) {
					c.close();
				}
			}
        	return null;
		}
		
		@Override 
		protected void onProgressUpdate(String... text) {
			// Only a ChatPage context is updated; it receives the local number, status 1 and the
			// server id.
			if(_mContext != null){
				if(_mContext.getClass().getSimpleName().equals("ChatPage")){
					((ChatPage)_mContext).msgStatusUpdate(text[0], "1", text[1]);
				}
			}
		}
		
		 protected void onPostExecute(Void result) {
			 // Runs on the UI thread and lets the next uploadMsg call start a new upload.
			 uploadMsgFlag = 0;
		 }
		 
		 void detach() {
	            Log.d("xml", "~~~~~~~~~~Detach~~~~~~~~~~");
	      }

	}
	
	/**
	 * Polls for alerts until it is cancelled, gets a login error or, in exit mode, gets a poll
	 * with nothing to report; it then releases the sound players.
	 */
	public class checkNewMess extends AsyncTask<String, String, Void> {
		@Override
        protected Void doInBackground(String... params) {
			PackageInfo pInfo;
			try {
				pInfo = msgUpDown.this.getPackageManager().getPackageInfo(getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			downloadTask dTask;
			// The sound players are built with the screen context if one is set, otherwise with
			// the service.
			if(_mContext == null){
				dTask = new downloadTask(msgUpDown.this);
			}else{
				dTask = new downloadTask(_mContext);
			}
			
			dTask.prepareSound();
			
			Log.i("checkNewMess", "CheckStart");
			
			while(!isCancelled()){
				// uploadMsg starts a task only when none is pending, so calling it on every pass
				// does not stack uploads.
				uploadMsg();
				
				String notifMessage = "";
				if(_mContext == null){
					_mContext = msgUpDown.this;
				}
				
				// An empty user number means the account was not read yet, so it is read again
				// before polling.
				if(_userNum.equals("")){
					getUserInfo();
				}
				
				// allRows collects server ids of new messages, and allRows1 and allRows2 collect
				// the sender numbers whose status is 1 or 2. Each entry ends with a comma, e.g.
				// "81,82,".
				String allRows =  "";
				String allRows1 = "";
				String allRows2 = "";
				// Becomes 1 when a message arrives for an unknown group, asking for a group sync.
				int syncGroupNum = 0;
				
				
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
				nameValuePair.add(new BasicNameValuePair("userNum", _userNum));
				nameValuePair.add(new BasicNameValuePair("password", _password));
				nameValuePair.add(new BasicNameValuePair("lastChange", _lastChange));
				nameValuePair.add(new BasicNameValuePair("version", version));
				
				Log.i("checkNewMess", "getWeb");
				xmlHttp xml = new xmlHttp();
				String url = "https://www.chat-backend.example/messanger/api.v3/messages/message-checking-v3.2.asp";
				String result = xml.getWeb(url,  nameValuePair);
				
				
	
				Log.i("checkNewMess", "result: " + result);
				
				// At most the first 50 characters are passed on: a 120-character error sends
				// characters 0 to 49, while "Error:login" is sent whole, which is the only text
				// onProgressUpdate acts on.
				if(result.indexOf("Error:") > -1){
					int endString = 50;
					if(result.length() > 50){
						endString = 50;
					}else{
						endString = result.length();
					}
					publishProgress(result.substring(0, endString));
					// The stored credentials no longer work: the check ends, and the next one
					// that the app starts reads them anew.
					if(result.equals("Error:login")){
						break;
					}
					
					try {
						// Waits 10 seconds after another error. A non-empty, non-error reply starts
						// the next poll with no pause.
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						SpellCheck.SendError(e);
					}	
					
				}else{
					// An empty reply means no alerts, and the final else waits 10 seconds before
					// the next poll.
					if(!result.isEmpty()){
							JSONArray reader;
							try {
								// The reply is a JSON array of alerts, each with an alertType and
								// the fields that type needs.
								reader = new JSONArray(result);
								
								for(int i = 0; i < reader.length(); i++){
									JSONObject rsTemp = reader.getJSONObject(i);
									String alertType = rsTemp.getString("alertType");
									if(alertType.equals("newMessage")){
										message newMessage = new message();
										newMessage.fromUserNum = rsTemp.getString("fromUserNum");
										newMessage.toUserNum = rsTemp.getString("toUserNum");
										newMessage.insertDate = rsTemp.getString("insertDate");
										newMessage.msgText = rsTemp.getString("msgText");
										newMessage.serverMsgNum = rsTemp.getString("messageId");
										newMessage.groupNum = rsTemp.getString("groupNum");
										newMessage.image64 = rsTemp.getString("image64");
										newMessage.msgType = rsTemp.getString("msgType");
										newMessage.videoSize = rsTemp.getString("videoSize");
										newMessage.videoDuration = rsTemp.getString("videoDuration");
										
										// Sent only for msgType "V": an empty first slot, then
										// size and duration; other types pass null.
										String[] videoDetails = new String[3];
										videoDetails[0] = "";
										videoDetails[1] = newMessage.videoSize;
										videoDetails[2] = newMessage.videoDuration;
										
										if(!newMessage.msgType.equals("V")){
											videoDetails = null;
										}
										
										// Group "0" marks a direct message; other groups are
										// looked up so that an unknown one triggers a sync.
										if(!newMessage.groupNum.equals("0")){
											syncGroupNum = checkIfGroupExists(newMessage.groupNum);
										}
										
										String dirName = "";
										String fileName = "";
										
										// Treated as a picture when the type is "I", or when the
										// type is empty but image data is present.
										if(newMessage.msgType.equals("I") || (newMessage.msgType.equals("") && !newMessage.image64.equals(""))){
											Date date = new Date() ;
										    SimpleDateFormat dateValue = new SimpleDateFormat ("yyyyMMdd") ;
										    String newDate = dateValue.format(date);
										    dirName = Environment.getExternalStorageDirectory().toString() + "/Chatter/Media/Chatter_Images/";
									        File wallpaperDirectory = new File(dirName);     
									        wallpaperDirectory.mkdirs();
									        File destFile = new File(wallpaperDirectory, newDate);
									        // Takes the first free name from IMG-date-MA0000.jpg
									        // to MA0999.jpg; the substring(1) on 10000 + y pads y
									        // to four digits, so y = 7 gives "0007". If every name
									        // is taken, destFile ends at MA0999.
									        for(int y = 0; y < 1000; y++){
									        	fileName = "IMG-" + newDate + "-MA" + String.valueOf(10000 + y).substring(1) + ".jpg";
									        	destFile = new File(wallpaperDirectory, fileName);
									        	if(!destFile.exists()){
									        		break;
									        	}
									        }
									        try {
									        	String tempImage = newMessage.image64;
									        	// Cleared before decoding, so in this branch
									        	// msgInsert gets an empty image string and the
									        	// picture exists only as the saved file.
									        	newMessage.image64 = "";
									        	byte[] decodedString = Base64.decode(tempImage, Base64.DEFAULT);
												Bitmap bitmapOrg = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
												if (bitmapOrg == null) {
													// Not a picture: nothing is saved, so no path is stored.
													dirName = "";
													fileName = "";
												} else {
											        FileOutputStream fos = new FileOutputStream(destFile);
													// Saved as JPEG at quality 100.
													bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fos);
													try {
														fos.close();
													} catch (IOException e) {
														e.printStackTrace();
														SpellCheck.SendError(e);
													}
													bitmapOrg.recycle();
												}
									        } catch (FileNotFoundException e) {
									        	Log.i("xmlhttp", e.getMessage());
									        	e.printStackTrace();
									        	SpellCheck.SendError(e);
									            
									        }
										}
		
										// The last new message in a reply supplies the
										// notification text.
										notifMessage = newMessage.msgText;
									    
										// The stored local path is dirName plus fileName, and it
										// is empty when no picture was saved.
										dTask.msgInsert(newMessage.fromUserNum, newMessage.toUserNum, newMessage.insertDate, newMessage.msgText, 
												newMessage.serverMsgNum, newMessage.groupNum, dirName + fileName, ""
												, videoDetails, newMessage.image64 , newMessage.msgType, "");
										
										// These ids are reported back to the server and also
										// decide whether a notification is shown.
										allRows += newMessage.serverMsgNum + ",";
		
										try{
											publishProgress("newMessage", newMessage.groupNum, _userNum, newMessage.serverMsgNum);
										}catch(Exception e){
											Log.i("xml", e.getMessage());
										}
									}
									
									// Any status is stored locally, but only statuses 1 and 2 are
									// reported back, in separate lists.
									if(alertType.equals("newStatus")){
										String msgNum = rsTemp.getString("senderMsgNum");
										String status = rsTemp.getString("getterStatus");
										
										if(status.equals("1")){
											allRows1 = allRows1 + msgNum + ",";
										}
										
										if(status.equals("2")){
											allRows2 = allRows2 + msgNum + ",";
										}	
										
										dTask.msgStatusUpdate(msgNum, status);
										publishProgress("newStatus", msgNum, status, "");
									}
									
									// Records how far a group member has viewed, so an open
									// ChatPage can refresh group status.
									if(alertType.equals("groupMsgView")){
										String groupNum = rsTemp.getString("groupNum");
										String userNum = rsTemp.getString("userNum");
										String lastMsgId = rsTemp.getString("lastMsgId");
										
										dTask.groupViewUpdate(groupNum, userNum, lastMsgId);
										publishProgress("groupMsgView", groupNum, userNum, lastMsgId);
									}
									
									// groupSync runs when a message named an unknown group, or on
									// a groupChange alert while exitFlag is empty, so in exit mode
									// a groupChange alert alone does not sync. Resetting
									// syncGroupNum stops the check after the loop from syncing
									// again.
									if((!exitFlag.equals("") && syncGroupNum == 0) || (!alertType.equals("groupChange") && syncGroupNum == 0)){
										
									}else{
										dTask.groupSync();
										syncGroupNum = 0;
									}
		
									if(forceGroupSync == 1){
										dTask.groupSync();
										forceGroupSync = 0;								
									}
		
									// The new time is sent with the next poll, so alerts already
									// seen are not fetched again.
									if(alertType.equals("lastCheck")){
										_lastChange = rsTemp.getString("lastCheckTime");
									}
		
									Log.i("json", String.valueOf(reader.length()));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// syncGroupNum is still set here only if parsing stopped before the
							// per-alert check could reset it.
							if(syncGroupNum != 0){
								dTask.groupSync();
							}
		
							Log.i("notif", allRows);
							// Notifies only when at least one new message arrived in this reply.
							if(!allRows.equals("")){
								createNotification(notifMessage, "");
							}
		
							if(!allRows.equals("") || !allRows1.equals("") || !allRows2.equals("")){
								List<NameValuePair> nameValuePair1 = new ArrayList<NameValuePair>(4);
								nameValuePair1.add(new BasicNameValuePair("userNum", _userNum));
								nameValuePair1.add(new BasicNameValuePair("password", _password));
								
								// The key name depends on screen state: allnums00 when neither
								// screen is open, allnums0 when one is.
								if(MainActivity.isOpen != 1 && ChatPage.isOpen != 1){
									nameValuePair1.add(new BasicNameValuePair("allnums00", allRows));
								}else{
									nameValuePair1.add(new BasicNameValuePair("allnums0", allRows));
								}
								nameValuePair1.add(new BasicNameValuePair("allnums1", allRows1));
								nameValuePair1.add(new BasicNameValuePair("allnums2", allRows2));
								
								// The reply of the status report is not read.
								xml.getWeb("https://www.chat-backend.example/messanger/api.v3/messages/message-status-update.asp",  nameValuePair1);
								
								// Refreshes the group list on an open MainActivity.
								if(MainActivity.isOpen == 1 || ChatPage.isOpen == 1){
									publishProgress("mainActivityUpdate");
								}
							}else{
								// In exit mode, a non-empty poll with nothing to report stops the
								// service and ends the loop.
								if(!exitFlag.equals("")){
									Log.i("checkNewMess", "checkFinished");
									msgUpDown.this.stopSelf();
									break;
								}
							}
		
						}else{
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
								e.printStackTrace();
								SpellCheck.SendError(e);
							}							
						}
				}
			}
			
			// Reached only after a cancel, a login error or the exit-mode break.
			dTask.msgV.release();
			dTask.m.release();
			Log.i("xml", "ping_canceled");
			
        	return null;
		}
		
		@Override 
		protected void onProgressUpdate(String... text) {
			// Any failure while updating a screen is logged and shown as a toast.
			try{
				if(_mContext != null){
					if(text[0].equals("mainActivityUpdate")){
						if(_mContext.getClass().getSimpleName().equals("MainActivity")){
							((MainActivity)_mContext).getMsgGroup();
						}
					}
					
					if(text[0].equals("newMessage")){
						if(_mContext.getClass().getSimpleName().equals("ChatPage")){
							((ChatPage)_mContext).msgLoad(0);
						}
						
						if(_mContext.getClass().getSimpleName().equals("MainActivity")){
							((MainActivity)_mContext).getMsgGroup();
						}
					}
					if(text[0].equals("newStatus")){
						if(_mContext.getClass().getSimpleName().equals("ChatPage")){
							((ChatPage)_mContext).msgStatusUpdate(text[1], text[2], "");
						}
					}
					if(text[0].equals("groupMsgView")){
						if(_mContext.getClass().getSimpleName().equals("ChatPage")){
							((ChatPage)_mContext).groupStatusUpdate();
						}
					}
					// Shows the login error, opens the Newuser screen and stops the service; the
					// loop has already broken out.
					if(text[0].equals("Error:login")){
						Toast.makeText(_mContext, text[0], Toast.LENGTH_LONG).show();
						Intent intent = new Intent(_mContext, Newuser.class);
						_mContext.startActivity(intent);
						msgUpDown.this.stopSelf();
					}
				}
			}catch(Exception e){
				Log.i("xml", e.getMessage());
				Log.i("xml", _mContext.getClass().getSimpleName());
				Toast.makeText(_mContext, e.getMessage(), Toast.LENGTH_LONG).show();				
			}
		}
		

		
		 @Override 
		 protected void onPostExecute(Void result) {
			 // Runs after the loop returns, so the next start command can begin a new loop.
			 loopFlag = 0;
			 msgUpDown.this.stopSelf();
		 }
		 

	}
}
