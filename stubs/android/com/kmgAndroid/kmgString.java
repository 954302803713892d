// Stand-in for the kmgAndroid helper library, which can't be had: null-safe string checks.
package com.kmgAndroid;

public class kmgString {
    public static boolean IsEqual(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean IsEmpty(String s) {
        return isNullOrEmpty(s);
    }
}
