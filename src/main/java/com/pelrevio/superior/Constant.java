/*
 * Holds two string constants, each equal to its own name.
 */
package com.pelrevio.superior;

public class Constant {

    /**
     * 账户信息SP常量
     */
    public static final String NOTO_URL = "NOTO_URL";//通知URL

    public static final String KEY_HAS_GUIDE = "KEY_HAS_GUIDE";

}
