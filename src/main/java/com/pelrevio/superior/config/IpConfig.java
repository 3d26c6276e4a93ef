/*
 * Picks the server base URLs once, in a static initializer, and builds endpoint URLs from them.
 */
package com.pelrevio.superior.config;

public class IpConfig {


    public static String BASE_IP;
    public static String BASE_IPS;
    // 接口总路径的配置

    public static final String[] huanJingText = {"开发", "测试", "正式"};
    public static final String[] resource = {

            "http://dev.shop.example",//0, 开发测试公网域名
            "http://app.shop.example",//1测试
            "https://u.shopmobile.example", //2正式
            "https://m.shop.example"//3生产环境
    };


    public static final String SHIANYUN = "http://a.zhuisuyun.net/wap/";
    static {
        // 环境固定为正式环境
        final String huanJing = "2";
        // huanJing is the constant "2", so BASE_IP and BASE_IPS become resource[2] and
        // resource[3]. This block must stay above the endpoint constants, because static
        // initializers run in source order and the endpoints would otherwise start with "null".
        if ("2".equals(huanJing)) {
            BASE_IP = resource[2];
            BASE_IPS = resource[3];
        } else {
            BASE_IP = resource[1];
            BASE_IPS = resource[1];
        }
    }

    /**+
     * 微信支付
     */
    public static final String Order_Pay_Superior = BASE_IPS + "/pelrevio/order_pay_for_superior.json";
    /**
     * 版本升级
     */
    public static final String VERSION_UPDATE = BASE_IP + "/pelrevio/version.json";
}
