/*
 * Lists one row per PointsSummary, showing available points, expiring points and a restaurant name
 * resolved through the id-to-name map from MenuSyncManager. Rows reuse recycled views by keeping a
 * PointsViewHolder in the view tag, so only the texts are reset on each bind.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Map;

import app.account.MenuSyncManager;
import app.model.PointsSummary;

public class LoyaltyPointsAdapter extends BaseAdapter {
    /**
     * Backing list; null is allowed and gives a count of zero.
     */
    ArrayList<PointsSummary> items;
    private LayoutInflater inflater = null;
    Map<Integer, String> restNames;

    public LoyaltyPointsAdapter(ArrayList<PointsSummary> summaries, Context context) {
        this.items = summaries;
        inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        MenuSyncManager restManager = new MenuSyncManager(context);
        // The name map is loaded once at construction, so later changes to restaurant data are not
        // picked up by this adapter.
        restNames = restManager.getIdNameMap();

    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // With a null list this returns the position itself, but getCount is 0 then, so the list
        // should not ask.
        return items != null ? items.get(i) : i;
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids change whenever the list changes order.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final PointsViewHolder holder;
        // Only a new row inflates the layout and looks up its three views; recycled rows take the
        // holder from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.listview_lp4allrest_layout, viewGroup, false);
            holder = new PointsViewHolder();
            holder.pointsText = (TextView) view.findViewById(R.id.txtViewAvailablePoint);
            holder.expiringText = (TextView) view.findViewById(R.id.txtViewPointExpIn30Days);
            holder.restNameText = (TextView) view.findViewById(R.id.txtViewRestName);
            view.setTag(holder);
        } else {
            holder = (PointsViewHolder) view.getTag();
        }

        PointsSummary ps = items.get(i);
        holder.pointsText.setText(String.valueOf(ps.getAvailablePoints()));
        holder.expiringText.setText(String.valueOf(ps.getExpiringPoints()));
        // A restaurant id missing from restNames gives null, which is passed as the text.
        holder.restNameText.setText(restNames.get(ps.getRestaurantId()));
        return view;
    }

    private static class PointsViewHolder {
        TextView pointsText;
        TextView expiringText;
        TextView restNameText;

    }


}
