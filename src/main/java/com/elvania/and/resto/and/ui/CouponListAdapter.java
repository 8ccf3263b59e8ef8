/*
 * Binds Coupon records to list rows. Each row shows a styled title with the expiry date and, for
 * some users, the remaining uses, plus a note on where the coupon applies. The constructor reads
 * the user state and a map from restaurant id to name once. getView reuses both for every row and
 * reports row taps to the supplied listener.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import app.util.AppUtil;
import app.util.DateUtils;
import app.account.MenuSyncManager;
import app.model.Coupon;

public class CouponListAdapter extends BaseAdapter {
	
	ArrayList<Coupon> coupons;
	private LayoutInflater inflater = null;
	SimpleDateFormat dateFormat;
	/**
	 * True only when AppUtil.getUserState returns 1. In that case each row adds a remaining-usage
	 * line.
	 */
	boolean showRemaining = false;
	/**
	 * Loaded once in the constructor from MenuSyncManager. A lookup for an id that is not in the
	 * map returns null.
	 */
	Map<Integer, String> restaurantNames;
	OnCouponClickListener listener;

	/** Told which coupon row was tapped. */
	public interface OnCouponClickListener {
		void onCouponClicked(Coupon coupon);
	}

	public CouponListAdapter(ArrayList<Coupon> coupons, Context context, OnCouponClickListener listener) {
		this.coupons = coupons;
		this.listener = listener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AssetManager assets = context.getAssets();
		Typeface typeface = Typeface.createFromAsset(assets,
				"font.otf");
		
		dateFormat = DateUtils.getDateFormat(context, "MMM-dd-yyyy");
		
		showRemaining = (AppUtil.getUserState(context) == 1);
		MenuSyncManager menuSyncManager = new MenuSyncManager(context);
		restaurantNames = menuSyncManager.getIdNameMap();

	}

	@Override
	public int getCount() {
		return (coupons != null) ? coupons.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (coupons != null) ? coupons.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		CouponViewHolder holder;
		if (vi == null) {
			vi = inflater.inflate(R.layout.listview_coupon4masterapp_layout, parent, false);
			
			holder = new CouponViewHolder();
			holder.couponTitle = (TextView) vi.findViewById(R.id.textViewCoupon);
			holder.couponNote = (TextView) vi.findViewById(R.id.txtViewNote);
			vi.setTag(holder);
		}
		else {
			holder = (CouponViewHolder) vi.getTag();
		}
		Coupon coupon = coupons.get(position);
		// The looked-up name is also written back onto the Coupon, so a listener that receives the
		// coupon from a tap sees it.
		coupon.setRestaurantName(restaurantNames.get(coupon.getRestaurantId()));

		// Both parts start with a newline so they sit below the title after concatenation. For
		// example, with showRemaining on and 3 uses left, the suffix becomes two lines: the expiry
		// date, then Remaining Usage- 3.
		String expDateStr = "\nExpires on " + dateFormat.format(coupon.getExpiryTime());
		String remainingUsage = (showRemaining) ? "\nRemaining Usage- " + coupon.getRemainingUsage() : "";
		String expiryDateMsg = expDateStr + remainingUsage;
		expiryText = new SpannableString(expiryDateMsg);
		// Italic style and 80% size cover the whole suffix, and both spans travel with it through
		// TextUtils.concat.
		expiryText.setSpan(new StyleSpan(Typeface.ITALIC), 0, expiryDateMsg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		expiryText.setSpan(new RelativeSizeSpan(0.80f), 0, expiryDateMsg.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		String country = coupon.getCountryCode();
		CharSequence titleStr = null;
		// Only coupons with country code BG, matched case-insensitively, get the coupon code
		// before the description. A null country goes to the else branch, because equalsIgnoreCase
		// returns false for null.
		if ("BG".equalsIgnoreCase(country)){
			titleStr =  coupon.getCouponCode() + ": " + coupon.getDescription();
			titleText = new SpannableString(titleStr);
		} else {
			titleStr = coupon.getDescription();
			titleText = new SpannableString(titleStr);
		}
		// Everything before the first colon is made bold. With code SAVE10 and description Ten
		// off, the title SAVE10: Ten off shows SAVE10 in bold. An index of 0 or -1 adds no span,
		// and a colon inside a plain description also bolds the words before it.
		int boldIndex = titleText.toString().indexOf(":");
		if (boldIndex > 0){
			titleText.setSpan(new StyleSpan(Typeface.BOLD), 0, boldIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		CharSequence text = TextUtils.concat(titleText, expiryText);
		holder.couponTitle.setText(text);
		// Any flag value above zero marks the coupon as valid at every restaurant. Otherwise the
		// note names the single restaurant taken from the map.
		if (coupon.getAllRestaurantsFlag() > 0){
			holder.couponNote.setText("Can be used with any restaurant");
		} else {
			holder.couponNote.setText("Applicable for " + restaurantNames.get(coupon.getRestaurantId()));
		}
		// A new listener is attached on every bind, so a recycled row reports its current position
		// rather than the position it was first built for.
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is read at tap time, so the listener gets whichever coupon sits at this
				// index when the row is clicked.
				listener.onCouponClicked(coupons.get(position));
			}
		});
		return vi;
	}

	/**
	 * Working values rebuilt on each getView call; they carry no state from one row to the next.
	 */
	SpannableString titleText;
	SpannableString expiryText;
	
	static class CouponViewHolder{
		TextView couponTitle;
		TextView couponNote;
	}

}
