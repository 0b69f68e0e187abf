/*
 * Turns card-data broadcasts into pretty-printed JSON for the main screen. The string extra under
 * the card-data key is parsed, re-serialized with four-space indentation and passed to the
 * activity given at construction.
 */
package com.briretix.hr.q5nfcscanner.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briretix.hr.q5nfcscanner.ui.activity.MainActivity;
import com.briretix.hr.q5nfcscanner.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class Q5NFCReceiver extends BroadcastReceiver {

    private Activity activity;

    public Q5NFCReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Malformed JSON in the extra is caught below and only logged, so nothing is shown for
            // that broadcast.
            JSONObject jsonObject = new JSONObject(intent.getStringExtra(Constants.NFC_SCANNER_CARD_DATA));
            ((MainActivity)activity).showBroadCastResult(jsonObject.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
