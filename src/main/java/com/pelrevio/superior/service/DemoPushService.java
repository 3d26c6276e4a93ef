package com.pelrevio.superior.service;

import com.igexin.sdk.PushService;

// 个推的推送服务, 交给 PushManager.initialize
public class DemoPushService extends PushService {
}
