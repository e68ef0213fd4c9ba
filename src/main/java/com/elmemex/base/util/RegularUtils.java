package com.elmemex.base.util;

import java.util.regex.Pattern;

public class RegularUtils {
    // Mainland China mobile number: 11 digits starting with 13-19.
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    // 6 to 16 letters or digits.
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean validatePhoneNumber(String s) {
        // A null input counts as invalid instead of throwing, and matches() must cover the whole
        // string.
        return s != null && PHONE.matcher(s).matches();
    }

    public static boolean isPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }
}
