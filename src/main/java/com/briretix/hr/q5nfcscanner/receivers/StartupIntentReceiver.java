/*
 * Starts the scanning service whenever a broadcast this receiver is registered for arrives,
 * ignoring the received intent's contents.
 */
package com.briretix.hr.q5nfcscanner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briretix.hr.q5nfcscanner.services.NFCScanService;

public class StartupIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        Intent intent = new Intent(context, NFCScanService.class);
        context.startService(intent);
    }
}
