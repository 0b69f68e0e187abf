/*
 * Keeps one Q5NFCScanner alive for as long as this service runs. The scanner is built with the
 * service as its context and initialised in onCreate, and onDestroy destroys it before the service
 * itself is torn down. Binding is not offered, so callers can only start the service.
 */
package com.briretix.hr.q5nfcscanner.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briretix.hr.q5nfcscanner.utils.Q5NFCScanner;

public class NFCScanService extends Service {

    private Q5NFCScanner q5NFCScanner;

    @Override
    public void onCreate() {
        super.onCreate();
        q5NFCScanner = new Q5NFCScanner(this);
        q5NFCScanner.init();
    }

    @Override
    public void onDestroy() {
        q5NFCScanner.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so startService is the only way in.
        return null;
    }
}
