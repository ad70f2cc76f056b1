package com.dalvitor.dalvitor_mobile_android.core.service.utility;

public class StringUtils {
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * Keeps only what a dialer needs: digits and a leading "+".
     */
    public static String convertPhoneNumber(String phoneNumber) {
        return phoneNumber.replaceAll("[^0-9+]", "");
    }

    /**
     * Adds "http://" when the address has no scheme.
     */
    public static String convertUrl(String url) {
        String trimmedUrl = url.trim();
        return trimmedUrl.contains("://") ? trimmedUrl : "http://" + trimmedUrl;
    }
}
