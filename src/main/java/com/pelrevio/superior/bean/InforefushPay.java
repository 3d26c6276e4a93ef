/*
 * Wraps a single int pay result code set at construction.
 */
package com.pelrevio.superior.bean;

// 表示传递过来的支付结果是 ： 成功与失败 
public class InforefushPay {

    private int paycode;

    public InforefushPay(int paycode) {
        this.paycode = paycode;
    }
}
