/*
 * Shows one row per CountryCluster with its name and icon, plus a check icon when the cluster is
 * in use. Tapping a row runs that cluster's runnable. The adapter keeps the caller's list by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.talleren.fastlemon.android_free.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.talleren.fastlemon.android_free.Model.CountryCluster;
import com.talleren.fastlemon.android_free.R;

import java.util.List;

public class ServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater layoutInflater;
    private final Context mContext;
    private List<CountryCluster> adapterData;

    public ServerListAdapter(Context context, List<CountryCluster> data){
        mContext = context;
        adapterData = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row uses item_choose_server.
        return new ServerListAdapter.ServerListViewHolder(layoutInflater.inflate(R.layout.item_choose_server, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ServerListViewHolder) {
            ((ServerListViewHolder) holder).name.setText(adapterData.get(position).CountryName);
            ((ServerListViewHolder) holder).icon.setImageDrawable(adapterData.get(position).Icon);
            // Both branches set visibility because a recycled holder may still show the check icon
            // from another cluster.
            if(adapterData.get(position).onUse){
                ((ServerListViewHolder) holder).choosedIcon.setVisibility(View.VISIBLE);
            }
            else{
                ((ServerListViewHolder) holder).choosedIcon.setVisibility(View.GONE);
            }

            ((ServerListViewHolder)holder).rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    adapterData.get(position).runnable.run();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return adapterData.size();
    }

    /**
     * Caches the icon, name and check-icon views of one inflated row.
     */
    public static class ServerListViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView name;
        ImageView choosedIcon;

        ServerListViewHolder(View view) {
            super(view);
            rootView = view;
            icon = (ImageView) rootView.findViewById(R.id.icon);
            name = (TextView) rootView.findViewById(R.id.name);
            choosedIcon = (ImageView) rootView.findViewById(R.id.icon_choose);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                }
            });
        }
    }

}
