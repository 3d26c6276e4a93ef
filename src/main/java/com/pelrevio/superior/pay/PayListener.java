/*
 * Outcome callbacks that PayUtils fires after it fetches an order's WeChat pay parameters.
 */
package com.pelrevio.superior.pay;

// 支付结果监听
public interface PayListener {

    void paySuccess();

    void payCancel();

    void payFail();

    //已调起微信支付
    void payConfirm();
}
