// A small stand-in for the Getui push SDK (com.igexin.sdk), written for this project.
// It has only the members the app calls. A transmission message is delivered the way the SDK
// would: start the registered intent service with the payload bytes under EXTRA_PAYLOAD.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    public static final String EXTRA_PAYLOAD = "payload";

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GTTransmitMessage msg = new GTTransmitMessage();
        msg.setPayload(intent.getByteArrayExtra(EXTRA_PAYLOAD));
        onReceiveMessageData(this, msg);
    }

    // 透传消息
    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
}
