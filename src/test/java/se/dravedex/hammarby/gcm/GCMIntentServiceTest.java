/*
 * Tests the push path from broadcast to notification. push builds a RECEIVE broadcast carrying a
 * message and an optional message_type. deliver sends it under the C2D_MESSAGE permission, idles
 * the main looper so the receiver runs, and then runs the service start that the receiver asked
 * for through GCMIntentService by hand. Each test then checks which notifications the manager's
 * shadow recorded.
 */
package se.dravedex.hammarby.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravedex.hammarby.Manifest;
import se.dravedex.hammarby.NZInitializerActivity;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Context m_context = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of this manager records every posted notification, and each test begins with
	 * none.
	 */
	private final NotificationManager m_manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void messageBecomesNotificationThatOpensTheApp() {
		// An ordinary message with a payload becomes exactly one notification, and tapping it must
		// open the initializer with the same payload extra.
		deliver(push(null, "Matchen börjar 15.00").putExtra("payload", "match:2"));

		assertEquals(1, shadowOf(m_manager).size());
		Notification notification = shadowOf(m_manager).getAllNotifications().get(0);
		assertEquals("Hammarby", shadowOf(notification).getContentTitle().toString());
		assertEquals("Matchen börjar 15.00", shadowOf(notification).getContentText().toString());
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(NZInitializerActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("match:2", opened.getStringExtra("payload"));
	}

	@Test
	public void otherMessageTypesAndEmptyMessagesPostNothing() {
		// Deleted and send-error messages, and an ordinary message with empty text, must all post
		// nothing.
		deliver(push(GoogleCloudMessaging.MESSAGE_TYPE_DELETED, "Borttagna"));
		deliver(push(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR, "Fel"));
		deliver(push(null, ""));
		assertTrue(shadowOf(m_manager).getAllNotifications().isEmpty());
	}

	private Intent push(String messageType, String message) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(m_context.getPackageName()).putExtra("message", message);
		// A null type leaves message_type out, which is how an ordinary message arrives.
		return messageType == null ? intent : intent.putExtra("message_type", messageType);
	}

	/**
	 * Sends the message as GCM does, to the app that holds its C2D_MESSAGE permission; the host
	 * starts no service, so the test runs the one that the receiver started.
	 */
	private void deliver(Intent intent) {
		m_context.sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Checking the component first makes a wrong or missing service start fail with a clear
		// assertion before it is run.
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}
}
