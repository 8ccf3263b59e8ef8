/*
 * Shows one menu item so the user can choose a quantity, a price label and answers to the item's
 * option questions, and then adds it to the order or updates an existing order line. onCreate
 * loads the menu, its label prices and the starting quantity from the fragment arguments.
 * onActivityCreated then calls bindMenuViews, which fills the layout and finishes with
 * loadOptions; that builds singleOptionMap and multiOptionMap and the nested RecyclerView adapters
 * that show them. The adapters change the OptionItem objects held in those maps directly, and each
 * option tap calls updateTotalPrice, which reads the same maps. The add button goes through checks
 * in onClick before submitOrder passes the collected lists to OrderItemService, and dialog results
 * come back through onDialogDismissed, steered by pendingAction.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.util.DateUtils;
import app.util.NetworkUtils;
import app.model.MenuData;
import app.model.MenuOption;
import app.model.OptionItem;
import app.model.OrderDetail;
import app.model.PriceLabelInfo;
import app.session.AppPrefs;
import app.account.AppSettings;
import app.account.MenuOptionRepo;
import app.account.MenuRepo;
import app.account.OrderItemService;
import app.account.PriceLabelRepo;
import app.account.ServerConfig;
import app.core.text.format.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The host activity must implement OnModifiableOptionListener, which onAttach enforces. When an
 * existing line is edited, submitOrder also casts the activity to Add2OrderActivity.
 */
public class MenuItemFragment extends Fragment implements OnClickListener, ActionCallback {

	/**
	 * Option question id to its items for questions with dishes; each item's dish selection list
	 * has one flag per dish column. It stays null until loadOptions finds options, and it is set
	 * together with singleOptionMap.
	 */
	HashMap<Integer,ArrayList<OptionItem>> multiOptionMap;
	/**
	 * Option question id to its items keyed by name, in insertion order; an item counts as chosen
	 * when isSelected is true. Keying by name lets a saved item from an edited order replace the
	 * loaded item of the same name.
	 */
	HashMap<Integer,LinkedHashMap<String, OptionItem>> singleOptionMap;
	/**
	 * Set by onClick from findDishNames; onDialogDismissed scrolls to the row of one of these
	 * question ids.
	 */
	HashMap<Integer, String> dishNames;
	
	/**
	 * 0 means nothing pending, 2 means a price label checkbox was tapped, 3 means a dish question
	 * is incomplete; onDialogDismissed acts on it and resets it to 0.
	 */
	protected int pendingAction = 0;
	/**
	 * View type ids that OptionAnswerAdapter returns from getItemViewType; rows without dishes use
	 * answerViewType and rows with dishes use dishViewType.
	 */
	protected int answerViewType=0;
	protected int dishViewType=1;
	/**
	 * Static, so its value is shared by every instance of this fragment; it holds 1 or 2, the
	 * index of the last price label checkbox that was checked.
	 */
	static int selectedOption;
	private int menuId=0;
	OrderDetail orderDetail;
	String priceLabel;
	int quantity;
	/**
	 * Per-unit price without options, taken from the "price" argument.
	 */
	float basePrice;
	/**
	 * Label to price in label1, label2, label3 order, skipping prices that are not positive. It
	 * stays empty when an order line is edited, which hides the size switch in bindMenuViews.
	 */
	LinkedHashMap<String, Float> priceLabelPrices;
	String currencySymbol;
	OptionQuestionAdapter optionAdapter;
	RecyclerView optionRecyclerView;
	View rootView;
	MenuData menu = null;
	PriceLabelInfo priceLabelInfo = null;
	boolean showOrderNotes = false;
	boolean showModifiableDialog = false;
	OnModifiableOptionListener optionListener;
	int textColor;
	
	/**
	 * ActionCallback methods; both bodies are empty here.
	 */
	@Override
	public void onOptionsChanged(int quantity, int priceLabelModifiableCount, int optionsMenuModifiableCount){
	}
	
	@Override
	public void onPriceLabelChanged(String priceLabel, String priceLabelDesc){
	}

	/**
	 * Total is quantity times basePrice plus calculateOptionsPrice. For example, quantity 2, base
	 * 5.00, one single item at 1.50 and one dish check at 0.75 gives 10.00 + 3.00 + 1.50 = 14.50.
	 * rootView must already be inflated.
	 */
	private void updateTotalPrice(){
		float priceWithOptions = (quantity*basePrice)+calculateOptionsPrice(quantity);
		((TextView)rootView.findViewById(R.id.txtViewTotalPrice)).setText("Total: "+currencySymbol+StringUtils.formatAmount(priceWithOptions));
	}
	
