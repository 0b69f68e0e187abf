/*
 * Main screen that starts NFCScanService and shows results in the R.id.result text view. A
 * Q5NFCReceiver, built with this activity, is registered for the
 * Constants.Q5_NFC_RECEIVER_LISTENER action while the activity exists. The scanner lives in the
 * started service rather than here, so it keeps running after this screen is destroyed until the
 * service is stopped.
 */
package com.briretix.hr.q5nfcscanner.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.briretix.hr.q5nfcscanner.R;
import com.briretix.hr.q5nfcscanner.receivers.Q5NFCReceiver;
import com.briretix.hr.q5nfcscanner.services.NFCScanService;
import com.briretix.hr.q5nfcscanner.utils.Constants;

public class MainActivity extends Activity {

    private Q5NFCReceiver q5NFCReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, NFCScanService.class));
        q5NFCReceiver = new Q5NFCReceiver(this);
        // Registered in onCreate and unregistered in onDestroy; keep the two paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(q5NFCReceiver, new IntentFilter(Constants.Q5_NFC_RECEIVER_LISTENER));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(q5NFCReceiver);
        super.onDestroy();
    }

    /**
     * Replaces the whole text, so only the most recent result stays on screen.
     */
    public void showBroadCastResult(String result) {
        ((TextView) findViewById(R.id.result)).setText(result);
    }
}
