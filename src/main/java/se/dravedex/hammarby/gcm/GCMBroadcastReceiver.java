package se.dravedex.hammarby.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push message (com.google.android.c2dm.intent.RECEIVE) and hands it on to
 * GCMIntentService, which posts it as a notification.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reuses the received intent with its action and extras, and only sets GCMIntentService as
        // its target.
        context.startService(intent.setComponent(new ComponentName(context, GCMIntentService.class)));
    }
}
