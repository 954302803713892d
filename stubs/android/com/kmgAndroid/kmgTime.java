// Stand-in for the kmgAndroid helper library, which can't be had: the current time.
package com.kmgAndroid;

import java.util.Date;

public class kmgTime {
    public static Date Now() {
        return new Date();
    }
}
