/*
 * Shows delivery addresses as list rows and keeps at most one row selected. A row can only be
 * selected through a check: in the new layout, tapping a row toggles its box, and checking it
 * starts AddressDeliveryTask. That task validates the address and may check deliverability, then
 * either commits the selection and shows the charges, or shows the error and clears the selection.
 * The fields selectedPosition, selectedCheckBox and selectedChargesView are shared by getView, the
 * click handlers and the task. Each result is reported to the ListView through performItemClick,
 * with -1 as the position when nothing is selected.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Calendar;

import app.exception.AppException;
import app.util.AppUtil;
import app.util.DateUtils;
import app.account.AppSettings;
import app.async.AsyncLoader;
import app.async.SendOrderTask;
import app.model.DeliveryAddress;
import app.model.Order;
import app.account.DeliveryAddressService;
import app.account.OrderManager;
import app.core.text.format.StringUtils;

public class AddressListAdapter extends BaseAdapter {  
    private LayoutInflater inflater=null;
    ArrayList<DeliveryAddress> addresses;
    Context context=null;
    /**
     * Index of the selected row, or -1 when there is none; getView uses it to restore the check on
     * recycled rows.
     */
    int selectedPosition = -1;
    boolean useNewLayout = false;
    /**
     * The selected row's box and charges text are kept so that choosing another row can uncheck
     * and hide them first.
     */
    CheckBox selectedCheckBox;
    TextView selectedChargesView;
    /**
     * Address id to check on the first bind that meets it; 0 or less means none, and it is reset
     * to 0 once used.
     */
    int preselectedId = 0;
    /**
     * Receives overflow-menu actions as (type, action, addressId).
     */
    ActionCallback listener;
    /**
     * The list is kept by reference, and preselectedId only has effect when useNewLayout is true.
     */
    public AddressListAdapter(ArrayList<DeliveryAddress> addresses, Context context, ActionCallback listener, boolean useNewLayout, int preselectedId) {
    	this.context = context;
        this.addresses=addresses;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        this.listener = listener;
        this.useNewLayout = useNewLayout;
        this.preselectedId = preselectedId;
    }
    /**
     * Example: charge 0 gives "Free Delivery", and the extra-fee note is dropped even if
     * extraCharge is positive; charge 3 with extraCharge 0 gives the symbol and amount followed by
     * an empty second line.
     */
    private void showDeliveryCharges(TextView chargesView, float charge, float extraCharge) {
    	String extraChargeNote = "";
		if(extraCharge > 0.0f) {
			extraChargeNote = AppSettings.getInstance(context).getCurrencySymbol()+StringUtils.formatAmount(extraCharge)+" will be added as extra delivery fees as food total is less than "+AppSettings.getInstance(context).getCurrencySymbol()
					+StringUtils.formatAmount(AppSettings.getInstance(context).getDeliveryThreshold());
		}
    	chargesView.setVisibility(View.VISIBLE);
    	chargesView.setText(charge<=0.0f ? "Free Delivery":"Delivery charges "+AppSettings.getInstance(context).getCurrencySymbol()+StringUtils.formatAmount(charge)+" will be added. \n"+extraChargeNote);
    }
    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return (addresses != null) ? addresses.size():0;
    }

    @Override
    public Object getItem(int position) {
        return (addresses != null) ? addresses.get(position):position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not address ids.
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder mViewHolder = null;
        final CardView cardView; 
         
        if(view == null) {
        	// Recycled views keep the layout they were inflated with, so useNewLayout must not
        	// change after rows exist.
        	final int layoutId = useNewLayout ? R.layout.listview_new_deladdress_new : R.layout.listview_deladdress;
            view = inflater.inflate(layoutId, parent, false);
            mViewHolder = new ViewHolder();  
            mViewHolder.titleView = (TextView) view.findViewById(R.id.txtAddressTitle);
            mViewHolder.detailsView = (TextView) view.findViewById(R.id.txtAddressDetails);
            mViewHolder.mobileView = (TextView) view.findViewById(R.id.txtAddressMobile);
            mViewHolder.chargesView = (TextView) view.findViewById(R.id.txtViewDelChargesInfo);
            mViewHolder.overflowView = view.findViewById(R.id.overflowMenu);
            mViewHolder.selectCheckBox = view.findViewById(R.id.checkBoxSelectAddress);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder)view.getTag();
        }
        // City, state and pin are joined with commas under the first line; city "Austin", state
        // "TX" and a blank pin give "Austin,TX,".
        final DeliveryAddress address = addresses.get(position);
        StringBuilder sbAddress = new StringBuilder();
        sbAddress.append(address.getAddressLine1()).append("\n");
        if (!AppUtil.isBlank(address.getCity())) {
        	sbAddress.append(address.getCity()).append(",");
        }
        if (!AppUtil.isBlank(address.getState())) {
        	sbAddress.append(address.getState()).append(",");
        }
        if (!AppUtil.isBlank(address.getPin())) {
        	sbAddress.append(address.getPin());
        }
        // A type is appended in parentheses, so title "Home" and type "Work" show as "Home(Work)".
        mViewHolder.titleView.setText(AppUtil.isBlank(address.getAddressType()) ? address.getTitle() : address.getTitle() + "("+address.getAddressType()+")");
        mViewHolder.detailsView.setText(sbAddress.toString());
        mViewHolder.titleView.setVisibility(AppUtil.isBlank(address.getTitle()) ? View.GONE : View.VISIBLE);
        mViewHolder.mobileView.setText(PhoneNumberUtils.formatNumber(address.getPhone1())+(!AppUtil.isBlank(address.getPhone2()) ? ", "+PhoneNumberUtils.formatNumber(address.getPhone2()) : ""));
        // The address id travels on the tag so the shared click listener knows which address the
        // menu is for.
        mViewHolder.overflowView.setTag(address.getAddressId());

        // A saved selected id of 0 means no lookup; otherwise that address is fetched again on
        // every bind.
        DeliveryAddress tDeliveryAddress = AppSettings.getInstance(context).getSelectedAddressId() == 0 ? null : new DeliveryAddressService(context).findAddress(AppSettings.getInstance(context).getSelectedAddressId());
   
        // While the saved address is of type LOCATIONS, the overflow menu is hidden for every row.
        if(tDeliveryAddress != null && "LOCATIONS".equalsIgnoreCase(tDeliveryAddress.getAddressType())) {
        	mViewHolder.overflowView.setVisibility(View.GONE);
        } else {
        	mViewHolder.overflowView.setOnClickListener(new View.OnClickListener() {
        		public void onClick(final View v) {
        			final int id = ((Integer) v.getTag()).intValue();
        			final PopupMenu popupMenu = new PopupMenu(context, v);
        			popupMenu.getMenuInflater().inflate(R.menu.addressmenu, popupMenu.getMenu());
        			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        				public boolean onMenuItemClick(final MenuItem item) {
        					// Type is always 0; the edit item maps to action 2 and any other item
        					// to 1.
        					listener.onAddressAction(0, R.id.action_menu_edit == item.getItemId() ? 2 : 1, id);
        					return false;
        				}
        			});
        			popupMenu.show();
        		}
        	});
        }

        if (this.useNewLayout) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox selectCheckBox = null;
                    final CardView cardView = (CardView)v.findViewById(R.id.cardviewAddress);
                    selectCheckBox = v.findViewById(R.id.checkBoxSelectAddress);
                    // Only a different row's box and charges are cleared, so tapping the selected
                    // row again just toggles it off below.
                    if(selectedCheckBox != null && selectedPosition != position) {
                        selectedCheckBox.setChecked(false);
                    }
                    if(selectedChargesView != null && selectedPosition != position) {
                        selectedChargesView.setVisibility(View.GONE);
                    }
                    TextView chargesView = (TextView)v.findViewById(R.id.txtViewDelChargesInfo);

                    selectCheckBox.toggle();
                    ListView listView = ((ListView)parent);
                    if(selectCheckBox.isChecked()) {
                        // Checking only starts the task; the selection fields are set when the
                        // task finishes.
                        new AddressDeliveryTask((Activity)context, true, position, v, listView, selectCheckBox, chargesView).execute();
                    } else {
                        // Unchecking clears the selection and reports position -1 to the list.
                        selectedCheckBox = null;
                        selectedPosition = -1;
                        selectedChargesView = null;
                        chargesView.setVisibility(View.GONE);
                        listView.performItemClick(v, selectedPosition, 0);
                    }

                }
            });

            // Rows are recycled, so the checked state is restored for the row at this position.
            if(selectedPosition != position && (preselectedId <= 0 || preselectedId != address.getAddressId())) {
                mViewHolder.chargesView.setVisibility(View.GONE);
                CheckBox selectCheckBox = view.findViewById(R.id.checkBoxSelectAddress);
                selectCheckBox.setChecked(false);
            } else {
                // This row becomes the selected one: the old box is unchecked, its charges hidden,
                // and this row's charges shown.
                if(selectedCheckBox != null) {
                    selectedCheckBox.setChecked(false);
                }
                selectedCheckBox = view.findViewById(R.id.checkBoxSelectAddress);
                selectedCheckBox.setChecked(true);
                // Cleared so the preselected address is checked only once, not on later binds.
                preselectedId = 0;
                selectedPosition = position;
                if(selectedChargesView != null) {
                    selectedChargesView.setVisibility(View.GONE);
                }
                selectedChargesView = mViewHolder.chargesView;
                showDeliveryCharges(selectedChargesView, address.getDeliveryCharge(), address.getUnderValueCharge());
            }
        }
        cardView = (CardView)view.findViewById(R.id.cardviewAddress);
        // The listener is replaced on each bind. The card turns light red while checked and white
        // otherwise, starting from the state the box was given above.
        mViewHolder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cardView.setCardBackgroundColor(context.getResources().getColor(isChecked ? R.color.veryLightRedBag : R.color.white));
            }
        });
        // Sets the card color for the current state, because setting the box above does not fire
        // the listener attached after it.
        cardView.setCardBackgroundColor(context.getResources().getColor(mViewHolder.selectCheckBox.isChecked() ? R.color.veryLightRedBag : R.color.white));
        return view;
    }
     
    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    static class ViewHolder{
        TextView titleView;
        TextView detailsView;
        TextView mobileView;
        TextView chargesView;
        View overflowView;
        CheckBox selectCheckBox;
    }
    // Checks in the background whether the chosen address can be delivered to before it is selected.
    public class AddressDeliveryTask extends AsyncLoader {
    	DeliveryAddress address;
    	/**
    	 * Stays null or blank on success; any text here makes onPostExecute take the failure path.
    	 */
    	String errorMessage = null;
    	int position;
    	View itemView;
    	ListView listView;
    	CheckBox checkBox;
    	TextView chargesView;
		/**
		 * Stays false unless the address is of type LOCATIONS or the remote check says yes.
		 */
		boolean deliverable = false;
    	public AddressDeliveryTask(Activity cntx,boolean showProgressBar, int position, View itemView, ListView listView, CheckBox checkBox, TextView chargesView) {
    		super(cntx, showProgressBar, false);
    		this.position = position;
    		this.itemView = itemView;
    		this.listView = listView;
    		this.checkBox = checkBox;
    		this.chargesView = chargesView;
			// The address is read once, by position, when the task is built.
			address = (DeliveryAddress) getItem(position);
		}
		/**
		 * A blank message from validateDeliveryAddress means valid. LOCATIONS addresses skip the
		 * deliverability check. Other addresses are checked only when the flag is "Y" and the
		 * delivery type is "DS". Otherwise deliverable stays false.
		 */
		protected Void doInBackground(Void... arg0) {
			// The new-layout flag is passed on to the validator.
			errorMessage = new DeliveryAddressService(activity)
					.validateDeliveryAddress(address, useNewLayout);
			if (AppUtil.isBlank(errorMessage)) {
				if(address != null && "LOCATIONS".equalsIgnoreCase(address.getAddressType())) {
					deliverable = true;
				} else if("Y".equals(AppSettings.getInstance(context).getDeliveryCheckFlag()) && "DS".equalsIgnoreCase(AppSettings.getInstance(context).getDeliveryType())) {
					OrderManager orderManager = new OrderManager(context);
					// Loads the current order so that its type and subtotal feed the check.
					Order order = orderManager.findOrder(AppSettings.getInstance(context).getOrderId(), null, -1, false, 0);
					long orderCreationTime = DateUtils.getCurrentDate(context).getTime();
					int deliveryMinutes = new OrderManager(context).getDeliveryMinutes(order.getOrderType());
					Calendar tempCalender = DateUtils.getCalendar(context, DateUtils.getCurrentDate(context));
					tempCalender.setTimeInMillis(orderCreationTime);
					// Expected delivery time is now plus the order type's delivery minutes in
					// milliseconds; 45 minutes adds 2,700,000 ms.
					long orderDeliveryTime = tempCalender.getTimeInMillis() + (deliveryMinutes*60*1000);
					try {
						// Uses the address's restaurant and id, the order subtotal and the
						// computed time, with the remaining arguments blank.
						deliverable = new DeliveryAddressService(appContext).isDeliverable(address.getRestaurantId(), address.getAddressId(),order.getSubtotal(), orderDeliveryTime, "", "" , "" , "", "");
					} catch(AppException ex) {
						// A failed deliverability check becomes the row's error message, and
						// deliverable stays false.
						errorMessage = ex.getMessage();
					}
				}
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The default message applies only when the check flag is "Y"; with any other flag, a
			// blank validation message alone leads to success.
			if(!deliverable && "Y".equals(AppSettings.getInstance(activity).getDeliveryCheckFlag()) ) {
				errorMessage = AppUtil.isBlank(errorMessage) ? "We don't provide delivery for this location. Sorry for inconvenience. You can place carry out order." : errorMessage;
			}
			if(!AppUtil.isBlank(errorMessage)) {
				// On failure the selection is cleared, but this row's charges view is kept as
				// selectedChargesView so the next row chosen hides the error text.
				selectedCheckBox = null;
				selectedPosition = -1;
				chargesView.setText(errorMessage);
				chargesView.setVisibility(View.VISIBLE);
				selectedChargesView = chargesView;
				// Unchecking also fires the row's color listener, so the card turns white again.
				checkBox.setChecked(false);
				Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
				listView.performItemClick(itemView, selectedPosition, 0);
				// The failed address and its message are passed on to SendOrderTask.
				new SendOrderTask(appContext, address, errorMessage).execute();
				if(AppSettings.getInstance(activity).getOrderId() > 0) {
					// When an order exists, its saved amounts are reset to zero.
					new OrderManager(activity).saveOrderAmounts(AppSettings.getInstance(activity).getOrderId(), 0, 0, 0, 0);
				}
			} else {
				// On success this row becomes the selection and its delivery charges are shown
				// before the list is told of the choice.
				selectedPosition = position;
				selectedCheckBox = checkBox;
				showDeliveryCharges(chargesView, address.getDeliveryCharge(), address.getUnderValueCharge());
				selectedChargesView = chargesView;
				listView.performItemClick(itemView, selectedPosition, 0);
			}
		
		}
	}
}
