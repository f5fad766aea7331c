/*
 * Pairs each status reported for an ad with a numeric code and a text message, grouped by leading
 * digit: 1xxx request and permission problems, 2xxx preload results, 3xxx presentation events,
 * 5xxx context and network failures, and -1 for an unknown state.
 */
package com.cysarel.common;

/**
 * 所定义的Ad的常用的一些常量status_code
 */
public enum AdStatus {
    REQUEST_ERROR(1001, "request constructed error"),
    REQUEST_PARAMS_ERROR(1002, "request parameters error."),
    REQUIRE_STORAGE_PERMISSION(1003, "files read and write operations failed"),
    REQUIRE_PHONE_PERMISSION(1004, "lack of READ_PHONE_STATE"),

    PRELOAD_PAYLOAD_SUCCESS(2001, "payload has been loaded"),
    PRELOAD_FINISHED(2002, "preload finished"),
    PRELOAD_BATE_TEST(2003, "internal test"),
    PRELOAD_FILLED(2004, "ads has filled"),
    PRELOAD_NO_AD(2005, "no ad"),

    PRESENT_VIDEO_START(3001, "video start"),
    PRESENT_VIDEO_FINISHED(3002, "video finished"),
    PRESENT_SUCCESSFUL(3003, "ad has been presented"),
    PRESENT_ERROR_NOT_PRELOADED(3004, "ad hasn't got ready"),
    PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED(3005, "landing page install button clicked"),
    PRESENT_ERROR_REPEATED_DISPLAY(3006, "ad is showing, should not show it again."),

    CONTEXT_UNINITIALIZED(5001, "context is null"),
    NETWORK_ERROR(5002, "network error"),
    UNKNOWN(-1, "UNKNOWN state");

    private static final String CLASS_NAME = AdStatus.class.getName();

    /**
     * Public and not final, so any caller can read or reassign it.
     */
    public int code;
    private String message;


    AdStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the message rather than the constant name, so logging shows text such as "no ad".
     */
    @Override
    public String toString() {
        return message;
    }

}
