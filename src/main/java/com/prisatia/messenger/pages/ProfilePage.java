/*
 * Shows and edits the user's name and profile picture kept in the userInfo table. loadProfile
 * fills the name field and decodes the stored Base64 picture. uploadPhoto opens a picker, and
 * onActivityResult turns the picked URI into a file path, shows a cropped copy and calls
 * saveProfile at once. The path field links these steps: while it is empty, saveProfile updates
 * only the name, and once set, it re-encodes that file each time the save menu item is used.
 * saveProfile then starts a background userInfo sync through downloadTask.
 */
package com.prisatia.messenger.pages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatia.messenger.R;
import com.prisatia.messenger.chat.PictureOnlyResize;
import com.prisatia.messenger.include.PictureResize;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.services.downloadTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ExecutionException;

public class ProfilePage extends Activity {

	String _name = "";
	String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_page);
		
		loadProfile();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.profile_page, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
	    case R.id.action_save:
	    	saveProfile() ;
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
		}
	}
	

	public void goBack(View v) {
		this.finish();
	}
	
	public void loadProfile(){
		
		SQLiteDatabase db = openOrCreateDatabase("sugmeDB", Context.MODE_PRIVATE, null);
		
		// ifnull turns a NULL profileImage into "", so the equals check below can tell that there
		// is no picture without a null check.
		String mySql = "SELECT name, ifnull(profileImage,'') as profileImage FROM userInfo limit 1";
		
		Cursor c = db.rawQuery(mySql, null);
		
		if(c != null){
			
			if(c.moveToFirst()){
				
				_name =c.getString(c.getColumnIndex("name"));
				
				String base64Image = c.getString(c.getColumnIndex("profileImage"));
				TextView t = ((TextView)findViewById(R.id.txtName)); 
				t.setText(_name);
				
				if(!base64Image.equals("")){
					
                    ImageView imgView = (ImageView) findViewById(R.id.imageView1);
                    // The stored text is decoded back to bytes and then to a bitmap for display
                    // only; nothing is written back here.
                    byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    imgView.setImageBitmap(decodedByte);
				}
				
			}
		}
		
		c.close();db.close();
	}
	

	public void uploadPhoto(View v){
		
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 is the only one onActivityResult acts on.
			startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
        if (resultCode == RESULT_OK) {
        	
          if (requestCode == 1) {
        	  
        	  
			Uri image_URI = data.getData();
			
			path = getRealPathFromURI(image_URI);
			// An empty path means none of the three cases in getRealPathFromURI produced one, so
			// nothing is shown or saved.
			if (path.isEmpty()) {
				Toast.makeText(getApplicationContext(), "The picture could not be read", Toast.LENGTH_SHORT).show();
				return;
			}
			
            ImageView imgView = (ImageView) findViewById(R.id.imageView1);

            try {
            	
            // get() blocks the main thread until the resize task finishes. The picture shown comes
            // from the URI, while saveProfile builds the stored one separately from path.
            Bitmap bitmapOrg =  new PictureOnlyResize(this).execute(image_URI).get();
    		bitmapOrg = PictureResize.cropCenter(bitmapOrg);	 
            imgView.setImageBitmap(bitmapOrg);
            
            saveProfile();
            
			} catch (InterruptedException e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
			} catch (ExecutionException e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
			}
            
          }
        }
	}
	
	public String getRealPathFromURI(Uri contentUri) {
	  String returnString = "";
		
	  if(contentUri.toString().indexOf("file:///") > -1){
		  
		  returnString = contentUri.toString().replace("file://", "");
		  
	  }else if(contentUri.toString().startsWith("content://com.google.android.apps.photos.content")){
		  
		  String afterDecode = "";
		
		try {
			// If decoding fails, afterDecode stays "" and the replace below also gives "", which
			// onActivityResult reports.
			afterDecode = URLDecoder.decode(contentUri.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
		  
		  // The whole URI is URL-decoded, then the provider prefix up to "/0/" is cut off and the
		  // rest is used as the path.
		  returnString = afterDecode.replace("content://com.google.android.apps.photos.content/0/","");
	  }else{
		  
		  try {
		      String [] proj={MediaColumns.DATA};
		      // Any failure here is only logged, and the method returns "", which onActivityResult
		      // reports.
		      Cursor cursor = managedQuery( contentUri,
		                      proj, // Which columns to return
		                      null,       // WHERE clause; which rows to return (all rows)
		                      null,       // WHERE clause selection arguments (none)
		                      null); // Order-by clause (none)
		      int column_index = cursor
		                      .getColumnIndexOrThrow(MediaColumns.DATA);
		      cursor.moveToFirst();  
		      returnString = cursor.getString(column_index);
		      
		  } catch (Exception e) {
			  
			  e.printStackTrace();
			  SpellCheck.SendError(e);
		  }
	  }
	  return returnString;
	  
	}
	
	
	public void saveProfile(){

		String base64Image = "";
		if(!path.isEmpty()){
			// The Base64 text returned for width 200 is what goes into profileImage.
			base64Image = PictureResize.resizeImageByWidth(path,200,true);
		}
		
		SQLiteDatabase dbInfo = openOrCreateDatabase("sugmeDB", Context.MODE_PRIVATE, null);
		
		TextView t = ((TextView)findViewById(R.id.txtName)); 
		
	    String name = t.getText().toString();
		
				if(!path.equals("")){
				    // Neither update has a WHERE clause, so every userInfo row receives the name
				    // and, here, the picture.
				    dbInfo.execSQL("update userInfo set name = ?, profileImage = ?", new Object[]{name, base64Image});
				}else{
				    dbInfo.execSQL("update userInfo set name = ?", new Object[]{name});
				}
		
    	dbInfo.close();
		
		downloadTask.tCon = getApplicationContext(); 
		new downloadTask.asyncFunction().execute("syncUserInfoWithPhoto");
		
		// The toast appears as soon as the sync task is started, not when it finishes.
		Toast.makeText(getApplicationContext(), "The data have been saved", Toast.LENGTH_SHORT).show();
	}	
	
}
