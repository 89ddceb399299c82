package com.talrivo;

/**
 * Server address and currency shared by every screen. srvpath is a setting: the system property
 * "talrivo.srvpath" (default: the shop server on this machine, port 8080); it always ends in "/".
 */
public class Util {
    public static String srvpath = withSlash(System.getProperty("talrivo.srvpath", "http://127.0.0.1:8080/"));
    public static String userEmail = "";

    public static String getSrvpath() {
        return srvpath;
    }

    public static double getCurrencyValue() {
        return 1.0;
    }

    public static String getCurrencysymbol() {
        return "Rs";
    }

    private static String withSlash(String path) {
        return path.endsWith("/") ? path : path + "/";
    }
}
