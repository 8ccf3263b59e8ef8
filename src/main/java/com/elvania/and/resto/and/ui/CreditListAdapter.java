/*
 * A ListView adapter that shows one row per store credit, with a checkbox to apply it to the
 * order. Ticking the checkbox or tapping the row calls applyCreditChange, which asks the
 * CreditSelectionListener how much to apply. A positive amount marks the item selected and shows
 * that amount. Otherwise the checkbox is unchecked and the used credit is reset to the available
 * balance. Each row's position is kept in its views' tags, so the shared change-icon listener and
 * the per-row click listeners can look up the current CreditItem. The owner can later set a new
 * used amount through updateCredit.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.DateUtils;
import app.account.AppSettings;
import app.model.CreditItem;
import app.core.text.format.StringUtils;

public class CreditListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * The caller's list, held by reference: getView indexes it by position, and updateCredit and
     * applyCreditChange change its items in place.
     */
    private ArrayList<CreditItem> credits;
    private String currencySymbol;
    private CreditSelectionListener  selectionListener;
    private SpannableString changeLabel;
    private SimpleDateFormat dateFormat;
    /**
     * Maps a credit type code to the row title. A code that is not in the map gets null from get,
     * and that null is what the title view is given.
     */
    private Map<String, String> typeLabels;
    
    /**
     * The owner works out the amounts. computeApplied receives the checkbox's new checked state
     * and returns the amount applied, where zero or less means the credit could not be applied.
     * onCreditChanged fires when the change icon of a selected row is tapped.
     */
    public interface CreditSelectionListener {
    	float computeApplied(CreditItem creditItem, boolean isSelected);
    	void onCreditChanged(CreditItem creditItem, int position);    	
    }
    
    /**
     * The currency symbol and date format are read once here, so later changes to the settings do
     * not reach rows this adapter draws.
     */
    public CreditListAdapter(ArrayList<CreditItem> credits, Context context, CreditSelectionListener selectionListener) {
        this.context = context;
        this.credits = credits;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.currencySymbol = AppSettings.getInstance(context).getCurrencySymbol();
        this.dateFormat = DateUtils.getDateFormat(context, "dd MMM yyyy");
        this.selectionListener = selectionListener;
        this.typeLabels = new HashMap<String, String>();
        typeLabels.put("GM", "Dinewell Giftcard Credit");
        typeLabels.put("GR", "Giftcard Credit");
        typeLabels.put("RC", "Referral Credit");
        typeLabels.put("RF", "Referral Credit");
        typeLabels.put("MI", "Misc Credit");
        typeLabels.put("CB", "CashBack");
        
        final String changeL = "Change";
		changeLabel = new SpannableString(changeL);
		changeLabel.setSpan(new ForegroundColorSpan(Color.BLUE), 0, changeLabel.length() - 0, 0);
		changeLabel.setSpan(new RelativeSizeSpan(0.7f), 0, changeLabel.length() - 0, 0);		
    }

    /**
     * Sets the used amount on the item at index and calls notifyDataSetChanged, so getView redraws
     * the row with the new amount. The updated item is returned to the caller. An index outside
     * the list throws from ArrayList.get.
     */
    public CreditItem updateCredit(int index, float value) {        
    	CreditItem credit = this.credits.get(index);    	
    	credit.setUsedCredit(value);    	
    	notifyDataSetChanged();    	
    	return credit;
    }

    
    /**
     * Must be called after the checkbox already shows its new state, because that state is passed
     * to computeApplied. Example: if computeApplied returns 12.5, the item is selected, the used
     * view shows the symbol plus 12.5 formatted, and the change icon becomes clickable. If it
     * returns 0 and the available balance is 20, the checkbox is cleared, the item is deselected
     * and the used view shows 20.
     */
    private void applyCreditChange(CheckBox credit, CreditItem creditItem, TextView usedCreditView, ImageView changeView) {    	
		float creditAvailable =  selectionListener.computeApplied(creditItem, credit.isChecked());
    	if (creditAvailable > 0) {
    		creditItem.setSelected(true);
    		usedCreditView.setText(TextUtils.concat(currencySymbol, StringUtils.formatAmount(creditAvailable)));    		
    		changeView.setOnClickListener(creditClickListener);
        } else {
        	credit.setChecked(false);
        	creditItem.setSelected(false);
        	creditItem.setUsedCredit(creditItem.getAvailableBalance());
        	usedCreditView.setText(currencySymbol+StringUtils.formatAmount(creditItem.getUsedCredit()));		       			       		
        }
    }
    
    /**
     * One listener instance serves every row. It reads the row position from the tag that getView
     * puts on the change icon.
     */
    private View.OnClickListener creditClickListener = new View.OnClickListener() {

        public void onClick(View view) {           
            int index = (Integer)view.getTag();                      
            CreditItem creditItem = credits.get(index);
            selectionListener.onCreditChanged(creditItem, index);
        }
    };
    
    @Override
    public int getCount() {
        // A null list is treated as empty.
        return credits != null ? credits.size() : 0;
    }
    @Override
    public Object getItem(int position) {
        int index = position;
        return credits != null ? credits.get(index) : index;
    }
    @Override
    public long getItemId(int position) {
        int index = position;
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = position;
        CreditViewHolder vh = null;

        // View holder pattern: the layout is inflated and its child lookups done only when no
        // recycled view is passed in. The holder is kept in the view's tag, so recycled rows reuse
        // the lookups.
        if (null == convertView) {
        	convertView  = inflater.inflate(R.layout.listview_applycredit_new, parent, false);        	
            vh = new CreditViewHolder();
            vh.usedCreditView = (TextView) convertView.findViewById(R.id.txtviewUsedCredit);
            vh.expiryView = (TextView) convertView.findViewById(R.id.txtviewCreditExpiryDate);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.checkboxSelectCredit);
            vh.balanceView = (TextView) convertView.findViewById(R.id.txtviewAvailableBalance);
            vh.changeView = (ImageView) convertView.findViewById(R.id.imgviewChangeCredit);
            vh.useCreditLabel = (TextView) convertView.findViewById(R.id.txtviewLblUseCredit);
            vh.shortTitleView = (TextView) convertView.findViewById(R.id.txtViewCreditShortTitle);
            convertView.setTag(vh);            
        } else {
            vh = (CreditViewHolder) convertView.getTag();
        }
        // A final copy of the holder, so the click listeners created below can capture it.
        final CreditViewHolder boundHolder = vh;
        CreditItem creditItem = credits.get(index);
        
        // Positions are stored in the tags because recycled views move between positions, and
        // listeners must look up the item for the row they currently show.
        boundHolder.changeView.setTag(index);
        boundHolder.usedCreditView.setText(currencySymbol+StringUtils.formatAmount(creditItem.getUsedCredit()));       
        // The change icon gets its listener only while the item is selected.
        if(creditItem.isSelected()) {       	
        	boundHolder.changeView.setOnClickListener(creditClickListener);
        }
        boundHolder.balanceView.setText(currencySymbol+StringUtils.formatAmount(creditItem.getAvailableBalance()));
        boundHolder.shortTitleView.setText(typeLabels.get(creditItem.getCreditType()));
        
        // INVISIBLE rather than GONE, so the row keeps the same height whether or not there is an
        // expiry date.
        if(creditItem.getExpiryDate() != null) {
        	boundHolder.expiryView.setText("Expiry Date: " + dateFormat.format(creditItem.getExpiryDate()));   
        	boundHolder.expiryView.setVisibility(View.VISIBLE);
        } else {
        	boundHolder.expiryView.setVisibility(View.INVISIBLE);
        }
        
        boundHolder.checkBox.setTag(index);
        boundHolder.checkBox.setChecked(creditItem.isSelected());
        // A new listener is set on each bind, replacing the one left from the view's previous
        // position. The row background is set on the view two levels above the checkbox, tinted
        // when selected.
        boundHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int creditPosition = (Integer) v.getTag();
                CreditItem creditItem = credits.get(creditPosition);
                applyCreditChange((CheckBox) v, creditItem, boundHolder.usedCreditView, boundHolder.changeView);                                
                ((View)((View) v.getParent()).getParent()).setBackgroundResource(creditItem.isSelected() ? R.drawable.shadow_border_bottom_lightred : R.drawable.shadow_border_bottom);
                boundHolder.useCreditLabel.setTextColor( creditItem.isSelected() ? context.getResources().getColor(R.color.newBtnBag) : context.getResources().getColor(R.color.black));                                
                boundHolder.usedCreditView.setTextColor( creditItem.isSelected() ? context.getResources().getColor(R.color.newBtnBag) : context.getResources().getColor(R.color.black)); 
            }
        });

        // Tapping anywhere on the row toggles the checkbox first and then follows the same path as
        // a checkbox click. The toggle must come before applyCreditChange, which reads isChecked.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {                
            	CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkboxSelectCredit);
            	checkBox.toggle();
                final int creditPosition = (Integer) checkBox.getTag();
                CreditItem creditItem = credits.get(creditPosition);
                applyCreditChange(checkBox, creditItem, boundHolder.usedCreditView, boundHolder.changeView);

                //Highlight the row when its credit is selected
                v.setBackgroundResource(creditItem.isSelected() ? R.drawable.shadow_border_bottom_lightred : R.drawable.shadow_border_bottom);
                boundHolder.useCreditLabel.setTextColor( creditItem.isSelected() ? context.getResources().getColor(R.color.newBtnBag) : context.getResources().getColor(R.color.black));                                
                boundHolder.usedCreditView.setTextColor( creditItem.isSelected() ? context.getResources().getColor(R.color.newBtnBag) : context.getResources().getColor(R.color.black));                               
            }
        });
        
        // Colors are reset on every bind so that a recycled row reflects this item's selection
        // rather than the previous one.
        vh.useCreditLabel.setTextColor( creditItem.isSelected() ? context.getResources().getColor(R.color.newBtnBag) : context.getResources().getColor(R.color.black));        
        vh.usedCreditView.setTextColor( creditItem.isSelected() ? context.getResources().getColor(R.color.newBtnBag) : context.getResources().getColor(R.color.black));        
        return convertView;
    }
    
    private static class CreditViewHolder {
        TextView usedCreditView;
        TextView shortTitleView;
        TextView expiryView;
        CheckBox checkBox;
        ImageView changeView;
        TextView balanceView;
        TextView useCreditLabel;
    }    
}
