/*
 * Turns a list of DeliveryAddress entries into spinner rows that show each entry's title in the
 * Poppins regular font. Each row is inflated once and then reused through a view holder kept in
 * the row's tag.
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

import app.util.AppUtil;
import app.model.DeliveryAddress;

public class CompanyListAdapter extends BaseAdapter {
    ArrayList<DeliveryAddress> companies;
    LayoutInflater inflater = null;
    Context context = null;
    public CompanyListAdapter(Context context, ArrayList<DeliveryAddress> companies){
        this.companies = companies;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the spinner shows no rows instead of failing on size().
        return (companies != null)? companies.size():0;
    }

    @Override
    public Object getItem(int position) {
        return (companies != null)? companies.get(position):position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        CompanyViewHolder viewHolder;
        // A recycled row already carries its holder in its tag, so only new rows pay for inflation
        // and the findViewById lookup. The tag set here is what the else branch reads back.
        if (v == null) {
            v = inflater.inflate(R.layout.company_list_spinner_row, parent, false);
            viewHolder = new CompanyViewHolder(v);
            v.setTag(viewHolder);
        }
        else {
            viewHolder = (CompanyViewHolder) v.getTag();
        }
        // The cast holds because, with a non-null list, getItem returns the DeliveryAddress at
        // that index.
        DeliveryAddress deliveryAddress = (DeliveryAddress) getItem(position);
        viewHolder.nameView.setText(deliveryAddress.getTitle());
        // The typeface is requested on every bind, for new and recycled rows alike.
        viewHolder.nameView.setTypeface(AppUtil.getTypeface(this.context, "poppins-regular.ttf"));
        return v;
    }

    private class CompanyViewHolder {
        TextView nameView;
        public CompanyViewHolder(View base) {
            this.nameView = (TextView) base
                    .findViewById(R.id.tvCompanylist);
        }
    }
}
