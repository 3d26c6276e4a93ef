// A small stand-in for the Getui push SDK (com.igexin.sdk), written for this project.
// It has only the members the app calls.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
