package com.talleren.fastlemon.android_free.Model;

import android.graphics.drawable.Drawable;

/**
 * One server of the server list: its name, icon, whether it is the chosen one, and what a tap does.
 */
public class CountryCluster {
    public String CountryName;
    public Drawable Icon;
    public boolean onUse;
    public Runnable runnable;

    public CountryCluster(String countryName, Drawable icon, boolean onUse, Runnable runnable) {
        this.CountryName = countryName;
        this.Icon = icon;
        this.onUse = onUse;
        this.runnable = runnable;
    }
}
