/*
 * Runs the chat screen for one conversation, either with a single contact (cType "u") or with a
 * group, on top of the local SQLite store. msgLoad reads message rows into jsonArray, the
 * in-memory model that VivzAdapter draws, appending newer batches after lastNum or prepending
 * older ones before firstNum. Sending stores a row through downloadHelper.msgInsert, reloads with
 * msgLoad(0) and asks the msgUpDown service to upload. Videos pass through the trim screen and the
 * uploadFiles service, whose progress callbacks edit jsonArray rows by message number. Both
 * services are bound in onResume and unbound in onPause, and the ViewFlipper switches between chat
 * (0), image preview (1) and video trim (2).
 */
package com.prisatia.messenger.chat;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.prisatia.messenger.R;
import com.prisatia.messenger.groups.GroupInfo;
import com.prisatia.messenger.imageSlider.FullScreenViewActivity;
import com.prisatia.messenger.include.EmojiLists;
import com.prisatia.messenger.include.FlowLayout;
import com.prisatia.messenger.include.PictureResize;
import com.prisatia.messenger.include.RangeSeekBar;
import com.prisatia.messenger.include.RealPathUtil;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.TopExceptionHandler;
import com.prisatia.messenger.include.xmlHttp;
import com.prisatia.messenger.services.downloadTask;
import com.prisatia.messenger.services.msgUpDown;
import com.prisatia.messenger.services.uploadFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all chat state in fields shared by the UI callbacks, the AsyncTasks and the service
 * callbacks. Each row of jsonArray is a JSONObject keyed by column names such as num, msgType,
 * serverMsgNum, uploadProgress, compressProgress and groupView.
 */
public class ChatPage extends Activity {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. The gallery
	 * picker and the camera both use SELECT_IMAGE, so both results take the same preview path.
	 */
	private static final int SELECT_IMAGE = 1;
	private static final int SELECT_VIDEO = 3;

	Context mContext;
	TextView display;
	/**
	 * Local user's number, loaded by getUserInfo. Rows whose fromUserNum equals it are drawn as
	 * own messages, and videoSend refuses to send while it is "0" or empty.
	 */
	String _userNum = "0";
	String _password;
	String _chatUserName = "";
	String _profileImage = "";
	String _name = "";
	/**
	 * Exactly one of these two is set from the intent's friendNum, according to cType. The other
	 * stays "0", and msgLoad adds a filter only for the one that is not "0".
	 */
	String chatUserNum = "0";
	String chatGroupNum = "0";
	/**
	 * Highest message num shown so far, held as text. msgLoad(0) fetches only rows above it, and
	 * its initial "0" also marks the first load, which is the only load that places the
	 * new-messages divider.
	 */
	String lastNum = "0";
	/**
	 * Num of the oldest loaded row. msgLoad(1) fetches rows below it and then resets it to the
	 * oldest row of that batch. The adapter shows the earlier-messages label on row 0 only while
	 * this value is above 0.
	 */
	int firstNum = 0;

	int loadingCounter = 0;
	String oldDate = "";
	LinearLayout linearMoreOptions;
	LinearLayout linearMoreOptionsButs;
	LinearLayout MoreOptionsEmoji;
	ViewFlipper flip;

	/**
	 * Prepared once in onCreate from the bundled sweat.mp3 asset, played by soundTest and released
	 * in onDestroy.
	 */
	MediaPlayer soundPlayer = new MediaPlayer();

	int newFlag = 0;

	String cType = "";

	int textFlag = 0;

	int counter = 0;

	ListView list;
	int flagScroll = 0;
	int flagScrolledDown = 0; // to check if we were already at the bottom scroll possition
	Uri image_URI;
	Uri video_URI;
	int emojiFlag = 0;
	int flagEmojiHistoryRefresh = 0;

	String emojiName;

	/**
	 * Static, so other classes can tell whether a chat screen is in the foreground. It is 1 from
	 * onResume until onPause sets it back to 0.
	 */
	public static int isOpen = 0;

	VivzAdapter adapter;
	
	/**
	 * Holds content shared from an ACTION_SEND or ACTION_SEND_MULTIPLE intent. onCreate collects
	 * it and sendExtraData drains it in onResume. The lists are cleared after use, so a later
	 * resume does not send the same items again.
	 */
	ArrayList<Uri> uriList = new ArrayList<>(0);
	ArrayList<String> extraTextList = new ArrayList<>(0);
	
	int _fSize = 0;

	/**
	 * Helper constructed with this activity. It stores new message rows through msgInsert and
	 * provides the video download task.
	 */
	downloadTask downloadHelper = new downloadTask(this);
	
	/**
	 * These flags guard the unbindService calls in onPause. They are set from the bindService
	 * return values and again in the connection callbacks.
	 */
	boolean mBound = false;
	boolean msgBound = false;

	/**
	 * Service instances obtained in the ServiceConnection callbacks. They stay null until the
	 * first connection completes, which happens asynchronously after onResume returns.
	 */
	uploadFiles mService;
	msgUpDown msgService;

	/**
	 * Model for the message list. msgLoad replaces this reference each time it concatenates a
	 * batch. VivzAdapter reads the field directly, so the adapter always sees the current array.
	 */
	JSONArray jsonArray = new JSONArray();

	makeEmojiAsync emojiAsync;

	int returnPosition = 0;
	/**
	 * Set the first time the options panel opens, so the emoji grids are built only once per
	 * activity.
	 */
	int emojiRenderFlag = 0;
	
	@Override
	protected void onPause() {
		super.onPause();
		isOpen = 0;
		// Both services were also started with startService, so unbinding only drops this
		// activity's connection. The flags are cleared here because onServiceDisconnected is
		// called only when a connection is lost, not on a deliberate unbind.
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
	protected void onDestroy() {
		Log.i("ddd", "desroy");
		super.onDestroy();
		// Releases the sound player, then detaches drawables and empties the view tree so the
		// destroyed activity's views and bitmaps can be collected.
		soundPlayer.release();
		unbindDrawables(findViewById(R.id.rootLayout));
		System.gc();
	}

	/**
	 * Walks the tree depth-first. Each view's background drawable loses its callback, which refers
	 * back to the view, and children are visited before their parent group is emptied. AdapterView
	 * subclasses are neither descended into nor emptied, because AdapterView does not support
	 * removeAllViews.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOpen = 1;

		// Rereads the signed-in user each time the screen comes back. For a group chat, the chat
		// name and title are refreshed as well.
		getUserInfo();
		if (!chatGroupNum.equals("0")) {
			getChatUserInfo(chatGroupNum);
			setTitle(SpellCheck.unSpell(_chatUserName));

		}

		// _userNum becomes null only if the userInfo row stores a null userNum. Otherwise
		// getUserInfo keeps the previous value or the "0" default.
		if (_userNum == null) {
			finish();
		} else {

			// Each service is both bound, to get a direct reference through the binder, and
			// started, so it keeps running after onPause unbinds it.
			Intent i = new Intent(this, uploadFiles.class);
			i.putExtra("KEY1", "Value to be used by the service");
			mBound = bindService(i, mConnection, Context.BIND_AUTO_CREATE);
			startService(i);

			Intent i2 = new Intent(this, msgUpDown.class);
			i2.putExtra("exitFlag", "");
			msgBound = bindService(i2, msgConn, Context.BIND_AUTO_CREATE);
			startService(i2);

			// Sends shared items once the bind requests have been made. The connections may not be
			// ready yet. imageSend catches a failed uploadMsg call after the row is stored, and
			// msgConn calls uploadMsg itself when it connects.
			sendExtraData();

			// From Honeycomb on, plain execute runs AsyncTasks one at a time. The thread pool
			// executor lets the two network requests run in parallel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new msgCheckLastVist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				new updateSerialAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				new msgCheckLastVist().execute(null, null, null);
				new updateSerialAsync().execute(null, null, null);
			}

		}
	}

	/**
	 * Returns the largest power of two that still leaves both halved dimensions above the request;
	 * BitmapFactory then decodes each side at 1/inSampleSize. Example: 4000x3000 with 200x200
	 * halves to 2000x1500. At 8, 2000/8=250 but 1500/8=187, so the loop stops and the decode is
	 * 500x375. Images already within the request get 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public void goBack(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_page);

		mContext = this;
		// Installs TopExceptionHandler as the default handler for every thread of the process, not
		// only for this activity.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

		// The user number must be known before rows render, because getView compares each sender
		// with it.
		getUserInfo();
		EmojiLists.makeEmojiArr();

		linearMoreOptions = (LinearLayout) findViewById(R.id.moreOptions);
		linearMoreOptionsButs = (LinearLayout) findViewById(R.id.moreOptionsButs);
		MoreOptionsEmoji = (LinearLayout) findViewById(R.id.emojiScrollView);
		flip = (ViewFlipper) findViewById(R.id.viewFlipper1);

		// Sets up six emoji tabs. tab1 shows the recent-use history filled by emojiHistoryUpdate,
		// and tab2 to tab6 show the categories filled by generateEmoji. Indices 0 to 5 below must
		// match the order of these addTab calls.
		TabHost th = (TabHost) findViewById(R.id.tabhost);
		th.setup();

		TabHost.TabSpec specs = th.newTabSpec("tag01");
		specs.setContent(R.id.tab1);
		specs.setIndicator("", getResources().getDrawable(R.drawable.emoji_recent));
		th.addTab(specs);

		specs = th.newTabSpec("tag02");
		specs.setContent(R.id.tab2);
		specs.setIndicator("", getResources().getDrawable(R.drawable.emoji_smile));
		th.addTab(specs);

		specs = th.newTabSpec("tag03");
		specs.setContent(R.id.tab3);
		specs.setIndicator("", getResources().getDrawable(R.drawable.emoji_flower));
		th.addTab(specs);

		specs = th.newTabSpec("tag04");
		specs.setContent(R.id.tab4);
		specs.setIndicator("", getResources().getDrawable(R.drawable.emoji_bell));
		th.addTab(specs);

		specs = th.newTabSpec("tag05");
		specs.setContent(R.id.tab5);
		specs.setIndicator("", getResources().getDrawable(R.drawable.emoji_car));
		th.addTab(specs);

		specs = th.newTabSpec("tag06");
		specs.setContent(R.id.tab6);
		specs.setIndicator("", getResources().getDrawable(R.drawable.emoji_symbols));
		th.addTab(specs);

		// Sets a fixed tab height of 80 for all six indicators. Layout params are in pixels, so
		// this height does not scale with screen density.
		th.getTabWidget().getChildAt(0).getLayoutParams().height = 80;
		th.getTabWidget().getChildAt(1).getLayoutParams().height = 80;
		th.getTabWidget().getChildAt(2).getLayoutParams().height = 80;
		th.getTabWidget().getChildAt(3).getLayoutParams().height = 80;
		th.getTabWidget().getChildAt(4).getLayoutParams().height = 80;
		th.getTabWidget().getChildAt(5).getLayoutParams().height = 80;

		list = (ListView) findViewById(R.id.listView1);
		adapter = new VivzAdapter(this, jsonArray);
		list.setAdapter(adapter);

		// In normal transcript mode, the list scrolls itself to new items only when the last item
		// is already visible.
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		 
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				String msgNum = "";
				String imageLocalUrl = "";
				String msgType = "";

				// A missing key raises JSONException and leaves msgType empty, so no viewer opens
				// for that row.
				try {
					msgNum = jsonArray.getJSONObject(position).getString("num");
					imageLocalUrl = jsonArray.getJSONObject(position).getString("imageLocalUrl");
					jsonArray.getJSONObject(position).getString("videoLocalUrl");
					msgType = jsonArray.getJSONObject(position).getString("msgType");
				} catch (JSONException e) {
					e.printStackTrace();
					SpellCheck.SendError(e);
				}

				returnPosition = position;
				
				// Only image rows with a stored local path open the full-screen viewer, which
				// receives the message number and both chat ids.
				if (msgType.equals("I") && !imageLocalUrl.equals("")) {
					Intent i = new Intent(ChatPage.this, FullScreenViewActivity.class);
					i.putExtra("msgNum", msgNum);
					i.putExtra("fromUserNum", chatUserNum);
					i.putExtra("groupNum", chatGroupNum);
					startActivity(i);
				}

				// Tapping the top row loads the previous batch, prepending up to 50 older rows.
				if (position == 0) {
					msgLoad(1);
				}

			}
		});

		// The launching intent must carry cType and friendNum. cType "u" means friendNum is a
		// contact's number; any other value means a group number.
		Intent i = getIntent();
		cType = i.getExtras().getString("cType");
		if (cType.equals("u")) {
			chatUserNum = i.getExtras().getString("friendNum");
		} else {
			chatGroupNum = i.getExtras().getString("friendNum");
		}

		try {
			// The player keeps what it needs once setDataSource returns, so the asset descriptor
			// is closed before prepare. A failure here only means soundTest cannot play.
			AssetFileDescriptor descriptor = getAssets().openFd("sweat.mp3");
			soundPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			soundPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}

		Intent intent = getIntent();
		intent.getExtras();
		String action = intent.getAction();
		String type = intent.getType();
		// Content shared from other apps is only queued here. sendExtraData sends it in onResume,
		// after the services have been asked to bind.
		if (Intent.ACTION_SEND.equals(action)) {
			if ("text/plain".equals(type)) {
				// The subject, when there is one, and the text are joined with CRLF into a single draft.
				String sharedText = (intent.getStringExtra(Intent.EXTRA_SUBJECT) == null ? "" : intent.getStringExtra(Intent.EXTRA_SUBJECT) + "\r\n") + intent.getStringExtra(Intent.EXTRA_TEXT);
				if (sharedText != null) {
					extraTextList.add(sharedText);
				}
			} else {
				if (type.startsWith("image/")) {
					Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
					if (imageUri != null) {
						uriList.add(imageUri);
					}
				}
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				 
			}

			// Every stream of a multiple share is added, in the order given.
			if (type.startsWith("image/")) {
				ArrayList<Parcelable> urlStrings = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				for (Parcelable url : urlStrings) {
					Uri imageUri = (Uri) url;
					uriList.add(imageUri);
				}
			}
		}

		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {

				try {

					String num = jsonArray.getJSONObject(position).getString("num");
					String msgText = jsonArray.getJSONObject(position).getString("msgText");

					aMenu(num, msgText, position);

				} catch (JSONException e) {
					e.printStackTrace();
					SpellCheck.SendError(e);
				}

				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;
			}

		});

		// getChatUserInfo chooses the id from cType and the chat fields rather than from its
		// argument, so this call also loads a group's name.
		getChatUserInfo(chatUserNum);
		setTitle(SpellCheck.unSpell(_chatUserName));

		Resources res = this.getResources();

		// The stored profile image is base64 text. It becomes the action bar icon, and the field
		// is then cleared to drop the string.
		byte[] decodedString = Base64.decode(_profileImage, Base64.DEFAULT);
		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

		BitmapDrawable icon = new BitmapDrawable(res, decodedByte);
		getActionBar().setIcon(icon);

		_profileImage = null;

		display = (TextView) findViewById(R.id.txtName2);
		display.setText("Send to: " + _chatUserName);
		EditText et = (EditText) findViewById(R.id.editText1);

		if (chatGroupNum.equals("0")) {

		}

		et.setFocusable(true);
		et.requestFocus();

		// Tapping the editor closes the attachment and emoji panels and brings the keyboard back.
		et.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideMoreOptions();

				EditText yourEditText = (EditText) findViewById(R.id.editText1);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(yourEditText, InputMethodManager.SHOW_IMPLICIT);

			}
		});

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable et) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent p3) {

				Log.i("btn", "action: " + String.valueOf(actionId));

				// Both the Send and Done keyboard actions click the send button and hide the
				// keyboard. Returning true marks the action handled; any other action is left to
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {

					ImageButton ib = (ImageButton) findViewById(R.id.button1);
					ib.performClick();

					EditText yourEditText = (EditText) findViewById(R.id.editText1);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(yourEditText.getWindowToken(), 0);

					return true;
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {

					ImageButton ib = (ImageButton) findViewById(R.id.button1);
					ib.performClick();

					EditText yourEditText = (EditText) findViewById(R.id.editText1);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(yourEditText.getWindowToken(), 0);

					return true;
				}

				return false;
			}
		});

		// The first load runs with lastNum at "0", so it takes the latest 50 rows and may place
		// the new-messages divider.
		msgLoad(0);

	}

	/**
	 * The view id is the row position, which getView sets on the play icon, and it indexes
	 * jsonArray. The stored local path is handed to an external player as video/mp4.
	 * setDataAndType replaces the data given to the constructor.
	 */
	public void playVideo(View v) {

		try {

			int position = v.getId();
			String videoLocalUrl = jsonArray.getJSONObject(position).getString("videoLocalUrl");

			if (!videoLocalUrl.equals("")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLocalUrl));
				intent.setDataAndType(Uri.parse(videoLocalUrl), "video/mp4");
				startActivity(intent);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}

	}

