/*
 * A RecyclerView adapter that draws a delivery-charge table from one flat list. Each
 * DeliveryCharge's row type picks its layout: 1 for a header, 2 for a column sub-header, and any
 * other value for a charge row. Header and sub-header text depends on whether the row is by zip
 * code or by distance. A charge row also looks at the entry just above it to choose between a
 * plain minimum amount and an "Above" one. The minimum-amount column is hidden in every row when
 * isAllFree holds.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.account.AppSettings;
import app.model.DeliveryCharge;
import app.core.text.format.StringUtils;

class DeliveryChargesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Order matters: each charge row reads the entry at its own position and the one just before
     * it.
     */
    ArrayList<DeliveryCharge> charges;

    public DeliveryChargesAdapter(Context context, ArrayList<DeliveryCharge> charges) {
        this.context = context;
        this.charges = charges;
    }

    // True only for a non-empty list in which no charge has a minimum order amount.
    public boolean isAllFree(){
        // Example: an empty list gives false, charges with minimums [0, 0] give true, and [0, 5]
        // returns false at the second entry.
        boolean isAllFree = false;
        for (DeliveryCharge charge : charges) {
            if(charge.getMinOrderAmount()!= 0)
                return false;
            isAllFree = true;
        }
        return isAllFree;
    }

    @Override
    public int getItemCount() {
        return charges.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the data, so onCreateViewHolder can pick the matching layout.
        return charges.get(position).getRowType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class that onCreateViewHolder created for this view type. Any
        // holder that is neither a charge row nor a header is cast to the sub-header type.
        if(holder instanceof  ChargeViewHolder)
            ((ChargeViewHolder)holder).bind();
        else if(holder instanceof  HeaderViewHolder)
            ((HeaderViewHolder)holder).bind();
        else
            ((SubHeaderViewHolder)holder).bind();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 selects the header layout, 2 the sub-header, and every other type the charge-row
        // layout.
        if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_del_charge, parent, false);
            return new HeaderViewHolder(itemView);
        } else if(viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subheader_del_charge, parent, false);
            return new SubHeaderViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_delcharges_info_new, parent, false);
            return new ChargeViewHolder(itemView);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.txtHeader);
        }

        public void bind() {
            String header = charges.get(getAdapterPosition()).isByZipCode() ? "Delivery Charges by Zip Code" : "Delivery Charges by Distance";
            headerView.setText(header);
        }
    }

    public class SubHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView chargeByView;
        TextView minAmountView;

        public SubHeaderViewHolder(View itemView) {
            super(itemView);
            chargeByView = itemView.findViewById(R.id.txtviewLblDelChargeBy);
            TextView chargesView = itemView.findViewById(R.id.txtviewLblDelCharges);
            minAmountView = itemView.findViewById(R.id.txtviewLblDelMinAmt);
        }

        public void bind() {
            chargeByView.setText(charges.get(getAdapterPosition()).isByZipCode() ? "Zip Code" : "Distance");
            // isAllFree walks the whole list on each bind, so the column is hidden or shown the
            // same way in every row.
            minAmountView.setVisibility(isAllFree() ? View.GONE : View.VISIBLE);
        }
    }

    public class ChargeViewHolder extends RecyclerView.ViewHolder {
        TextView chargeByView;
        TextView chargesView;
        TextView minAmountView;

        public ChargeViewHolder(View itemView) {
            super(itemView);
            chargeByView = itemView.findViewById(R.id.txtviewDelChargeBy);
            chargesView = itemView.findViewById(R.id.txtviewDelCharges);
            minAmountView = itemView.findViewById(R.id.txtviewDelMinAmt);
            TableLayout tableLayout = itemView.findViewById(R.id.tblayoutDelChargesByTotal);
        }

        public void bind() {
            // The currency symbol is read from settings on every bind, not cached.
            String currencySymbol = AppSettings.getInstance(context).getCurrencySymbol();
            minAmountView.setVisibility(isAllFree() ? View.GONE : View.VISIBLE);
            DeliveryCharge dc= charges.get(getAdapterPosition());
            // Expects a row above every charge row, as a header or sub-header would provide; at
            // position 0 get(-1) throws.
            DeliveryCharge lastDc =  charges.get(getAdapterPosition()-1);

            // lastDc survives only when the previous row is also a charge row (type 0) for the
            // same trimmed, case-insensitive zip code or the same distance. Otherwise it becomes
            // null, and this row is treated as the first band of its group.
            if(lastDc.getRowType() != 0 || (dc.isByZipCode() && !dc.getZipCode().trim().equalsIgnoreCase(lastDc.getZipCode().trim())) || (!dc.isByZipCode() && dc.getDistance() != lastDc.getDistance()))
                lastDc=null;

            // Distance is divided by 1609.344 (metres per mile) and labelled "mi", unless the
            // distance unit setting is exactly "Km", in which case it is divided by 1000 and
            // labelled "Km". Example: 8046.72 shows as 5 mi, or as 8.04672 formatted in Km.
            // Zip-code rows show the zip code instead.
            String chargeBy = !dc.isByZipCode() ?  StringUtils.formatAmount(dc.getDistance() / (!"Km".equals(AppSettings.getInstance(context).getDistanceUnit()) ? 1609.344 : 1000)) + " "+ (!"Km".equals(AppSettings.getInstance(context).getDistanceUnit()) ? "mi" : "Km") : dc.getZipCode();
            chargeByView.setText(chargeBy);

            // A bounded band, with a minimum of at least 0 and a maximum under 10000, shows a
            // range such as "$5 - $20". Otherwise, a positive minimum shows plain when lastDc is
            // null or when both distance and zip code differ from it, and shows with an "Above "
            // prefix in all other cases. Example: minimum 50 after a matching row gives "Above
            // $50".
            if(dc.getMinOrderAmount() >= 0 && dc.getMaxOrderAmount() < 10000){
                minAmountView.setText(currencySymbol+StringUtils.formatAmount(dc.getMinOrderAmount())+" - "+currencySymbol+StringUtils.formatAmount(dc.getMaxOrderAmount()));
            } else{
                if(dc.getMinOrderAmount()>0){
                    minAmountView.setText((lastDc == null || (dc.getDistance() != lastDc.getDistance() && dc.getZipCode() != lastDc.getZipCode()))? currencySymbol+StringUtils.formatAmount(dc.getMinOrderAmount()) : "Above "+currencySymbol+StringUtils.formatAmount(dc.getMinOrderAmount()) );
                } else
                    minAmountView.setText(currencySymbol+StringUtils.formatAmount(dc.getMinOrderAmount()));
            }
            // Charge type "P" shows the raw value followed by "%", and any other type shows a
            // currency amount. A value of zero or less then overwrites either with "FREE
            // DELIVERY".
            chargesView.setText("P".equals(dc.getChargeType()) ? dc.getChargeValue()+"%" : currencySymbol+StringUtils.formatAmount(dc.getChargeValue()));
            if(dc.getChargeValue() <= 0)
                chargesView.setText("FREE DELIVERY");

        }
    }
}
