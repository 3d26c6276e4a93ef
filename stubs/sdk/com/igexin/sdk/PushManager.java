// A small stand-in for the Getui push SDK (com.igexin.sdk), written for this project.
// It has only the members the app calls; no push server is reached.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static PushManager instance;

    // 注册的自定义 IntentService, 透传消息投递给它
    private Class<?> pushIntentService;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    // 启动推送服务
    public void initialize(Context context, Class<?> serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        this.pushIntentService = intentServiceClass;
    }

    public Class<?> getPushIntentService() {
        return pushIntentService;
    }
}
