package com.calrero;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.telrino.calrero.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * This class defines a utilities methods for the application
 * 
 */
public class Utiles extends AnalyticsUtils {
	private static NotificationManager iNotificationManager;


	/**
	 * Returns an {@link ArrayList} of {@link CallDetails} containing the most
	 * recent contacts from the call log and the SMS inbox. The list will not
	 * contain duplicate contacts.
	 * 
	 * @param aContext
	 *            the context
	 * 
	 * @return an {@link ArrayList} of {@link CallDetails}
	 */
	public static ArrayList<CallDetails> callsLogDetails(Context aContext) {
		// Keyed by getContactUid(), so entries with equal uids count as one contact. The call log
		// is read newest first, so the first entry kept per uid is its most recent call.
		Hashtable<Integer, CallDetails> hashCallLog = new Hashtable<Integer, CallDetails>();

		ContentResolver cr = aContext.getContentResolver();
		String strOrder = CallLog.Calls.DATE + " DESC";
		Cursor cur = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, strOrder); 

		//-------------------------------- check call log --------------------------------
		int loopIndex = 0;
		while (cur.moveToNext()) {
			loopIndex++;
			// loopIndex is incremented before this test, so at most maxContactsToCheck - 1 rows
			// are read. For example, with 50 only rows 1 to 49 are read. Skipped rows count too.
			if (hashCallLog.size() >= Definitions.maxContacts || loopIndex >= Definitions.maxContactsToCheck) {
				break;
			}
			CallDetails callDetails = new CallDetails();
			callDetails.number = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
			// Rows with a null number or "-2" are skipped before any normalizing.
			if (callDetails.number == null || callDetails.number.equals("-2")) {
				continue;
			}
			callDetails.name = cur.getString(cur.getColumnIndex(CallLog.Calls.CACHED_NAME));
			callDetails.date = cur.getLong(cur.getColumnIndex(CallLog.Calls.DATE));
			// Put in the SIM country's national format, the same form SMS addresses get below.
			callDetails.number = parseToLocalNumber(aContext, callDetails.number);
			callDetails.isEntryFromCallLog = true;

			// Call-log entries never keep a null name. SMS-only entries leave name unset.
			if (callDetails.name == null) { 
				callDetails.name = "";
			}
			
			int uid = callDetails.getContactUid();
			boolean contactExists = hashCallLog.containsKey(uid);
			if (!contactExists) {
				hashCallLog.put(uid, callDetails);
			}
		}
		cur.close();

		//-------------------------------- check sms --------------------------------
		Uri uriSMSURI = Uri.parse("content://sms/");
		// No sort order and no maxContacts cap here, so the map may grow past maxContacts. It is
		// trimmed after sorting.
		cur = aContext.getContentResolver().query(uriSMSURI, null, null, null, null);
		
		loopIndex = 0;
		while (cur.moveToNext()) {
			loopIndex++;
			// As above, at most maxSmsToCheck - 1 rows are read.
			if (loopIndex >= Definitions.maxSmsToCheck) {
				break;
			}
			CallDetails smsDetails = new CallDetails();
			smsDetails.number = parseToLocalNumber(aContext, cur.getString(cur.getColumnIndex("address")));
			if (smsDetails.number == null || smsDetails.number.equals("-2")) {
				continue;
			}
			String date = cur.getString(cur.getColumnIndex("date"));
			// The date column is read as text. A non-numeric value throws NumberFormatException.
			smsDetails.date = Long.parseLong(date);
			int uid = smsDetails.getContactUid();
			CallDetails existingContact = hashCallLog.get(uid);
			if (existingContact == null) {
				hashCallLog.put(uid, smsDetails);
			} else {
				// An existing entry keeps its number and name and only takes the later date. A
				// call-log entry can thus carry an SMS date.
				if (existingContact.date < smsDetails.date) { // update date
				  existingContact.date = smsDetails.date;
				}
			}
		}
		cur.close();
		
		ArrayList<CallDetails> logList = new ArrayList<CallDetails>();
		Collection<CallDetails> values = hashCallLog.values();
		logList.addAll(values);
		Collections.sort(logList, new Comparator<CallDetails>() {

			@Override
			public int compare(CallDetails aCell1, CallDetails aCell2) {
				// Newest first. Long.compare avoids the overflow that subtracting two longs could
				// cause.
				return Long.compare(aCell2.date, aCell1.date);
			}
		});