	/**
	 * Holds the latest download task so cancelVideoDownload can raise its downloadCancelFlag.
	 * Starting another download replaces it.
	 */
	downloadTask.downloadVideoFromServer doDownload; 
	/**
	 * The button id is the row position set by getView. The task receives the local num and the
	 * server message number. Setting both progress values to "0" makes getView show the progress
	 * bar and cancel button instead of the resume button.
	 */
	public void videoFileDownloading(View v) {
		try {
			int position = v.getId();
			String[] message = { jsonArray.getJSONObject(position).getString("num"), jsonArray.getJSONObject(position).getString("serverMsgNum") };

			jsonArray.getJSONObject(position).put("compressProgress", "0");
			jsonArray.getJSONObject(position).put("uploadProgress", "0");
			adapter.notifyDataSetChanged();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				doDownload = downloadHelper.new downloadVideoFromServer();
				doDownload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, message);
			} else {
				doDownload = downloadHelper.new downloadVideoFromServer();
				doDownload.execute(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
	}

	/**
	 * Raises the cancel flag on the latest download task and puts the row back in the
	 * finished-without-file state: both progress values "100" and an empty videoLocalUrl. getView
	 * draws that state as the resume-download button. This relies on doDownload having been set by
	 * videoFileDownloading.
	 */
	public void cancelVideoDownload(View v) {
		try {
			int position = v.getId();
			
			jsonArray.getJSONObject(position).getString("num");
			Log.i("fileDownload", String.valueOf(doDownload.downloadCancelFlag));

			doDownload.downloadCancelFlag = 1;
			jsonArray.getJSONObject(position).put("uploadProgress", "100");
			jsonArray.getJSONObject(position).put("compressProgress", "100");
			jsonArray.getJSONObject(position).put("videoLocalUrl", "");
			adapter.notifyDataSetChanged();
			
		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}

	}

	/**
	 * Clears the cancel mark in the database and in the row. Both progress values are reset to "0"
	 * so getView shows the bars and cancel button. The upload service is then asked to compress
	 * and upload that message again, so mService must already be connected.
	 */
	public void resumeUpload(View v) {
		try {
			SQLiteDatabase db = SpellCheck.openDatabase();
			int position = v.getId();
			String msgNum = jsonArray.getJSONObject(position).getString("num");
			String mySql;

			mySql = "update messages set flagCancelUpload = null where num = '" + msgNum + "'";
			db.execSQL(mySql);
			db.close();

			jsonArray.getJSONObject(position).put("flagCancelUpload", "");
			jsonArray.getJSONObject(position).put("compressProgress", "0");
			jsonArray.getJSONObject(position).put("uploadProgress", "0");
			adapter.notifyDataSetChanged();

			mService.resizeAndUploadVideo(ChatPage.this, msgNum);

		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
	}

	/**
	 * firstNum doubles as the flag. Any nonzero value takes msgLoad's older-rows path, while 0
	 * runs the newer-rows query instead.
	 */
	public void loadEarlierMessages(View v) {
		msgLoad(firstNum);
	}

	/**
	 * Marks the upload as cancelled in the database first, stops it in the service, then mirrors
	 * the same values in the row. The 'tempPath' local url makes getView take the thumbnail from
	 * videoSrcUrl, and the non-empty flagCancelUpload makes it show the resume button. msgLoad
	 * rebuilds this state on reload, because it sets progress to 100 whenever the flag is set.
	 */
	public void cancelVideoUpload(View v) {
		try {
			SQLiteDatabase db = SpellCheck.openDatabase();

			int position = v.getId();
			String msgNum = jsonArray.getJSONObject(position).getString("num");
			String mySql;

			mySql = "update messages set flagCancelUpload = 'Y', videoLocalUrl = 'tempPath' where num = '" + msgNum + "'";
			db.execSQL(mySql);
			db.close();

			mService.cancelFileUpload(ChatPage.this, msgNum);

			jsonArray.getJSONObject(position).put("flagCancelUpload", "Y");
			jsonArray.getJSONObject(position).put("uploadProgress", "100");
			jsonArray.getJSONObject(position).put("compressProgress", "100");
			jsonArray.getJSONObject(position).put("videoLocalUrl", "tempPath");

			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_chat_page, menu);

		// The group info entry is hidden for one-to-one chats.
		if (cType.equals("u")) {
			MenuItem item = menu.findItem(R.id.menu_moreInfo);
			item.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = false;

		switch (item.getItemId()) {

		case (R.id.menu_moreInfo):
			openInfoPage();
			returnVal = true;
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}

		return returnVal;
	}

	/**
	 * The message text holds emoji as image markup. It is turned back into emoji text and rendered
	 * from HTML, so the clipboard gets readable plain text. Actions are matched by their labels,
	 * so renaming an entry in items needs the same change in the comparisons.
	 */
	public void aMenu(final String num, final String msgText, final int position) {

		final Spanned CleanMsgText = Html.fromHtml(EmojiLists.emojiImgToString(msgText));
		// What do you want this dialog to display
		final CharSequence[] items = { "Copy", "Delete" };

		// Create a new AlertDialog using the AlertDialog.Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(ChatPage.this);
		builder.setTitle("Select an action:");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("Delete")) {
					msgDelete(num, position);
				}

				if (items[item].equals("Copy")) {

					// Before Honeycomb only the older android.text.ClipboardManager exists; later
					// versions put a ClipData on the content clipboard.
					if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(CleanMsgText);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						android.content.ClipData clip = android.content.ClipData.newPlainText("text label", CleanMsgText);
						clipboard.setPrimaryClip(clip);
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	};

	public void openInfoPage() {

		Intent intent = new Intent();
		intent.setClass(ChatPage.this, GroupInfo.class);
		intent.putExtra("groupNum", chatGroupNum);
		intent.putExtra("groupName", _chatUserName);

		startActivity(intent);

	}

	/**
	 * Fills _chatUserName and _profileImage from mContacts for a user chat, or from groups for a
	 * group chat, where the image is always empty. If no row matches, both fields keep their
	 * previous values. The userNum argument is not read.
	 */
	public void getChatUserInfo(String userNum) {

		SQLiteDatabase db = SpellCheck.openDatabase();
		String mysql = "";
		String[] sqlArgs;

		if (cType.equals("u")) {
			mysql = "SELECT name, ifnull(profileImage,'') as profileImage FROM mContacts where userNum = ?";
			sqlArgs = new String[] { String.valueOf(chatUserNum) };
		} else {
			mysql = "SELECT name, '' as profileImage FROM groups where serverGroupNum = ?";
			sqlArgs = new String[] { String.valueOf(chatGroupNum) };
		}

		Cursor c = db.rawQuery(mysql, sqlArgs);

		if (c != null) {
			if (c.moveToFirst()) {
				_chatUserName = c.getString(c.getColumnIndex("name"));
				_profileImage = c.getString(c.getColumnIndex("profileImage"));
			}
		}
		c.close();

		db.close();
	}

	/**
	 * Reads the first row of the userInfo table. If the table is empty, the three fields keep
	 * their current values.
	 */
	public void getUserInfo() {

		SQLiteDatabase db = openOrCreateDatabase("sugmeDB", Context.MODE_PRIVATE, null);

		Cursor c = db.rawQuery("SELECT * FROM userInfo", null);

		if (c != null) {
			if (c.moveToFirst()) {
				_userNum = c.getString(c.getColumnIndex("userNum"));
				_password = c.getString(c.getColumnIndex("password"));
				_name = c.getString(c.getColumnIndex("name"));
			}
		}
		c.close();

		db.close();
	}

	/**
	 * Once the upload service connects, resizeAndUploadVideo is called with an empty message
	 * number. resumeUpload and videoSend call it with a specific one.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			uploadFiles.LocalBinder binder = (uploadFiles.LocalBinder) service;
			mService = binder.getService();
			mBound = true;

			mService.resizeAndUploadVideo(ChatPage.this, "");
		}

		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	/**
	 * Gives the message service this activity, then starts an upload through uploadMsg.
	 */
	private ServiceConnection msgConn = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			msgUpDown.msgBinder binder = (msgUpDown.msgBinder) service;
			msgService = binder.getService();
			msgBound = true;

			msgService.setCon(ChatPage.this);
			msgService.uploadMsg();

			Log.i("msgService", String.valueOf(msgBound));

		}

		public void onServiceDisconnected(ComponentName arg0) {
			msgBound = false;
			Log.i("msgService", String.valueOf(msgBound));
		}

	};

	/**
	 * Loads one batch of up to 50 rows for this chat. beforFlag 0 fetches rows newer than lastNum
	 * and appends them; any other value fetches rows older than firstNum and prepends them. It
	 * then marks every message of the chat read in the database, refreshes the list and scrolls
	 * according to what was loaded.
	 */
	public void msgLoad(int beforFlag) {

		// Checks whether the user is at the bottom before loading. Row views carry their message
		// num as id (see getView), so if the last visible row matches the last array element, the
		// end is showing.
		flagScrolledDown = 0;
		if (list.getChildAt(list.getChildCount() - 1) != null) {
			try {
				String tempRowId = String.valueOf(list.getChildAt(list.getChildCount() - 1).getId());
				String tempJsonId = jsonArray.getJSONObject(jsonArray.length() - 1).getString("num");
				if (tempRowId.equals(tempJsonId)) {
					flagScrolledDown = 1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
			}

		}

		SQLiteDatabase db = SpellCheck.openDatabase();
		// The inner query picks the newest 50 matching rows in descending order. The outer query
		// joins the sender's contact name and sorts ascending for display. Without a contact, the
		// name is the sender number with dashes removed, then a space, # and fromUserName.
		String mySql = "select  ifnull(mContacts.name, replace(t.fromUserNum,'-','')  || ' #' || ifnull(t.fromuserName,'')) as name ,t.* from (  SELECT num, fromUserNum,  insertDate, msgText, ifnull(status,'') as status, ifnull(flagCancelUpload,'') as flagCancelUpload  ,ifnull(readFlag,'0') as readFlag , ifnull(imageLocalUrl,'') as imageLocalUrl, ifnull(videoLocalUrl,'') as videoLocalUrl,ifnull(videoSrcUrl,'') as videoSrcUrl, fromUserName, ifnull(image64Small,'') as image64Small , videoFileSize, ifnull(videoDuration,0) as videoDuration, ifnull(msgType,'') as msgType, ifnull(serverMsgNum,'') as serverMsgNum FROM messages  where ";
		ArrayList<String> sqlArgs = new ArrayList<>();

		if (beforFlag == 0) {
			mySql = mySql + " num > ?";
			sqlArgs.add(lastNum);
		} else {
			// firstNum is copied into the arguments and then reset to 0, so the loop below sets it
			// to the oldest row of this earlier batch. If the batch is empty, it stays 0 and the
			// earlier-messages label disappears.
			mySql = mySql + " num < ?";
			sqlArgs.add(String.valueOf(firstNum));
			firstNum = 0;
		}

		if (!chatUserNum.equals("0")) {
			// For a contact chat, only direct messages (groupNum '0') in either direction match.
			mySql = mySql + " and ((toUserNum = ? and groupNum = '0') or (fromUserNum  = ? and groupNum = '0')) ";
			sqlArgs.add(chatUserNum);
			sqlArgs.add(chatUserNum);
		}

		if (!chatGroupNum.equals("0")) {
			mySql = mySql + " and groupNum = ?";
			sqlArgs.add(chatGroupNum);
		}

		mySql = mySql + " order by num desc limit 50 ) as t  left join mContacts on mContacts.userNum = t.fromUserNum order by num asc";

		Log.i("sqlString", mySql);

		// insertDate is stored as yyyy-MM-dd HH:mm:ss. It is split into a dd-MM-yyyy date for the
		// day separators and an HH:mm time for the bubble.
		SimpleDateFormat dateValue = new SimpleDateFormat("dd-MM-yyyy");
		SimpleDateFormat timeValue = new SimpleDateFormat("HH:mm");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String lastUserNum = "";
		boolean readFlag = false;
		String templastNum = "0";

		int counter = 0;
		int unreadRow = 0;

		JSONArray tempArray = new JSONArray();

		Cursor c = db.rawQuery(mySql, sqlArgs.toArray(new String[0]));
		if (c != null) {
			if (c.moveToFirst()) {

				do {

					JSONObject jsTemp = new JSONObject();
					try {

						jsTemp.put("name", SpellCheck.unSpell(c.getString(c.getColumnIndex("name"))));

						jsTemp.put("fromUserNum", c.getString(c.getColumnIndex("fromUserNum")));

						String insertDate = c.getString(c.getColumnIndex("insertDate"));

						Date date = new Date();
						// An unparsable date leaves date at the current time instead of skipping
						// the row.
						try {
							date = format.parse(insertDate);
						} catch (ParseException e) {
							e.printStackTrace();
							SpellCheck.SendError(e);
						}

						jsTemp.put("insertTimeValue", timeValue.format(date));
						jsTemp.put("insertDateValue", dateValue.format(date));

						jsTemp.put("num", SpellCheck.unSpell(c.getString(c.getColumnIndex("num"))));
						jsTemp.put("msgText", SpellCheck.unSpell(c.getString(c.getColumnIndex("msgText"))));

						jsTemp.put("status", c.getString(c.getColumnIndex("status")));
						jsTemp.put("readFlag", c.getString(c.getColumnIndex("readFlag")));
						jsTemp.put("imageLocalUrl", c.getString(c.getColumnIndex("imageLocalUrl")));
						jsTemp.put("videoLocalUrl", c.getString(c.getColumnIndex("videoLocalUrl")));
						jsTemp.put("videoSrcUrl", c.getString(c.getColumnIndex("videoSrcUrl")));

						jsTemp.put("image64Small", c.getString(c.getColumnIndex("image64Small")));
						jsTemp.put("videoFileSize", c.getString(c.getColumnIndex("videoFileSize")));
						jsTemp.put("videoDuration", c.getString(c.getColumnIndex("videoDuration")));

						jsTemp.put("serverMsgNum", c.getString(c.getColumnIndex("serverMsgNum")));

						jsTemp.put("msgType", c.getString(c.getColumnIndex("msgType")));

						jsTemp.put("flagCancelUpload", c.getString(c.getColumnIndex("flagCancelUpload")));

						// Starts with no member labels; groupStatusUpdate fills them later for
						// group chats.
						jsTemp.put("groupView", "[]");

						// An outgoing video whose server number is still -1 and that was not
						// cancelled is still being compressed or uploaded, so its progress starts
						// at 0. Every other row is treated as complete at 100.
						if (c.getString(c.getColumnIndex("msgType")).equals("V") && c.getString(c.getColumnIndex("serverMsgNum")).equals("-1") && c.getString(c.getColumnIndex("flagCancelUpload")).equals("")) {
							jsTemp.put("uploadProgress", "0");
							jsTemp.put("compressProgress", "0");
						} else {
							jsTemp.put("uploadProgress", "100");
							jsTemp.put("compressProgress", "100");
						}

						Log.i("listView", "readFlag: " + c.getString(c.getColumnIndex("num")) + " | " + c.getString(c.getColumnIndex("readFlag")));
						// From here on, readFlag in the row means "draw the new-messages divider
						// above this row". Only the first unread row of the first load (lastNum
						// still "0") gets "1"; every other row gets "0". unreadRow records that
						// row's index for scrolling.
						if (readFlag == false && c.getString(c.getColumnIndex("readFlag")).equals("0") && lastNum.equals("0")) {
							jsTemp.put("readFlag", "1");
							readFlag = true;
							unreadRow = counter;
						} else {
							jsTemp.put("readFlag", "0");
						}

						// Rows arrive in ascending num order. After the loop, templastNum holds
						// the newest num, and firstNum, set from the first row only while it is 0,
						// holds the oldest.
						templastNum = c.getString(c.getColumnIndex("num"));
						lastUserNum = c.getString(c.getColumnIndex("fromUserNum"));
						if (firstNum == 0) {
							firstNum = c.getInt(c.getColumnIndex("num"));
						}

						Log.i("listView", "serverMsgNum: " + c.getString(c.getColumnIndex("serverMsgNum")));
						Log.i("listView", "flagCancelUpload: " + c.getString(c.getColumnIndex("flagCancelUpload")));

					} catch (JSONException e) {
						e.printStackTrace();
						SpellCheck.SendError(e);
					}

					tempArray.put(jsTemp);

					counter++;
				} while (c.moveToNext());

			}
		}

		// Newer rows go after the current array, older rows before it.
		try {
			if (beforFlag == 0) {
				jsonArray = SpellCheck.concatArray(jsonArray, tempArray);
			} else {
				jsonArray = SpellCheck.concatArray(tempArray, jsonArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}

		// Member read markers are recomputed for the whole array, since the new rows can move
		// them.
		if (!chatGroupNum.equals("0")) {
			groupStatusUpdate();
		}

		lastNum = templastNum;
		c.close();

		// Every message of this chat is marked read in the database, whether or not it was part of
		// this batch.
		if (cType.equals("u")) {
			mySql = "update messages set readFlag = '1' where (fromUserNum = ? or toUserNum = ?) and (readFlag is null  or readFlag  = '0')";
			db.execSQL(mySql, new Object[] { chatUserNum, chatUserNum });
		} else {
			mySql = "update messages set readFlag = '1' where (groupNum = ?) and (readFlag is null or readFlag  = '0')";
			db.execSQL(mySql, new Object[] { chatGroupNum });
		}

		Log.i("listView", "New messages Counter:" + counter);

		db.close();

		adapter.notifyDataSetChanged();

		// Scrolling after a newer batch works in this order. Jump to the divider if one was placed
		// above index 0. Otherwise follow the end if the user was already at the bottom. Otherwise
		// jump to the end if the last loaded row was sent by this user, posting the call so it
		// runs after the list takes the new data. Otherwise nudge 200 px over one second.
		if (beforFlag == 0) {
			if (unreadRow > 0) {
				list.setSelection(unreadRow);
			} else if (flagScrolledDown == 1) {
				list.smoothScrollToPosition(jsonArray.length());
			} else if (lastUserNum.equals(_userNum)) {
				list.post(new Runnable() {
					@Override
					public void run() {
						list.setSelection(jsonArray.length());
					}
				});
			} else {
				list.smoothScrollBy(200, 1000);
			}
		} else {
			// For an older batch of counter rows, index counter - 1 is the last prepended row,
			// just above the row that was previously at the top, so the reading position is kept.
			// For example, 50 prepended rows select index 49.
			list.setSelection(counter - 1);
		}

	}

	/**
	 * Sets the status, drawn as a single or double tick, on every row with the given local num. It
	 * also sets serverMsgNum when messageId is not empty, then redraws.
	 */
	public void msgStatusUpdate(String msgNum, String status, String messageId) {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {

				if ((jsonArray.getJSONObject(i).getString("num").equals(msgNum))) {
					jsonArray.getJSONObject(i).put("status", status);
					if (!messageId.equals("")) {
						jsonArray.getJSONObject(i).put("serverMsgNum", messageId);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}

		adapter.notifyDataSetChanged();

	}

	/**
	 * Deletes the image and video files of the message, then its database row, and finally removes
	 * the row from jsonArray on the UI thread. position must still index that row when the removal
	 * runs.
	 */
	public void msgDelete(String num, final int position) {

		SQLiteDatabase db = SpellCheck.openDatabase();
		String mysql = "SELECT imageLocalUrl, videoLocalUrl FROM messages where num = '" + num + "'";

		Cursor c = db.rawQuery(mysql, null);
		if (c != null) {
			if (c.moveToFirst()) {

				String imageLocalUrl = c.getString(c.getColumnIndex("imageLocalUrl"));
				String videoLocalUrl = c.getString(c.getColumnIndex("videoLocalUrl"));

				File f = new File(imageLocalUrl);
				f.delete();

				File f1 = new File(videoLocalUrl);
				f1.delete();
			}
		}
		c.close();

		mysql = "delete from messages where num = '" + num + "'";
		db.execSQL(mysql);
		db.close();

		runOnUiThread(new Runnable() {
			public void run() {
				jsonArray.remove(position);
				Log.i("xml", String.valueOf(position));
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Html.toHtml keeps emoji inserted by emojiClick as img markup; replaceEmoji converts it and
	 * SpellCheck.spell then encodes the text. The row is stored with server number "-1" and type
	 * "T", only when the converted text is not empty. It is shown through msgLoad(0) before the
	 * upload is requested.
	 */
	public void msgSend(View v) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();

		String insertDate = dateFormat.format(date);
		EditText eText = (EditText) findViewById(R.id.editText1);
		
		String msgText = Html.toHtml(eText.getText());
		msgText = SpellCheck.spell(EmojiLists.replaceEmoji(msgText));

        if (!msgText.equals("")) {
			eText.setText("");
			
			downloadHelper.msgInsert(_userNum, chatUserNum, insertDate, msgText, "-1", chatGroupNum, "", "", null, "", "T", "");
			msgLoad(0);
			
			try {
				msgService.uploadMsg();
			} catch (Exception e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
			}

			eText.requestFocus();

			hideMoreOptions();
		}

	}

	/**
	 * Follows the same flow as msgSend for text that does not come from the editor, so the text
	 * skips Html.toHtml.
	 */
	public void msgSendExtra(String msgText) { 
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();

		String insertDate = dateFormat.format(date); 
		msgText = SpellCheck.spell(EmojiLists.replaceEmoji(msgText));

        if (!msgText.equals("")) {
			downloadHelper.msgInsert(_userNum, chatUserNum, insertDate, msgText, "-1", chatGroupNum, "", "", null, "", "T", "");
			msgLoad(0);

			try {
				msgService.uploadMsg();
			} catch (Exception e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
			}

		}

	}
	
	/**
	 * Attaches to each message the group members whose last seen message it is, for the labels
	 * drawn under the bubble. Every row is reset to "[]" first, so members who moved on disappear
	 * from older messages.
	 */
	public void groupStatusUpdate() {
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonArray.getJSONObject(i).put("groupView", "[]");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}

		try {

			SQLiteDatabase db = SpellCheck.openDatabase();
			String mySql;
			String tempLastMsgId = "";

			JSONArray jsTempArr = new JSONArray();
			String lastMsgId = "";

			// Members are ordered by lastMsgId so that members sharing a last message sit next to
			// each other, which the grouping below relies on. A member without a contact name
			// shows the user number.
			mySql = "select groups_users.userNum, ifnull(lastMsgId,'0') as lastMsgId, ifnull(mContacts.name,groups_users.userNum) as userName " + " from groups_users " + " left join mContacts on groups_users.userNum = mContacts.userNum " + " where groups_users.groupNum = ?" + " order by lastMsgId";

			Cursor c = db.rawQuery(mySql, new String[] { chatGroupNum });

			if (c != null) {
				if (c.moveToFirst()) {

					do {

						String userNum = SpellCheck.unSpell(c.getString(c.getColumnIndex("userNum")));
						lastMsgId = SpellCheck.unSpell(c.getString(c.getColumnIndex("lastMsgId")));
						String userName = SpellCheck.unSpell(c.getString(c.getColumnIndex("userName")));

						// userName falls back to the user number, so this turns the local user's
						// own entry into "Me".
						if (userName.equals(_userNum)) {
							userName = "Me";
						}

						JSONObject jsTemp = new JSONObject();
						jsTemp.put("userNum", userNum);
						jsTemp.put("lastMsgId", lastMsgId);
						jsTemp.put("userName", userName);

						// When lastMsgId changes, the group collected so far is attached to the
						// message whose serverMsgNum equals the previous lastMsgId. For example,
						// A(10), B(10), C(12): on reaching C, [A,B] goes to message 10, and after
						// the loop [C] goes to message 12. The buffer is emptied at each change, so
						// members whose message is not shown (or who saw none, 0) go nowhere.
						if (!tempLastMsgId.equals(lastMsgId) && !tempLastMsgId.equals("")) {
							for (int i = 0; i < jsonArray.length(); i++) {
								if ((jsonArray.getJSONObject(i).getString("serverMsgNum").equals(tempLastMsgId))) {
									Log.i("groupView", jsonArray.getJSONObject(i).getString("msgText"));
									Log.i("groupView", lastMsgId);
									// groupView now holds a JSONArray object on matched rows and
									// the text "[]" elsewhere. getView reads it with getString and
									// parses the text, which works for both.
									jsonArray.getJSONObject(i).put("groupView", jsTempArr);

									Log.i("groupView", "GroupView" + jsonArray.getJSONObject(i).getString("groupView"));
									break;
								}
							}
							jsTempArr = new JSONArray();
						}

						jsTempArr.put(jsTemp);
						tempLastMsgId = lastMsgId;

					} while (c.moveToNext());
				}
				adapter.notifyDataSetChanged();

			}
			c.close();
			db.close();

			// The last collected group has not been attached when the loop ends. It goes to the
			// first row with that server number.
			for (int i = 0; i < jsonArray.length(); i++) {
				if ((jsonArray.getJSONObject(i).getString("serverMsgNum").equals(tempLastMsgId))) {
					Log.i("groupView", jsonArray.getJSONObject(i).getString("msgText"));
					Log.i("groupView", lastMsgId);
					jsonArray.getJSONObject(i).put("groupView", jsTempArr);

					Log.i("groupView", "GroupView" + jsonArray.getJSONObject(i).getString("groupView"));
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
	}

	/**
	 * Resizes the picked image and stores the result as an image message. PictureResize is started
	 * and then awaited with get(), so this call blocks until the resized file path is ready. If
	 * the wait fails, the path stays empty and the row is stored without a file.
	 */
	public void imageSend() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();

		String insertDate = dateFormat.format(date);

		getRealPathFromURI(image_URI);

		String imageFilePath = "";

		PictureResize uploader = new PictureResize(this);
		try {
			imageFilePath = uploader.execute(image_URI).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		} catch (ExecutionException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}

		// The row carries the text "image", type "I" and server number "-1".
		downloadHelper.msgInsert(_userNum, chatUserNum, insertDate, "image", "-1", chatGroupNum, imageFilePath, "", null, "", "I", "");
		msgLoad(0);
		try {
			msgService.uploadMsg();
		} catch (Exception e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
	}

	/**
	 * Stores the trimmed video as a message and hands it to the upload service for resizing and
	 * upload. startTime and endTime are in milliseconds here, so the duration field becomes whole
	 * seconds. For example, 5000 and 20000 give 5 and 20, stored as "15".
	 */
	public void videoSend() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();

		String insertDate = dateFormat.format(date);

		String[] videoDetails = getVideoPath(video_URI);
		videoDetails[2] = String.valueOf((endTime / 1000) - (startTime / 1000));

		String base64 = getVideoBase64(video_URI);

		// The user is reread and the chat ids are checked. Without a valid sender or chat, only an
		// alert is shown and nothing is stored.
		getUserInfo();
		if ((chatUserNum.equals("0") && chatGroupNum.equals("0")) || _userNum.equals("0") || _userNum.equals("")) {
			new AlertDialog.Builder(this).setMessage("ChatUserNum not correct: " + chatUserNum + " | " + _userNum).setTitle("Alert!").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		} else {
			// Resize instructions stored with the row: the 640x360 target, then the trim start and
			// end in seconds, e.g. "640x360,5,20".
			String videoCopyDetails = "640x360," + (startTime / 1000) + "," + (endTime / 1000);
			downloadHelper.msgInsert(_userNum, chatUserNum, insertDate, "Video", "-1", chatGroupNum, "", "tempPath", videoDetails, base64, "V", videoCopyDetails);

			SQLiteDatabase db = SpellCheck.openDatabase();
			String msgNum = "0";
			// msgInsert does not return the new num. It is taken as the newest 'Video' row sent by
			// this user, which is the one just inserted.
			String mySql = "SELECT num FROM messages where  msgText = 'Video' and fromUserNum = '" + _userNum + "' order by num desc limit 1";

			Cursor c = db.rawQuery(mySql, null);
			if (c != null) {
				if (c.moveToFirst()) {
					msgNum = c.getString(c.getColumnIndex("num"));
				}
			}
			c.close();
			db.close();

			msgLoad(0);

			mService.resizeAndUploadVideo(ChatPage.this, msgNum);

		}
	}

	/**
	 * Plays the clip prepared in onCreate. Any exception is only logged and reported.
	 */
	public void soundTest() {
		try {
			soundPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
	}

	/**
	 * Hides the attachment buttons and shows the emoji panel. The grids themselves are built by
	 * makeEmojiAsync.
	 */
	public void showEmoji(View v) {

		linearMoreOptionsButs.setVisibility(View.GONE);

		if (emojiFlag == 0) {
			emojiFlag = 1;

		}
		MoreOptionsEmoji.setVisibility(View.VISIBLE);

	}

	/**
	 * Fills the recent tab with the 50 newest history entries and trims the table to those
	 * entries.
	 */
	public void emojiHistoryUpdate() {
		String[] historyBlock = {};
		SQLiteDatabase db = SpellCheck.openDatabase();
		String mySql = "SELECT * FROM emoji_history order by num desc limit 50";

		Cursor c = db.rawQuery(mySql, null);
		int num = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				historyBlock = new String[c.getCount()];
				int hisCounter = 0;
				do {

					historyBlock[hisCounter] = c.getString(c.getColumnIndex("emojiNum"));
					// Rows come newest first, so num ends as the oldest entry kept and the delete
					// below removes everything older. With nums 1 to 60, rows 60 down to 11 are
					// read, num is 11, and rows 1 to 10 are deleted. An empty table leaves num at
					// 0 and deletes nothing.
					num = c.getInt(c.getColumnIndex("num"));
					hisCounter++;

				} while (c.moveToNext());
			}
		}
		c.close();

		mySql = "delete FROM emoji_history where num < '" + num + "'";
		db.execSQL(mySql);

		db.close();

		StringBuilder htmlText = new StringBuilder();
		htmlText.append(SpellCheck.webviewHeader(0));

		for (int i = 0; i < historyBlock.length; i++) {
			htmlText.append("<img src=\"file:///android_res/drawable/e" + historyBlock[i] + ".png\" id='e" + historyBlock[i] + "'>");
		}

		View.OnClickListener imageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("id clicked: " + v.getTag());
				emojiClick(v.getTag().toString());
			}

		};

		final FlowLayout ll1 = (FlowLayout) findViewById(R.id.tab1Buttons);
		for (int i = 0; i < historyBlock.length; i++) {

			// Drawables are named e plus the emoji number, and the tag keeps that same name for
			// emojiClick. getIdentifier returns 0 for a name that has no drawable.
			int resID = getResources().getIdentifier("e" + historyBlock[i], "drawable", getPackageName());

			final ImageButton ib = new ImageButton(this);
			ib.setPadding(10, 10, 10, 10);
			ib.setBackgroundResource(android.R.color.transparent);
			ib.setOnClickListener(imageClickListener);
			ib.setTag("e" + historyBlock[i]);
			ib.setScaleType(ImageView.ScaleType.CENTER);
			ib.setImageResource(resID);

			// This runs on the makeEmojiAsync worker thread, so only attaching the button is
			// posted to the UI thread. Buttons are appended without clearing tab1Buttons first.
			runOnUiThread(new Runnable() {

				public void run() {
					// you can edit UI or call other method from here
					try {
						ll1.addView(ib);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

	}

	/**
	 * Builds the recent tab and the five category tabs on the background thread of makeEmojiAsync.
	 * In each EmojiLists block, the first column is the emoji number. Every button shares one
	 * click listener, which passes the button's tag to emojiClick.
	 */
	public void generateEmoji() {
		Log.i("emoji", "generateEmoji");
		emojiHistoryUpdate();
		// tab2 smiley
		// tab3 nature
		// tab4 objects
		// tab5 places
		// tab6 symbols

		View.OnClickListener imageClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("id clicked: " + v.getTag());
				emojiClick(v.getTag().toString());
			}

		};

		// Each loop below repeats the recent-tab pattern for one EmojiLists block and its tab
		// container.
		final FlowLayout ll2 = (FlowLayout) findViewById(R.id.tab2Buttons);
		for (int i = 0; i < EmojiLists.peopleBlock.length; i++) {

			int resID = getResources().getIdentifier("e" + EmojiLists.peopleBlock[i][0], "drawable", getPackageName());

			final ImageButton ib = new ImageButton(this);
			ib.setPadding(10, 10, 10, 10);
			ib.setBackgroundResource(android.R.color.transparent);
			ib.setOnClickListener(imageClickListener);
			ib.setTag("e" + EmojiLists.peopleBlock[i][0]);
			ib.setScaleType(ImageView.ScaleType.CENTER);
			ib.setImageResource(resID);

			runOnUiThread(new Runnable() {

				public void run() {
					// you can edit UI or call other method from here
					try {
						ll2.addView(ib);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		final FlowLayout ll3 = (FlowLayout) findViewById(R.id.tab3Buttons);
		for (int i = 0; i < EmojiLists.natureBlock.length; i++) {

			int resID = getResources().getIdentifier("e" + EmojiLists.natureBlock[i][0], "drawable", getPackageName());

			final ImageButton ib = new ImageButton(this);
			ib.setPadding(10, 10, 10, 10);
			ib.setBackgroundResource(android.R.color.transparent);
			ib.setOnClickListener(imageClickListener);
			ib.setTag("e" + EmojiLists.natureBlock[i][0]);
			ib.setScaleType(ImageView.ScaleType.CENTER);
			ib.setImageResource(resID);

			runOnUiThread(new Runnable() {

				public void run() {
					// you can edit UI or call other method from here
					try {
						ll3.addView(ib);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		final FlowLayout ll4 = (FlowLayout) findViewById(R.id.tab4Buttons);
		for (int i = 0; i < EmojiLists.objectsBlock.length; i++) {

			int resID = getResources().getIdentifier("e" + EmojiLists.objectsBlock[i][0], "drawable", getPackageName());

			final ImageButton ib = new ImageButton(this);
			ib.setPadding(10, 10, 10, 10);
			ib.setBackgroundResource(android.R.color.transparent);
			ib.setOnClickListener(imageClickListener);
			ib.setTag("e" + EmojiLists.objectsBlock[i][0]);
			ib.setScaleType(ImageView.ScaleType.CENTER);
			ib.setImageResource(resID);

			runOnUiThread(new Runnable() {

				public void run() {
					// you can edit UI or call other method from here
					try {
						ll4.addView(ib);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		final FlowLayout ll5 = (FlowLayout) findViewById(R.id.tab5Buttons);
		for (int i = 0; i < EmojiLists.placesBlock.length; i++) {

			int resID = getResources().getIdentifier("e" + EmojiLists.placesBlock[i][0], "drawable", getPackageName());

			final ImageButton ib = new ImageButton(this);
			ib.setPadding(10, 10, 10, 10);
			ib.setBackgroundResource(android.R.color.transparent);
			ib.setOnClickListener(imageClickListener);
			ib.setTag("e" + EmojiLists.placesBlock[i][0]);
			ib.setScaleType(ImageView.ScaleType.CENTER);
			ib.setImageResource(resID);

			runOnUiThread(new Runnable() {

				public void run() {
					// you can edit UI or call other method from here
					try {
						ll5.addView(ib);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

		final FlowLayout ll6 = (FlowLayout) findViewById(R.id.tab6Buttons);
		for (int i = 0; i < EmojiLists.symbolsBlock.length; i++) {

			int resID = getResources().getIdentifier("e" + EmojiLists.symbolsBlock[i][0], "drawable", getPackageName());

			final ImageButton ib = new ImageButton(this);
			ib.setPadding(10, 10, 10, 10);
			ib.setBackgroundResource(android.R.color.transparent);
			ib.setOnClickListener(imageClickListener);
			ib.setTag("e" + EmojiLists.symbolsBlock[i][0]);
			ib.setScaleType(ImageView.ScaleType.CENTER);
			ib.setImageResource(resID);

			runOnUiThread(new Runnable() {

				public void run() {
					// you can edit UI or call other method from here
					try {
						ll6.addView(ib);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}

	}

	/**
	 * Records the emoji in emoji_history when it is not there yet, then inserts its image into the
	 * editor at the cursor. The number is the tag with every letter e removed.
	 */
	public void emojiClick(final String eName) {

		SQLiteDatabase db = SpellCheck.openDatabase();
		flagEmojiHistoryRefresh = 0;
		String mySql = "SELECT num FROM emoji_history where emojiNum = '" + eName.replace("e", "") + "'";

		Cursor c = db.rawQuery(mySql, null);
		if (c != null) {
			if (!c.moveToFirst()) {

				mySql = "insert into emoji_history (";
				mySql = mySql + " emojiNum ";
				mySql = mySql + ") VALUES (";
				mySql = mySql + " '" + eName.replace("e", "") + "') ";

				db.execSQL(mySql);

				flagEmojiHistoryRefresh = 1;
			}
		}

		c.close();
		db.close();

		runOnUiThread(new Runnable() {
			public void run() {

				EditText et = (EditText) findViewById(R.id.editText1);

				Html.ImageGetter imageGetter = new Html.ImageGetter() {

					@Override
					public Drawable getDrawable(String source) {

						// The getter reads the field emojiName, so the assignment below must come
						// before Html.fromHtml, which calls the getter while parsing. The drawable
						// is sized to 60x60 pixels.
						int resID = getResources().getIdentifier(emojiName, "drawable", getPackageName());
						Drawable d = getResources().getDrawable(resID);
						d.setBounds(0, 0, 60, 60);
						return d;

					}

				};

				emojiName = eName;

				// Insert the emoji image in place of the current selection
				Spanned cs = Html.fromHtml("<img src='" + eName + "'/>", imageGetter, null);
				// Selection ends are -1 when the editor has no cursor, so they are clamped to 0.
				// min and max order them, because a selection can run backwards.
				int start = Math.max(et.getSelectionStart(), 0);
				int end = Math.max(et.getSelectionEnd(), 0);
				et.getText().replace(Math.min(start, end), Math.max(start, end), cs, 0, cs.length());
			}
		});
	}

	/**
	 * Returns the bottom area to its closed state: options hidden, the button row reset to visible
	 * for the next opening, and the emoji panel hidden.
	 */
	public void hideMoreOptions() {

		linearMoreOptions.setVisibility(View.GONE);
		linearMoreOptionsButs.setVisibility(View.VISIBLE);
		MoreOptionsEmoji.setVisibility(View.GONE);

	}

	/**
	 * Toggles the options panel. Opening rotates the attach button from 0 to 45 degrees around its
	 * centre and hides the keyboard. fillAfter keeps the rotated state after the 300 ms animation,
	 * and closing runs the reverse rotation.
	 */
	public void showMoreOptions(View view) {

		if (linearMoreOptions.getVisibility() == View.GONE) {
			RotateAnimation anim = new RotateAnimation(0.0f, 45.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			anim.setInterpolator(new LinearInterpolator());
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			anim.setDuration(300);

			ImageButton attachButton = (ImageButton) findViewById(R.id.btnAttach);
			attachButton.startAnimation(anim);

			linearMoreOptions.setVisibility(View.VISIBLE);
			linearMoreOptionsButs.setVisibility(View.VISIBLE);
			MoreOptionsEmoji.setVisibility(View.GONE);

			EditText et = (EditText) findViewById(R.id.editText1);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			
			// The emoji grids are built in the background the first time the panel opens, and
			// never again for this activity.
			if (emojiRenderFlag == 0) {
				emojiRenderFlag = 1;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					emojiAsync = new makeEmojiAsync();
					emojiAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					emojiAsync = new makeEmojiAsync();
					emojiAsync.execute(null, null, null);
				}

			}
			

		} else {
			hideMoreOptions();

			RotateAnimation anim = new RotateAnimation(45.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setFillEnabled(true);
			anim.setFillAfter(true);
			anim.setDuration(300);

			ImageButton attachButton = (ImageButton) findViewById(R.id.btnAttach);
			attachButton.startAnimation(anim);

		}

	}

	/**
	 * Opens a chooser for any image source. The result arrives in onActivityResult as SELECT_IMAGE
	 * and goes to the preview screen.
	 */
	public void uploadPhoto(View v) {

		Intent intent = new Intent();
		// Show only images, no videos or anything else
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Always show the chooser (if there are multiple options available)
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);
		hideMoreOptions();

	}

	/**
	 * The chosen video returns as SELECT_VIDEO and opens the trim screen. The chat extras are
	 * added to the picker intent as well.
	 */
	public void uploadVideo(View v) {

		Intent intent = new Intent();
		// Show only videos
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);

		if (cType.equals("u")) {
			intent.putExtra("friendNum", chatUserNum);
		} else {
			intent.putExtra("friendNum", chatGroupNum);
		}

		intent.putExtra("cType", cType);

		// Always show the chooser (if there are multiple options available)
		startActivityForResult(Intent.createChooser(intent, "Select a Video "), SELECT_VIDEO);
	}

	/**
	 * Camera capture shares SELECT_IMAGE, so its result takes the same preview path as a gallery
	 * pick.
	 */
	public void uploadCamera(View v) {

		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, SELECT_IMAGE);
		hideMoreOptions();
	}

	/**
	 * Progress callback for video compression. The update is posted with runOnUiThread, so callers
	 * need not be on the UI thread, and only the first row with the matching local num changes. p
	 * is stored as a number; getView reads it with getString, which turns it into text, so 100
	 * compares equal to "100".
	 */
	public void fileResizeProgressBar(final int p, final String msgNum) {

		runOnUiThread(new Runnable() {
			public void run() {
				try {

					for (int i = 0; i < jsonArray.length(); i++) {

						if (jsonArray.getJSONObject(i).getString("num").equals(msgNum)) {
							jsonArray.getJSONObject(i).put("compressProgress", p);
							jsonArray.getJSONObject(i).put("uploadProgress", "0");

							Log.i("ffmpeg", "ProgressBarUpdate-i:" + String.valueOf(p));

							adapter.notifyDataSetChanged();
							return;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					SpellCheck.SendError(e);
				}
			}

		});

		Log.i("ffmpeg", "ProgressBarUpdate-o:" + String.valueOf(p));
	}

	/**
	 * Marks the compressed video as ready. Both progress values become "100", and videoLocalUrl
	 * points at the new file, which getView then uses for the thumbnail and play icon.
	 */
	public void videoFileResizeFineshed(final String localUrl, final String msgNum) {

		runOnUiThread(new Runnable() {
			public void run() {
				try {

					for (int i = 0; i < jsonArray.length(); i++) {

						if (jsonArray.getJSONObject(i).getString("num").equals(msgNum)) {
							jsonArray.getJSONObject(i).put("uploadProgress", "100");
							jsonArray.getJSONObject(i).put("compressProgress", "100");
							jsonArray.getJSONObject(i).put("videoLocalUrl", localUrl);

							adapter.notifyDataSetChanged();
							return;
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					SpellCheck.SendError(e);
				}

			}

		});

	}

	/**
	 * Sets upload progress p, with compression complete, on the first row with the given num.
	 * Unlike the two methods above, it updates directly without posting to the UI thread.
	 */
	public void imgUploadProgressBar(int p, final String msgNum) {

		try {

			for (int i = 0; i < jsonArray.length(); i++) {

				if (jsonArray.getJSONObject(i).getString("num").equals(msgNum)) {

					if (!jsonArray.getJSONObject(i).getString("uploadProgress").equals(p)) {
						jsonArray.getJSONObject(i).put("compressProgress", 100);
						jsonArray.getJSONObject(i).put("uploadProgress", p);

						adapter.notifyDataSetChanged();
					}

					return;
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}

	}

	/**
	 * Confirms the previewed image: sends it and returns the flipper to the chat view (child 0).
	 */
	public void imageOk(View v) {
		imageSend();
		flip.setDisplayedChild(0);
	}

	/**
	 * Drops the picked image and returns to the chat view.
	 */
	public void imageBad(View v) {
		image_URI = null;
		flip.setDisplayedChild(0);

	}

	/**
	 * Handles only successful results. A picked image is resized into the preview (child 1) by
	 * PictureOnlyResize before the user confirms. A picked video opens the trim screen (child 2)
	 * for the file path found through MediaStore.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if (resultCode == RESULT_OK) {

			if (requestCode == SELECT_IMAGE) {
				image_URI = data.getData();
				
				ImageView imgView = (ImageView) findViewById(R.id.imgPreview);
				
				PictureOnlyResize picOnly = new PictureOnlyResize(this);
				picOnly.imageView = imgView;
				picOnly.execute(image_URI);
				
				flip.setDisplayedChild(1);
			} 

			if (requestCode == SELECT_VIDEO) {
				System.out.println("SELECT_VIDEO");
				video_URI = data.getData();
				String[] r = getVideoPath(video_URI);

				initCut(r[0]);
				flip.setDisplayedChild(2);
			}

		}
	}
	
	public String getRealPathFromURI(Uri contentUri) {
	    return RealPathUtil.getPath(this, contentUri);
	} 

	/**
	 * Looks up the video's file path, size in bytes and duration through MediaStore and returns
	 * them as text, with the duration in whole seconds: 95400 ms gives "95". With a null cursor it
	 * returns an empty path and zeros. managedQuery leaves closing the cursor to the activity.
	 */
	private String[] getVideoPath(Uri uri) {

		String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media._ID };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		String filePath = "";
		int fileSize = 0;
		long duration = 0;

		if (cursor != null) {
			cursor.moveToFirst();

			filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			fileSize = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
			duration = TimeUnit.MILLISECONDS.toSeconds(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));

		}

		String[] result = { filePath, String.valueOf(fileSize), String.valueOf(duration) };
		return result;

	}

	/**
	 * Encodes the video's MediaStore micro thumbnail as a JPEG at quality 100, in base64.
	 * Base64.DEFAULT inserts line breaks, which are stripped so the value is one line. The bitmap
	 * is recycled once encoded.
	 */
	private String getVideoBase64(Uri uri) {

		String[] projection = { MediaStore.Video.Media._ID, }; // The columns
		Cursor cursor = managedQuery(uri, projection, null, null, null);

		cursor.moveToFirst();
		int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

		ContentResolver crThumb = ChatPage.this.getContentResolver();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;

		// MINI_KIND: 512 x 384, MICRO_KIND: 96 x 96
		Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, Images.Thumbnails.MICRO_KIND, options);

		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		curThumb.compress(Bitmap.CompressFormat.JPEG, 100, bao);

		String base64 = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
		base64 = base64.replaceAll(Character.toString('\n'), "");
		base64 = base64.replaceAll(Character.toString('\r'), "");

		curThumb.recycle();
		return base64;

	}

	/**
	 * Returns the same micro thumbnail as a Bitmap, or null when the query gives no cursor.
	 */
	private Bitmap getVideoThumb(Uri uri) {

		String[] projection = { MediaStore.Video.Media._ID, }; // The columns
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		Bitmap curThumb = null;

		if (cursor != null) {

			cursor.moveToFirst();
			int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

			ContentResolver crThumb = ChatPage.this.getContentResolver();

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// MINI_KIND: 512 x 384, MICRO_KIND: 96 x 96
			curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, id, Images.Thumbnails.MICRO_KIND, options);

		}
		
		return curThumb;

	}

	/**
	 * Builds the emoji grids off the UI thread; generateEmoji posts each view addition back to it.
	 */
	private class makeEmojiAsync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... msgArr) {
			generateEmoji();

			return "";
		}
	}

	/**
	 * Posts the user number, password and name to the user-update endpoint in the background. The
	 * response is ignored.
	 */
	private class updateSerialAsync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... msgArr) {

			xmlHttp xml = new xmlHttp();
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			nameValuePair.add(new BasicNameValuePair("userNum", _userNum));
			nameValuePair.add(new BasicNameValuePair("password", _password));
			nameValuePair.add(new BasicNameValuePair("name", _name));

			xml.getWeb("https://www.messenger-api.example/messanger/api.v3/users/user-update.asp", nameValuePair);
			return "";

		}
	}

	/**
	 * Asks the server for the chat partner's last-visit text and shows the response as the action
	 * bar subtitle. onPostExecute runs on the UI thread, where the subtitle can be set. For a
	 * group chat, chatUserNum is "0".
	 */
	private class msgCheckLastVist extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... msgArr) {

			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userNum", _userNum));
			nameValuePair.add(new BasicNameValuePair("password", _password));
			nameValuePair.add(new BasicNameValuePair("chatUserNum", chatUserNum));

			xmlHttp xml = new xmlHttp();
			return xml.getWeb("https://www.messenger-api.example/messanger/api.v3/users/user-lastvisit.asp", nameValuePair);

		}

		@Override
		protected void onPostExecute(String result) {

			ActionBar ab = getActionBar();
			ab.setSubtitle(result);

		}

	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////
	// ADAPTER CLASS 
	////////////////////////////////////////////////////////////////////////////////////////
	
	class VivzAdapter extends BaseAdapter {
		Context context;

		/**
		 * The array argument is not kept; getCount and getView read the activity's jsonArray
		 * field.
		 */
		VivzAdapter(Context c, JSONArray jsonArray) {
			context = c;

		}

		public int getCount() {

			return jsonArray.length();
		}

		/**
		 * Rows are looked up by position in jsonArray, so no item objects or ids are provided.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Holds the cached row views. position is rewritten on every bind and checked by the
		 * background image tasks, which drop their result once the row shows another message.
		 * imageUrl holds the image path already decoded into myImage.
		 */
		public class ViewHolder {
			ImageView myImage;
			ImageView imgVideoMask;
			
			ImageButton imgPlayIcon;
			ImageButton imgCancelUpload;
			ImageButton imgResumeUpload;
			ImageButton imgResumeDownload;
			ImageButton imgCancelDownload;
			
			TextView txtName;
			TextView txtMessage;
			TextView txtTime;
			TextView txtDate;
			ImageView imgStatus;
			ProgressBar progressBarFileCompress;
			ProgressBar progressBarFileUpload;
			LinearLayout layoutMain;
			LinearLayout layoutRoot;
			LinearLayout layoutMainPadding;
			LinearLayout layoutDateLine;

			TextView txtViewUser;
			TextView txtNewMessages;
			TextView prevMessages;
			FlowLayout viewUsers;
			

			String imageUrl;
			int position;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// A fresh holder is used only for a new row; recycled rows replace it with the one
			// stored in their tag.
			ViewHolder holder = new ViewHolder();

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				row = inflater.inflate(R.layout.single_row_chat, parent, false);

				holder.myImage = (ImageView) row.findViewById(R.id.imageView1);
				
				holder.imgVideoMask = (ImageView) row.findViewById(R.id.imgVideoMask);
				holder.imgPlayIcon = (ImageButton) row.findViewById(R.id.imgPlayIcon);
				holder.txtName = (TextView) row.findViewById(R.id.txtName);
				holder.txtTime = (TextView) row.findViewById(R.id.txtTime);
				holder.txtMessage = (TextView) row.findViewById(R.id.txtMessage);
				holder.imgStatus = (ImageView) row.findViewById(R.id.imgStatus);
				holder.layoutRoot = (LinearLayout) row.findViewById(R.id.layoutRoot);
				holder.layoutMain = (LinearLayout) row.findViewById(R.id.layoutMain);
				holder.layoutMainPadding = (LinearLayout) row.findViewById(R.id.layoutMainPadding);
				holder.layoutDateLine = (LinearLayout) row.findViewById(R.id.layoutDateLine);

				holder.txtDate = (TextView) row.findViewById(R.id.txtDate);
				holder.txtNewMessages = (TextView) row.findViewById(R.id.txtNewMessages);
				holder.prevMessages = (TextView) row.findViewById(R.id.prevMessages);
				holder.viewUsers = (FlowLayout) row.findViewById(R.id.viewUsers);

				holder.progressBarFileCompress = (ProgressBar) row.findViewById(R.id.progressBarFileCompress);
				holder.progressBarFileUpload = (ProgressBar) row.findViewById(R.id.progressBarFileUpload);

				holder.imgCancelUpload = (ImageButton) row.findViewById(R.id.imgCancelUpload);
				holder.imgResumeUpload = (ImageButton) row.findViewById(R.id.imgResumeUpload);
				holder.imgResumeDownload = (ImageButton) row.findViewById(R.id.imgResumeDownload);
				holder.imgCancelDownload = (ImageButton) row.findViewById(R.id.imgCancelDownload);

				holder.imageUrl = "";
				row.setTag(holder);

			} else {
				holder = (ViewHolder) row.getTag();

			}

			try {
				holder.position = position;
				// The row's id is its message num. msgLoad compares it with the last array element
				// to tell whether the list was at the bottom.
				row.setId(Integer.valueOf(jsonArray.getJSONObject(position).getString("num")));

				if (cType.equals("u")) {
					holder.txtName.setVisibility(View.GONE);
				} else {
					holder.txtName.setVisibility(View.VISIBLE);
					holder.txtName.setText(jsonArray.getJSONObject(position).getString("name"));
				}

				// Own messages get a right-aligned bubble_b with 100 px left padding and a status
				// icon: "1" a single tick, "2" a double tick, empty none. Other senders get a
				// left-aligned bubble_a. Sender names show only in group chats and never on own
				// messages.
				if (jsonArray.getJSONObject(position).getString("fromUserNum").equals(_userNum)) {

					holder.txtName.setVisibility(View.GONE);

					holder.layoutMain.setBackgroundResource(R.drawable.bubble_b);
					holder.layoutMainPadding.setPadding(100, 0, 0, 0);
					holder.layoutRoot.setGravity(Gravity.RIGHT);

					holder.imgStatus.setVisibility(View.VISIBLE);

					if (jsonArray.getJSONObject(position).getString("status").equals("")) {
						holder.imgStatus.setBackgroundResource(0);
					}
					if (jsonArray.getJSONObject(position).getString("status").equals("1")) {
						holder.imgStatus.setBackgroundResource(R.drawable.singlev);
					}
					if (jsonArray.getJSONObject(position).getString("status").equals("2")) {
						holder.imgStatus.setBackgroundResource(R.drawable.doublev);
					}

				} else {

					holder.layoutMainPadding.setPadding(0, 0, 100, 0);
					holder.layoutMain.setBackgroundResource(R.drawable.bubble_a);
					holder.layoutRoot.setGravity(Gravity.LEFT);

					holder.imgStatus.setVisibility(View.GONE);

				}

				Log.i("listView", "videoSrcUrl: " + jsonArray.getJSONObject(position).getString("videoSrcUrl"));
				Log.i("listView", "videoLocalUrl: " + jsonArray.getJSONObject(position).getString("videoLocalUrl"));

				// Text rows hide every media control and render emoji through emojiStringToSpan.
				// Clearing imageUrl forces a reload if the recycled row later shows an image.
				if (jsonArray.getJSONObject(position).getString("msgType").equals("T") || jsonArray.getJSONObject(position).getString("msgType").equals("null") || jsonArray.getJSONObject(position).getString("msgType").equals("")) {
					holder.myImage.setImageResource(android.R.color.transparent);

					holder.txtTime.setVisibility(View.VISIBLE);
					holder.myImage.setVisibility(View.GONE);
					holder.imgVideoMask.setVisibility(View.GONE);
					holder.progressBarFileCompress.setVisibility(View.GONE);
					holder.progressBarFileUpload.setVisibility(View.GONE);

					holder.imgPlayIcon.setVisibility(View.GONE);

					holder.imgCancelUpload.setVisibility(View.GONE);
					holder.imgResumeUpload.setVisibility(View.GONE);
					holder.imgResumeDownload.setVisibility(View.GONE);
					holder.imgCancelDownload.setVisibility(View.GONE);
					
					SpannableString tempSubTitle = EmojiLists.emojiStringToSpan(jsonArray.getJSONObject(position).getString("msgText"), ChatPage.this);

					holder.txtMessage.setVisibility(View.VISIBLE);
					holder.txtMessage.setText(tempSubTitle);

					holder.imageUrl = "";

				} else {

					if (jsonArray.getJSONObject(position).getString("msgType").equals("I") || !jsonArray.getJSONObject(position).getString("imageLocalUrl").equals("")) {

						holder.myImage.setVisibility(View.VISIBLE);
						holder.imgVideoMask.setVisibility(View.GONE);
						
						holder.imgPlayIcon.setVisibility(View.GONE);

						holder.progressBarFileCompress.setVisibility(View.GONE);
						holder.progressBarFileUpload.setVisibility(View.GONE);

						holder.imgCancelUpload.setVisibility(View.GONE);
						holder.imgResumeUpload.setVisibility(View.GONE);
						holder.imgResumeDownload.setVisibility(View.GONE);
						holder.imgCancelDownload.setVisibility(View.GONE);

						final String path = jsonArray.getJSONObject(position).getString("imageLocalUrl");

						// Skips all decoding when this recycled row already shows the same file.
						if (!holder.imageUrl.equals(path)) {

							holder.imageUrl = path;

							final BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;

							final int imageSize = 800;

							if (new File(path).exists()) {

								// Only the bounds are read here, without decoding pixels, to size
								// the view.
								BitmapFactory.decodeFile(path, options);

								try {

									// The longer side is set to 800 px and the other side keeps
									// the ratio. For example, 3000x4000 gives 3000 * 800 / 4000, so
									// the view is 600x800; a 300x400 image gives 600x800 too.
									if (options.outHeight > options.outWidth) {
										holder.myImage.getLayoutParams().height = imageSize;
										holder.myImage.getLayoutParams().width = options.outWidth * imageSize / options.outHeight;
									} else {
										holder.myImage.getLayoutParams().height = options.outHeight * imageSize / options.outWidth;
										holder.myImage.getLayoutParams().width = imageSize;
									}
									
								} catch (Exception e) {

								} 
								
								// If the bounds could not be read, both sizes are 0 and the
								// division above throws. The exception is caught, and the view
								// keeps its previous size.
								holder.myImage.requestLayout();

								// This decodes the image and scales it
								options.inSampleSize = calculateInSampleSize(options, 10, 10);
								// The 10x10 request gives a tiny placeholder that is shown at
								// once. For a 3000x4000 image the sample size grows to 256, about
								// 11x15 pixels, while the sharper bitmap loads.
								options.inJustDecodeBounds = false;
								holder.myImage.setImageBitmap(BitmapFactory.decodeFile(path, options));

								// This runs in the background and generate a new bmp then updates the UI if it's the the correct row in a listview
								new AsyncTask<ViewHolder, Integer, Void>() {

									private BitmapFactory.Options mOptions;
									private ViewHolder v;

									private Bitmap mBitmap = null;

									@Override
									protected Void doInBackground(ViewHolder... params) {

										v = params[0];

										// This decodes the image and scales it down to save memory!
										mOptions = new BitmapFactory.Options();
										mOptions.inJustDecodeBounds = true;
										BitmapFactory.decodeFile(path, mOptions);
										// The background decode aims at 200x200. For 3000x4000 the
										// halves are 1500x2000, the sample size stops at 8, and
										// the bitmap is 375x500.
										mOptions.inSampleSize = calculateInSampleSize(mOptions, 200, 200);

										mOptions.inJustDecodeBounds = false;

										mBitmap = BitmapFactory.decodeFile(path, mOptions);

										return null;
									}

									@Override
									protected void onPostExecute(Void result) {

										// Make sure the correct row is showing then update the image
										if (v.position == position) {
											v.myImage.setImageBitmap(mBitmap);
										}

										// Clears the references so the finished task does not keep
										// the bitmap or the row's views.
										mBitmap = null;
										v = null;
									}

								}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);

							} else {

								// When the file is missing, a 700x400 placeholder from the app's
								// assets is shown.
								holder.myImage.getLayoutParams().height = 400;
								holder.myImage.getLayoutParams().width = 700;

								InputStream ims = ChatPage.this.getAssets().open("imageNotAvailable.jpg");
								Drawable d = Drawable.createFromStream(ims, null);
								ims.close();
								holder.myImage.setImageDrawable(d);

							}

						}

					}

					// Video rows show the thumbnail under the video mask. imageUrl is cleared so
					// the image branch reloads if the recycled row later shows an image.
					if (jsonArray.getJSONObject(position).getString("msgType").equals("V") || !jsonArray.getJSONObject(position).getString("videoLocalUrl").equals("")) {

						final String path;

						holder.myImage.setVisibility(View.VISIBLE);
						holder.imgVideoMask.setVisibility(View.VISIBLE);

						
						holder.imageUrl = "";

						if (!jsonArray.getJSONObject(position).getString("fromUserNum").equals(_userNum)) { // from users

							holder.imgCancelUpload.setVisibility(View.GONE);
							holder.imgResumeUpload.setVisibility(View.GONE);

							 
							// For a received video not yet downloaded, the thumbnail comes from
							// the base64 image64Small stored with the message. Once downloaded, it
							// is taken from the local file on the UI thread.
							if (jsonArray.getJSONObject(position).getString("videoLocalUrl").equals("")) { 
								
								byte[] decodedString = Base64.decode(jsonArray.getJSONObject(position).getString("image64Small"), Base64.DEFAULT);
								Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
								holder.myImage.setImageBitmap(decodedByte);
							
							} else {
								
								Bitmap thumb = ThumbnailUtils.createVideoThumbnail(jsonArray.getJSONObject(position).getString("videoLocalUrl"), Images.Thumbnails.MINI_KIND); 
								holder.myImage.setImageBitmap(thumb);
								
							} 

							// Both progress values at "100" means no download is running. Without
							// a local file the resume-download button appears; otherwise the play
							// icon does. Button ids are set to the row position, which the click
							// handlers use to index jsonArray.
							if (jsonArray.getJSONObject(position).getString("uploadProgress").equals("100") && jsonArray.getJSONObject(position).getString("compressProgress").equals("100")) {
								holder.progressBarFileCompress.setVisibility(View.GONE);
								holder.progressBarFileUpload.setVisibility(View.GONE);

								holder.imgCancelDownload.setVisibility(View.GONE);
								holder.imgResumeDownload.setVisibility(View.GONE);
								
								if (jsonArray.getJSONObject(position).getString("videoLocalUrl").equals("")) {
									holder.imgResumeDownload.setVisibility(View.VISIBLE);
									holder.imgResumeDownload.setId(position);
									holder.imgPlayIcon.setVisibility(View.GONE);
									
								} else {
									holder.imgPlayIcon.setVisibility(View.VISIBLE);
									holder.imgPlayIcon.setId(position);
								}
								
							} else {
								// A download in progress shows the upload bar with its value and
								// the cancel-download button.
								holder.progressBarFileCompress.setVisibility(View.GONE);
								holder.progressBarFileUpload.setVisibility(View.VISIBLE);
								
								holder.imgCancelDownload.setVisibility(View.VISIBLE);
								holder.imgCancelDownload.setId(position);
								holder.imgResumeDownload.setVisibility(View.GONE);
								
								holder.imgPlayIcon.setVisibility(View.GONE);
								
								holder.progressBarFileCompress.setProgress(Integer.valueOf(jsonArray.getJSONObject(position).getString("compressProgress")));
								holder.progressBarFileUpload.setProgress(Integer.valueOf(jsonArray.getJSONObject(position).getString("uploadProgress")));
							}

						} else { // from user uploads

							holder.imgResumeDownload.setVisibility(View.GONE);
							holder.imgCancelDownload.setVisibility(View.GONE);
							
							// 'tempPath' means no compressed copy exists yet, so the thumbnail
							// comes from the original source file.
							if (jsonArray.getJSONObject(position).getString("videoLocalUrl").equals("tempPath")) {
								path = jsonArray.getJSONObject(position).getString("videoSrcUrl");
							} else {
								path = jsonArray.getJSONObject(position).getString("videoLocalUrl");
							}

							// The thumbnail is extracted in the background and applied only if the
							// holder still shows this position.
							new AsyncTask<ViewHolder, Void, Bitmap>() {
								private ViewHolder v;

								@Override
								protected Bitmap doInBackground(ViewHolder... params) {

									v = params[0];

									return ThumbnailUtils.createVideoThumbnail(path, Images.Thumbnails.MINI_KIND);
								}

								protected void onPostExecute(Bitmap result) {
									super.onPostExecute(result);

									if (v.position == position) {
										v.myImage.setImageBitmap(result);
									}
								}

							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);

							// For a finished or cancelled upload, a set flagCancelUpload shows the
							// resume-upload button; otherwise the play icon shows.
							if (jsonArray.getJSONObject(position).getString("uploadProgress").equals("100") && jsonArray.getJSONObject(position).getString("compressProgress").equals("100")) {
								holder.progressBarFileCompress.setVisibility(View.GONE);
								holder.progressBarFileUpload.setVisibility(View.GONE);

								holder.imgCancelUpload.setVisibility(View.GONE);
								holder.imgResumeUpload.setVisibility(View.GONE);

								holder.imgPlayIcon.setVisibility(View.GONE);
							
								
								if (!jsonArray.getJSONObject(position).getString("flagCancelUpload").equals("")) {
									holder.imgResumeUpload.setVisibility(View.VISIBLE);
									holder.imgResumeUpload.setId(position);
								} else {
									holder.imgPlayIcon.setVisibility(View.VISIBLE);
									holder.imgPlayIcon.setId(position);
								}

							} else {

								// While compressing or uploading, both bars and the cancel-upload
								// button are shown.
								holder.progressBarFileCompress.setVisibility(View.VISIBLE);
								holder.progressBarFileUpload.setVisibility(View.VISIBLE);

								holder.imgCancelUpload.setVisibility(View.VISIBLE);
								holder.imgCancelUpload.setId(position);

								holder.imgResumeUpload.setVisibility(View.GONE);

								holder.imgPlayIcon.setVisibility(View.GONE);

								holder.progressBarFileCompress.setProgress(Integer.valueOf(jsonArray.getJSONObject(position).getString("compressProgress")));
								holder.progressBarFileUpload.setProgress(Integer.valueOf(jsonArray.getJSONObject(position).getString("uploadProgress")));
								Log.i("tableView", jsonArray.getJSONObject(position).getString("compressProgress"));
							}

						}

					}

					// Media rows hide the message text and the time line.
					holder.txtTime.setVisibility(View.GONE);
					holder.txtMessage.setVisibility(View.GONE);

				}

				holder.txtTime.setText(jsonArray.getJSONObject(position).getString("insertTimeValue"));
				holder.txtDate.setText(jsonArray.getJSONObject(position).getString("insertDateValue"));

				// groupView may hold a JSONArray object or the text "[]". getString gives text in
				// both cases, which is parsed back into an array.
				JSONArray groupViewUsers = new JSONArray(jsonArray.getJSONObject(position).getString("groupView"));
				
				// Clear the user labels left over from a recycled row
				if (holder.viewUsers.getChildCount() > 0) {
				    holder.viewUsers.removeAllViews();
				}
				 
				for (int i2 = 0; i2 < groupViewUsers.length(); i2++) {
					TextView t = new TextView(ChatPage.this);
					t.setBackgroundResource(R.drawable.groupview);
					t.setTextColor(Color.parseColor("#FFFFFF"));
					t.setText(groupViewUsers.getJSONObject(i2).getString("userName"));
					holder.viewUsers.addView(t);
				}

				// The day separator shows on the first row and wherever the date differs from the
				// row above.
				if (position == 0) {
					holder.txtDate.setVisibility(View.VISIBLE);
					holder.layoutDateLine.setVisibility(View.VISIBLE);

				} else {
					if (jsonArray.getJSONObject(position).getString("insertDateValue").equals(jsonArray.getJSONObject(position - 1).getString("insertDateValue"))) {
						holder.txtDate.setVisibility(View.GONE);
						holder.layoutDateLine.setVisibility(View.GONE);
					} else {
						holder.txtDate.setVisibility(View.VISIBLE);
						holder.layoutDateLine.setVisibility(View.VISIBLE);
					}
				}

				// readFlag "1" is the divider marker set by msgLoad, not the stored read state.
				if (jsonArray.getJSONObject(position).getString("readFlag").equals("1")) {
					holder.txtNewMessages.setVisibility(View.VISIBLE);
				} else {
					holder.txtNewMessages.setVisibility(View.GONE);
				}

				if (position == 0 && firstNum > 0) {
					holder.prevMessages.setVisibility((View.VISIBLE));

				} else {
					holder.prevMessages.setVisibility((View.GONE));
				}

				

			} catch (JSONException e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return row;
		}


		
	}

	/**
	 * Sends each shared image through imageSend, which blocks while it resizes, and places shared
	 * text in the editor for the user to send. With several texts only the last stays, since each
	 * setText replaces the previous one. Both lists are cleared so a later resume sends nothing
	 * twice.
	 */
	private void sendExtraData() {
		
		try {
			
			for (final Uri uri : uriList) {
				Log.i("INFO", uri.getPath());
				image_URI = uri; 
				imageSend();
			 }
			
			uriList.clear();
			
			for (String message : extraTextList) {
				EditText et = (EditText) findViewById(R.id.editText1);
				et.setText(message);
			 }
			
			extraTextList.clear();
			
		} catch (Exception e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
		
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// VIDEO CUT
	////////////////////////////////////////////////////////////////////////////////////////

	Integer startTime = 0;
	/**
	 * Trim bounds. Both are in milliseconds once initCut finishes, and videoSend divides them by
	 * 1000.
	 */
	Integer endTime = 3;
	SeekBar mySeekBar;
	VideoView videoView;
	/**
	 * Drives seekUpdation, which re-posts run every 250 ms while the video plays.
	 */
	Handler seekHandler = new Handler();

	/**
	 * Each tick moves the seek bar and schedules the next tick only while the video plays. The
	 * loop ends by itself after a pause and restarts on the next start.
	 */
	Runnable run = new Runnable() {
		@Override
		public void run() {
			if (videoView.isPlaying()) {
				seekUpdation();
			}
		}
	};

	public void seekUpdation() {
		mySeekBar.setProgress(videoView.getCurrentPosition());
		seekHandler.postDelayed(run, 250);
	}

	public static int[] videoDimensions = {0,0,0}; // width, height, orientation
	
	/**
	 * Prepares a separate MediaPlayer on the file only to learn its size. When the size listener
	 * fires, it stores width, height and orientation (1 for portrait) in videoDimensions. It also
	 * rewrites the 0x0 entry that initCut wrote while the size was unknown.
	 */
	public void getVideoDimensions(String filename) {
		 
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(filename);
			mp.prepare();
			
			mp.setOnVideoSizeChangedListener( new OnVideoSizeChangedListener(){
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height){
					int orient = width < height ? 1 : 0;
					videoDimensions[0] = width;
					videoDimensions[1] = height;
					videoDimensions[2] = orient;
					
					TextView origVideoText = (TextView) findViewById(R.id.origVideoDetails);
	 				origVideoText.setText(origVideoText.getText().toString().replace("Original Video: \n 0x0,", "Original Video: \n " + width + "x" + height + ","));
	 				// The size was the only thing this player was prepared for.
	 				mp.release();

				}
			});
			

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		} catch (SecurityException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		} catch (IOException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
		
	}

	/**
	 * Sets up the trim screen for the file: a RangeSeekBar over the whole duration in
	 * milliseconds, the VideoView paused on its first frame, seven preview frames, and the size
	 * and length labels. endTime is in seconds until the end of this method and in milliseconds
	 * afterwards.
	 */
	public void initCut(String filePath) {
		String[] fileDetails = getfileDetails(filePath);

		LinearLayout ll = (LinearLayout) findViewById(R.id.sliderPlace);
		ll.removeAllViews();

		RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(0, (Integer.parseInt(fileDetails[2])) * 1000, this);
		seekBar.setId(R.id.seekBar1);
		seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				Log.i("Tag", "User selected new date range: MIN=" + minValue + ", MAX=" + maxValue);

				// Moving the start seeks the video there and pulls an earlier playhead up to it.
				// Moving the end pulls a later playhead back to it and seeks the video to the
				// start.
				if (!startTime.equals(minValue)) {
					startTime = minValue;
					videoView.seekTo(startTime);

					if (mySeekBar.getProgress() < startTime) {
						mySeekBar.setProgress(startTime);
					}

				}

				if (!endTime.equals(maxValue)) {
					endTime = maxValue;
					if (mySeekBar.getProgress() > endTime) {
						mySeekBar.setProgress(endTime);
						videoView.seekTo(startTime);
					}
				}
				
				TextView editVideoText =  (TextView) findViewById(R.id.editedVideoDetails); 
 				// The estimated size is a quarter MB per trimmed second in integer math. For
 				// example, 15 s gives 15 * 2097152 / 8388608 = 3, shown as ~3.0MB.
 				editVideoText.setText(" Edited Video: \n 640x360, " + getTimeFormat((endTime/1000) - (startTime/1000)) + ", ~" + Math.round(((endTime/1000) - (startTime/1000)) * 2097152 / 8388608 * 100D) / 100D + "MB");
			}
		});

		ll.addView(seekBar);

		endTime = Integer.parseInt(fileDetails[2]);
		// A newly picked video starts untrimmed.
		startTime = 0;
		videoView = (VideoView) findViewById(R.id.videoView1);
		MediaController mediaController = new android.widget.MediaController(this);
		mediaController.setAnchorView(videoView);
		mediaController.setVisibility(View.GONE);

		Uri video = Uri.parse(filePath);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(video);

		// Seeking to 1 ms and pausing shows the first frame instead of a blank view.
		videoView.seekTo(1);
		videoView.pause();

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(filePath);

		mySeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mySeekBar.setMax(endTime * 1000);
		mySeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					videoView.seekTo(progress);
				}

			}
		});

		// Takes preview frames at 0, at 2/7 through 6/7 of the duration, and at the end, in
		// microseconds. The step is whole seconds, so a 70 s video gives frames at 20, 30, 40, 50,
		// 60 and 70 s, and a 10 s video at 2 to 6 s and 10 s.
		Bitmap bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
		ImageView img = (ImageView) findViewById(R.id.photoDisplayImage01);
		img.setImageBitmap(bmp);

		bmp = retriever.getFrameAtTime((endTime / 7) * 2 * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST);
		ImageView img1 = (ImageView) findViewById(R.id.photoDisplayImage02);
		img1.setImageBitmap(bmp);

		bmp = retriever.getFrameAtTime((endTime / 7) * 3 * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST);
		ImageView img2 = (ImageView) findViewById(R.id.photoDisplayImage03);
		img2.setImageBitmap(bmp);

		bmp = retriever.getFrameAtTime((endTime / 7) * 4 * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST);
		ImageView img3 = (ImageView) findViewById(R.id.photoDisplayImage04);
		img3.setImageBitmap(bmp);

		bmp = retriever.getFrameAtTime((endTime / 7) * 5 * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST);
		ImageView img4 = (ImageView) findViewById(R.id.photoDisplayImage05);
		img4.setImageBitmap(bmp);

		bmp = retriever.getFrameAtTime((endTime / 7) * 6 * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST);
		ImageView img5 = (ImageView) findViewById(R.id.photoDisplayImage06);
		img5.setImageBitmap(bmp);

		bmp = retriever.getFrameAtTime((endTime) * 1000000L, MediaMetadataRetriever.OPTION_CLOSEST);
		ImageView img6 = (ImageView) findViewById(R.id.photoDisplayImage07);
		img6.setImageBitmap(bmp);
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}

		getVideoDimensions(filePath);
		TextView origVideoText = (TextView) findViewById(R.id.origVideoDetails);
		// Size in MB uses integer division before rounding: 5767168 bytes give 5, shown as 5.0MB.
		origVideoText.setText(" Original Video: \n " + videoDimensions[0] + "x" + videoDimensions[1] + ", " + getTimeFormat(Integer.parseInt(fileDetails[2])) + ", " + Math.round((Integer.parseInt(fileDetails[1]) / 1048576) * 100D) / 100D + "MB");
				
		TextView editVideoText =  (TextView) findViewById(R.id.editedVideoDetails); 
		// Before any trimming, the edited estimate covers the whole length in seconds; for
		// example, 40 s gives ~10.0MB.
		editVideoText.setText(" Edited Video: \n 640x360, " + getTimeFormat(endTime - startTime) + ", ~" + Math.round(((endTime - startTime) * 2097152 / 8388608) * 100D) / 100D + "MB");
		// From here on endTime is in milliseconds, as the range bar's listener sets it and videoSend reads it.
		endTime = endTime * 1000;

		videoView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// One touch gesture delivers several events, so the flag ignores the rest for 100
				// ms and a tap toggles play or pause once. Starting playback also starts the seek
				// bar updates. Returning true consumes the events.
				if (!bVideoIsBeingTouched) {
					bVideoIsBeingTouched = true;

					if (videoView.isPlaying()) {
						videoView.pause();
					} else {
						videoView.start();
						seekUpdation();
					}

					v.postDelayed(new Runnable() {
						public void run() {
							bVideoIsBeingTouched = false;
						}
					}, 100);
				}

				return true;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {

				// Each completed seek pauses the video, so dragging either bar leaves it still at
				// the new point.
				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						videoView.pause();
					}
				});

			}
		});

		
		Button invoke = (Button) findViewById(R.id.invokeButton);
		// Sends the trimmed video and returns to the chat view.
		invoke.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Toast.makeText(getApplicationContext(), "VideoDetails" + ": startTime" + startTime + " | " + "endTime: " + endTime, Toast.LENGTH_SHORT).show();
				videoSend();
				flip.setDisplayedChild(0);
			}
		});

	}

	/**
	 * Formats seconds as mm:ss with zero padding; for example, 95 gives 01:35. Only the minutes
	 * and seconds left after whole hours are printed.
	 */
	public String getTimeFormat(int totalSeconds) {

		int hours = totalSeconds / 3600;
		int remainder = totalSeconds - hours * 3600;
		int mins = remainder / 60;
		remainder = remainder - mins * 60;
		int secs = remainder;

		return zero(String.valueOf(mins)) + ":" + zero(String.valueOf(secs));
	}

	/**
	 * Pads one-digit values to two digits and returns longer values unchanged.
	 */
	public String zero(String value) {
		if (value.length() == 1) {
			return "0" + value;
		}
		return value;
	}

	/**
	 * Finds the MediaStore entry whose DATA column equals the path. It returns the path, the size
	 * in bytes and the duration in whole seconds: 95400 ms gives "95". The cursor is expected to
	 * have a row.
	 */
	public String[] getfileDetails(String filePath) {

		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Video.Media.DATA + "=?";
		String[] selectionArgs = { filePath };
		String[] projection = { MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media._ID, };
		Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
		cursor.moveToFirst();
		int fileSize = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
		int duration = (int) TimeUnit.MILLISECONDS.toSeconds(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
		cursor.close();

		String[] result = { filePath, String.valueOf(fileSize), String.valueOf(duration) };

		return result;
	}

	/**
	 * Debounce flag for the video touch handler. It stays true for 100 ms after each toggle.
	 */
	boolean bVideoIsBeingTouched;

}
