/*
 * Binds a list of gift card items into rows of a RecyclerView and passes buy clicks back to a
 * GiftCardListener supplied by the caller. The constructor reads the currency symbol from app
 * settings once. It also fixes the row count from the list size at that moment, so later changes
 * to the list are not reflected unless a new adapter is built. Each bind fills the holder's views
 * from one item and shows or hides the coupon, discount and note sections based on that item's
 * values.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Set;

import app.core.text.format.StringUtils;
import app.util.AppUtil;
import app.util.DateUtils;
import app.model.GiftCardItem;
import app.account.AppSettings;

public class GiftCardAdapter extends RecyclerView.Adapter<GiftCardAdapter.GiftCardViewHolder> {

    ArrayList<GiftCardItem> items;
    String currencySymbol;

    GiftCardListener listener;

    /**
     * Set only in the constructor. A null list gives 0 rows, so onBindViewHolder is never called
     * and items is never dereferenced.
     */
    int itemCount = 0;

    /**
     * Implemented by the screen that owns the adapter. Only onBuyClick is called from this
     * adapter.
     */
    public interface GiftCardListener {
        void onBuyClick(GiftCardItem item);
        void onSelectionChanged(Set<Integer> selectedIds);
    }

    public GiftCardAdapter(ArrayList<GiftCardItem> itemList, Context context, GiftCardListener listener) {
        super();
        this.items = itemList;
        currencySymbol = AppSettings.getSharedSettings(context).getCurrencySymbol();
        DateUtils.getDateFormat(context, "dd MMM yyyy");
        this.listener = listener;
        if (items!=null){
            itemCount = items.size();
        }
    }

    @Override
    public void onBindViewHolder(GiftCardViewHolder holder, int position) {
        final GiftCardItem item = items.get(holder.getAdapterPosition());

        SpannableString discountedPriceSpan = new SpannableString("$"+StringUtils.formatAmount(item.getPrice()));
        discountedPriceSpan.setSpan(new StrikethroughSpan(), 0, discountedPriceSpan.length(), 0);

        holder.restaurantName.setText(item.getRestaurantName());
        holder.description.setText(item.getDescription());


        holder.remainingQty.setText("Only "+item.getRemainingQty()+" left");
        // Blank coupon text hides the whole coupon section. The coupon text is still written below
        // in either case.
        if(AppUtil.isBlank(item.getPhysicalCouponText())){
            holder.physicalCouponLayout.setVisibility(View.GONE);

        }else{
            holder.physicalCouponLayout.setVisibility(View.VISIBLE);
        }
        holder.physicalCouponText.setText(item.getPhysicalCouponText());

        // The row position is stored in the button's tag and read back when the button is clicked,
        // so a recycled button refers to the row it was last bound to.
        holder.buyButton.setTag(holder.getAdapterPosition());
        holder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBuyClick(items.get((Integer) v.getTag()));
            }
        });

        // The badge shows only when the discounted price is positive and below the price, and it
        // holds the saving. For example, price 20 and discounted price 15 give the currency
        // symbol, the formatted 5 and " Off". A discounted price of 0 or below, equal to the
        // price, or above it hides the badge.
        if (!(item.getDiscountedPrice() <= 0) && item.getDiscountedPrice() != item.getPrice()) {
            if (item.getDiscountedPrice() > item.getPrice()) {
                holder.discountBadge.setVisibility(View.GONE);

            } else {
                holder.discountBadge.setVisibility(View.VISIBLE);
                holder.discountBadge.setText(currencySymbol + StringUtils.formatAmount(item.getPrice() - item.getDiscountedPrice()) + " Off");
            }
        } else {
            holder.discountBadge.setVisibility(View.GONE);
        }
        // When the note is blank the layout is hidden and its text view keeps whatever it held
        // before.
        if (AppUtil.isBlank(item.getCustomNote())){
            holder.customNoteLayout.setVisibility(View.GONE);
        }else{
            holder.customNoteLayout.setVisibility(View.VISIBLE);
            holder.customNoteText.setText(item.getCustomNote());
        }

    }

    @Override
    public GiftCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_gc4buy, parent, false);
        return new GiftCardViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }



    /**
     * Looks up each row view by id once, when the row layout is inflated, so each bind only sets
     * values.
     */
    public static class GiftCardViewHolder extends RecyclerView.ViewHolder {
        TextView restaurantName;
        TextView description;
        TextView remainingQty;
        TextView discountBadge;
        TextView physicalCouponText;
        LinearLayout physicalCouponLayout;
        Button buyButton;
        TextView customNoteText;
        LinearLayout customNoteLayout;

        public GiftCardViewHolder(View itemView) {
            super(itemView);

            restaurantName = (TextView) itemView.findViewById(R.id.txtViewRestaurantName);
            description = (TextView) itemView.findViewById(R.id.txtViewDescription);
            remainingQty = (TextView) itemView.findViewById(R.id.txtViewRemainingQty);
            discountBadge = (TextView) itemView.findViewById(R.id.txtViewDiscBatch);
            physicalCouponText = (TextView) itemView.findViewById(R.id.tvPhysicalCoupun);
            physicalCouponLayout = (LinearLayout) itemView.findViewById(R.id.linear);
            buyButton = (Button) itemView.findViewById(R.id.btnBuyGiftCard);
            customNoteText = (TextView)itemView.findViewById(R.id.tvCustomeNote);
            customNoteLayout = (LinearLayout)itemView.findViewById(R.id.layoutCustomeNote);
        }
    }
}
