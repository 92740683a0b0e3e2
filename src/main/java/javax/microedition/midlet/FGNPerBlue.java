/*
 * Fetches a plain-text message for this app package in the background and shows it once as a
 * dialog if its date is later than the one stored in the activity's preferences. The constructor
 * builds a query suffix from device identifiers and starts DownloadFileTask. doInBackground reads
 * the file over HTTPS, and onPostExecute, on the main thread, parses six lines, stores the date
 * and builds the dialog. Static fields carry the parsed link, date and shown flag to the button
 * listeners and across instances for the life of the process.
 */
package javax.microedition.midlet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorbeno.j2me.lib.sys.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class FGNPerBlue {
	static TelephonyManager tm;
	static String tmDevice, tmSerial, androidId;
	/**
	 * Set from the latest parsed message in onPostExecute and read later by the dialog's button
	 * listeners.
	 */
	static String sLink="";
	static String sDate="";
	static String sShortLink="";
	/**
	 * The constructor skips the download while this is true; onPostExecute sets it once a message
	 * is shown or judged already seen.
	 */
	static boolean alreadyShown=false;
	
	/**
	 * HTTP response codes checked when pinging a link:
	 * 	200 - OK (the request was successful);
	 * 	401 - Unauthorized.
	 * -1 stands for any other code.
	*/
	static final int eHTTPResponseCodeOK = 200;
	static final int eHTTPResponseCodeUnauthorized = 401;
	static final int eHTTPResponseCodeInvalid = -1;
	
	/**
	 * In seconds; pingURL multiplies by 1000 because setConnectTimeout takes milliseconds.
	 */
	static final int cPingTimeoutSeconds = 30;
	
	/**
	 * Built by the constructor as "&androidId=<id>&imei=<device id>" and appended to the message
	 * link.
	 */
	static String appendage = "";
	static final String cAndroidIdURLPrefix="&androidId=";
	static final String cDeviceIdURLPrefix = "&imei=";
	
	public FGNPerBlue()
	{
		MIDlet activity = Application.instance;
		tm = (TelephonyManager) activity.getBaseContext().getSystemService(   Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null result into the text "null", so the suffix never
		// holds a null reference.
		tmDevice = "" + tm.getDeviceId();
		Log.i("perblue", "Device id = " + tmDevice);
		tmSerial = "" + tm.getSimSerialNumber();
		Log.i("perblue", "Sim Serial Number = " + tmSerial);
		androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		Log.i("perblue", "Android id = " + androidId);
		
		appendage = cAndroidIdURLPrefix + androidId + cDeviceIdURLPrefix + tmDevice;
		Log.i("perblue", "Appendage to link = " + appendage);
		
		if (!alreadyShown) {
			String url = "https://www.app-messages.example/message-android-" + Application.strResourcePackage + ".txt";
			Download(url);
		}
	}
	
	/**
	 * A malformed address or a failure to start the task is only logged, so the caller gets no
	 * signal and no dialog appears.
	 */
	public void Download(String fileURI) {
		Log.i("perblue", "FGNPerBlueDownload " + fileURI);
	    try {
			URL fileURL = new URL(fileURI);
			new DownloadFileTask().execute(fileURL);
		} catch (MalformedURLException e) {
			Log.i("perblue", e.toString());
		} catch (Exception e) {
			Log.i("perblue", e.toString());
		}
	}
	
	// Class for the download
	private class DownloadFileTask extends AsyncTask<URL, Integer, byte[]> {
	    byte[] fileData = null;
	    private int progessValue = 0;

	    /**
	     * Joins lines with "\n" so every line, the last included, ends in a newline: "A\r\nB"
	     * becomes "A\nB\n". Text is decoded and re-encoded with the platform default charset,
	     * matching new String(result) in onPostExecute.
	     */
	    protected void downloadHTTP(URL fileURL) throws IOException {
	        /*
	         * Open a connection for the supplied URL and read its input
	         * stream line by line.
	         */
	        URLConnection urlc = fileURL.openConnection();
	        InputStream is = urlc.getInputStream();
	        String message = "";
	        BufferedReader in = new BufferedReader(new InputStreamReader(is));
	        			
	        String inputLine;
	        while ((inputLine = in.readLine()) != null) {
	      	  System.out.println(inputLine);	      	 
	      	  message += inputLine + "\n";
	        }
	        fileData = message.getBytes();
	        in.close();
	    }

	    @Override
	    protected byte[] doInBackground(URL... paths) {
	    	try {
	    		URL fileURL = paths[0];
		    	if (fileURL.getProtocol().equalsIgnoreCase("https")) {
		            downloadHTTP(fileURL);
		            return fileData;
		        }
	    	}
	    	catch (MalformedURLException e) {
	    		Log.i("perblue", "Malformed exception: " + e.toString());
	    	}
	    	catch (IOException e) {
	    		Log.i("perblue", "IOException: " + e.toString());
	    	}
	    	catch (Exception e) {
	    		Log.i("perblue", "Exception: " + e.toString());
	    	}	
	    	return null;
	    }

	    /**
	     * Returns true only for status 200; 401, any other status, a malformed address or an I/O
	     * error give false. The cast assumes an http or https address.
	     */
	    protected boolean pingURL(String strURL)
		{
			URL url;
			boolean retval = false;

			try
			{
				url = new URL(strURL);
		
				// Parse the URL to create a HttpURLConnection
				HttpURLConnection urlc = (HttpURLConnection)url.openConnection();
		
				// Set the timeout
				urlc.setConnectTimeout(cPingTimeoutSeconds * 1000);
		
				// Try to connect
				urlc.connect();
				
				// Check the server response
				if(urlc.getResponseCode() == eHTTPResponseCodeOK)
				{
					Log.i("perblue", "Response from url " + url + " = OK");
					retval = true;
				}
				else if(urlc.getResponseCode() == eHTTPResponseCodeUnauthorized) // 401
				{
					Log.i("perblue", "Response from url " + url + " = Unauthorized");
					retval = false;
				}
				else
				{
					Log.i("perblue", "Invalid HTTP link");
					retval = false;
				}
			}
			catch(MalformedURLException e)
			{
				e.printStackTrace();
				retval = false;
			}
			catch(IOException e)
			{
				e.printStackTrace();
				retval = false;
			}
			return retval;
		}
	    
	    @Override
	    protected void onPostExecute(final byte[] result) {
	    	if (result == null)
	    	{
	    		Log.i("perblue", "No FGN PerBlue message data returned.");
	    	}
	    	else
	    	{
		    	try
		    	{
			    	String output = new String(result);
			        Log.i("perblue", "Connected to FGNPerBlue. Message = " + output);
			        
			        final MIDlet activity = Application.instance;
			                  
				    // split drops trailing empty strings, so the final newline adds no element; an
				    // empty download gives one empty line, which fails the header test.
				    String lines[] = output.split("\n");
				    if (lines != null)
				    {
				        for (int i = 0; i < lines.length; i++)
				        {
				        	String line = lines[i];
				        	Log.i("perblue", "line " + i + " = '" + line + "'\n");
				        }
				        
				        String header = lines[0];
				        // Expected layout: marker, title, body, link, date, short link; extra
				        // lines are ignored and fewer than six reject the message.
				        if (header.equals("FGN-MESSAGE") && lines.length >= 6) {
				        	final String title = lines[1];
				        	final String message = lines[2];
				        	sLink = lines[3];
				        	sLink += appendage;
				        	sDate = lines[4];
				        	sShortLink = lines[5];
				        	
				        	// Check if this message has been seen before
				        	SharedPreferences aPrefs = activity.getPreferences(0);
				            String strDate = aPrefs.getString("FGN-PerBlue-Message-Date", "01/01/2000");
				            if (strDate != null) {
				            	Log.i("perblue", "fgnWebsiteThread - last date " + strDate);
				            	if (strDate.equals(sDate)) {
				            		alreadyShown = true;
				            		Log.i("perblue", "fgnWebsiteThread - Already shown this message");
				            	}
				            	else {
					            	try {
					            		// The UK short format puts the day before the month; if
					            		// either string fails to parse, the exception is logged
					            		// and alreadyShown keeps its previous value.
					            		DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.UK);
					            		
									    Date dateStored = df.parse(strDate);
									    Date dateNew = df.parse(sDate);
									    
									    boolean date_newer = dateNew.after(dateStored);
			
									    Log.i("perblue", "fgnWebsiteThread - date is newer? " + (date_newer?"YES":"NO"));
									    
									    // The message shows only when the fetched date is strictly
									    // later: the stored date's next day gives true and the
									    // flag false, while the same or an earlier day leaves the
									    // flag true.
									    alreadyShown = !date_newer;
								    } 
								    catch ( Exception ex ) {
								    	Log.i("perblue", "Exception: " + ex.toString() + "\nlastdate=" + strDate + " readdate=" + sDate);
								    }
				            	}
				            }
				            
				            
				            // Save the current date to the preferences so we can determine if the message has already been seen in future
				            Log.i("perblue", "fgnWebsiteThread - storing date " + sDate);
				            // The fetched date is stored whether or not the message is shown, so
				            // the next comparison uses it; commit writes synchronously.
				            SharedPreferences.Editor prefs = aPrefs.edit();
				            prefs.putString("FGN-PerBlue-Message-Date", sDate);
				            prefs.commit();
				        	
				        	if (! alreadyShown) {
				        	
					        	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					        	
					        	builder.setTitle(title);
					        	builder.setMessage(message);
					        	builder.setCancelable(false)
					        			.setPositiveButton("Show Me", new DialogInterface.OnClickListener() {
					        				public void onClick(final DialogInterface dialog, final int id) {
					        					MIDlet.flurryLog("FGN-PerBlue-Message", sDate, "Show Me");
					        					activity.platformRequest(sLink);
					        					// onClick runs on the main thread, where Android
					        					// does not allow network access, so the short link
					        					// is fetched on a separate thread.
					        					new Thread() { public void run() { pingURL(sShortLink); } }.start();
				                           		dialog.cancel();
					                       }
				                       })
				                       .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
				                           public void onClick(final DialogInterface dialog, final int id) {
				                        	   MIDlet.flurryLog("FGN-PerBlue-Message", sDate, "Dismiss");
				                               dialog.cancel();
				                           }
				                        });
					        	
					        	AlertDialog alert = builder.create();
					        	alert.show();
					        	alreadyShown = true;
				        	}
				        }
				        else {
				        	// Invalid header
				        	Log.i("perblue", "fgnWebsiteThread - Invalid Header\n");
				        }
				    }
	    		}
		        catch(Exception e)
		        {
		        	// Any failure while parsing or showing is printed and swallowed, leaving no
		        	// dialog.
		        	System.out.println("Exception in FGN PerBlue message download: " + e.toString());
		        	e.printStackTrace();
		        }
	    	}
	    }


	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    	Log.i("perblue", "Download progress: " + progress[0]);
	    }

	    public int getProgessValue() {
	        return progessValue;
	    }
	}
}
