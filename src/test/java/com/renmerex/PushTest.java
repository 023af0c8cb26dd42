/*
 * Tests push handling inside Robolectric. push sends a broadcast and idles the main looper so the
 * receiver runs, then checks that the receiver started GCMIntentService. It then runs that service
 * on the same intent. The tests afterwards read the posted notification or the stored registration
 * ID.
 */
package com.renmerex;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Manda il broadcast del servizio push e fa girare il servizio che il ricevitore avvia. */
	private void push(Intent intent) {
		app.sendBroadcast(intent.addCategory("com.renmerex"));
		// sendBroadcast only queues delivery. Idling the main looper runs the receiver, so the
		// started service is recorded before it is read.
		ShadowLooper.idleMainLooper();
		Intent avviato = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), avviato.getComponent().getClassName());
		// handleIntent calls onHandleIntent directly on this thread, so its effects are in place
		// when push returns.
		Robolectric.buildIntentService(GCMIntentService.class, avviato).create().handleIntent();
	}

	private Notification notifica() {
		// Reads the notification posted with ID 0. The second push in the first test is expected
		// to replace the first under that same ID.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	@Test
	public void unMessaggioEUnPrezzoDiventanoNotifiche() {
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Nuovo dog sitter vicino a te"));
		Notification notifica = notifica();
		assertEquals(app.getString(R.string.app_name), shadowOf(notifica).getContentTitle());
		assertEquals("Nuovo dog sitter vicino a te", shadowOf(notifica).getContentText());
		assertEquals(R.drawable.app_icon, notifica.icon);
		assertTrue((notifica.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), notifica.sound);
		assertEquals(Loading.class.getName(), shadowOf(notifica.contentIntent).getSavedIntent().getComponent().getClassName());

		// A price extra alone, with no message extra, is expected to become the notification text.
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("price", "12,50 €"));
		assertEquals("12,50 €", shadowOf(notifica()).getContentText());
	}

	@Test
	public void unaRegistrazioneSalvaRegId() {
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91-prova"));
		assertEquals("APA91-prova", app.getSharedPreferences("GCM", Context.MODE_PRIVATE).getString("regId", null));
		assertEquals("APA91-prova", GCMIntentService.RegId);
	}
}
