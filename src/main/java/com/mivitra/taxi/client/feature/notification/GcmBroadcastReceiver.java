package com.mivitra.taxi.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM pushes (com.google.android.c2dm.intent.RECEIVE) and hands them, extras and all, to
 * NotificationService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NotificationService.class).putExtras(intent));
    }
}
