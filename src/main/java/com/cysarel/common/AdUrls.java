/*
 * Builds the ads endpoint by appending a fixed path to baseUrl.
 */
package com.cysarel.common;

public class AdUrls {

    static String baseUrl = "https://ad-engine.example";

    public static String getAdsUrl() {
        return baseUrl + "/v1/android/ads";
    }

}
