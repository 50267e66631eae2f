/*
 * Schedules journal reminders with AlarmManager and turns each fired alarm into a notification
 * with snooze and dismiss actions. postReminder sets an alarm that starts this service;
 * onStartCommand reads the action-kind extra and either shows the notification, reposts the alarm
 * after a snooze, or cancels it. The notification id is the journal id cast to int, so snooze and
 * dismiss cancel exactly what showNotification posted.
 */
package com.galdazo.notifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.galdazo.android.R;
import com.galdazo.data.Contract;

public class ReminderService extends Service {

	private static final String[] PROJECTION = new String[] { "_id", "title", "subtitle"};
	
	private static final String INTENT_DISMISS = "com.galdazo.intent.notify.dismiss.reminder";
	private static final String INTENT_NOTIFICATION = "com.galdazo.intent.notify.reminder";
	private static final String INTENT_SNOOZE = "com.galdazo.intent.notify.snooze.reminder";
	private static final String ID_ARG = "id_arg";
	private static final String INTENT_ACTION_KIND = "action_kind";
	
	private NotificationManager mNotifier;
	
	/**
	 * PendingIntent matching ignores extras, so each journal's intents use its id as request code
	 * and each kind its own action.
	 */
	public static void postReminder(Context c, long journalId, long timeInMillis) {
		AlarmManager am = (AlarmManager) c.getSystemService(ALARM_SERVICE);
		Intent service = new Intent(c, ReminderService.class);
		service.putExtra(ID_ARG, journalId);
		service.putExtra(INTENT_ACTION_KIND, INTENT_NOTIFICATION);
		service.setAction(INTENT_NOTIFICATION);
		PendingIntent pi = PendingIntent.getService(c, (int) journalId, service, PendingIntent.FLAG_ONE_SHOT);
		// RTC fires at a wall-clock time but does not wake a sleeping device; the alarm is then
		// delivered when the device next wakes.
		am.set(AlarmManager.RTC, timeInMillis, pi);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mNotifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Dispatch goes by the extra, not by the action, although both carry the same string; an
		// unknown kind just stops the service.
		if(INTENT_NOTIFICATION.equals(intent.getStringExtra(INTENT_ACTION_KIND))) {
			showNotification(intent.getLongExtra(ID_ARG, 0));
		}
		else if(INTENT_SNOOZE.equals(intent.getStringExtra(INTENT_ACTION_KIND))) {
			final long id = intent.getLongExtra(ID_ARG, 0);
			// Removes the current notification before rescheduling; the new alarm fires 300000 ms
			// after now and shows a fresh notification built from the journal's current data.
			mNotifier.cancel((int)id);
			// snooze for five minutes
			postReminder(this, intent.getLongExtra(ID_ARG, 0), System.currentTimeMillis()+300000L);
		}
		else if(INTENT_DISMISS.equals(intent.getStringExtra(INTENT_ACTION_KIND))) {
			final long id = intent.getLongExtra(ID_ARG, 0);
			mNotifier.cancel((int)id);
		}
		// stopSelf(startId) stops the service only if no newer start request has arrived, and
		// START_NOT_STICKY keeps the system from restarting it after a kill.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void showNotification(long id) {
		Uri uri = ContentUris.withAppendedId(Contract.Journals.CONTENT_URI, id);
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(uri, PROJECTION, null, null, null);
		// If the journal row is gone, nothing is shown and the cursor is only closed.
		if(cursor.moveToFirst()) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			String subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
			
			cursor.close();
			
			Intent open = new Intent(Intent.ACTION_VIEW);
			open.addCategory(Intent.CATEGORY_DEFAULT);
			// The open intent differs per journal by its data URI, which is why its pending intent
			// can use the constant request code 0.
			open.setData(Uri.parse("galdazo://journal/"+id));
			open.putExtra("FromShortCut", true);
			
			Intent snooze = new Intent(this, ReminderService.class);
			snooze.putExtra(ID_ARG, id);
			snooze.putExtra(INTENT_ACTION_KIND, INTENT_SNOOZE);
			snooze.setAction(INTENT_SNOOZE);
			
			Intent close = new Intent(this, ReminderService.class);
			close.putExtra(ID_ARG, id);
			close.putExtra(INTENT_ACTION_KIND, INTENT_DISMISS);
			close.setAction(INTENT_DISMISS);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ico_launcher));
			builder.setSmallIcon(R.drawable.ico_stat_notify);
			builder.setContentTitle(title);
			builder.setContentText(subtitle);
			// Auto-cancel removes the notification when its content is tapped; the action buttons
			// rely instead on the service cancelling it by id.
			builder.setAutoCancel(true);
			builder.addAction(R.drawable.ico_dialog_reminder_time, getResources().getString(R.string.snooze), PendingIntent.getService(this, (int) id, snooze, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT));
			builder.addAction(R.drawable.ico_dialog_reminder_time, getResources().getString(R.string.dismiss), PendingIntent.getService(this, (int) id, close, PendingIntent.FLAG_UPDATE_CURRENT));
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
			mNotifier.notify((int)id, builder.build());
		} else {
			cursor.close();
		}
		
	}

}
