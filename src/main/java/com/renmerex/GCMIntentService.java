/*
 * Handles Google Cloud Messaging callbacks for the app. When registration succeeds, the id is kept
 * in the static RegId field and also written under "regId" in the private "GCM" preferences file.
 * Each incoming message becomes a system notification, and tapping it opens Loading. Known error
 * ids are only logged, and the remaining callbacks defer to GCMBaseIntentService.
 */
package com.renmerex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "Push Notification";
	/**
	 * Assigned in onRegistered and empty until then.
	 */
	public static String RegId = "";
	@Override
	protected void onError(Context context, String errorId) {

		// Matching is case-insensitive and tolerates null; a null id or one outside these six is
		// silently ignored.
		if ("ACCOUNT_MISSING".equalsIgnoreCase(errorId)) {
			Log.v(TAG, "Error Account Missing");

		} else if ("AUTHENTICATION_FAILED".equalsIgnoreCase(errorId)) {

			Log.v(TAG, "Error Authentication Failed");

		} else if ("INVALID_PARAMETERS".equalsIgnoreCase(errorId)) {

			Log.v(TAG, "Error Invalid Parameters");

		} else if ("INVALID_SENDER".equalsIgnoreCase(errorId)) {

			Log.v(TAG, "Error Invalid Sender");

		} else if ("PHONE_REGISTRATION_ERROR".equalsIgnoreCase(errorId)) {

			Log.v(TAG, "Error Phone Registration Error");

		} else if ("SERVICE_NOT_AVAILABLE".equalsIgnoreCase(errorId)) {

			Log.v(TAG, "Error Service Not Available");

		}

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = "";
		// The "price" extra is the fallback text. If neither extra is present, getStringExtra
		// returns null and the notification is built with null text.
		if(intent.hasExtra("message")){
			message = intent.getStringExtra("message");
		}
		else {			
			message = intent.getStringExtra("price");
		}
		generateNotification(context,message);

	}

	/**
     * Create a notification to inform the user that server has sent a message.
     * @param context 
     * @param message
     */
    private static void generateNotification(Context context, String message) {    	

		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Tapping relaunches the app through the Loading splash screen; request code 0 and flags 0
		// are used for every message.
		PendingIntent contentIntent=PendingIntent.getActivity(context, 0,new Intent(context, Loading.class), 0);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.app_icon)
		.setContentTitle(context.getString(R.string.app_name))
		.setStyle(new NotificationCompat.BigTextStyle()
		.bigText(message))
		.setDefaults(Notification.DEFAULT_VIBRATE)
		.setContentText(message);
		// The default notification sound is added on top of the vibration default set above.
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);
		mBuilder.setContentIntent(contentIntent);
		// A fixed id of 0 means each new message replaces the previous notification rather than
		// adding another.
		mNotificationManager.notify(0, mBuilder.build());
	}

	@Override
	protected void onRegistered(Context context, String regId) {

		RegId = regId;
		Log.v(TAG, "Successfull Registration : " + regId);

		// Uses a separate "GCM" file, not the default preferences that Loading and Register use;
		// commit writes synchronously.
		SharedPreferences pref = getSharedPreferences("GCM",MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("regId", regId);
		edit.commit();

	}

	@Override
	protected void onUnregistered(Context context, String regId) {}

	@Override
	protected String[] getSenderIds(Context context) {
		return super.getSenderIds(context);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		super.onDeletedMessages(context,total);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context,errorId);
	}



}
