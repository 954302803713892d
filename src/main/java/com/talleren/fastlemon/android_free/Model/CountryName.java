package com.talleren.fastlemon.android_free.Model;

import com.talleren.fastlemon.android_free.R;

/**
 * The country of a server name that the VPN core lists: its country code and icon. A name it does
 * not know keeps the name as its code and gets the plain icon.
 */
public class CountryName {
    private static final String[] Names = {"USA", "Japan", "Germany", "UK", "Singapore"};
    private static final String[] Codes = {"US", "JP", "DE", "GB", "SG"};
    private static final int[] Icons = {R.drawable.flag_us, R.drawable.flag_jp, R.drawable.flag_de,
            R.drawable.flag_gb, R.drawable.flag_sg};

    private final String code;
    private final int icon;

    private CountryName(String code, int icon) {
        this.code = code;
        this.icon = icon;
    }

    public static CountryName GetByName(String name) {
        for (int i = 0; i < Names.length; i++) {
            if (Names[i].equalsIgnoreCase(name) || Codes[i].equalsIgnoreCase(name)) {
                return new CountryName(Codes[i], Icons[i]);
            }
        }
        return new CountryName(name, R.drawable.flag_unknown);
    }

    public String CountryCode() {
        return code;
    }

    public int countryIcon() {
        return icon;
    }
}
