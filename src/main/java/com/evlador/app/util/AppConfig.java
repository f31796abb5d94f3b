/*
 * Mutable static state shared app-wide: login token and flag, WeChat credentials, and the last
 * coordinates.
 */
package com.evlador.app.util;

/**
 * 全局配置：登录状态、微信授权信息与当前位置
 */
public class AppConfig {
    public static String token = "";
    public static boolean isLogin = false;
    public static String wxOpenId = "";
    public static String wxAccessToken = "";
    public static double latitude;
    public static double longitude;
}
