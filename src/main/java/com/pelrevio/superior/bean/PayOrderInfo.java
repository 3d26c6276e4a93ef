/*
 * Holds the order-pay reply that PayUtils parses with fastjson: an operation flag, a message that
 * is shown when the flag is not success, and the WeChat pay parameters that are passed on to the
 * WeChat call.
 */
package com.pelrevio.superior.bean;

import com.alibaba.fastjson.annotation.JSONField;

// 订单微信支付参数接口的返回
public class PayOrderInfo {

    private String op_flag;
    private String info;
    private PayParams payParams;

    public String getOp_flag() {
        return op_flag;
    }

    public void setOp_flag(String op_flag) {
        this.op_flag = op_flag;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    // 微信支付参数
    public static class PayParams {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * The JSON key is package, which is a Java keyword, so this annotation maps that key onto
         * packageValue.
         */
        @JSONField(name = "package")
        public String packageValue;//返回的字段名是 package
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
