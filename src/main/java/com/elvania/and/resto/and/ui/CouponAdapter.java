/*
 * Builds one checked-text row per coupon for a ListView, in one of two modes fixed at
 * construction. The plain list adds an italic note with the expiry date, plus the remaining usage
 * when the user state is 1. The benefit list asks CouponService, for each coupon against the given
 * order, for an ineligible reason. That same reason disables the row in isEnabled and is shown in
 * red under the title by getView. The styled pieces live in shared fields that getView rewrites
 * for every row before joining them, so each row's text comes only from its own coupon.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.util.AppUtil;
import app.util.DateUtils;
import app.model.Coupon;
import app.model.Order;
import app.account.AppSettings;
import app.account.CouponService;
import app.core.text.format.StringUtils;

public class CouponAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	Context context = null;
	ArrayList<Coupon> items;
    /**
     * Shared across all rows: each getView call overwrites these before use, so they only ever
     * hold the row being bound.
     */
    SpannableString titleText ,registeredNote;
    /**
     * Only assigned in benefit mode, and isBenefit never changes after construction, so in plain
     * mode this stays null and adds nothing to the row text.
     */
    SpannableString extraText ;

    
	boolean isBenefit = false;
	boolean showUsage = false;
	SimpleDateFormat dateFormat ;

	Order order;

	/**
	 * The order is read only in benefit mode, for eligibility checks. showUsage is computed once
	 * here, so a later change in user state shows only in a newly built adapter.
	 */
	public CouponAdapter(ArrayList<Coupon> items, Context context, boolean isBenefit, Order order) {
		super();
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "font.otf");

		this.isBenefit = isBenefit;

		dateFormat = DateUtils.getDateFormat(context, "dd-MMM");
		int userState = AppUtil.getUserState(context);
		showUsage = userState == 1?true:false;

		this.order = order;
	}	
	/**
	 * Caches the CheckedTextView in the row's tag so recycled rows skip findViewById.
	 */
	static class RowHolder {
		CheckedTextView label;
	}

	public int getCount() {
		// A null list gives zero rows, so getView is never asked for one.
		return (items != null ? items.size() : 0);
	}

	public Object getItem(int position) {
		return (items != null ? items.get(position) : position);
	}

	/**
	 * In benefit mode, a row can be tapped only when CouponService gives a blank ineligible reason
	 * for this coupon and order. Otherwise every row is enabled.
	 */
	public boolean isEnabled(int position) {
		if(isBenefit) {
			Coupon data = (Coupon)getItem(position);
			String inelgibleReason = (new CouponService(context)).getIneligibleReason(data, order);
			return AppUtil.isBlank(inelgibleReason);
		} else {
			return true;
		}
	}

	public long getItemId(int position) {
		return (position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RowHolder holder = null;
		
		// The layout is picked by mode; recycled rows come from this same adapter, so a reused
		// holder always matches the current mode.
		if (row == null) {
			int layoutId = R.layout.listview_item_coupon_layout_new;
			if(isBenefit) {
				layoutId = R.layout.listview_row_benefit_new;
			}
			row = inflater.inflate(layoutId, parent, false);
			holder = new RowHolder();
			holder.label = (CheckedTextView) row.findViewById(android.R.id.text1);
			row.setTag(holder);
		} else {
			holder = (RowHolder) row.getTag();
		}

		Coupon data = items.get(position);

		if(!isBenefit) {
			// For a coupon with 3 uses left and showUsage on, this gives "\nExpires on
			// <dd-MMM>\nRemaining Usage- 3", with the date formatted by dateFormat.
			String regNote = "\nExpires on "+dateFormat.format(data.getExpiryTime())+(showUsage?"\nRemaining Usage- " + data.getRemainingUsage():"");
			registeredNote = new SpannableString(regNote);
			// Italic and 0.8 relative size both cover the whole note; regNote and registeredNote
			// have the same length, so both spans reach the end.
			registeredNote.setSpan(new StyleSpan(Typeface.ITALIC), 0, registeredNote.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			registeredNote.setSpan(new RelativeSizeSpan(0.8f), 0, regNote.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		titleText= new SpannableString(data.getTitle());
		if(isBenefit) {
			// Same call as in isEnabled, so the reason shown matches whether the row can be
			// tapped, as long as coupon and order are unchanged.
			String extraData = (new CouponService(context)).getIneligibleReason(data, order);

			// The red suffix appears only for user type "C" while showUsage is false. Otherwise
			// the note is set to null so the previous row's suffix cannot carry over.
			if("C".equalsIgnoreCase(data.getUserType()) && !showUsage) {
				String regText = " (for registered user)";
				registeredNote = new SpannableString(regText);
				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
				registeredNote.setSpan(fcs, 0, regText.length(),0);
			} else {
				registeredNote = null;
			}

			if(!AppUtil.isBlank(extraData)) {
				extraText = new SpannableString("\n"+extraData);
				extraText.setSpan(new RelativeSizeSpan(1f), 0, extraText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				ForegroundColorSpan fcs = new ForegroundColorSpan(Color.RED);
				extraText.setSpan(fcs, 0, extraText.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				extraText = null;
			}
		}
		// Bolds the part of the title before its first colon: "FLAT50: 50% off" bolds "FLAT50". A
		// start of -1 (no colon) or 0 (colon first) leaves the title plain.
		int start =data.getTitle().indexOf(":");
		if(start > 0){
			titleText.setSpan(new StyleSpan(Typeface.BOLD), 0, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		String txtMax = "";
		// The discount type must be non-null, since equalsIgnoreCase is called on it. A max of
		// zero or less adds no suffix; otherwise the wording is "cashback" for type "C" and
		// "discount" for any other type.
		if(data.getDiscountType().equalsIgnoreCase("C")){
			txtMax = data.getMaxDiscount()>0 ? " (Max "+ StringUtils.formatAmount(data.getMaxDiscount(), AppSettings.getInstance(context).getCurrencySymbol())+" cashback)": "";
		} else {
			txtMax = data.getMaxDiscount()>0 ? " (Max "+StringUtils.formatAmount(data.getMaxDiscount(), AppSettings.getInstance(context).getCurrencySymbol())+" discount)": "";
		}

		// Joined in this order: title, note, ineligible reason, max suffix. Null pieces are
		// replaced by empty strings so they add nothing.
		holder.label.setText(TextUtils.concat(titleText, (registeredNote == null ? "" : registeredNote),(extraText != null ? extraText: ""), txtMax) );

		return row;
	}	
}
