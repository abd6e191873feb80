/*
 * Sends form-encoded POST requests and returns the response body as a string; failures come back
 * as strings starting with Error:. getWeb is the main path: it redirects the host through
 * serverUrl, waits until the host name resolves, then posts through HttpURLConnection with up to
 * five attempts. getWebOld posts through the Apache client and maps HTTP status codes to Error
 * strings. getWebAsyn runs one attempt on an AsyncTask and blocks until it ends; the parameters
 * reach the task through the shared globalList field, and the answer is kept in lastResult.
 */
package com.prisatia.messenger.include;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class xmlHttp {
	
	/**
	 * Result of the last getWebAsyn call, empty before the first. When a call fails with an
	 * exception this value is kept, so that call returns the previous answer.
	 */
	String lastResult="";
	/**
	 * Parameters for the next AsyncFunctions run. getWebAsyn sets this before execute, because
	 * doInBackground reads the field rather than an argument.
	 */
	List<NameValuePair> globalList;
	
	// The system property messenger.server (e.g. http://127.0.0.1:8080) points every request at
	// that base with the code's own path; unset, the code's URLs stand.
	public static String serverUrl(String url) {
		// The pattern matches only the scheme and host part up to the first slash, so the path and
		// query are kept and only what comes before them is replaced by the base.
		String base = System.getProperty("messenger.server");
		return base == null ? url : url.replaceFirst("^https?://[^/]+", base);
	}
	
	 /**
	  * Both ends are inclusive: randInt(1, 6) calls nextInt(6), which gives 0..5, and adding 1
	  * gives 1..6. If max is below min, nextInt gets a bound of zero or less and throws.
	  */
	 public static int randInt(int min, int max) {

	       // NOTE: Usually this should be a field rather than a method
	       // variable so that it is not re-seeded every call.
	       Random rand = new Random();

	       // nextInt is normally exclusive of the top value,
	       // so add 1 to make it inclusive
	       return rand.nextInt((max - min) + 1) + min;
	   }
	
	 /**
	  * Only a DNS lookup of the server host is made; no connection is opened. Any exception,
	  * including an unknown host, returns false.
	  */
	 public boolean isInternetAvailable() {
		    try {
		        InetAddress ipAddr = InetAddress.getByName(new URL(serverUrl("https://www.chatter-app.example")).getHost());
		        
		        if (ipAddr.equals("")) {
		            return false;
		        }

		        else {
		            return true;
		        }

		    } catch (Exception e) {
		        e.printStackTrace();
		        return false;
		    }

		}
	
	 /**
	  * Returns the raw body from the first attempt that succeeds. It returns the Error string once
	  * five attempts have failed, or if the wait for the network is interrupted.
	  */
	 public String getWeb(String responseURL, List<NameValuePair> nameValuePair) {
		    responseURL = serverUrl(responseURL);

		    // The wait has no limit and pauses 15 seconds between lookups, so while the name
		    // cannot be resolved this call returns only when the thread is interrupted.
		    while (!isInternetAvailable()){
		    		try {
						Thread.sleep(10000 + 5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return "Error: Ooops no internet Connection!";
					}
		    }
		    
		    Log.i("xml", responseURL);
		    int timeoutConnection = 70000;
		    int timeoutSocket = 70000;
		    //Set timeout only for message add to faster server response and feedback
	    	if (responseURL.indexOf("messages/message-adding")>-1)	    		
	    	{
	    		timeoutConnection = 10000;
	    		timeoutSocket = 10000;
		    }
	    	
	    	
		  final ByteArrayOutputStream os2 = new ByteArrayOutputStream();
		  HttpURLConnection conn = null;
		  int maxTries = 5;
		  int countAttempt =0;
		  String result;
		  
		  // Each pass opens a new connection, and the finally block disconnects it whether the
		  // attempt succeeded or failed. Status codes of 400 and above make getInputStream throw,
		  // so they are retried like network errors.
		  while (true) {
			    try {
			      // A retry starts over, without the bytes of the failed attempt.
			      os2.reset();
			      final byte[] buf = new byte[4096];
			      
			      conn = (HttpURLConnection)new URL(responseURL).openConnection();
			      //set timeouts.
			      conn.setReadTimeout(timeoutSocket /* milliseconds */);
			      conn.setConnectTimeout(timeoutConnection /* milliseconds */);
			      conn.setRequestMethod("POST");
			      conn.setDoInput(true);
			      conn.setDoOutput(true);

			      OutputStream os = conn.getOutputStream();
			      BufferedWriter writer = new BufferedWriter(
			            new OutputStreamWriter(os, "UTF-8"));
			      // Getting the output stream already opens the connection, so the later connect()
			      // call has no further effect.
			      writer.write(getQuery(nameValuePair));
			      writer.flush();
			      writer.close();
			      os.close();
			      
			      conn.connect();
			      final InputStream is = conn.getInputStream();
			      
			      // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
			      while (true) {
			        final int ret = is.read(buf);
			        if (ret > 0)
			          os2.write(buf, 0, ret);
			        else break;
			      }
			      
			      // toString decodes the bytes with the platform's default charset.
			      result = os2.toString();
			      break;
			    }
			    catch (Exception e) {
			    	Log.i("xmlHttpFinal", "**********Error xmlHttp**********"+ countAttempt);
			    	e.printStackTrace();
			      
			      countAttempt++;
			      // countAttempt counts failures. The fifth failure ends the loop with the Error
			      // string and reports that exception; after each earlier failure the loop waits
			      // five seconds before trying again.
			      if (countAttempt >= maxTries) {
			        result = "Error: Ooops no internet Connection!";
			        SpellCheck.SendError(e); 
			        break;
			      }
			      
			      try
					{
						//sleep before next try
						Thread.sleep(5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
			    }
			    finally {
			      if (conn != null) conn.disconnect();
			    }
			  }
			  
			  Log.i("xmlHttpFinal", result);
			  return result;
			}
	
	
	/**
	 * Builds the body as name=value pairs joined by &, each part URL-encoded as UTF-8: the pairs
	 * (to, a b) and (n, 1) give to=a+b&n=1. If encoding throws, the pairs finished so far are
	 * returned.
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
	      StringBuilder result = new StringBuilder();
	      try {
	    	   boolean first = true;
		
		      for (NameValuePair pair : params)
		      {
		          if (first)
		              first = false;
		          else
		              result.append("&");		
		          result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
		          result.append("=");
		          result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		      }
	      } catch (Exception e ) {
	    	  e.printStackTrace();
	    	  SpellCheck.SendError(e);
	      }
		      return result.toString();
	  } 	
	
	/**
	 * Unlike getWeb, the URL is used as given, without serverUrl, and there is no network wait or
	 * pause between attempts. The body is read before the status check: 200 returns it, 500 gives
	 * Error: 500 Ooops Error!, and any other code gives Error: <code> Check Your Connection.
	 */
	public  String getWebOld(String responseURL, List<NameValuePair> nameValuePair) {
		Log.i("random",responseURL);
		HttpPost httppost = new HttpPost(responseURL);
		
		int timeoutConnection = 70000;
		int timeoutSocket = 70000;
		
		HttpParams httpParameters = new BasicHttpParams();
		//set connection timeout and socket timeout to not hold app hages
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		
		int countAttempt = 0;
		int maxTries = 5;
		while (true) {
		    try {
		    	
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));
				
				HttpResponse response = httpclient.execute(httppost);

				String responseString = EntityUtils.toString(response.getEntity());
				
				// check the http resposne status code and if its not 200 then handle the error.
				int rCode = response.getStatusLine().getStatusCode();
				switch (rCode) {
				case HttpStatus.SC_OK:
					break;
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					responseString ="Error: " +rCode + " Ooops Error!";
					break;
				default:
					responseString = "Error: " +rCode + " Check Your Connection ";
					break;
				}

				Log.i("xmlHttpFinal", "**********OK xmlHttp**********"+ countAttempt + "---" + responseString);
				return responseString;
				
			} catch (Exception e) {
			    Log.i("xmlHttpFinal", "**********Error xmlHttp**********"+ countAttempt);
			    e.printStackTrace();
			    
			    countAttempt++;
			    // Only exceptions count as attempts; an HTTP error status returns at once without
			    // a retry.
			    if (countAttempt == maxTries) {
			    		return "Error: Ooops no internet Connection!";
			    }
			}
			
		     }
		
		}
	
	
	/**
	 * Blocks the calling thread on get() until the background task finishes. If the wait is
	 * interrupted or the task throws, lastResult is left unchanged and returned.
	 */
	public  String getWebAsyn(String responseURL, List<NameValuePair> nameValuePair) {
		
		globalList = nameValuePair;
		responseURL = serverUrl(responseURL);
		try {
			lastResult = new AsyncFunctions().execute(responseURL).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		} catch (ExecutionException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
	
		return lastResult;
	}

	
	/**
	 * Makes one attempt with the client's default timeouts. Any exception becomes the
	 * no-connection Error string, and status codes are mapped as in getWebOld.
	 */
	public class AsyncFunctions extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... urls) {

			String resultString="";	
			HttpPost httppost = new HttpPost(urls[0]);
			DefaultHttpClient httpclient = new DefaultHttpClient();
			
			try {
			    httppost.setEntity(new UrlEncodedFormEntity(globalList,"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);

				resultString = EntityUtils.toString(response.getEntity());
				
				// check the http resposne status code and if its not 200 then handle the error.
				int rCode = response.getStatusLine().getStatusCode();
				switch (rCode) {
				case HttpStatus.SC_OK:
					break;
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					resultString ="Error: " +rCode + " Ooops Error!";
					break;
				default:
					resultString = "Error: " +rCode + " Check Your Connection ";
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
				resultString = "Error: Ooops no internet Connection!";
			}
			// A new client is built on every run, so shutting it down here releases all of that
			// client's connections.
			httpclient.getConnectionManager().shutdown();
			
			Log.i("xmlHttpFinal", resultString );
			
			return resultString;
			
		}
		
	     @Override
	     protected void onProgressUpdate(String... progress) {
	     }
		
	     @Override
	     protected void onPostExecute(String result) {
	    	 // Also stores the result in lastResult on the UI thread, separately from the value
	    	 // get() hands back to getWebAsyn.
	    	 setResults(result);
	     }
			
	}
	
    public void setResults(String result)
    {
    	lastResult = result;
    }
    
    public List<NameValuePair> getGlobal()
    {
    	return globalList;
    }
    
	
}
