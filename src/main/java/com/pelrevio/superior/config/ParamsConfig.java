/*
 * Holds the IDs and keys for the customer-service, WeChat and QQ integrations as string constants.
 */
package com.pelrevio.superior.config;

/**
 * @description: 参数配置中心
 */


public class ParamsConfig {

    /**
     * 小能常量参数配置
     */
    public static final String XIAONENG_ID = "YOUR_XIAONENG_ID";
    public static final String XIAONENG_KEY = "YOUR_XIAONENG_KEY";
    public static final String XIAONENG_KEFU_ID = "YOUR_XIAONENG_KEFU_ID";

    /**
     * 微信公众号参数配置
     */
    public static final String WEIXI_APP_ID = "YOUR_WEIXIN_APP_ID";


    /**
     * qq客户端登录对应交互连接信息
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
