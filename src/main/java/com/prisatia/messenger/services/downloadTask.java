package com.prisatia.messenger.services;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.widget.Toast;

import com.prisatia.messenger.MainActivity;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.include.PictureResize;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.xmlHttp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class downloadTask {
    public static Context tCon ;
    Context tCon2;
    static int flagAsy = 0;
    static int flagSyncGroup = 0;
    static String lastChange = "";
    static String _userNum = "";
    static String _password = "";
    static String _name = "";
    public static String version = "";

    MediaPlayer m = new MediaPlayer();
    MediaPlayer msgV = new MediaPlayer();

    public downloadTask(Context context) {
        this.tCon = context;
        this.tCon2 = context;
    }

    public void prepareSound(){
        try {
            AssetFileDescriptor descriptor = this.tCon2.getAssets().openFd("alert01.mp3");
            m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            m.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            m.prepare();

            descriptor = this.tCon2.getAssets().openFd("msgV.mp3");
            msgV.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            msgV.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            msgV.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            SpellCheck.SendError(e);
        }
    }


    public static void getUserInfo(){
        SQLiteDatabase db = tCon.openOrCreateDatabase("sugmeDB", Context.MODE_PRIVATE , null);
        String mySql="SELECT * FROM userInfo";
        Cursor c=db.rawQuery(mySql, null);
        if (c!=null) {
            if (c.moveToFirst()) {
                _userNum = c.getString(c.getColumnIndex("userNum"));
                _password = c.getString(c.getColumnIndex("password"));
                _name = c.getString(c.getColumnIndex("name"));
            }
        }
        c.close();
        db.close();

    }

    public void msgInsert(String fromUserNum, String toUserNum, String insertDate, String msgText, String serverMsgNum ,String groupNum , String image_ManishfilePath,String video_ManishfilePath,String[] videoDetails,String image64Small,String msgType,String videoCopyDetails){
        String mySql = "";

        try {
            SimpleDateFormat iFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = iFormat.parse(insertDate);
            insertDate = iFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            SpellCheck.SendError(e);
        }

        if (groupNum.equals("")) groupNum = "0";

        SQLiteDatabase db = SpellCheck.openDatabase();
        int msgExists = 0;

        if (!serverMsgNum .equals("-1")){
            mySql = "Select num from messages where serverMsgNum = ? limit 1;";
            Cursor c=db.rawQuery(mySql, new String[]{serverMsgNum});
            if (c!=null)
            {

                if (c.moveToFirst())
                {
                    msgExists = 1;
                }
            }
            c.close();
        }




        if (msgExists == 0) {
            if(image64Small == null) image64Small = "";
            if(image_ManishfilePath == null) image_ManishfilePath = "";

            if ((image64Small.equals("")) && (!image_ManishfilePath.equals(""))) {
                image64Small = PictureResize.resizeImageByWidth(image_ManishfilePath, 150,false);
            }

            String videoSrcFilePath = "";
            String videoFileSize = "";
            String videoDuration = "";


            if(videoDetails != null){
                videoSrcFilePath = videoDetails[0];
                videoFileSize = videoDetails[1];
                videoDuration = videoDetails[2];
            }

            mySql  = "insert into messages (";
            mySql += " fromUserNum" ;
            mySql += " ,toUserNum" ;
            mySql += " ,insertDate" ;
            mySql += " ,msgText" ;
            mySql += " ,serverMsgNum" ;
            mySql += " ,groupNum" ;
            mySql += " ,imageLocalUrl" ;
            mySql += " ,videoLocalUrl" ;
            mySql += " ,videoSrcUrl" ;
            mySql += " ,image64" ;
            mySql += " ,image64Small" ;
            mySql += " ,videoFileSize" ;
            mySql += " ,videoDuration" ;
            mySql += " ,msgType" ;
            mySql += " ,videoCopyDetails" ;
            mySql += ") VALUES (";
            mySql += " ?" ;
            mySql += " ,?" ;
            mySql += " ,?" ;
            mySql += " ,?" ;
            mySql += " ,?" ;
            mySql += " ,?" ;
            mySql += " ,?" ;
            mySql += " ,?" ;
            mySql += " ,?" ;
            mySql += " ,''" ;
            mySql += " ,?" ;
            mySql += " ,?" ;
            mySql += " ,?" ;
            mySql += " ,?" ;
            mySql += " ,?)";

            Log.i("xml",mySql);
            db.execSQL(mySql, new Object[]{fromUserNum, toUserNum, insertDate, msgText, serverMsgNum, groupNum,
                    image_ManishfilePath, video_ManishfilePath, videoSrcFilePath, image64Small, videoFileSize,
                    videoDuration, msgType, videoCopyDetails});
            Log.i("xml","insert done");

            if (!fromUserNum.equals(_userNum)) m.start();

        }

        db.close();
    }

    public void msgStatusUpdate(String msgNum , String status){
        SQLiteDatabase db = SpellCheck.openDatabase();
        String mySql = "";
        String oldStatus = "";

        mySql = "SELECT  ifnull(status,'') as status FROM messages where num = ? limit 1";
        Cursor c=db.rawQuery(mySql, new String[]{String.valueOf(msgNum)});
        if (c!=null)
        {

            if (c.moveToFirst())
            {
                oldStatus = c.getString(c.getColumnIndex("status"));
            }
            c.close();
        }


        if (oldStatus.equals("") && ChatPage.isOpen == 1 ){
            msgV.start();
        }

        mySql = "update messages set status = ? , image64  = ''  where num = ?";
        db.execSQL(mySql, new Object[]{status, msgNum});


        db.close();

    }

    public void groupViewUpdate(String groupNum,String userNum,String lastMsgId){
        SQLiteDatabase db = SpellCheck.openDatabase();
        String mySql = "";

        mySql = "update groups_users set lastMsgId = ?  where groupNum = ? and userNum = ?";
        db.execSQL(mySql, new Object[]{lastMsgId, groupNum, userNum});

        db.close();

    }

    public Integer syncContancts(String flag){

        if (_userNum.equals("")) getUserInfo();

        StringBuilder allText= new StringBuilder();

        if (flag.equals("")) {

            String phoneNumber, idCotact;

            String displayName = null;
            String[] requestedColumns = new String[]{
                    Contacts.DISPLAY_NAME_PRIMARY,
                    Contacts._ID,
                    Contacts.HAS_PHONE_NUMBER

            };
            ContentResolver cr = tCon.getContentResolver();
            String selectionCriteria = Contacts.HAS_PHONE_NUMBER;
            Cursor cur = cr.query(Contacts.CONTENT_URI, requestedColumns, selectionCriteria, null, null);


        /* Loop through all contacts */
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    idCotact = cur.getString(cur.getColumnIndex(Contacts._ID));
                    displayName = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME_PRIMARY));

                /* Get phone numbers for that contactData */
                    Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{idCotact}, null);

                /* Loop through all numbers */
                    while (pCur.moveToNext()) {
                        phoneNumber = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
                        if (!"".equals(phoneNumber)) {
                            allText.append(displayName + '\u0001' + phoneNumber + '\u0002');
                        }
                    }
                    pCur.close();
                }
            }
            cur.close();
        }

        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
        nameValuePair.add(new BasicNameValuePair("userNum", _userNum));
        nameValuePair.add(new BasicNameValuePair("password", _password));
        nameValuePair.add(new BasicNameValuePair("contactList", allText.toString()));
        xmlHttp xml = new xmlHttp();
        String result = xml.getWeb("https://www.messenger-service.example/messanger/api.v3/contactList-checking.asp", nameValuePair);
        Log.e("uploadLog",result);
        Log.i("result",result);

        String c1= Character.toString('\u0001');
        String c2= Character.toString('\u0002');
        StringBuilder allUserNums= new StringBuilder();
        allUserNums.append("''");


        int flagChanges = 0;
        int flagTemp = 0;
        String allTds[];
        allTds = result.split(c2);
        for (int i=0; i< allTds.length; i++) {

            String[] allTds2 = allTds[i].split(c1);
            if (allTds2.length > 1) {
                String name = allTds2[0];
                String userNum = allTds2[1];
                // A record without a photo may end after the number.
                String profileImage = allTds2.length > 2 ? allTds2[2] : "";
                if (profileImage.equals("-")) profileImage = "";
                flagTemp = 0;
                flagTemp = contactInsert(userNum, name, profileImage);
                if (flagTemp == 1) flagChanges = 1;
                allUserNums.append("," + DatabaseUtils.sqlEscapeString(userNum));
            }

        }

        contactsDelete(allUserNums.toString());
        return flagChanges;
    }

    public int contactInsert(String userNum,String name,String profileImage){
        int flagChanges = 0;

        String mySql;

        try
        {
            SQLiteDatabase db = SpellCheck.openDatabase();

            //// Insert //////
            mySql = "SELECT name, ifnull(profileImage,'')  as profileImage FROM mContacts where userNum = ? limit 1";
            Cursor c = db.rawQuery(mySql, new String[]{userNum});

            if (c != null) {
                if (c.moveToFirst()) {
                    String dbName = c.getString(c.getColumnIndex("name"));
                    String dbProfileImage = c.getString(c.getColumnIndex("profileImage"));

                    if ((dbName.equals(name))&&(dbProfileImage.equals(profileImage))){
                    }else {
                        mySql = "update mContacts set name  = ?, profileImage = ? where userNum = ?";
                        Log.d("",mySql);
                        db.execSQL(mySql, new Object[]{name, profileImage, userNum});
                        flagChanges = 1;
                    }
                }else{
                    mySql  = "insert into mContacts(";
                    mySql += " userNum" ;
                    mySql += " ,name";
                    mySql += ") VALUES (";
                    mySql += " ?" ;
                    mySql += " ,?)";
                    Log.d("",mySql);
                    db.execSQL(mySql, new Object[]{userNum, name});
                    flagChanges = 1;
                }

            }
            c.close();
            db.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            SpellCheck.SendError(e);
        }

        return flagChanges;
    }


    public void contactsDelete(String allUserNums) {
        SQLiteDatabase db = SpellCheck.openDatabase();
        String mySql = "";

        try
        {
            if (!allUserNums.equals("''")){
                mySql = "delete from mContacts where userNum not in (" + allUserNums +")";
                Log.d("", mySql);
                db.execSQL(mySql);
            }

            mySql = "delete from mContacts where userNum in (select userNum from mContacts group by userNum having count(1) > 1 )";
            Log.d("", mySql);
            db.execSQL(mySql);

        }
        catch(Exception e)
        {
            e.printStackTrace();
            SpellCheck.SendError(e);
        }

        db.close();

    }

    public static void  syncUserInfo (){

        getUserInfo();

        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
        nameValuePair.add(new BasicNameValuePair("userNum",_userNum ));
        nameValuePair.add(new BasicNameValuePair("password", _password));
        nameValuePair.add(new BasicNameValuePair("name", _name));
        xmlHttp xml1 = new xmlHttp();
        String result = xml1.getWeb("https://www.messenger-service.example/messanger/api.v3/users/user-update.asp", nameValuePair);
        Log.i("xml", result);
    }

    public static void  syncUserInfoWithPhoto (){

        String mySql = "";
        String profileImage = "";

        SQLiteDatabase db = tCon.openOrCreateDatabase("sugmeDB", Context.MODE_PRIVATE , null);
        mySql="SELECT * FROM userInfo";
        Cursor c=db.rawQuery(mySql, null);
        if (c!=null) {
            if (c.moveToFirst()) {
                _userNum = c.getString(c.getColumnIndex("userNum"));
                _password = c.getString(c.getColumnIndex("password"));
                _name = c.getString(c.getColumnIndex("name"));
                profileImage = c.getString(c.getColumnIndex("profileImage"));
            }
        }
        c.close();
        db.close();


        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
        nameValuePair.add(new BasicNameValuePair("userNum",_userNum ));
        nameValuePair.add(new BasicNameValuePair("password", _password));
        nameValuePair.add(new BasicNameValuePair("name", _name));
        nameValuePair.add(new BasicNameValuePair("profileImage", profileImage));
        xmlHttp xml1 = new xmlHttp();
        String result = xml1.getWeb("https://www.messenger-service.example/messanger/api.v3/users/user-update.asp", nameValuePair);
        Log.i("xml", result);
    }

    public Integer groupSync(){

        String mySql="";
        String mySql1="";
        getUserInfo();
        xmlHttp xml1 = new xmlHttp();
        String result ;
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>() ;

        int flagChanges = 0;


        SQLiteDatabase db = SpellCheck.openDatabase();
        String serverGroupNum = "";
        String groupName = "";
        String groupOwnerNum = "";
        String insertDate = "";

        nameValuePair = new ArrayList<NameValuePair>() ;
        nameValuePair.add(new BasicNameValuePair("userNum",_userNum));
        nameValuePair.add(new BasicNameValuePair("password",_password));
        nameValuePair.add(new BasicNameValuePair("lastChange",lastChange));
        result = xml1.getWeb("https://www.messenger-service.example/messanger/api.v3/groups/group-list.asp", nameValuePair);
        Log.i("xml", result);



        if (result.indexOf("Error") > -1){
            db.close();
            return 0;
        }else{

        try {
            JSONObject allData = new JSONObject(result);


                    JSONArray groupList = allData.getJSONArray("groupList");

                    for (int j = 0; j < groupList.length(); j++) {
                        serverGroupNum = groupList.getJSONObject(j).getString("serverGroupNum");
                        groupName = groupList.getJSONObject(j).getString("groupName");
                        groupOwnerNum = groupList.getJSONObject(j).getString("groupOwnerNum");
                        insertDate = groupList.getJSONObject(j).getString("insertDate");

                        try {
                            SimpleDateFormat iFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = iFormat.parse(insertDate);
                            insertDate = iFormat.format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            SpellCheck.SendError(e);
                        }

                        mySql = "SELECT num, name FROM groups where serverGroupNum = ?";
                        Cursor rstemp = db.rawQuery(mySql, new String[]{serverGroupNum});
                        if (rstemp != null) {

                            if (!rstemp.moveToFirst()) {
                                mySql = "insert into groups (name, userNum,serverGroupNum, insertDate) values(?,?,?,?)";
                                db.execSQL(mySql, new Object[]{groupName, groupOwnerNum, serverGroupNum, insertDate});
                                flagChanges = 1;
                            }else{
                                String dbGroupName = rstemp.getString(rstemp.getColumnIndex("name"));

                                if (!dbGroupName.equals(groupName)){
                                    mySql1 = "update groups set name = ?  where serverGroupNum = ?";
                                    db.execSQL(mySql1, new Object[]{groupName, serverGroupNum});
                                    flagChanges = 1;
                                }
                            }
                        }

                                rstemp.close();

                        JSONArray groupUsers = groupList.getJSONObject(j).getJSONArray("groupUsers");
                        String inAllNums = "'0'";

                            for (int k = 0; k < groupUsers.length(); k++) {

                                String uNum = groupUsers.getJSONObject(k).getString("userNum");
                                String lastMsgId = groupUsers.getJSONObject(k).getString("lastMsgId");
                                if (!uNum.equals("")) {
                                    mySql = "select num, ifnull(lastMsgId,0) as lastMsgId from groups_users where groupNum = ? and userNum = ? limit 1";
                                    rstemp = db.rawQuery(mySql, new String[]{serverGroupNum, uNum});
                                    if (rstemp != null) {
                                        if (!rstemp.moveToFirst()) {
                                            mySql = "insert into groups_users (groupNum,userNum)values(?,?)";
                                            db.execSQL(mySql, new Object[]{serverGroupNum, uNum});
                                        } else {
                                            String dbLastMsgId = rstemp.getString(rstemp.getColumnIndex("lastMsgId"));
                                            if (!dbLastMsgId.equals(lastMsgId)) {
                                                mySql1 = "update groups_users set lastMsgId = ?  where groupNum = ?  and userNum = ?";
                                                db.execSQL(mySql1, new Object[]{lastMsgId, serverGroupNum, uNum});
                                            }
                                        }
                                    }

                                    rstemp.close();
                                    inAllNums = inAllNums + "," + DatabaseUtils.sqlEscapeString(uNum);
                                }

                            }


                        mySql1 = "delete from groups_users where groupNum = ? and userNum not in (" + inAllNums + ")";
                        db.execSQL(mySql1, new Object[]{serverGroupNum});

                    }



        } catch (Exception e) {
            e.printStackTrace();
            SpellCheck.SendError(e);

        }

        db.close();
        return flagChanges;
        }


    }

    public static class asyncFunction extends AsyncTask<String,String,Void> {

        @Override
        protected Void doInBackground(String... params) {

            if(params[0].equals("syncUserInfo"))
            {
                syncUserInfo();
            }

            if(params[0].equals("syncUserInfoWithPhoto"))
            {
                syncUserInfoWithPhoto();
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }


    public class groupAsync extends AsyncTask<String,String,Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            int flagChanges = 0;
            int groupflagChanges = groupSync();
            int contactflagChanges = syncContancts(params[0]);

            if ((groupflagChanges == 1) || (contactflagChanges == 1)) flagChanges = 1;

            return flagChanges;
        }

        @Override
        protected void onPostExecute(Integer flagChanges) {

            if (flagChanges==1){
                try {
                    if((tCon2!=null)&&(tCon2.getClass().getSimpleName().equals("MainActivity"))) ((MainActivity)tCon2).getMsgGroup();
                }catch (Exception e){
                    Log.i("xml", e.getMessage());
                    Log.i("xml",tCon2.getClass().getSimpleName());
                    Toast.makeText(tCon2, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class contactAsync extends AsyncTask<String,String,Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return syncContancts(params[0]);
        }

        @Override
        protected void onPostExecute(Integer flagChanges) {
            if (flagChanges==1){
                try {
                    if((tCon2!=null)&&(tCon2.getClass().getSimpleName().equals("MainActivity"))) ((MainActivity)tCon2).getMsgGroup();
                }catch (Exception e){
                    Log.i("xml", e.getMessage());
                    Toast.makeText(tCon2, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    public class downloadVideoFromServer extends AsyncTask<String, Integer, String> {

        String _msgNum = "";
        String _messageId = "";

        @Override
        protected String doInBackground(String... params) {
            if (_userNum.equals("")) getUserInfo();


            _msgNum = params[0];
            _messageId = params[1];

            String newDate = "";
            String fileName = "";
            Date date = new Date();
            SimpleDateFormat dateValue = new SimpleDateFormat("yyyyMMdd");
            newDate = dateValue.format(date);

            File mediaStorageDir = null;
            String dirName = Environment.getExternalStorageDirectory().toString() + "/Messenger/Media/Messenger_Video/";
            mediaStorageDir = new File(dirName);
            mediaStorageDir.mkdirs();
            new File(mediaStorageDir, newDate);
            int i = 0;
            // pick the first file name of the day that does not exist yet
            for (i = 0; i < 1000; i++) {
                fileName ="VID-" + newDate + "-MA" + String.valueOf(10000 + i).substring(1) + ".mp4";
                File f = new File(mediaStorageDir, fileName);
                if (f.exists()) {

                } else {
                    break;
                }
            }

            try {
                String videoURL = "https://www.messenger-service.example/messanger/api.v3/messages/video-downloading.asp";
                HttpURLConnection connection = (HttpURLConnection) new URL(xmlHttp.serverUrl(videoURL)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);

                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                params2.add(new BasicNameValuePair("userNum", _userNum));
                params2.add(new BasicNameValuePair("password", _password));
                params2.add(new BasicNameValuePair("messageId", _messageId));

                OutputStream os = connection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(params2));
                writer.flush();
                writer.close();
                os.close();

                int size = 0;
                int downloadedSize = 0;
                int lenghtOfFile = 0;
                connection.connect();
                File videoFile = new File(dirName, fileName);
                FileOutputStream outputVideo = new FileOutputStream(videoFile);
                InputStream input = connection.getInputStream();
                lenghtOfFile = connection.getContentLength();
                byte data[] = new byte[1024];


                while ((size = input.read(data)) > 0)
                {
                    outputVideo.write(data, 0, size);
                    downloadedSize += size;
                    int d =(int) ((float) downloadedSize/ lenghtOfFile * 100.0F);
                    Log.i("xml", Integer.toString(d));
                    publishProgress(d);
                }
                outputVideo.close();
                input.close();
                connection.disconnect();



                return dirName + fileName;


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
                SpellCheck.SendError(e);
            }

            return "";
        }

        private String getQuery(List<NameValuePair> nameValuePairs) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (NameValuePair pair : nameValuePairs) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }

            return result.toString();
        }

        protected void onProgressUpdate(Integer... progress) {
            if(tCon2!=null) {
                ((ChatPage)tCon2).imgUploadProgressBar(progress[0], _msgNum);
            }
        }

        public int downloadCancelFlag =0;

        @Override
        protected void onPostExecute(String localUrl) {

            if (downloadCancelFlag == 1){
                File f = new File(localUrl);
                f.delete();
                localUrl = "";
            }else{
                if (localUrl.length() > 10){
                    SQLiteDatabase db = SpellCheck.openDatabase();
                    String mySql = "update messages set videoLocalUrl = ?, image64Small = ''  where serverMsgNum = ?";
                    Log.d("xml",mySql);
                    db.execSQL(mySql, new Object[]{localUrl, _messageId});
                    db.close();

                }
            }

            if(tCon2!=null) {
                ((ChatPage)tCon2).videoFileResizeFineshed(localUrl, _msgNum);
            }

            downloadCancelFlag = 0;
        }
    }



}
