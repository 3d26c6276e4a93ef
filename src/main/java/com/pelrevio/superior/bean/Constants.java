/*
 * String constants for pay and push message values: the notification and transmission message
 * kinds, an opt refresh value, model names for order-related screens, and the four result flags
 * success, fail, error and warn.
 */
package com.pelrevio.superior.bean;

public class Constants {
    public static final String WEIXIN_PAY = "payCash";
    // 1:通知; 2:透传
    public static final String Getui_notification = "notification";
    public static final String Getui_transmission = "transmission";

    /**
     * Shares the Getui_ prefix but names an opt value rather than a model.
     */
    public final static String Getui_opt_refresh = "refresh";

    //通道废
    public static final String Getui_food_manager = "foodManager";
    //实时信息刷新
    public static final String Getui_Price = "priceMonitor";

    //刷新新的订单信息
    public static final String Getui_model_order = "order";
    //刷新finish信息
    public static final String Getui_model_evaluate = "evaluate";

    //未确认订单
    public static final String Getui_model_unhandleOrder = "unhandleOrder";

    //未完成订单
    public static final String Getui_model_unFinishOrder = "unFinishOrder";

    //示重到账提醒
    public static final String Getui_model_ansferOrdeAlert = "ansferOrdeAlert";

    //标签打印
    public static final String Getui_model_shipLabel = "shipLabel";

    /**
     * Three more model names in the same Getui_model_ group as those above.
     */
    public static final String Getui_model_prepareOrder = "prepareOrder";
    public static final String Getui_model_makecat = "makecat";
    public static final String Getui_model_sure = "toSure";
//返回的模板类型
    public static final String opt_flag_success = "success";
    public static final String opt_flag_fail = "fail";
    public static final String opt_flag_error = "error";
    public static final String opt_flag_warn = "warn";

}
