/*
 * Flattens grouped AccountOperate entries into one list of account-page rows. The constructor
 * copies each group into adapterData, marks each group's last entry as ItemTypeLast and appends an
 * AccountOperate(true) entry after the group. RecyclerView then calls getItemViewType to choose a
 * divider or a normal row layout, and onBindViewHolder to fill normal rows. getItemCount counts
 * from mData rather than adapterData, so the entry appended after the final group is never shown.
 */
package com.talleren.fastlemon.android_free.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.kmgAndroid.kmgString;
import com.talleren.fastlemon.android_free.Model.AccountOperate;
import com.talleren.fastlemon.android_free.R;

import java.util.ArrayList;
import java.util.List;

public class AccountTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater layoutInflater;
    private final Context mContext;
    private List<List<AccountOperate>> mData ;
    private List<AccountOperate> adapterData;

    /**
     * The adapter keeps the caller's nested list and sets ItemType on its entries. adapterData is
     * built only here, so later changes to the groups do not reach it.
     */
    public AccountTableAdapter(Context context, List<List<AccountOperate>> data){
        mContext = context;
        mData = data;
        layoutInflater = LayoutInflater.from(context);
        notifyDataSetChanged();
        adapterData = new ArrayList<>();
        for (List<AccountOperate> l : mData) {
            // Only index size()-1 is marked, so an empty group marks nothing and still gets an
            // appended entry.
            for(int i=0;i<l.size();i++){
                if(i == l.size()-1){
                    l.get(i).ItemType = ItemType.ItemTypeLast.ordinal();
                }
            }
            adapterData.addAll(l);
            adapterData.add(new AccountOperate(true));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == ItemType.ItemTypeDivider.ordinal()
                ? new DividerViewHolder(layoutInflater.inflate(R.layout.item_account_page_setting_header, parent, false))
                : new AccountViewHolder(layoutInflater.inflate(R.layout.item_account_page_setting, parent, false));
    }

    /**
     * Holders are recycled, so each visibility is set in both branches. A leftover GONE or VISIBLE
     * from an earlier row would otherwise remain.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AccountViewHolder) {
            if(adapterData.get(position).ItemType != ItemType.ItemTypeDivider.ordinal()){
                if(adapterData.get(position).ItemType == ItemType.ItemTypeLast.ordinal()){
                    ((AccountViewHolder)holder).dividerLine.setVisibility(View.GONE);
                }else{
                    ((AccountViewHolder)holder).dividerLine.setVisibility(View.VISIBLE);
                }
                // The top line shows only on the very first row, and the bottom line only when
                // position equals adapterData.size()-1.
                if(position == 0){
                    ((AccountViewHolder)holder).topLine.setVisibility(View.VISIBLE);
                }else{
                    ((AccountViewHolder)holder).topLine.setVisibility(View.GONE);
                }
                if(position == adapterData.size()-1){
                    ((AccountViewHolder)holder).bottomLine.setVisibility(View.VISIBLE);
                }else{
                    ((AccountViewHolder)holder).bottomLine.setVisibility(View.GONE);
                }
                ((AccountViewHolder) holder).titleView.setText(adapterData.get(position).title);
                ((AccountViewHolder) holder).icon.setImageDrawable(mContext.getResources().getDrawable(adapterData.get(position).iconId));
                ((AccountViewHolder)holder).rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        adapterData.get(position).command.run();
                    }
                });
                if(adapterData.get(position).hasNew){
                    ((AccountViewHolder)holder).greenDot.setVisibility(View.VISIBLE);
                }else{
                    ((AccountViewHolder)holder).greenDot.setVisibility(View.GONE);
                }

                // The text is cleared rather than skipped, so a recycled row does not keep another
                // row's version.
                if(!kmgString.isNullOrEmpty(adapterData.get(position).version)){
                        ((AccountViewHolder) holder).version.setText(adapterData.get(position).version);
                }else{
                    ((AccountViewHolder) holder).version.setText("");
                }
                // The gift button is chosen by an exact title match. It runs the same command as
                // tapping the row.
                if("Daily Gift".equals(adapterData.get(position).title)){
                    ((AccountViewHolder) holder).giftButton.setVisibility(View.VISIBLE);
                    ((AccountViewHolder) holder).giftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            adapterData.get(position).command.run();
                        }
                    });
                    // Once checked in, the button is disabled and shows "Preparing".
                    if(adapterData.get(position).hasCheckIn){ // already checked in
                        ((AccountViewHolder) holder).giftButton.setEnabled(false);
                        ((AccountViewHolder) holder).giftButton.setText("Preparing");
                    }
                }else{
                    ((AccountViewHolder) holder).giftButton.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Returns groups plus entries minus one, which is adapterData.size()-1. For example, groups of
     * 3 and 2 give adapterData 3+1+2+1=7 items and a count of 2+5-1=6.
     */
    @Override
    public int getItemCount() {
        int number = 0;
        for (List<AccountOperate> l : mData) {
            number += l.size();
        }
        return mData.size() + number - 1;
    }

    /**
     * ItemTypeLast maps to ItemTypeNormal, so only two view types reach onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return (adapterData.get(position).ItemType == ItemType.ItemTypeDivider.ordinal())
                ? ItemType.ItemTypeDivider.ordinal()
                : ItemType.ItemTypeNormal.ordinal();
    }

    /**
     * Linear search that returns true on the first match. An empty array gives false.
     */
    private boolean isInArray(int position, int[] dividerIndex) {
        boolean check = false;
        for (int i : dividerIndex) {
            if (position == i) {
                check = true;
                break;
            }
        }
        return check;
    }

    /**
     * Ordinals serve both as the stored AccountOperate.ItemType and as RecyclerView view types:
     * Normal 0, Divider 1, Last 2.
     */
    public enum ItemType {
        ItemTypeNormal,
        ItemTypeDivider,
        ItemTypeLast
    }

    /**
     * Looks up every child view once per inflated row, so binding needs no findViewById calls.
     */
    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        Button giftButton;
        ImageView icon;
        View dividerLine;
        View topLine;
        View bottomLine;
        View greenDot;
        TextView version;


        AccountViewHolder(View view) {
            super(view);
            rootView = view;
            giftButton = (Button) rootView.findViewById(R.id.button_gift);
            titleView = (TextView) rootView.findViewById(R.id.cell_title);
            icon = (ImageView) rootView.findViewById(R.id.cell_icon);
            dividerLine = rootView.findViewById(R.id.dividerLine);
            topLine = rootView.findViewById(R.id.topLine);
            bottomLine = rootView.findViewById(R.id.bottomLine);
            greenDot =  rootView.findViewById(R.id.cell_new);
            version = (TextView) rootView.findViewById(R.id.cell_version);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                }
            });
        }
    }

    /**
     * Holds no child views. onBindViewHolder's instanceof check leaves these rows untouched.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        DividerViewHolder(View view) {
            super(view);
        }
    }
}
