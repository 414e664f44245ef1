/*
 * Builds every service URL once, when the class loads, from one base address that a system
 * property can replace; setting the property after the class has loaded changes nothing.
 */
package com.dorvizo.qixun.config;

/**
 * 服务地址: 指向本机, 可用系统属性 qixun.server 改写.
 */
public class ApiConfig {
    private static final String SERVER = System.getProperty("qixun.server", "http://localhost:8080");

    public static final String debugUrl = SERVER + "/debug";
    public static final String releaseUrl = SERVER + "/api";
    public static final String homeUrlCn = SERVER + "/cn/index.html";
    public static final String homeUrlEn = SERVER + "/en/index.html";
    public static final String versionUrlCn = SERVER + "/cn/version";
    public static final String versionUrlEn = SERVER + "/en/version";
}