	/**
	 * Returns an error message, or null on success. It fails only when adding a new item with
	 * quantity 0 or less; the edit path goes ahead whatever the quantity. Each list holds exactly
	 * one entry because OrderItemService takes parallel lists.
	 */
	private String submitOrder(){
		String errorMsg=null;
		if(orderDetail==null && quantity <=0){
			errorMsg ="Please enter Quantity";
		}else{
			ArrayList<Integer> quantities = new ArrayList<Integer>();
			ArrayList<Float> prices = new ArrayList<Float>();
			ArrayList<String> priceLabels = new ArrayList<String>();
			ArrayList<String> orderNotes = new ArrayList<String>();
			ArrayList<HashMap<Integer, ArrayList<OptionItem>>> selectedOptionItems  = new ArrayList<HashMap<Integer, ArrayList<OptionItem>>>();

			quantities.add(quantity);
			prices.add(basePrice);
			String note = "";		
			((TextView)rootView.findViewById(R.id.specialInsExampleTextView)).setTextColor(textColor);
			note = ((EditText) rootView.findViewById(R.id.editTextPrice1OrderNote)).getText().toString();
			
			orderNotes.add(note);
			selectedOptionItems.add(collectSelectedOptions());
			// A blank field label gives ""; otherwise a new item uses this fragment's label and an
			// edited one keeps the label stored on orderDetail.
			String priceLabel = AppUtil.isBlank(this.priceLabel)?"":orderDetail==null?this.priceLabel:orderDetail.getPriceLabel();
			priceLabels.add(priceLabel);
			
			// Edit path: applies the update with the single selection map, asks the activity to
			// refresh the order and finishes it. The note is read again from the field.
			if(orderDetail != null){
				OrderItemService orderItemSvc = new OrderItemService(getActivity());
				HashMap<Integer, ArrayList<OptionItem>> selectedOptions = null;
				if(selectedOptionItems.size() > 0) selectedOptions = selectedOptionItems.get(0);
				orderItemSvc.applyItemUpdate(orderDetail, quantities, prices,  selectedOptions, ((EditText) rootView.findViewById(R.id.editTextPrice1OrderNote)).getText().toString(), false);		
			
				((Add2OrderActivity) getActivity()).refreshOrder();
				getActivity().finish();
			}else{
				// New-item path: adds the item with the order type from AppSettings, passing "N"
				// and false as the last two arguments.
				OrderItemService orderItemSvc = new OrderItemService(getActivity());
				orderItemSvc.addOrderItems(menu, quantities, prices, priceLabels, AppSettings.getInstance(getActivity()).getOrderType(), selectedOptionItems, orderNotes, "N", false);
			}

			// For a new item the toast names the menu; for an edit it reports the update.
			Toast.makeText(getActivity(), orderDetail==null?(menu.getMenuName()+" added"):"Order is updated" , Toast.LENGTH_LONG).show();
			
			// invalidateOptionsMenu exists from API 11, so the call is guarded; it makes the
			// activity rebuild its action menu.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				getActivity().invalidateOptionsMenu();
			}
		}
		// On null, submitOrFinish finishes the activity; on the edit path it was already finished
		// above.
		return errorMsg;
	}

	/**
	 * Returns null when no options were loaded. loadOptions creates both maps together, so they
	 * are either both null or both set. Otherwise every question gets an entry, which can be an
	 * empty list.
	 */
	private HashMap<Integer, ArrayList<OptionItem>> collectSelectedOptions() {
		if(singleOptionMap == null && multiOptionMap == null) 
			return null;
		
		HashMap<Integer, ArrayList<OptionItem>> finalOptions = new HashMap<Integer, ArrayList<OptionItem>>();
		for (Integer que : singleOptionMap.keySet()) {			
			Collection<OptionItem> optionItems = singleOptionMap.get(que).values();
			
			ArrayList<OptionItem> selectedOptionItems = new ArrayList<OptionItem>();
			for (OptionItem optionItem : optionItems) {
				if(optionItem.isSelected()){
					selectedOptionItems.add(optionItem);
				}
			}			
			// Single questions contribute the selected OptionItem objects themselves.
			finalOptions.put(que, selectedOptionItems);			
		}		

		for (Integer que : multiOptionMap.keySet()) {
			ArrayList<OptionItem> optionItems = multiOptionMap.get(que);
			
			ArrayList<OptionItem> selectedOptionItems = new ArrayList<OptionItem>();
			// Multi questions contribute one copy per checked dish column, so an item ticked for
			// dish 1 and dish 3 appears twice in the list.
			for (OptionItem optionItem : optionItems) {
				for (Boolean checked : optionItem.getDishSelections()) {
					if(checked){
						selectedOptionItems.add(optionItem.copy());
					}
				}				
			}		
			finalOptions.put(que, selectedOptionItems);			
		}
		
		return finalOptions;
	}
	
		
	/**
	 * Packs the arguments that onCreate reads. orderDetailData is only read back when
	 * appOrderDetailId is above 0, and position is stored but not read in this class.
	 */
	public static MenuItemFragment newInstance(int position, int menuId, int appOrderDetailId, String priceLabel, float price, OrderDetail orderDetail) {
		MenuItemFragment fragment = new MenuItemFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putInt("menuId", menuId);
		args.putInt("appOrderDetailId", appOrderDetailId);
		args.putString("priceLabel", priceLabel);
		args.putFloat("price", price);
		args.putParcelable("orderDetailData", orderDetail);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Adds price times quantity for each selected single item and for each checked dish column of
	 * each multi item. For example, an item at 0.75 checked for 2 dishes with quantity 3 adds 2 ×
	 * 3 × 0.75 = 4.50. It returns 0 before options are loaded.
	 */
	private float calculateOptionsPrice(int quantity){
		float priceWithOptions = 0;
		
		if(singleOptionMap==null) return 0;
		
		for (Integer que : singleOptionMap.keySet()) {			
			Collection<OptionItem> optionItems = singleOptionMap.get(que).values();
			
			for (OptionItem optionItem : optionItems) {				
				if(optionItem.isSelected()) priceWithOptions+=(quantity*optionItem.getPrice());
			}
		}		
		if(multiOptionMap==null) return 0;

		for (Integer que : multiOptionMap.keySet()) {
			ArrayList<OptionItem> optionItems = multiOptionMap.get(que);
			
			for (OptionItem optionItem : optionItems) {				
				for (int index = 0; index < optionItem.getDishSelections().size(); index++) {
					Boolean checked = optionItem.getDishSelections().get(index);
					if(checked) priceWithOptions+=(quantity*optionItem.getPrice());						
				}
			}
		}
		return priceWithOptions;
	}
	
	/**
	 * Fills the static parts in order: image, description, veg indicator, quantity stepper, price
	 * label switch, notes, add button and prep time, and then calls loadOptions.
	 * hasContentToDisplay records whether the image, the description or the type marker is shown,
	 * so the description block can be hidden when none is.
	 */
	private void bindMenuViews(){
		
		boolean hasContentToDisplay = false;
		// The image is shown only when ShowMenuImages is "Y", ignoring case. Its URL is the server
		// URL plus the file renderer servlet and the item's image file name.
		if(!"Y".equalsIgnoreCase(AppPrefs.AppSettings.getInstance(getActivity()).getShowMenuImages())){
			rootView.findViewById(R.id.imgViewMenuImg).setVisibility(View.GONE);	
		}else{
			hasContentToDisplay = true;
			String urlImage = new ServerConfig(getActivity()).getServerUrl()+"FileRendererServlet?fileName="+menu.getImageFileName();				
			ImageLoader imageLoader = ImageLoader.getInstance();		
			// The shared ImageLoader is initialised with the default configuration before each
			// display; showImagePopup does the same.
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));		
			imageLoader.displayImage(urlImage, (ImageView) rootView.findViewById(R.id.imgViewMenuImg));	
		}
		String typePreference = AppPrefs.AppSettings.getInstance(getActivity()).getMenuTypePreference();
		TextView txtViewMenuDescription = ((TextView)rootView.findViewById(R.id.txtViewMenuDescription));
		txtViewMenuDescription.setTextColor(textColor);
		if(!AppUtil.isBlank(menu.getDescription())){
			txtViewMenuDescription.setText(menu.getDescription());
			hasContentToDisplay = true;
		}else{
			txtViewMenuDescription.setText("");
		}
		
		TextView txtViewTypeIndicator = (TextView)rootView.findViewById(R.id.txtViewTypeIndicator);
		// The marker appears only when the item has a type and the user either has no type
		// preference or prefers a different one. For example, preference "V" with an item of type
		// "N" shows it, and preference "V" with an item of type "V" hides it.
		if ((AppUtil.isBlank(typePreference) && !AppUtil.isBlank(menu.getMenuType())) ||
				(!AppUtil.isBlank(menu.getMenuType()) && !AppUtil.isBlank(typePreference) && !typePreference.equals(menu.getMenuType()))){
			// Display mode "T" shows a text label, green for "V" and brown for anything else.
			// Otherwise an icon is used, placed at the start on API 17 and later and on top before
			// that.
			if("T".equals(AppPrefs.AppSettings.getInstance(getActivity()).getMenuTypeDisplayMode())){			
				txtViewTypeIndicator.setText("V".equals(menu.getMenuType()) ? getActivity().getString(R.string.lblMenuTypeVeg):getActivity().getString(R.string.lblMenuTypeNonVeg));					
				txtViewTypeIndicator.setTextColor("V".equals(menu.getMenuType()) ? Color.GREEN:getResources().getColor(R.color.brown));					
				
			}else{
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					txtViewTypeIndicator.setCompoundDrawablesRelativeWithIntrinsicBounds("V".equals(menu.getMenuType()) ? R.drawable.veg:R.drawable.nonveg, 0, 0, 0);
				} else {
					txtViewTypeIndicator.setCompoundDrawablesWithIntrinsicBounds(0, "V".equals(menu.getMenuType()) ? R.drawable.veg:R.drawable.nonveg, 0, 0);
				}	
			}
			hasContentToDisplay = true;		
		}else{
			txtViewTypeIndicator.setVisibility(View.GONE);
		}
		
		
		View layoutMenuDescription =  rootView.findViewById(R.id.layoutMenuDes);	
		layoutMenuDescription.setVisibility(hasContentToDisplay?View.VISIBLE:View.GONE);
		
		//quantity
		RelativeLayout layoutMenuQty = (RelativeLayout) rootView.findViewById(R.id.layoutItemQty);
		// When min is positive and equals max the quantity is fixed, so the stepper is hidden.
		// onCreate already set quantity to min for a new item.
		if(menu.getMinQuantity()>0 && menu.getMinQuantity()==menu.getMaxQuantity()){
			layoutMenuQty.setVisibility(View.GONE);
			updateTotalPrice();
		}else {
			layoutMenuQty.setVisibility(View.VISIBLE);
		}
		ImageButton btnMinusQty = (ImageButton) rootView.findViewById(R.id.btnMinusQty);
		ImageButton btnPlusQty = (ImageButton) rootView.findViewById(R.id.btnPlusQty);

		final TextView etChangeQty 	= (TextView) rootView.findViewById(R.id.etChangeQty);
		etChangeQty.setText(String.valueOf(quantity));
				
		btnMinusQty.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Quantity never drops below 1 here: 3 becomes 2, and 2 gives quantity-1 = 1,
				// which is not above 1, so it is set to 1. The menu minimum is checked only when
				// the add button is pressed.
				if(quantity-1 >1){
					etChangeQty.setText(String.valueOf(--quantity));
				}else{
					quantity=1;
					etChangeQty.setText(String.valueOf(quantity));
				}
				updateTotalPrice();
			}
		});		
		
		btnPlusQty.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clamps to the menu maximum when that is positive; 0 means no upper limit. For
				// example, with max 4, quantity 4 goes to 5 and back to 4.
				quantity++;
				if(menu.getMaxQuantity() >0 && quantity >= menu.getMaxQuantity()){
					quantity = menu.getMaxQuantity();
				}
				etChangeQty.setText(String.valueOf(quantity));
				updateTotalPrice();
			}
		});		
		// The modifiable-option alert shows at most once, because the flag is cleared. It needs
		// quantity above the minimum, or above 1 when there is no minimum; onCreate sets the flag
		// only when the starting quantity is above 1.
		if(showModifiableDialog && (menu.getMinQuantity()>0 ? quantity > menu.getMinQuantity() : quantity>1)){
			showModifiableDialog = false;
			pendingAction = 0;
			DialogHelper dialog = new DialogHelper(this);
			dialog.show(getActivity(), getActivity().getString(R.string.msgAlertModifiableOption), getActivity().getString(R.string.lblOk), null);
		}
		
		updateTotalPrice();		
		
		LinearLayout layoutModifiySize = (LinearLayout) rootView.findViewById(R.id.layoutModifiySize);
		View viewForQty = rootView.findViewById(R.id.viewQty);
		TextView txtViewPriceLblOptions = (TextView) rootView.findViewById(R.id.txtViewPriceLblOptions);
		final CheckBox checkBoxPriceLabel1 = (CheckBox) rootView.findViewById(R.id.checkBoxPriceLabel1);
		final CheckBox checkBoxPriceLabel2 = (CheckBox) rootView.findViewById(R.id.checkBoxPriceLabel2);
		
		txtViewPriceLblOptions.setVisibility(View.GONE);
		checkBoxPriceLabel1.setVisibility(View.GONE);
		checkBoxPriceLabel2.setVisibility(View.GONE);
		
		// Labels keep the LinkedHashMap order. Index 0 is never offered as a checkbox, and indexes
		// 1 and 2 are offered when they differ from the current label. For example, with [S, M,
		// L]: current S shows both boxes, current M shows only L, and current L hides the whole
		// section further down.
		ArrayList<String> listPriceLabels = new ArrayList<String>(priceLabelPrices.keySet());
		float priceDifference = 0;
		if(listPriceLabels.size()>1){				
			if(listPriceLabels.size()>1 && !listPriceLabels.get(1).equals(priceLabel)){
				txtViewPriceLblOptions.setVisibility(View.VISIBLE);
				checkBoxPriceLabel1.setTag(listPriceLabels.get(1));
				float tempPrice = priceLabelPrices.get(listPriceLabels.get(1));
				// The suffix shows only an extra charge; a label priced at or below basePrice gets
				// no suffix.
				priceDifference = tempPrice > basePrice?tempPrice-basePrice:0;
				String priceDifferenceStr = priceDifference >0?"(+"+AppUtil.getCurrencySymbol(getContext())+StringUtils.formatAmount(priceDifference)+")":"";
				checkBoxPriceLabel1.setText(listPriceLabels.get(1)+priceDifferenceStr);
				checkBoxPriceLabel1.setTextColor(getResources().getColor(R.color.darkGray));
				checkBoxPriceLabel1.setVisibility(View.VISIBLE);				
				checkBoxPriceLabel1.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						// Checking a box unchecks the other one, records pendingAction 2 and
						// selectedOption 1, tells the listener right away and then unchecks
						// itself, so the box behaves like a button. An affirmed dialog while
						// pendingAction is 2 makes onDialogDismissed call the listener again.
						if(cb.isChecked()){							
							checkBoxPriceLabel2.setChecked(false);
							
							pendingAction = 2;
							selectedOption = 1;
							optionListener.onOptionSelected(1);
							float tempPrice1 = priceLabelPrices.get(checkBoxPriceLabel1.getTag().toString());
							float priceDifference = tempPrice1 > basePrice?tempPrice1-basePrice:0;
							String priceDifferenceStr = priceDifference >0?"(+"+AppUtil.getCurrencySymbol(getContext())+StringUtils.formatAmount(priceDifference)+")?":"";
							cb.setChecked(false);
						}
					}
				});
			}
			if(listPriceLabels.size()>2 && !listPriceLabels.get(2).equals(priceLabel)){
				txtViewPriceLblOptions.setVisibility(View.VISIBLE);
				checkBoxPriceLabel2.setTag(listPriceLabels.get(2));	
				float tempPrice = priceLabelPrices.get(listPriceLabels.get(2));
				priceDifference = tempPrice > basePrice?tempPrice-basePrice:0;
				String priceDifferenceStr = priceDifference >0?"(+"+AppUtil.getCurrencySymbol(getContext())+StringUtils.formatAmount(priceDifference)+")":"";					
				checkBoxPriceLabel2.setText(listPriceLabels.get(2)+priceDifferenceStr);
				checkBoxPriceLabel2.setTextColor(getResources().getColor(R.color.darkGray));
				checkBoxPriceLabel2.setVisibility(View.VISIBLE);
				checkBoxPriceLabel2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						// Same steps as the first box, with selectedOption 2.
						if(cb.isChecked()){							
							checkBoxPriceLabel1.setChecked(false);
							
							pendingAction = 2;
							selectedOption = 2;
							optionListener.onOptionSelected(2);	
							float tempPrice1 = priceLabelPrices.get(checkBoxPriceLabel2.getTag().toString());
							float priceDifference = tempPrice1 > basePrice?tempPrice1-basePrice:0;
							String priceDifferenceStr = priceDifference>0?"(+"+AppUtil.getCurrencySymbol(getContext())+StringUtils.formatAmount(priceDifference)+")?":"";								
							cb.setChecked(false);
						}
					}
				});
			}
			// When the current label is the third one, the whole size section is hidden, including
			// the box set up above for index 1.
			if(listPriceLabels.size()>2 && listPriceLabels.get(2).equals(priceLabel)){
				layoutModifiySize.setVisibility(View.GONE);
				txtViewPriceLblOptions.setVisibility(View.GONE);
				checkBoxPriceLabel1.setVisibility(View.GONE);
				checkBoxPriceLabel2.setVisibility(View.GONE);
				viewForQty.setVisibility(View.GONE);
			}
		}else{
			// With one label or none there is nothing to switch to; this includes an edited order
			// line, whose label map is empty.
			layoutModifiySize.setVisibility(View.GONE);
			viewForQty.setVisibility(View.GONE);
		}
		// A tap on the image reaches onClick, which opens showImagePopup.
		rootView.findViewById(R.id.imgViewMenuImg).setOnClickListener(this);
		//Order notes
		if(showOrderNotes){
			// Notes show only when enabled; when editing, the saved note is filled in. submitOrder
			// reads this field in both cases.
			EditText editTextPrice1OrderNote = (EditText) rootView.findViewById(R.id.editTextPrice1OrderNote);		
			editTextPrice1OrderNote.setTextColor(textColor);
			editTextPrice1OrderNote.setVisibility(View.VISIBLE);
			if(orderDetail!=null && !AppUtil.isBlank(orderDetail.getOrderNote())){
				editTextPrice1OrderNote.setText(orderDetail.getOrderNote());
					}
		}else{
			rootView.findViewById(R.id.layoutOrderNotes).setVisibility(View.GONE);
		}
		
		Button btnAddToOrder = (Button) rootView.findViewById(R.id.btnAddToOrder);
		// When editing, the button reads as an update; both cases go through onClick.
		if(orderDetail!=null){
			btnAddToOrder.setText(getResources().getString(R.string.lblUpdateOrder));
		}
		btnAddToOrder.setOnClickListener(this);
		
		// The prep time line shows only when formatDuration returns non-blank text.
		String prepareTimeStr = AppUtil.formatDuration(menu.getPrepTimeFrom(), menu.getPrepTimeTo());
		if(!AppUtil.isBlank(prepareTimeStr)){
			TextView txtViewMenuPreparationTime = ((TextView)rootView.findViewById(R.id.txtViewMenuPreparationTime));
			txtViewMenuPreparationTime.setVisibility(View.VISIBLE);
			txtViewMenuPreparationTime.setText(getString(R.string.msgPreparationTime, prepareTimeStr));
		}else{
			rootView.findViewById(R.id.txtViewMenuPreparationTime).setVisibility(View.GONE);
		}
		// Runs last; loadOptions builds the option maps and updates the total again once option
		// prices are known.
		loadOptions();
	}
	
	/**
	 * Loads the options for this menu and the current price label. A question with a dish count
	 * above 0 goes to multiOptionMap, any other goes to singleOptionMap. The builders get true
	 * when there is no saved selection to restore.
	 */
	private void loadOptions() {
		MenuOptionRepo menuOptionSvc = new MenuOptionRepo(getActivity());
		ArrayList<MenuOption> menuOptions= menuOptionSvc.getMenuOptions(menuId, priceLabel);		
	
		if(menuOptions!=null && menuOptions.size() >0){
			singleOptionMap 	= new HashMap<Integer,LinkedHashMap<String, OptionItem>>();
			multiOptionMap = new HashMap<Integer,ArrayList<OptionItem>>();
			
			for (MenuOption menuOpt : menuOptions) {//render all options
				ArrayList<String> heading = menuOpt.getHeadings();
				for (String string : heading) {
					string = StringUtils.cleanText(string);
				}
				if(menuOpt.getDishCount()>0){//multi option
					multiOptionMap.put(menuOpt.getOptionQueId(), menuOpt.buildMultiOptionItems(((orderDetail==null || orderDetail.getSelectedOptionItems()==null)?true:false),menuOpt.getDishCount()));
				}else{//single option
					singleOptionMap.put(menuOpt.getOptionQueId(), menuOpt.buildSingleOptionItems(((orderDetail==null || orderDetail.getSelectedOptionItems()==null)?true:false)));
				}				
			}
			//choices made during edit order
			SparseArray<ArrayList<Boolean>> checkedOptionItems =  new SparseArray<ArrayList<Boolean>>();
			// Restores choices from the edited order. A saved single item is marked selected and
			// put under its name, replacing the loaded item of that name while keeping its
			// position. Saved multi items are counted by name within their group.
			if(orderDetail!=null && orderDetail.getSelectedOptionItems()!=null){
				
				HashMap<Integer,HashMap <String, Integer>> selectedOptions = new HashMap<Integer,HashMap <String, Integer>>();
				HashMap <String, Integer> countsForSelectedOptions;
				
				for (OptionItem selectedOptionItem : orderDetail.getSelectedOptionItems()) {
					
					if(singleOptionMap.containsKey(selectedOptionItem.getGroupId())){ //single option
						LinkedHashMap<String, OptionItem> optionItemsMap = singleOptionMap.get(selectedOptionItem.getGroupId());						
						selectedOptionItem.setSelected(true);
						optionItemsMap.put(selectedOptionItem.getName(), selectedOptionItem);
					}else{
						if(selectedOptions.containsKey(selectedOptionItem.getGroupId())){
							countsForSelectedOptions = selectedOptions.get(selectedOptionItem.getGroupId());
							// For example, two saved "Rice" entries in group 7 give {7: {Rice:
							// 2}}.
							countsForSelectedOptions.put(selectedOptionItem.getName(), countsForSelectedOptions.get(selectedOptionItem.getName())==null?1:countsForSelectedOptions.get(selectedOptionItem.getName())+1);
						}else{
							countsForSelectedOptions = new HashMap<String,Integer>();
							countsForSelectedOptions.put(selectedOptionItem.getName(), 1);
							
							selectedOptions.put(selectedOptionItem.getGroupId(), countsForSelectedOptions);
						}
						
					}
				}
				
				// Spreads each saved count across dish columns from left to right, giving each
				// column to at most one item; checked tracks which columns are taken. For example,
				// with 3 dishes, Rice 2 and Naan 1, Rice takes columns 0 and 1 and Naan takes
				// column 2. Each question list must hold at least one item, for get(0).
				for (Integer optionQueId : multiOptionMap.keySet()) {
					ArrayList<OptionItem> availableOptionItems = multiOptionMap.get(optionQueId);
					
					countsForSelectedOptions = selectedOptions.get(optionQueId);
					ArrayList<Boolean> checked = new ArrayList<Boolean>(Collections.nCopies(availableOptionItems.get(0).getDishSelections().size(), false));
					// Questions without saved picks get no entry in checkedOptionItems, so
					// OptionAnswerAdapter starts them with all columns free.
					if(countsForSelectedOptions==null) continue;				

					for (OptionItem availableOptionItem : availableOptionItems) {
						
						if(!countsForSelectedOptions.containsKey(availableOptionItem.getName())) continue;
						
						int selectedCount = countsForSelectedOptions.get(availableOptionItem.getName());
						if(selectedCount>0){								
							int selectedCountLocal = selectedCount;
							for (int index = 0; index < availableOptionItem.getDishSelections().size(); index++) {									
								if(checked.get(index)==false){
									availableOptionItem.getDishSelections().set(index,true);
									checked.set(index, true);
									selectedCountLocal--;
								}
								// Stops once the count is used up; picks beyond the free columns
								// are dropped.
								if(selectedCountLocal==0) break;
							}                                                     
						}
						
					}
					// This occupancy list becomes the starting checkedStates of that question's
					// answer adapter.
					checkedOptionItems.put(optionQueId, checked);
					
				}
				
			}			
			optionRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvOptionQue);
			
			// Nested scrolling is off so the list scrolls with the outer ScrollView, which
			// onDialogDismissed scrolls directly.
			optionRecyclerView.setHasFixedSize(true);
			optionRecyclerView.setNestedScrollingEnabled(false);	
			
			LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false); 

			optionAdapter = new OptionQuestionAdapter(menuOptions, checkedOptionItems);				
			optionRecyclerView.setAdapter(optionAdapter);				
			optionRecyclerView.setLayoutManager(layoutManager);
		}else{
			// With no options the maps stay null, so the total counts only the base price and
			// collectSelectedOptions returns null.
			rootView.findViewById(R.id.rvOptionQue).setVisibility(View.GONE);
		}
		updateTotalPrice();
	}
	
	/**
	 * One row per option question. Each row holds an inner list whose OptionAnswerAdapter works on
	 * the same OptionItem objects kept in the fragment maps, so taps change the values that
	 * pricing and submission read.
	 */
	public class OptionQuestionAdapter extends RecyclerView.Adapter<OptionQuestionAdapter.QuestionHolder>{    
		
		private ArrayList<MenuOption> questions;    
		SparseArray<ArrayList<Boolean>> answersByQuestion;
	    
	    public OptionQuestionAdapter(ArrayList<MenuOption> questions, SparseArray<ArrayList<Boolean>> answersByQuestion ){
	        this.questions = questions;  
	        this.answersByQuestion = answersByQuestion;  
	    }
	    
	    /**
	     * The flexbox manager wraps answer chips into rows; onBindViewHolder swaps in a vertical
	     * list for questions with dishes.
	     */
	    public class QuestionHolder extends RecyclerView.ViewHolder{  
        CheckedTextView questionName;
        RecyclerView answerList;
        LinearLayout dishCountLayout, optionsContainer;
	          
        public QuestionHolder(View view){  
            super(view);  
            questionName = (CheckedTextView) view.findViewById(R.id.ctvOptionQue);  
            answerList = (RecyclerView) view.findViewById(R.id.rvOptionAns);
            dishCountLayout = (LinearLayout) view.findViewById(R.id.layoutDishCount);  
            optionsContainer = (LinearLayout) view.findViewById(R.id.linearLayout);
            FlexboxLayoutManager flexBoxLayoutManager = new FlexboxLayoutManager(view.getContext());
            flexBoxLayoutManager.setFlexDirection(FlexDirection.ROW);
            flexBoxLayoutManager.setFlexWrap(FlexWrap.WRAP);
            answerList.setLayoutManager(flexBoxLayoutManager);
	      }         
	    }  
	    
	    
		/**
		 * Linear search by question id; it returns 0 when no row matches, which is the same as the
		 * first row.
		 */
		public int positionOfOption(int optionQueId){
	    	int position = 0;
	    	for (int index=0; index < questions.size(); index++) {
				if(optionQueId==questions.get(index).getOptionQueId()){
					position = index;
					break;
				}
			}
	    	
	    	return position;
	    }
	     
	    @Override  
	    public QuestionHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){  
	        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_menuopt_que, viewGroup, false);
	         return new QuestionHolder(view);  
	    }  
	      
	    @Override  
	    public void onBindViewHolder(QuestionHolder questionHolder, int position){
	    	// Reads the row through the holder's adapter position rather than the position
	    	// argument.
	    	MenuOption question = questions.get(questionHolder.getAdapterPosition());
	        OptionAnswerAdapter advancedOptionAdapter;	
	        questionHolder.questionName.setText(question.getQuestionText());
	        
	    	if(question.getDishCount()>0){//multi option	    		
	    		// Multi questions get the map's own list and a vertical layout, one row per item
	    		// with a checkbox per dish.
	    		advancedOptionAdapter = new OptionAnswerAdapter(multiOptionMap.get(question.getOptionQueId()), "Y".equalsIgnoreCase(question.getSingleSelection()), question.getDishCount(), answersByQuestion.get(question.getOptionQueId()));
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false); 
                questionHolder.answerList.setLayoutManager(layoutManager);
	    	}else{//single option	    		
	    		// Single questions get a new list of the map's values; it holds the same
	    		// OptionItem references, so selection changes still reach calculateOptionsPrice.
	    		advancedOptionAdapter = new OptionAnswerAdapter(new ArrayList<OptionItem>(singleOptionMap.get(question.getOptionQueId()).values()), "Y".equalsIgnoreCase(question.getSingleSelection()), question.getDishCount(), answersByQuestion.get(question.getOptionQueId()));
	    	}			
	    	questionHolder.answerList.setAdapter(advancedOptionAdapter);	  
	    	questionHolder.answerList.setHasFixedSize(true);
	    	questionHolder.answerList.setNestedScrollingEnabled(false);
	    	
	    	// The "Dish 1" to "Dish n" headers are rebuilt on every bind; holders are reused, so
	    	// removeAllViews keeps labels from piling up.
	    	if(question.getDishCount()>0){//multioptions	    		
	    		questionHolder.optionsContainer.setVisibility(View.VISIBLE);
	    		questionHolder.dishCountLayout.removeAllViews();
    			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (1/question.getDishCount()));
    		    for (int index = 0; index < question.getDishCount(); index++) {
    		    	TextView tv = new FontTextView(getActivity());
    		    	tv.setText("Dish "+(index+1));
    		    	tv.setTextColor(Color.BLACK);
    		    	tv.setPadding(5, 0, 5, 0);
    		    	tv.setLayoutParams(param);
    		    	questionHolder.dishCountLayout.addView(tv, param);
				}	    		
	    	}else{
	    		questionHolder.optionsContainer.setVisibility(View.GONE);
	    	}
	    }  
	  
	    @Override  
	    public int getItemCount(){  
	        return questions.size();  
	    }

		@Override
		public long getItemId(int position) {			
			// The question id serves as the row id; positionOfOption does the reverse lookup.
			return questions.get(position).getOptionQueId();
		}  
	}
	
	/**
	 * Shows one question's items, either as plain checkboxes or as a grid with one checkbox per
	 * dish. selectedIndex is the first selected item in single-selection mode and stays 0 when
	 * none is selected. checkedStates marks, per dish column, whether any item holds that column.
	 */
	public class OptionAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{  
	    
		private ArrayList<OptionItem> answers = null;;    
		ArrayList<Boolean> checkedStates = null;
		boolean singleOption, hasDishes;
		int selectedIndex;
		int dishCount;
		public OptionAnswerAdapter(ArrayList<OptionItem> answers,  boolean isSingleOption, int dishCount, ArrayList<Boolean> checkedStates){			
	        this.answers = answers;               
	        this.singleOption = isSingleOption;
	        this.hasDishes = dishCount >0?true:false;
	        
	        this.dishCount = dishCount;
	        if(isSingleOption){
	        	int len = answers.size();
	        	for (int index = 0; index < len; index++) {
	        		if(answers.get(index).isSelected()){
	        			selectedIndex = index;
	        			break;
	        		}  
				}
	        }
	        // Without saved occupancy, every one of the dishCount columns starts free.
	        this.checkedStates = checkedStates==null?new ArrayList<Boolean>(Collections.nCopies(dishCount, false)):checkedStates;
	    }
	   	    
	    public class AnswerHolder extends RecyclerView.ViewHolder{ 
	        CheckBox ctvOptionAns;
	        
	        public AnswerHolder(View view){  
	            super(view);
	            
	            ctvOptionAns = (CheckBox) view.findViewById(R.id.ctvOptionAns);
	            ctvOptionAns.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtil.hideKeyboardForActivity(getActivity());
						
						// NO_POSITION means the row is not bound to a current item, so the tap is
						// ignored.
						if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
						final OptionAnswerAdapter outerAdapter = outerAdapter();
						
						// With single selection, tapping the chosen row keeps it checked, so it
						// cannot be cleared; tapping another row, or the first one while nothing
						// is chosen, moves the selection.
						if(outerAdapter.singleOption){							
							if(outerAdapter.selectedIndex == getAdapterPosition() && answers.get(getAdapterPosition()).isSelected())
								((CheckBox)v).setChecked(true);
							else{
								// When nothing was selected, selectedIndex is 0, so clearing item
								// 0 has no effect before the tapped item is marked.
								answers.get(outerAdapter.selectedIndex).setSelected(false);
							
								answers.get(getAdapterPosition()).setSelected(true);							
								outerAdapter().selectedIndex = getAdapterPosition();
								notifyDataSetChanged();
							}
						}else{
							// Multi-choice questions simply toggle the tapped item.
							answers.get(getAdapterPosition()).setSelected(!answers.get(getAdapterPosition()).isSelected());
							notifyDataSetChanged();		
						}
						// Both branches recompute the total, because the item flags changed.
						updateTotalPrice();

					}
				});
	        } 
	        
	        /**
	         * Returns the enclosing adapter, whose singleOption and selectedIndex the click
	         * handler reads and updates.
	         */
	        final OptionAnswerAdapter outerAdapter(){	        	
				return OptionAnswerAdapter.this;			
	        }
	    } 
	    
	    
	    public class DishSelectionHolder extends RecyclerView.ViewHolder{ 
	        TextView tvOptionMenu;
	        LinearLayout dishLayout;
	        
	        public DishSelectionHolder(View view){  
	            super(view);
	            
	            tvOptionMenu = (TextView) view.findViewById(R.id.tvOptionMenu);  
	            dishLayout = (LinearLayout) view.findViewById(R.id.layoutDishSelections);

	        }         
	    } 
	      
	    @Override  
	    public int getItemViewType(int position) {
	    	// Every row of one adapter has the same type, so a single list never mixes the two
	    	// layouts.
	    	return hasDishes?dishViewType:answerViewType;
	    }

	    @Override  
	    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType){  
	    	RecyclerView.ViewHolder viewHolder;
	    	View view;
	    	if (viewType == answerViewType) {
	    		view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_option_ans, viewGroup, false);  
	            viewHolder = new AnswerHolder(view);
	        }else{
	            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_dish_selection, viewGroup, false);  
	            viewHolder = new DishSelectionHolder(view);
	        }    	    
	        
	        return viewHolder;  
	    }  
	    
	    @Override  
	    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
	    	OptionItem menuOption = answers.get(holder.getAdapterPosition());	
	    	if(holder.getItemViewType() == answerViewType){
	    		((AnswerHolder)holder).ctvOptionAns.setText(menuOption.getName());
	    		// Only a positive price gets a "(+amount)" suffix.
	    		if(menuOption.getPrice()>0) ((AnswerHolder)holder).ctvOptionAns.append(" (+" + StringUtils.formatAmount(menuOption.getPrice(), currencySymbol)+")");
	    		((AnswerHolder)holder).ctvOptionAns.setChecked(menuOption.isSelected());
	    		((AnswerHolder)holder).ctvOptionAns.setTextColor(getResources().getColor(R.color.darkGray));
	    	}else{
	    		((DishSelectionHolder)holder).tvOptionMenu.setText(menuOption.getName());
	    		if(menuOption.getPrice()>0) ((DishSelectionHolder)holder).tvOptionMenu.append(" (+" + StringUtils.formatAmount(menuOption.getPrice(), currencySymbol)+")");
	    		
	    		FontCheckBox ctv;
	    		((DishSelectionHolder)holder).dishLayout.removeAllViews();
	    		// Each bind rebuilds the row's checkboxes, one per dish column, from the item's
	    		// dish selection flags.
	    		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, (1/dishCount));
    		    for (int index = 0; index < dishCount; index++) {
    		    	ctv = new FontCheckBox(getActivity());
    		    	ctv.setPadding(20, 0, 20, 0);
    		    	ctv.setLayoutParams(param);
    		    	
    		    	ctv.setChecked(menuOption.getDishSelections().get(index));
    		    	((DishSelectionHolder)holder).dishLayout.addView(ctv, param);    		    	
    		    	// tag holds "row~column" of the clicked dish checkbox
    		    	ctv.setTag((holder.getAdapterPosition())+"~"+index);
    		    	// Columns already held by some item get the custom_checkbox_uncheck drawable;
    		    	// free columns get custom_checkbox.
    		    	ctv.setButtonDrawable(checkedStates.get(index)?R.drawable.custom_checkbox_uncheck:R.drawable.custom_checkbox);    	   
    				ctv.setOnClickListener(new OnClickListener() {
    		
    				@Override
    				public void onClick(View v) {
    						// Sets the clicked column on every item: the clicked row gets the new
    						// checked state and all other rows false, so each dish column holds at
    						// most one item. The column totals are then rebuilt from all items.
    						// For example, tapping row 1, column 2 clears column 2 everywhere else
    						// and marks column 2 as taken.
    						String tagData = v.getTag().toString();
    						String[] position = tagData.split("~");
    						
    						AppUtil.hideKeyboardForActivity(getActivity());
    						boolean checked = ((CheckBox) v).isChecked();
        								
    						ArrayList<Boolean> checkedStates = new ArrayList<Boolean>(Collections.nCopies(dishCount, false));
    						int len = answers.size();
    						for (int index = 0; index < len; index++) {
    							
    							OptionItem menuOption = answers.get(index);
    							int posRow = StringUtils.getInt(position, 0);
    							int posCol = StringUtils.getInt(position, 1);
    							menuOption.getDishSelections().set(posCol, posRow==index?checked:false);
								for (int checkedState = 0; checkedState < menuOption.getDishSelections().size(); checkedState++) {
									if(!checkedStates.get(checkedState)) checkedStates.set(checkedState, menuOption.getDishSelections().get(checkedState));
								}
							}
    						// The new totals replace the adapter's list and the rows are rebound,
    						// so each tag gets fresh row~column values.
    						OptionAnswerAdapter.this.checkedStates = checkedStates;
    						OptionAnswerAdapter.this.notifyDataSetChanged();
    						updateTotalPrice();
    				
    					}
    				});
    			}  		    	
			}
	    }  
	  
	    @Override  
	    public int getItemCount(){  
	        return answers.size();  
	    }
	}
	
	/**
	 * Opens the item image full-screen, using the same URL as the inline image. The hint text is
	 * hidden when HideImagePopupMessage is "Y", and the quit button dismisses the popup.
	 */
	public void showImagePopup(){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_image_viewer_layout, null);
		final PopupWindow pw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pw.setBackgroundDrawable(new BitmapDrawable());
			
		ImageView imgViewMenuImage = (ImageView) layout.findViewById(R.id.itemImageView);
		String urlImage = new ServerConfig(getActivity()).getServerUrl()+"FileRendererServlet?fileName="+menu.getImageFileName();				
		ImageLoader imageLoader = ImageLoader.getInstance();		
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));		
		imageLoader.displayImage(urlImage, imgViewMenuImage);
		
		layout.findViewById(R.id.txtViewMessage).setVisibility("Y".equals(AppPrefs.AppSettings.getInstance(getActivity()).getHideImagePopupMessage())?View.GONE:View.VISIBLE);

		layout.findViewById(R.id.imgBtnQuit).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {			
				pw.dismiss();
			}
		});
		pw.setAnimationStyle(R.style.popupAnimation);
		// The popup is outside-touchable and focusable, with a background drawable set, so taps
		// outside it can dismiss it.
		pw.setOutsideTouchable(true);               
		pw.setFocusable(true);     
		pw.showAtLocation(imgViewMenuImage, Gravity.CENTER_VERTICAL, 0, 0);
	}

	/**
	 * Only an affirmed dialog acts. With pendingAction 2 it forwards selectedOption to the
	 * listener; with pendingAction 3 it scrolls the outer ScrollView to a question row from
	 * dishNames. The value is reset either way.
	 */
	@Override
	public void onDialogDismissed(boolean affirmed) {
		if(affirmed && pendingAction ==2){
			optionListener.onOptionSelected(selectedOption);
		}
		if(affirmed && pendingAction ==3){		
			// dishNames is a HashMap, so which of several incomplete questions counts as first is
			// not defined.
			Set<Integer> keys = dishNames.keySet();
			Integer[] optionQueId = new Integer[keys.size()];
			keys.toArray(optionQueId);
			
			int pos = optionAdapter.positionOfOption(optionQueId[0]);			
			// Reads the row's Y offset inside the option list, which is used directly as the
			// scroll target.
			float scrollY = optionRecyclerView.getChildAt(pos).getY();
			ScrollView scrollViewFragmentAdd2Order = (ScrollView)rootView.findViewById(R.id.fragmentAdd2OrderScrollView);
			scrollViewFragmentAdd2Order.scrollTo(0, (int)scrollY);
		}
		pendingAction = 0;
	}

	/**
	 * The host activity receives 1 or 2, the index of the price label checkbox that was checked.
	 */
	public interface OnModifiableOptionListener {
	    public void onOptionSelected(int position);
	}
	
	/**
	 * Runs after onCreateView, so rootView exists when bindMenuViews looks up views.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindMenuViews();
    }

	/**
	 * Fails at attach time when the activity does not implement the listener, instead of later at
	 * the first price label tap.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
            optionListener = (OnModifiableOptionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ " must implement OnModifiableOption");
        }
	}
	
	
	
	/**
	 * Checks run in order: ordering disabled shows the configured message, quantity below the
	 * minimum shows a minimum message, and otherwise incomplete dish questions block submission.
	 * For example, with minimum 2 and quantity 1 the minimum message appears.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnAddToOrder) {
			if("Y".equals(AppPrefs.AppSettings.getInstance(getActivity()).getOrderingDisabled())){
				pendingAction = 0;
				DialogHelper dialog = new DialogHelper(this);
				dialog.show(getActivity(), AppPrefs.AppSettings.getInstance(getActivity()).getOrderingDisabledMessage(), getResources().getString(R.string.lblOk), null);
			} else if(quantity >= menu.getMinQuantity()){
				// Dish completeness is checked only when multi questions exist; the assignment
				// stores the result in the field that onDialogDismissed reads for pendingAction 3.
				if(multiOptionMap != null && (dishNames=findDishNames()).size() >0){
					String menuOptionName = TextUtils.join(" & ", dishNames.values());
					pendingAction = 3;
					DialogHelper dialog = new DialogHelper(this);
					dialog.showMessage(getActivity(), "Please select dish option for "+menuOptionName);
				}else{
					submitOrFinish();	
				}
        	}else{
        		pendingAction = 0;
				DialogHelper dialog = new DialogHelper(this);
				dialog.show(getActivity(), "You need to select minimum "+menu.getMinQuantity()+" quantity for this menu."
						, getResources().getString(R.string.lblOk), null);
        	}			
		} else if (id == R.id.imgViewMenuImg) {
			showImagePopup();
		}
		
	}
	
	/**
	 * Loads the menu, its price label names and the currency. For example, price1 8.00, price2 0
	 * and price3 12.00 give {label1: 8.00, label3: 12.00}. Starting quantity is the saved quantity
	 * when editing, otherwise the menu minimum, or 1 when there is no minimum.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        menuId = args.getInt("menuId", 0);
        int appOrderDetailId = args.getInt("appOrderDetailId", 0);
        MenuRepo menuSvc = new MenuRepo(getActivity());
        menu =menuSvc.getMenu(menuId, DateUtils.getCurrentDate(getActivity()).getTime());
                
        PriceLabelRepo priceLableSvc = new PriceLabelRepo(getActivity());
        priceLabelInfo = priceLableSvc.getPriceLabelInfo(menu.getPriceLabelId());
        
        currencySymbol = AppPrefs.AppSettings.getInstance(getActivity()).getCurrencySymbol();
        priceLabelPrices = new LinkedHashMap<String, Float>();
        
        // An edited order line takes its detail from the arguments and leaves priceLabelPrices
        // empty.
        if(appOrderDetailId >0){
        	orderDetail = (OrderDetail) args.getParcelable("orderDetailData");
        }else{
        	if(menu.getPrice1() > 0) priceLabelPrices.put(priceLabelInfo.getLabel1(), menu.getPrice1());
        	if(menu.getPrice2() > 0) priceLabelPrices.put(priceLabelInfo.getLabel2(), menu.getPrice2());
        	if(menu.getPrice3() > 0) priceLabelPrices.put(priceLabelInfo.getLabel3(), menu.getPrice3());
        }
        showOrderNotes = NetworkUtils.isOrderNotesEnabled(getActivity());
        priceLabel = orderDetail!=null?orderDetail.getPriceLabel():args.getString("priceLabel");
        basePrice = args.getFloat("price");
        
        MenuOptionRepo menuOptionSvc = new MenuOptionRepo(getActivity());
        boolean showDialog = menuOptionSvc.hasModifiableOption(menu.getMenuId());
        
        quantity = (int) (orderDetail!=null?orderDetail.getQuantity(): (menu.getMinQuantity()>0)?menu.getMinQuantity():1);
        // The modifiable-option alert is wanted only when the repo reports a modifiable option and
        // the starting quantity is above 1.
        showModifiableDialog = quantity>1?showDialog:false;
        
        textColor = CustomizationUtil.getColor(getActivity(), "APP_CUST_BODY_TEXT_COLOR");
    }
	
	/**
	 * Keeps the inflated layout in rootView; bindMenuViews and the click handlers find their views
	 * through it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_add2order_layout_new, container, false);
		return rootView;
	}
	
	/**
	 * Counts the checked dish columns for each multi question and reports the question when that
	 * count differs from its dish count. For example, 3 dishes with 2 checks is reported. Dish
	 * counts come from getAllMenuOptions for the menu, not from the label-filtered list used in
	 * loadOptions.
	 */
	public HashMap<Integer, String> findDishNames(){
		HashMap<Integer, String> dishNames = new HashMap<Integer, String>();
		MenuOptionRepo menuOptService = new MenuOptionRepo(getActivity());
		ArrayList<MenuOption> menuOptions = menuOptService.getAllMenuOptions(menuId);
		for (int optionQueId : multiOptionMap.keySet()) {
			int selectedCount = 0;
			for (OptionItem optionItem : multiOptionMap.get(optionQueId)) {
				for (Boolean checked : optionItem.getDishSelections()) {
					if(checked) selectedCount++;
				}
			}
			for (MenuOption menuOption : menuOptions) {
				if(optionQueId == menuOption.getOptionQueId()){
					if(menuOption.getDishCount() != selectedCount){
						dishNames.put(menuOption.getOptionQueId(), menuOption.getQuestionText());
						break;
					}
				}
			}
		}
		return dishNames;
	}
	
	/**
	 * Shows the error from submitOrder as a toast, or finishes the activity when it returns null.
	 */
	public void submitOrFinish(){
		String errorMsg = submitOrder();
		if(errorMsg != null){
			Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
		}else{
			getActivity().finish();
		}
	}
}
