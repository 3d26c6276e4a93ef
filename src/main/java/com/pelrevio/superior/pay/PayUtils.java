/*
 * Posts the order id to the order-pay endpoint and parses the reply into PayOrderInfo. On a
 * success flag it hands the pay parameters to the WeChat call and reports payConfirm. On any other
 * flag it shows the server's message and reports payFail, and a failed request also reports
 * payFail. The listener is chosen by one branch per reply, so each response fires exactly one of
 * the two callbacks.
 */
package com.pelrevio.superior.pay;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.pelrevio.superior.MyApp;
import com.pelrevio.superior.bean.Constants;
import com.pelrevio.superior.bean.PayOrderInfo;
import com.pelrevio.superior.config.IpConfig;
import com.pelrevio.superior.http.HttpHelpImp;
import com.pelrevio.superior.http.HttpManager;
import com.pelrevio.superior.http.OkHttpListener;
import com.pelrevio.superior.tool.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * @description 微信支付: 先向服务器取订单的支付参数, 再调起微信
 */
public class PayUtils {

    private Activity activity;
    private PayListener listener;

    public PayUtils(Activity activity, PayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay(String orderId) {
        HttpHelpImp httpHelpImp = new HttpHelpImp(MyApp.getSingleInstance(), IpConfig.Order_Pay_Superior);
        Map<String, String> m = new HashMap<>();
        m.put("orderId", orderId);
        // The map is sent as one form field whose value is its JSON, for example
        // requestmodel={"orderId":"7"}, as PayTest checks.
        httpHelpImp.setPostParams(HttpManager.REQUESTMODEL, m);
        HttpManager.httpPost(httpHelpImp, activity, new OkHttpListener() {
            @Override
            public void onSuccess(int status, String response) {
                PayOrderInfo info = JSON.parseObject(response, PayOrderInfo.class);
                // The constant is placed first so that a missing op_flag counts as failure instead
                // of throwing.
                if (Constants.opt_flag_success.equals(info.getOp_flag())) {
                    Utils.payWEIXIN(Utils.registerWeiXin(activity), info.getPayParams());
                    // payConfirm only means WeChat was started. The actual paid or failed outcome
                    // arrives separately, as the push that GTService handles.
                    listener.payConfirm();
                } else {
                    Utils.Toast(info.getInfo());
                    listener.payFail();
                }
            }

            @Override
            public void onFail(int status, String response) {
                // super.onFail keeps the base listener's own failure handling before payFail is
                // reported.
                super.onFail(status, response);
                listener.payFail();
            }
        });
    }
}
