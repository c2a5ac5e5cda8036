/*
 * Handles incoming cloud messages on IntentService's worker thread and turns each plain message
 * that has a non-empty "message" extra into a system notification. Deleted and send-error message
 * types are recognised but ignored, and every non-empty extras bundle is logged. Tapping the
 * notification opens NZInitializerActivity with the "payload" extra and clears any activities
 * above it in the task.
 */
package se.dravedex.hammarby.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.hammarby.R;

public class GCMIntentService extends IntentService {
    public GCMIntentService() {
        // IntentService uses this name for its worker thread.
        super("WTSGCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (!extras.isEmpty()) {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                String message = extras.getString("message");
                // payload may be absent; it is then forwarded as null.
                String payload = intent.getStringExtra("payload");
                if (message != null && message.length() > 0) postMessage(message, payload);
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            }
            Log.i("GCM", "GCM Message:" + extras.toString());
        }
    }

    private void postMessage(String message, String payload) {
        // The int cast keeps the low 32 bits of the time, so the id can be negative; for example a
        // time of 4294967396 ms becomes 100. The same id is used as the notification id and the
        // PendingIntent request code, so each notification keeps its own payload under
        // FLAG_UPDATE_CURRENT.
        int notifID = (int)System.currentTimeMillis();
        Context context = getApplicationContext();
        Intent resultIntent = new Intent(context, NZInitializerActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.putExtra("payload", payload);
        PendingIntent pending = PendingIntent.getActivity(context, notifID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Resources res = getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(res.getString(R.string.app_name));
        builder.setContentText(message);
        builder.setContentIntent(pending);
        builder.setWhen(System.currentTimeMillis());
        // The notification is dismissed once the user taps it.
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon));
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        Notification notif = builder.build();
        manager.notify(notifID, notif);
    }
}
