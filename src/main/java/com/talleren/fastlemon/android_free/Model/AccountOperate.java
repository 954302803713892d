/*
 * Holds one row of the account list for AccountTableAdapter; the row's ItemType ordinal tells
 * command rows from dividers.
 */
package com.talleren.fastlemon.android_free.Model;

import com.talleren.fastlemon.android_free.Adapter.AccountTableAdapter;

/**
 * One row of the account page: a command with its title and icon, or a divider between groups.
 */
public class AccountOperate {
    public String title;
    public int iconId;
    public boolean hasCheckIn;
    public boolean hasNew;
    public Runnable command;
    public String version;
    /**
     * Stored as an ordinal, so reordering AccountTableAdapter.ItemType changes what existing rows
     * mean.
     */
    public int ItemType = AccountTableAdapter.ItemType.ItemTypeNormal.ordinal();

    public AccountOperate(String title, int iconId, boolean hasCheckIn, boolean hasNew, Runnable command) {
        this.title = title;
        this.iconId = iconId;
        this.hasCheckIn = hasCheckIn;
        this.hasNew = hasNew;
        this.command = command;
    }

    /**
     * Leaves title, icon and command at their defaults; passing false gives an empty normal row.
     */
    public AccountOperate(boolean isDivider) {
        if (isDivider) {
            ItemType = AccountTableAdapter.ItemType.ItemTypeDivider.ordinal();
        }
    }

    public void SetVersionText(String version) {
        this.version = version;
    }
}
