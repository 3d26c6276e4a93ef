/*
 * Receives Getui pass-through messages and decodes the payload bytes as JSON into PushPayLoad. For
 * the WeChat pay flag, it posts an InforefushPay event on the default EventBus: 0 for a success
 * result and -1 for anything else.
 */
package com.pelrevio.superior.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.pelrevio.superior.bean.Constants;
import com.pelrevio.superior.bean.InforefushPay;
import com.pelrevio.superior.bean.PushPayLoad;

import org.greenrobot.eventbus.EventBus;

/**
 * @description 个推的自定义IntentService, 接收透传消息
 */
public class GTService extends GTIntentService {

    //透传消息
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // new String uses the platform default charset, which is UTF-8 on Android.
        String data = new String(msg.getPayload());
        PushPayLoad payLoad = JSON.parseObject(data, PushPayLoad.class);
        // 支付结果: 通知网页跳到订单页
        if (Constants.WEIXIN_PAY.equals(payLoad.flag)) {
            EventBus.getDefault().post(new InforefushPay(Constants.opt_flag_success.equals(payLoad.getResult()) ? 0 : -1));
        }
    }
}
