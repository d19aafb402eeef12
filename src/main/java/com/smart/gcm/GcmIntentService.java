package com.smart.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.smart.church.MainActivity;
import com.smart.church.R;
import com.smart.data.CPushNotification;

public class GcmIntentService extends IntentService {
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	/**
	 * This counter is static, so ids keep rising across intents within one process. It starts at
	 * 0, so the first notification gets id 1, and a new process starts over at 1.
	 */
	private static int mNotificationId = 0;

	public GcmIntentService() {
		super("GcmIntentService");
	}
	
	private static int getNotificationId() {
		return ++mNotificationId;
	}

	/*
	 * Parses the pushed message from the intent's extras and posts it as a
	 * notification. If the message links to content, tapping the notification
	 * opens MainActivity with the parsed notification attached.
	 */

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// Without extras nothing is posted, but the wake lock is still released below.
		if (extras != null) {
			// Read results from the intent's extras
			int id = getNotificationId();
			CPushNotification notification = PushNotificationParser.parse(extras);
			
			// API 21 and up gets the dedicated small notification icon; older versions reuse the
			// launcher icon.
			boolean isLollipop = Build.VERSION.SDK_INT >= 21;

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(isLollipop ? R.drawable.ic_notification_small : R.drawable.ic_launcher_small).setAutoCancel(true);
			

			Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			mBuilder.setLargeIcon(largeIcon);
			mBuilder.setContentTitle(getString(R.string.app_name));
			
			mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.getMessage()));
			mBuilder.setContentText(notification.getMessage());
			
			Intent resultIntent;
			// A link type of 0 or below means tapping only dismisses the notification.
			if (notification.getLinkType() > 0) {
				resultIntent = new Intent(this, MainActivity.class);
				resultIntent.putExtra("notification", notification);
				resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resultIntent.setAction(Intent.ACTION_MAIN);
			}
			else {
				// return empty intent. Goal is to see the notification and do nothing else
				resultIntent = new Intent();
			}
			// The notification id doubles as the request code, so each notification keeps its own
			// PendingIntent and extras instead of replacing an earlier one. FLAG_ONE_SHOT lets the
			// intent fire only once.
			PendingIntent contentIntent = PendingIntent.getActivity(
				    this, id, resultIntent,
				    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(id, mBuilder.build());
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}
}
