/*
 * Feeds an expandable list in which each group row is one RestaurantCredit from credits, and its
 * children are the CreditItems stored in groupedCredits under that credit's restaurantId. Group
 * rows show the restaurant name from restNames, the credit amount and an expand or collapse icon.
 * Child rows show the remaining amount, a type label, the date, and an optional expiry date and
 * note. getGroupCount, getChildrenCount and getChild all resolve through
 * credits.get(groupPosition).restaurantId, so each restaurantId in credits needs a list in
 * groupedCredits. Both kinds of row reuse recycled views through small holder objects kept in the
 * view tag.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.AppUtil;
import app.util.DateUtils;
import app.account.MenuSyncManager;
import app.model.CreditItem;
import app.core.text.format.StringUtils;

public class AvailableCreditsAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater = null;
    /**
     * Child lists keyed by restaurant id. They are reached only through a group's restaurantId, so
     * a missing key makes get return null, and getChildrenCount and getChild then throw a
     * NullPointerException.
     */
    Map<Integer, ArrayList<CreditItem>> groupedCredits = null;
    /**
     * Defines the group order and the group count; a null list gives zero groups.
     */
    ArrayList<Credits4MasterAppActivity.RestaurantCredit> credits = null;
    /**
     * Maps a restaurant id to the name shown in group rows; the constructor adds an entry under -1
     * so a credit with restaurantId -1 still gets a label.
     */
    Map<Integer, String> restNames;
    SimpleDateFormat dateFormat;
    /**
     * Maps a CreditItem's credit type code to the label in child rows; a code missing from the map
     * yields null, which is passed straight to setText.
     */
    private Map<String, String> creditTypeNames;

    public AvailableCreditsAdapter(Context context, Map<Integer, ArrayList<CreditItem>> groupedCredits, ArrayList<Credits4MasterAppActivity.RestaurantCredit> credits, FragmentManager fragmentManager) {
        this.groupedCredits = groupedCredits;
        this.credits = credits;
        // The inflater is obtained once here and reused for every group and child row.
        inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        MenuSyncManager restManager = new MenuSyncManager(context);
        restNames = restManager.getIdNameMap();
        // Adding this entry changes the map returned by getIdNameMap, which is kept here for every
        // later lookup.
        restNames.put(-1, "Tablefare Credit");
        // One formatter, built from a dash-separated month, day and year pattern, serves both the
        // date line and the expiry line of child rows.
        dateFormat = DateUtils.getDateFormat(context, "MMM-dd-yyyy");

        creditTypeNames = new HashMap<String, String>();
        creditTypeNames.put("GM", "Tablefare Giftcard Credit");
        creditTypeNames.put("GR", "Giftcard Credit");
        creditTypeNames.put("RC", "Referral Credit");
        creditTypeNames.put("RF", "Referral Credit");
        creditTypeNames.put("MI", "Misc Credit");
        creditTypeNames.put("CB", "CashBack");
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Goes from group position to restaurantId, then to that restaurant's list, then to the
        // child position; both positions must be in range or ArrayList.get throws.
        return groupedCredits.get(credits.get(groupPosition).restaurantId).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View view, ViewGroup viewGroup) {

        final ChildViewHolder holder;
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // in their tag, which skips the findViewById calls.
        if(view == null) {
            view = inflater.inflate(R.layout.listview_availablecredits, viewGroup, false);

            holder = new ChildViewHolder();
            holder.amountText = (TextView) view.findViewById(R.id.txtViewAvailableCreditAmt);
            holder.shortTitleText = (TextView) view.findViewById(R.id.txtViewCreditShortTitle);
            holder.dateText = (TextView) view.findViewById(R.id.txtviewCreditDate);
            holder.expiryDateText = (TextView) view.findViewById(R.id.txtviewCreditExpiryDate);
            holder.dividerText = view.findViewById(R.id.viewDivider);
            holder.noteText = (TextView) view.findViewById(R.id.txtViewCreditNote);

            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        CreditItem ci = (CreditItem) getChild(groupPosition, childPosition);

        // Shows what is left, not the original amount: a credit of 25 with 10 used is shown as "+
        // $" followed by formatAmount(15).
        holder.amountText.setText("+ $" + StringUtils.formatAmount((ci.getAmount() - ci.getUsedAmount())));
        holder.shortTitleText.setText(creditTypeNames.get(ci.getCreditType()));
        holder.dateText.setText(dateFormat.format(ci.getTimestamp()));

        // The expiry text and the divider are shown or hidden together. Both branches set
        // visibility because recycled rows would otherwise keep the state of an earlier row.
        if(ci.getExpiryDate() != null) {
            holder.expiryDateText.setText("Expiry Date: " + dateFormat.format(ci.getExpiryDate()));
            holder.expiryDateText.setVisibility(View.VISIBLE);
            holder.dividerText.setVisibility(View.VISIBLE);
        } else {
            holder.expiryDateText.setVisibility(View.GONE);
            holder.dividerText.setVisibility(View.GONE);
        }

        // The note is handled like the expiry line: a blank note hides the view, so a recycled row
        // never shows an older note.
        if(!AppUtil.isBlank(ci.getNote())) {
            holder.noteText.setVisibility(View.VISIBLE);
            holder.noteText.setText(ci.getNote());
        } else {
            holder.noteText.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the same lookup as getChild, so the two always agree on the
        // list they index.
        return groupedCredits.get(credits.get(groupPosition).restaurantId).size();
    }

    @Override
    public long getCombinedChildId(long groupPosition, long childPosition) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return credits.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null credits list counts as zero groups, while getGroup and getChildrenCount do no
        // null check.
        return credits != null ? credits.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,ViewGroup viewGroup) {
        GroupViewHolder holder;
        // A recycled group row keeps its holder, and only its texts and icon are reset below.
        if(view == null) {
            view = inflater.inflate(R.layout.listview_credits4masterapp, viewGroup, false);
            holder = new GroupViewHolder();
            holder.availableText = (TextView) view.findViewById(R.id.txtAvailalbeCredit);
            holder.restNameText = (TextView) view.findViewById(R.id.txtRestName);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        Credits4MasterAppActivity.RestaurantCredit credit = (Credits4MasterAppActivity.RestaurantCredit) getGroup(groupPosition);
        // An id that is not in restNames gives null, and the concatenation below then shows "null:
        // ".
        String restName = restNames.get(credit.restaurantId);

        holder.availableText.setText("$" + StringUtils.formatAmount(credit.creditAmount));
        // The right-hand drawable follows isExpanded, so the icon is reset on every bind,
        // whichever icon the recycled row had before.
        holder.availableText.setCompoundDrawablesWithIntrinsicBounds(0, 0 , (isExpanded) ? R.drawable.ic_action_collapse_gray: R.drawable.ic_action_expand_gray, 0);
        holder.restNameText.setText(restName + ": ");

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupCollapsed(int i) {}

    @Override
    public void onGroupExpanded(int i) {}

    /**
     * Caches the two text views of a group row so that binding does not search the view tree
     * again.
     */
    private static class GroupViewHolder {
        TextView availableText;
        TextView restNameText;

    }

    /**
     * Caches the child row views; dividerText is a plain View whose visibility follows the expiry
     * line.
     */
    private static class ChildViewHolder {
        TextView amountText;
        TextView shortTitleText;
        TextView dateText;
        TextView noteText;
        TextView expiryDateText;
        View dividerText;

    }

}
