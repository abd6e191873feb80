/*
 * Runs the main chat-list screen: it prepares storage and the local database, registers for GCM
 * push, checks for a newer app version, and lists every conversation from the local message store.
 * On each resume it reads the stored account from userInfo and sends the user to Newuser or
 * ProfilePage when the account or name is missing. Otherwise it binds and starts the uploadFiles
 * and msgUpDown services, runs the one-time server and contact sync, and rebuilds jsonArray with
 * getMsgGroup. VivzAdapter and the click listener read jsonArray directly by position. The account
 * fields, mContext and isOpen are static.
 */
package com.prisatia.messenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.prisatia.messenger.chat.AddToManish;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.chat.WebBoxView;
import com.prisatia.messenger.groups.GroupsCreateName;
import com.prisatia.messenger.include.EmojiLists;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.TopExceptionHandler;
import com.prisatia.messenger.include.dbTableUpdater;
import com.prisatia.messenger.include.xmlHttp;
import com.prisatia.messenger.pages.About;
import com.prisatia.messenger.pages.ContactList;
import com.prisatia.messenger.pages.ProfilePage;
import com.prisatia.messenger.pages.SettingPage;
import com.prisatia.messenger.register.Newuser;
import com.prisatia.messenger.services.downloadTask;
import com.prisatia.messenger.services.msgUpDown;
import com.prisatia.messenger.services.uploadFiles;
import com.prisatia.messenger.sheduler.SampleAlarmReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	/**
	 * Key under which displayMessage puts its text on a broadcast and mHandleMessageReceiver reads
	 * it back.
	 */
	public static final String EXTRA_MESSAGE = "com.example.messanger.MESSAGEE";
	/**
	 * Set to this activity in onCreate. The row click handler starts ChatPage from it and checks
	 * whether its class is AddToManish, and syncExtraAsync shows its progress dialog on it.
	 */
	public static Context mContext;
	/**
	 * Filled by getUserInfo on every resume; it stays null until a userInfo row exists, which is
	 * how onResume decides to open Newuser.
	 */
	public static String _userNum;
	static String _name;
	static String _password;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	
	MediaPlayer m = new MediaPlayer();
	SampleAlarmReceiver alarm = new SampleAlarmReceiver();
	String version;
	/**
	 * GCM registration id, sent to the server by updateSerail; it stays empty while the device has
	 * no registration.
	 */
	public static String regId = "";
	
	/**
	 * 1 while this activity is in the foreground (set in onResume, cleared in onPause), exposed as
	 * a static flag.
	 */
	public static int isOpen = 0;
	
	/**
	 * Process-wide guard, so the server update and contact sync in syncExtraAsync run once per
	 * process rather than on every resume.
	 */
	static int _contactSyncFlag = 0;
	
	VivzAdapter adapter;
	ListView list;
	public int flagRenew = 0;
	String lastChange = "";
	
	/**
	 * Rows of the chat list. getMsgGroup replaces this field with a new array, and VivzAdapter
	 * reads the field itself, so the new rows appear after notifyDataSetChanged.
	 */
	JSONArray jsonArray = new JSONArray();
	uploadFiles mService;
	msgUpDown msgService;
    /**
     * True from a successful bindService call until onPause unbinds or the service disconnects.
     */
    boolean mBound = false;
    boolean msgBound = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Installed before the rest of startup, so uncaught exceptions on any thread from here on
        // go to TopExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,R.drawable.ic_drawer, R.string.app_name ,R.string.app_name ) {
             
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getActionBar().setTitle(mTitle);
            }
 
            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActionBar().setTitle(mDrawerTitle);
            }
        };
 
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        // Makes the home icon act as the drawer toggle; taps on it reach mDrawerToggle through
        // onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
                
		String dirName = Environment.getExternalStorageDirectory().toString() + "/Kestrel/Databases/";
		File wallpaperDirectory = new File(dirName);
		// mkdirs creates every missing directory in the path and simply returns false when the
		// path already exists.
		wallpaperDirectory.mkdirs();
		
		EmojiLists.makeEmojiArr();
		
		alarm.setAlarm(this);
		this.setTitle("Chats");
		this.getActionBar().setIcon(R.drawable.logoclean);
		
		mContext = this;
		
		try {
			// get() blocks the UI thread until dbTableUpdater has finished, so the tables are
			// settled before onResume queries userInfo, messages, groups and mContacts.
			new tableUpdate().execute().get();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}

		//Google ID for notification;
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			
			regId = GCMRegistrar.getRegistrationId(this);
			 // An empty id means the device has no registration yet. GCMRegistrar.register works
			 // asynchronously, so the read right after it can still return an empty id.
			 if (regId.equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				regId = GCMRegistrar.getRegistrationId(this);
			}
		} catch (Exception e) {
			Toast.makeText(this, "Google Notification Not Supported", Toast.LENGTH_SHORT).show();
		}
		
		// Runs in the background; its onPostExecute shows an update dialog only when the server
		// reports a newer version.
		new checkNewVersion().execute(null, null,null);
		
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
			// The version name is passed on to downloadTask through its static field.
			downloadTask.version = version;
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			SpellCheck.SendError(e1);
		}
		
		list = (ListView) findViewById(R.id.listView1);
		// The constructor ignores the array argument; rows come from the jsonArray field, which
		// stays empty until onResume calls getMsgGroup.
		adapter = new VivzAdapter(this, jsonArray);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
			 
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			 {
				 	// jsonArray is indexed by list position. userNum holds the other party's
				 	// number for 'u' rows and the server group number for 'g' rows.
				 	String userNum = "";
				 	String cType = "";
					try {
						userNum = jsonArray.getJSONObject(position).getString("userNum");
						cType = jsonArray.getJSONObject(position).getString("cType");

					} catch (JSONException e) {
						e.printStackTrace();
						SpellCheck.SendError(e);
					}
					
					Intent intent;
					// When mContext is an AddToManish instance, its own intent is reused so its
					// extras carry on to ChatPage, and AddToManish.closeFlag is set.
					if (mContext.getClass().getSimpleName().equals("AddToManish")) {
						intent = ((AddToManish) mContext).getIntent();
						AddToManish.closeFlag = true;
		
					} else {
						intent = new Intent();	
					}
									
					intent.setClass(mContext, ChatPage.class);		        
				    intent.putExtra("friendNum", userNum);
				    intent.putExtra("cType", cType);
				    mContext.startActivity(intent);			 
			}});
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	        	super.onPostCreate(savedInstanceState);
	        	// Matches the drawer indicator to the drawer's restored open or closed state. This
	        	// needs the toggle that onCreate builds.
	        	mDrawerToggle.syncState();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
       
        NotificationManager mNmgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes a shown notification that has id 0 and no tag.
        mNmgr.cancel(0);
        
        isOpen = 1;
        //---Get Account details
	    getUserInfo();
	    
	    // There are three outcomes: no stored account opens Newuser, an account without a name
	    // opens ProfilePage, and otherwise the full set-up below runs.
	    if (_userNum != null && _password != null) {
	    	
	    	// _name cannot be null here, because a non-null _userNum means getUserInfo read a row,
	    	// and ifnull turns missing values into empty strings.
	    	if (_name.equals("")) {
				Intent intent = new Intent(this, ProfilePage.class);
				startActivity(intent);
	    	} else {
	    		
	    		//Check if Admin
	    		if (_userNum.equals("972500000000")) {
	    			TextView t = (TextView) findViewById(R.id.txtAdmin);
	    			t.setVisibility(View.VISIBLE);  
	    			LinearLayout l = (LinearLayout)findViewById(R.id.lineAdmin);
	    			l.setVisibility(View.VISIBLE);  
				}

				syncExtra();
		        
		        Intent i = new Intent(this, uploadFiles.class);
		        i.putExtra("KEY1", "Value to be used by the service");
		      
		        // BIND_AUTO_CREATE creates the service for the binding. startService keeps it
		        // running after onPause unbinds.
		        mBound = bindService(i, mConnection, Context.BIND_AUTO_CREATE);
		        startService(i);
        
		        Intent i2 = new Intent(this, msgUpDown.class);
		        // msgUpDown receives this activity through a static field before the service is
		        // bound and started.
		        msgUpDown._mContext = this;
		        i2.putExtra("exitFlag", "");
		        msgBound = bindService(i2, msgConn, Context.BIND_AUTO_CREATE);
		        startService(i2);
			        
	    		// Rebuilds the list from the local database on every resume, so new messages and
	    		// unread counts appear.
	    		getMsgGroup();
	    		
	    		TextView txtName = (TextView) findViewById(R.id.txtName);
	    		txtName.setText(_name);
	    		
	    		TextView txtPhone = (TextView) findViewById(R.id.txtPhone);
	    		txtPhone.setText("+" + _userNum);
	    	}
	    } else {
	    	Intent intent = new Intent(this, Newuser.class);
	        startActivity(intent);
	    }
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        isOpen = 0;
        
		// mBound is set when the bind is made, so a pause before the connection arrives still
		// unbinds.
		if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
		
		if (msgBound) {
            unbindService(msgConn);
            msgBound = false;
        }
    }   
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Frees the MediaPlayer created with the field. The activity is finished here, so m is not
		// used again.
		m.release();
		flagRenew = 0;
	}

	private void updateSerail() {
		// Posts the account number, password, name and current regId to the user-update endpoint.
		// It is called from syncExtraAsync's background thread, and the response is ignored.
		xmlHttp xml1 = new xmlHttp();
	
		// The capacity is only a starting size; the list grows to hold the four pairs.
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);	
     	nameValuePair.add(new BasicNameValuePair("userNum",_userNum));
     	nameValuePair.add(new BasicNameValuePair("password",_password));
     	nameValuePair.add(new BasicNameValuePair("name",_name));
     	nameValuePair.add(new BasicNameValuePair("regId",regId));
     	
     	xml1.getWeb("https://www.chat-app.example/messanger/api.v3/users/user-update.asp", nameValuePair);		
	}
	
	
	 /**
	  * Logs the EXTRA_MESSAGE text of each broadcast it receives.
	  */
	 final private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String newMessage = intent.getExtras().getString(EXTRA_MESSAGE);
				Log.i("xml", newMessage);		
			}
		};
			
		/**
		 * Sends a broadcast that carries the message under EXTRA_MESSAGE.
		 */
		static void displayMessage(Context context, String message) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_MESSAGE, message);
			context.sendBroadcast(intent);	
		}
	
	 public void getUserInfo() {
			// Reads the first row of userInfo from the private sugmeDB database. With no row, the
			// static fields keep their earlier values, which are null in a fresh process.
			SQLiteDatabase db = openOrCreateDatabase("sugmeDB", Context.MODE_PRIVATE, null);
			String mySql = "SELECT ifnull(userNum,'') as userNum, ifnull(password,'') as password, ifnull(name,'') as name, ifnull(profileImage,'') as profileImage FROM userInfo";				
			Cursor c = db.rawQuery(mySql, null);
			if (c != null && c.moveToFirst()) { 
				_userNum = c.getString(c.getColumnIndex("userNum"));
				_password = c.getString(c.getColumnIndex("password"));
				_name = c.getString(c.getColumnIndex("name"));	
				String base64Image  = c.getString(c.getColumnIndex("profileImage"));
				
				// The profile image is stored as Base64 text. It is decoded to bytes, then to a
				// bitmap, rounded by SpellCheck.getRoundedShape and shown in imgProfile.
				if (!base64Image.equals("")) {
					ImageView imgProfile = (ImageView) findViewById(R.id.imgProfile);	
					byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
					Bitmap decodedByte =  BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					decodedByte = SpellCheck.getRoundedShape(decodedByte);	
					imgProfile.setImageBitmap(decodedByte);
				}
			} 
			   
			c.close();
			db.close();
			
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two handled items and takes the framework's answer for any other id.
		boolean result = true;
		  // Pass the event to ActionBarDrawerToggle, if it returns
          // true, then it has handled the app icon touch event
          if (!mDrawerToggle.onOptionsItemSelected(item)) {
			  switch (item.getItemId()) {
			  	case R.id.menu_newChat:
				  	Intent intent = new Intent(this, ContactList.class);        
				  	startActivity(intent);
				  	break;
			  	case R.id.menu_newGroup:
				  	Intent intent2 = new Intent(this, GroupsCreateName.class);        
				  	startActivity(intent2);
				  	break;
		            default:
		                result = super.onOptionsItemSelected(item);
			  }
          }
          return result;
    }
	
	
	public void sendMessage(View view) {
		
		
	}
	public void getPhoneNum(View view) {
	    
	}
	
	public void openSettingMenu(View v) {	
		this.openOptionsMenu();
	}
	
	/**
	 * Inflates the same menu as the options menu into a popup. Its clicks go through
	 * onOptionsItemSelected, so both menus behave the same.
	 */
	public void showPopup(View v) {
		PopupMenu popup = new PopupMenu(this, v);
		 popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			 
			 @Override
			 public boolean onMenuItemClick(MenuItem item) {  
				 return onOptionsItemSelected(item);
			 }});
		 MenuInflater inflater = popup.getMenuInflater();
		 inflater.inflate(R.menu.activity_main, popup.getMenu());
		 popup.show();  
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
	{
	  super.onCreateContextMenu(menu, v, menuInfo);
	  menu.setHeaderTitle("Please select your choose:");
	  // The item ids are not used to dispatch. onContextItemSelected matches on these titles, so
	  // the strings here and there must stay the same.
	  menu.add(Menu.NONE, 1, 0, "New chat"); 
	  menu.add(Menu.NONE, 2, 1, "New group chat"); 
	} 
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		 if(item.getTitle()=="New chat"){
			Intent intent = new Intent(this, ContactList.class);        
            startActivity(intent);
		  }
		 else if(item.getTitle()=="New group chat"){
			 Intent intent = new Intent(this, GroupsCreateName.class);        
			 startActivity(intent);
		  }else{
			  // Returning false lets other handlers process items this menu did not add.
			  return false;
		  }
	
		  	return true;	
	}
	
	public void openWebBoxView(View view) {
		Intent intent = new Intent(this, WebBoxView.class);        
        startActivity(intent);	
	}
	
	/**
	 * Registers the tapped view for a context menu and opens it at once, offering the New chat and
	 * New group chat choices.
	 */
	public void openContactList(View view) {
	
		registerForContextMenu(view);
		openContextMenu(view);
		
		
	}
    
	 public void getMsgGroup() {
	    	// Starts from a new array, so rows from an earlier call never stay behind.
	    	jsonArray = new JSONArray();
	    	
	    	SQLiteDatabase db = SpellCheck.openDatabase();
	    	// Turns NULL read flags into 0, so the unread counts below, which match readFlag =
	    	// '0', include messages that were never flagged.
	    	String mySql = "update messages set readFlag = 0 where readFlag is null";	    	
	    	db.execSQL(mySql);

	    	// The inner union makes one row per conversation. 'u' rows cover each other party in
	    	// non-group messages in either direction, excluding the user's own number, with the
	    	// newest insertDate; 'g' rows cover each group with its newest message date. Groups
	    	// without messages get no date and sort last in the descending order. For 'g' rows,
	    	// lastMessage is "sender: text", where sender is the contact name or else the raw
	    	// number. 'u' names fall back to the number. 'u' unread counts include only messages
	    	// from the other party; 'g' counts include every unread message in the group.
	    	mySql = "SELECT userNum,  ifnull(insertDate,'') as insertDate, cType " +
					" , case " +
					" when cType ='u' then " +
					" ifnull((select msgText from messages where (messages.fromUserNum  = t.userNum or messages.toUserNum = t.userNum) and ifnull(groupNum,0) = 0 order by num desc limit 1),'') " +
	    			" when cType ='g' then " +
	    			" ifnull((select ifnull((select name from mContacts where mContacts.userNum = messages.fromUserNum limit 1),messages.fromUserNum) || ': ' || msgText from messages where groupNum = t.userNum order by messages.num desc limit 1),'') " +
	    			" end as lastMessage" +
	    			" , case " +
	    			" when cType ='u' then " +
	    			" ifnull((select name from mContacts where mContacts.userNum = t.userNum limit 1),t.userNum)" +
	    			" when cType ='g' then " +
	    			" (select name from groups where groups.serverGroupNum = t.userNum limit 1) end " +
	    			" as name, " +
	    			" case " +
	    			" when cType ='u' then " +
	    			" (select count(1) from messages as m where m.fromUserNum = t.userNum and readFlag = '0' and (groupNum = '0' or groupNum is null)) " +
	    			" when cType ='g' then " +
	    			" (select count(1) from messages as m where m.groupNum = t.userNum and readFlag = '0') end " +
	    			" as newCounter" +
					" FROM " +
					" ( " +
					" select userNum, max(insertDate) as insertDate , 'u' as cType from " +
					" ( " +
					" SELECT fromUserNum as userNum, insertDate " +
					" FROM messages where fromUserNum <> ? and (groupNum = '0' or groupNum is null) " +
					" union all " +
					" SELECT toUserNum as userNum, insertDate " +
					" FROM messages  where toUserNum <> ? and (groupNum = '0' or groupNum is null) " +
					" ) as tableUsers group by userNum " +
					" union all " +
					" select userNum, insertDate, 'g' as cType " +
	    			" from " +
	    			" ( " +
	    			" SELECT serverGroupNum as userNum, (select insertDate from messages as m where m.groupNum = serverGroupNum order by insertDate desc limit 1) as insertDate " +
	    			" FROM groups " +
	    			" ) " +
					" ) as t order by insertDate desc";
				
			 // Both placeholders take _userNum, one for each half of the union.
			 Cursor c = db.rawQuery(mySql, new String[] { _userNum, _userNum });
							
			 if (c != null && c.moveToFirst()) { 
			    	do {
			    		JSONObject jsTemp = new JSONObject();
								    		
			    		try {
			    			
							jsTemp.put("picFileName","profile.jpg");
							
							String lastMessage = c.getString(c.getColumnIndex("lastMessage"));
							
							jsTemp.put("lastMessage", lastMessage);
							jsTemp.put("userNum", c.getString(c.getColumnIndex("userNum")));
							jsTemp.put("cType", c.getString(c.getColumnIndex("cType")));		
							jsTemp.put("name",SpellCheck.unSpell(c.getString(c.getColumnIndex("name"))));
					
							jsTemp.put("insertDate",EmojiLists.shortDateFormat(c.getString(c.getColumnIndex("insertDate"))));		
							// count() always returns a number, so this is never null. "0" becomes
							// "" so the adapter hides the badge.
							String newCounter = c.getString(c.getColumnIndex("newCounter"));
							if (newCounter.equals("0")) {
								newCounter = "";
							}
							jsTemp.put("newCounter",newCounter);		
							
						} catch (JSONException e) {
							e.printStackTrace();
							SpellCheck.SendError(e);
						}
			    		
			    		jsonArray.put(jsTemp);
	
			    	} while (c.moveToNext());
			 } 
			
			 c.close();
			 db.close();
	
			 // Makes the ListView call getCount and getView again, now against the new jsonArray.
			 adapter.notifyDataSetChanged();
			 list.invalidateViews();
			 list.refreshDrawableState();		
	    } 
	 
	/**
	 * Reads the enclosing activity's jsonArray on every call. getItem and getItemId return null
	 * and 0, so the row click handler looks up rows in jsonArray by position.
	 */
	class VivzAdapter extends BaseAdapter{
	
		Context context;
	
		VivzAdapter(Context c, JSONArray json){
			context = c;
		}
	
		@Override
		public int getCount() {
			return jsonArray.length();
			}
	
		@Override
		public Object getItem(int arg0) {
			return null;
		}
	
		@Override
		public long getItemId(int arg0) {

			return 0;
		}
	
		/**
		 * Holds the views of one row plus the position it currently shows; the image task checks
		 * that position before it sets a bitmap.
		 */
		public class ViewHolder{
			TextView myDescription;
			TextView myTitle;
			TextView txtTime;
			ImageView myImage;
			TextView txtCounter;
			int position;
					
		}
	
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View row = convertView;
			// A new holder is made on every call, but for a recycled row it is replaced by the
			// holder stored in the row's tag.
			ViewHolder holder = new ViewHolder();
		
			if(row == null){	
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.single_row, parent, false);	
				
				holder.myImage = (ImageView) row.findViewById(R.id.imageView1);
				holder.myTitle = (TextView) row.findViewById(R.id.txtTitle);
				holder.txtTime = (TextView) row.findViewById(R.id.txtTime);
				holder.txtCounter = (TextView) row.findViewById(R.id.txtCounter);
					
				holder.myDescription = (TextView) row.findViewById(R.id.txtSubTitle);
				row.setTag(holder);
			
			}else{
				holder = (ViewHolder) row.getTag();	
			}			
		
			try {
								
				final String cType = jsonArray.getJSONObject(position).getString("cType");
				final String userNum = jsonArray.getJSONObject(position).getString("userNum");
				
				// Records the position this recycled row now shows, for the check in
				// onPostExecute.
				holder.position = position;
				holder.myDescription.setVisibility(View.VISIBLE);
				holder.txtTime.setVisibility(View.VISIBLE);
					
				// Clears the image left from the row's previous position until the task delivers
				// the new one.
				holder.myImage.setImageResource(0);
			
				String lastMessage = jsonArray.getJSONObject(position).getString("lastMessage");		
				// For group rows the text is "sender: text", and a sender equal to the user's own
				// number is stripped. With _userNum "123", "123: hi" becomes "hi".
				if (!cType.equals("u")) {
					lastMessage = lastMessage.replaceFirst("^" + _userNum +": ", "");
				}
				
				lastMessage = SpellCheck.unSpell(lastMessage);
				SpannableString tempSubTitle = EmojiLists.emojiStringToSpan(lastMessage, MainActivity.this);	
				
				holder.myDescription.setText(tempSubTitle);
				holder.myTitle.setText(jsonArray.getJSONObject(position).getString("name"));
				holder.txtTime.setText(jsonArray.getJSONObject(position).getString("insertDate"));	
				String newCounter = jsonArray.getJSONObject(position).getString("newCounter");	
				// An empty counter hides the badge, and any other value shows it.
				if (newCounter.equals("")){
					holder.txtCounter.setText("");
					holder.txtCounter.setVisibility(View.GONE);
				} else {
					holder.txtCounter.setText(newCounter);
					holder.txtCounter.setVisibility(View.VISIBLE);
				}

				// Load the profile image off the UI thread; skip it if the row was recycled meanwhile
				new AsyncTask<ViewHolder, Void, Bitmap> () {
					private ViewHolder v;
					@Override
					protected Bitmap doInBackground(ViewHolder... params) {
						// The holder is saved so onPostExecute on the UI thread can reach the
						// row's views.
						v = params[0];
						SQLiteDatabase db = SpellCheck.openDatabase();
						Bitmap decodedByte = null;
						String mySql = "select ifnull(profileImage,'') as profileImage from mContacts where mContacts.userNum = ? limit 1";
						
						Cursor c =  db.rawQuery(mySql, new String[] { userNum });					
						// With no mContacts row, or with an empty image, a default drawable is
						// used by cType. Group rows look up the group number, so they usually get
						// profilegroup.
						if (null != c) {
							if(c.moveToFirst()) {
								String base64  = c.getString(c.getColumnIndex("profileImage"));
								
								if (!base64.equals("")) {
									byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
									decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
									decodedByte =	SpellCheck.getRoundedShape(decodedByte);	
								} else {
									
									if (cType.equals("u")) {
										decodedByte = SpellCheck.getRoundedShape(BitmapFactory.decodeResource(context.getResources(), R.drawable.profile));
									} else {
										decodedByte = SpellCheck.getRoundedShape(BitmapFactory.decodeResource(context.getResources(), R.drawable.profilegroup));
									}										
								}
								
							} else {
								if (cType.equals("u")) {
									decodedByte = SpellCheck.getRoundedShape(BitmapFactory.decodeResource(context.getResources(), R.drawable.profile));
								} else {
									decodedByte = SpellCheck.getRoundedShape(BitmapFactory.decodeResource(context.getResources(), R.drawable.profilegroup));
								}							
							}
						}
						c.close();	
						db.close();
						return SpellCheck.getRoundedShape(decodedByte);
					}
	        
				    @Override
				    protected void onPostExecute(Bitmap result) {
				         super.onPostExecute(result);
				         // The holder is shared by recycled rows. If position 3 started this task
				         // and the row then shows position 10, v.position is 10 and the late
				         // bitmap is dropped.
				         if (v.position == position) {
				        	 v.myImage.setImageBitmap(result);
				         }			         
				    }
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
			
					
			} catch (JSONException e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
			}	
			return row;
		}
	
	}	
	
	public void syncExtra() {
	    
	    // Called from onResume, where both fields are non-null, so only empty strings stop the
	    // sync.
	    if (!_userNum.equals("") && !_password.equals("")) {
		      new syncExtraAsync().execute(null,null,null);
	    }
	}

	public class syncExtraAsync extends AsyncTask<Void, Integer, Void> {
		ProgressDialog dialog;
		@Override
		protected Void doInBackground(Void... params) {
		// The flag is set after updateSerail returns and before the contact sync, and both steps
		// run on the background thread.
		if (_contactSyncFlag == 0) {
		      updateSerail();
		      _contactSyncFlag = 1;
		      new downloadTask(MainActivity.this).syncContancts("");	
		}

	 return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) { 
	if (progress[0] == 0) {
      dialog = ProgressDialog.show(mContext, "", "Updating Images...", true);
	} else{
      dialog.dismiss();
	}
	}

	@Override
	protected void onPostExecute(Void V){
	}
	}
	
	public class checkNewVersion extends AsyncTask<Void, String, Integer> {
	
		@Override
		protected Integer doInBackground(Void... params) {

			// check app current ver
			String currAppVersion = "";

			try {
				 PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);		 
				 currAppVersion = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
			}
			
			xmlHttp xml1 = new xmlHttp();	
	
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(0);
		
			String result = xml1.getWeb("https://www.chat-app.example/messanger/api/version-android.asp", nameValuePair);	
		
	    	// Removes line breaks from the response so the last number parses.
	    	result = result.replaceAll("\n", "");
			result = result.replaceAll("\r", "");
		
			int newFlag = 0;
			String[] apiVerArr = result.split("\\.");
			String[] currVerArr = currAppVersion.split("\\.");
	
			// Only versions with exactly three parts are compared; anything else leaves newFlag at
			// 0. With server "2.1.0" and app "2.0.9", the major numbers match and 1 > 0 gives 1;
			// with the two swapped, the result is 0.
			if (apiVerArr.length == 3 && currVerArr.length == 3) {
	    	
				int apiVersion = Integer.parseInt(apiVerArr[0]);
				int apiSubVersion = Integer.parseInt(apiVerArr[1]);
				int apiBuild = Integer.parseInt(apiVerArr[2]);
			
				int currVersion = Integer.parseInt(currVerArr[0]);
				int currSubVersion = Integer.parseInt(currVerArr[1]);
				int currBuild = Integer.parseInt(currVerArr[2]);
					    	
				if (apiVersion > currVersion) {
					newFlag = 1;
				} else if (apiVersion == currVersion && apiSubVersion > currSubVersion) {
					newFlag = 1;
				} else if (apiVersion == currVersion && apiSubVersion == currSubVersion && apiBuild > currBuild) {
					newFlag = 1;
				}	    	    	
			}
	
			return newFlag;
		}
	
		@Override
		protected void onProgressUpdate(String... text) {
		}
	
		@Override
		protected void onPostExecute(Integer newFlag) {
	    
			// The dialog cannot be dismissed with back, so the user must pick Update, which opens
			// the store page through getNewVersion, or Not now.
			if (newFlag == 1) {
				// set title
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
				alertDialogBuilder.setTitle("Kestrel just got better");
				alertDialogBuilder.setMessage("A new version is available.")
					.setCancelable(false)
					.setPositiveButton("Update",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						getNewVersion();
					}
				  }).setNegativeButton("Not now",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
					}
				});
	
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();    	
			}   
		}
	}

	public class tableUpdate extends AsyncTask<Void, Integer, Void> {
	
		@Override
		protected Void doInBackground(Void... params) {	    
			// Both progress updates reach an empty handler, so onCreate's wait through get() is
			// the only effect on the caller.
			publishProgress(0);
			    	 
			// Uses the application context rather than the activity.
			dbTableUpdater sqlChecker = new dbTableUpdater(getApplicationContext());
	    	
			sqlChecker.startTableChecking();  	      
	    	    	
	    	publishProgress(1);
	    
	    	return null;
	   }
	
	   @Override
	   protected void onProgressUpdate(Integer... progress) { 
	   }

	   @Override
	   protected void onPostExecute(Void V) {

	   }
 }

	public void getNewVersion() {        
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The market: scheme asks the device's store app to open this package's listing.
        intent.setData(Uri.parse("market://details?id=com.kestrel.messenger"));
        startActivity(intent); 	
	}
	
	
	public void openAbout(View view) {
		Intent intent = new Intent(this, About.class);        
        startActivity(intent);		
	}
	
	public void tellFriend(View view) {
		String shareBody = "Hey, let's switch to Kestrel Messenger: http://www.chat-app.example";
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // createChooser shows the app picker every time, even when one app is set as default for
        // sharing text.
        startActivity(Intent.createChooser(sharingIntent, "Send Invite"));
	}
	
	public void openContacts(View view) {
		Intent intent = new Intent(this, ContactList.class);    	
    	startActivity(intent);	
	}
	
	public void openAdmin(View view) {
		Intent intent = new Intent(this, SettingPage.class);    	
    	startActivity(intent);
	}
	
	public void openProfile(View view){
		Intent intent = new Intent(this, ProfilePage.class);
		startActivity(intent);
	}
	

    
    /**
     * Keeps the uploadFiles instance from its LocalBinder in mService, and mBound follows the
     * connection state.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, 
                IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the object we can use to
            // interact with the service.
        	uploadFiles.LocalBinder binder = (uploadFiles.LocalBinder) service;
        	mService = binder.getService();
            mBound = true;
            Log.i("LocalService", String.valueOf(mBound));
        }

        public void onServiceDisconnected(ComponentName arg0) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mBound = false;
            Log.i("LocalService", String.valueOf(mBound));
        }
    };
    

    /**
     * Keeps the msgUpDown instance from its msgBinder in msgService, and msgBound follows the
     * connection state.
     */
    private ServiceConnection msgConn = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, 
                IBinder service) {
        	
            // We've bound to msgUpDown, cast the IBinder and get the msgUpDown instance
            msgUpDown.msgBinder binder = (msgUpDown.msgBinder) service;
            msgService = binder.getService();
            msgBound = true;
            Log.i("msgService", String.valueOf(msgBound));
        }

        public void onServiceDisconnected(ComponentName arg0) {
        	msgBound = false;
        	Log.i("msgService", String.valueOf(msgBound));
        }
    };
}