		// Remove extra enters
		if (logList.size() > Definitions.maxContacts) {
			// Removes from the end down to index maxContacts, leaving exactly maxContacts items.
			// For example, with 25 items and a max of 20, indexes 24 to 20 go.
			for (int i = logList.size()-1; i > Definitions.maxContacts - 1; i--) {
				logList.remove(i);
			}
		}
		return logList;
	}


	/**
	 * Get name of contact via his number
	 * 
	 * @param aContext
	 *            the context
	 * @param aNumber
	 * 
	 * @return contact name (string)
	 */
	public static String getNameViaNumber(Context aContext, String aNumber) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(aNumber));
		Cursor cs = aContext.getContentResolver().query(uri,
				new String[] { PhoneLookup.DISPLAY_NAME },
				PhoneLookup.NUMBER + "=?", new String[] { aNumber }, null);
		// Returns "" when no contact matches the number.
		try {
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				return cs.getString(cs.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			}
			return "";
		} finally {
			cs.close();
		}
	}

	/**
	 * Returns the type of a phone number via get the contact
	 * 
	 * @param aContext
	 *            the context
	 * @param aNumber
	 * 
	 * @return an{@link String}
	 */
	static String getPhoneTypeViaNumber(Context aContext, String aNumber) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(aNumber));
		Cursor cs = aContext.getContentResolver().query(uri,
				new String[] { PhoneLookup.TYPE },
				PhoneLookup.NUMBER + "=?", new String[] { aNumber }, null);
		// Returns "" when no contact matches. Otherwise it returns the TYPE column as text, the
		// form getPhoneTypeLabel parses.
		try {
			if (cs.getCount() > 0) {
				cs.moveToFirst();
				return cs.getString(cs.getColumnIndex(PhoneLookup.TYPE));
			}
			return "";
		} finally {
			cs.close();
		}
	}
	
	/**
	 * This method used to convert number to the national format
	 * of the SIM country
	 * @param aContext
     * @param aPhoneNumber - the number need to convert to local format
	 * @return local format string
     */
	private static String parseToLocalNumber(Context aContext ,String aPhoneNumber){
		// Get the country code from the sim
		TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
		// The region used for parsing is the SIM ISO code upper-cased, e.g. "us" becomes "US".
		// Numbers without a country prefix are read as belonging to that country.
		String countryCode = tm.getSimCountryIso();
		countryCode = countryCode.toUpperCase();
		try {
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			// change to number proto buff
			Phonenumber.PhoneNumber localNumber = phoneUtil
					.parse(aPhoneNumber, countryCode);
			// convert to phone number national format
			aPhoneNumber = phoneUtil.format(localNumber,
					PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
			// trim surrounding whitespace
			aPhoneNumber = aPhoneNumber.trim();

		} catch (NumberParseException e) {
			// On a parse failure the input is returned unchanged.
			System.err.println("NumberParseException was thrown: "
					+ e.toString());
		}
		return aPhoneNumber;

	}

	/**
	 *Run the notification for OS higher or equal to honeycomb
	 *@param aContext - the Application context
	 */
	public static void runNotificationApi11(Context aContext) {
		// Stores the manager in a static field that cancelNotification uses. This method must run
		// first.
		iNotificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
		iNotificationManager.notify(Definitions.notificationId, createNotificationApi11(aContext));
	}

	/**
	 *Cancel the notification
	 *@param aNotificationId - the notification Id
	 */
	public static void cancelNotification(int aNotificationId){
		iNotificationManager.cancel(aNotificationId);
	}

	public static void getNotificationState(){

	}

	/**
	 *get the time zone of the device
	 * @return the time Zone
	 */
	public static long getTimeZone(){
		TimeZone tz = TimeZone.getDefault();
		// Raw offset in milliseconds, without daylight saving time.
		return tz.getRawOffset();
	}

	/**
	 * This method will make a call
	 * @param aContext  - the application context
	 * @param aPhoneNumber - the phone number to call to
	 */
	public static void makeCall(Context aContext, String aPhoneNumber){
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		// NEW_TASK lets a non-activity context such as the application context start the activity.
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		callIntent.setData(Uri.parse("tel:" + aPhoneNumber));
		aContext.startActivity(callIntent);
	}

	/**
	 * This method will send SMS to a the choose phone number
	 * @param aContext  - the application context
	 * @param aPhoneNumber - the destination phone number
	 */
	public static void sendMessage(Context aContext ,String  aPhoneNumber){
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("address", aPhoneNumber);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sendIntent.setType("vnd.android-dir/mms-sms");
		aContext.startActivity(sendIntent);
	}

	public static String getPhoneTypeLabel(Context aContext ,String aPhoneType){
		String typeLabel = "";
		// Three outcomes: "" for empty input, NumberFormatException for non-numeric input, and
		// null for a number not listed below.
		if (!aPhoneType.equals("") && aPhoneType.length() != 0) {
			int type = Integer.parseInt(aPhoneType);
			// unknown types give null
			typeLabel = null;

			switch (type) {
				case Phone.TYPE_HOME:
					typeLabel = (String) Phone.getTypeLabel(
							aContext.getResources(), Phone.TYPE_HOME, "");
					break;
				case Phone.TYPE_MOBILE:
					typeLabel = (String) Phone.getTypeLabel(
							aContext.getResources(), Phone.TYPE_MOBILE, "");
					break;
				case Phone.TYPE_WORK:
					typeLabel = (String) Phone.getTypeLabel(
							aContext.getResources(), Phone.TYPE_WORK, "");
					break;
				case Phone.TYPE_FAX_HOME:
					typeLabel = (String) Phone.getTypeLabel(
							aContext.getResources(), Phone.TYPE_FAX_HOME, "");
					break;
				case Phone.TYPE_PAGER:
					typeLabel = (String) Phone.getTypeLabel(
							aContext.getResources(), Phone.TYPE_PAGER, "");
					break;
				case Phone.TYPE_OTHER:
					typeLabel = (String) Phone.getTypeLabel(
							aContext.getResources(), Phone.TYPE_OTHER, "");
					break;
				case Phone.TYPE_CAR:
					typeLabel = (String) Phone.getTypeLabel(
							aContext.getResources(), Phone.TYPE_CAR, "");
					break;
				case Phone.TYPE_MAIN:
					typeLabel = (String) Phone.getTypeLabel(
							aContext.getResources(), Phone.TYPE_MAIN, "");
					break;
				case Phone.TYPE_WORK_MOBILE:
					typeLabel = (String) Phone.getTypeLabel(
							aContext.getResources(), Phone.TYPE_WORK_MOBILE, "");
					break;
			}
		}
		return typeLabel;
	}

	/**
	 * This method ueses to create a notification for OS higher or equal to honeycomb
	 * @param aContext - the application context.
	 * @return {@link Notification} object to set
	 */
	public static Notification createNotificationApi11(Context aContext){
		Notification notification = new Notification(R.drawable.ic_launcher ,aContext.getString(R.string.app_name) ,System.currentTimeMillis());
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(aContext.getApplicationContext(), CallsLogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(aContext, 0,intent, 0);
		notification.setLatestEventInfo(aContext, aContext.getString(R.string.app_name) ,"Dial or SMS to a recent number", pendingIntent);
		// The custom layout replaces the content set by setLatestEventInfo.
		RemoteViews contentView = new RemoteViews(aContext.getPackageName() ,R.layout.esay_dial_notification_api_11);
		notification.contentView = contentView;
		// An ongoing notification cannot be cleared by the user. It goes away only through
		// cancelNotification(Definitions.notificationId).
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		return notification;

	}

	/*
	 * Use to check the type of the connected network
	 */
	public static String getNetworkMethod(Context aContext) {
		ConnectivityManager connManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo m3G = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Wi-Fi is checked first, so it wins when both networks are connected.
		if (mWifi != null && mWifi.isConnected())
			return "WiFi";
		if (m3G != null && m3G.isConnected())
			return "Cellular";
		return "No Conection";
	}
	
	/**
	 * Return the version code of the application
	 * 
	 * @param aContext
	 *            the context
	 * 
	 * @return version code
	 */
	public static int getAppVersionCode(Context aContext) {
		// Stays 0 when the package lookup fails.
		int  versionCode = 0;
		try {
			versionCode = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Return the version name of the application
	 * 
	 * @param aContext
	 *            the context
	 * 
	 * @return version name
	 */
	public static String getCurrentAppVersionName(Context aContext) {
		// Stays null when the package lookup fails.
		String  versionName = null;
		try {
			versionName = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Save the current app version name
	 * 
	 * @param aContext
	 *            the context
	 * @param aValue
	 *            the string value
	 */
	public static void saveAppVersionName(Context aContext, String aValue) {
		SharedPreferences.Editor pref = aContext.getSharedPreferences("app-pref",
				Context.MODE_PRIVATE).edit();
		// The key must match the one in loadAppVersionName. commit() writes synchronously.
		pref.putString("AppVirsionName", aValue);
		pref.commit();
	}
	
	/**
	 * Load saved app version name
	 * 
	 * @param aContext
	 *            the context
	 * 
	 * @return saved app version name or default value ("")
	 */
	public static String loadAppVersionName(Context aContext) {
		String result = ""; // default message
		SharedPreferences pref = aContext.getSharedPreferences("app-pref",
				Context.MODE_PRIVATE);
		result = pref.getString("AppVirsionName", result);
		return result;
	}
	
	/**
	 * Return the device api
	 * @return the device api level
	 */
	public static int getDeviceApi(){
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Play sound according the given volume and generated vibration
	 *
	 * @param aContext
	 *            the context
	 * @param aVolume
	 *            between 0-1
	 */
	public static void soundAndVibrate(Context aContext, float aVolume) {
		MediaPlayer mMediaPlayer = MediaPlayer.create(aContext,
					R.raw.key_press_sound_effect);
			// set the audio chanel to the music stream
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		// Only zero is tested. Any other volume plays at one fixed level.
		if(aVolume == 0){
			mMediaPlayer.setVolume(0, 0);
		}else{
			mMediaPlayer.setVolume(10, 10);
		}
		mMediaPlayer.setLooping(false);
		// The player is released once the sound has played.
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer aMediaPlayer) {
				aMediaPlayer.release();
			}
		});
			// play the sound
		mMediaPlayer.start();


		// play the vibrator
		Vibrator v = (Vibrator) aContext
					.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 12 ms.
		v.vibrate(12);
	}

	/**
	 * Return the current ringer volume (between 0 to 1)
	 *
     */
	public static float getCurrentRingerVolume(Context aContext){
		AudioManager audio  = (AudioManager) aContext.getSystemService(Context.AUDIO_SERVICE);
		float maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		float currentVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
		// The ring volume as a fraction of its maximum. For example, step 3 of 7 gives about 0.43.
		return currentVolume/maxVolume;
	}
}
