/*
 * Lists the delivery addresses stored for the current AppSettings person id. When started with the
 * isOrderProcessFlow extra, it lets the user pick one and returns it with its delivery charges as
 * the activity result. onCreate resolves the preselected address, setupViews builds the screen,
 * and loadAddressList fills it from local storage; when nothing is stored it falls back to a
 * background LoadAddressesTask or to the add form. Adding and editing go through
 * AddDeliveryAddressActivity under request codes 154 and 155, and onActivityResult reloads the
 * list afterwards. Deleting takes three steps: onAddressAction stores the id and asks for
 * confirmation, onDeleteDialogResult starts DeleteAddressTask, and its onPostExecute reloads the
 * list.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.account.DeliveryAddressService;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.model.DeliveryAddress;
import app.account.AppSettings;
import app.util.AppUtil;
import app.util.CustomizationUtil;

public class DeliveryAddressActivity extends BaseActivity implements ActivityCallbacks
{
    /**
     * Set in onAddressAction before the confirm dialog and read by DeleteAddressTask; it stays
     * 0 until then.
     */
    int pendingDeleteAddressId = 0;
    /**
     * True when AppUtil.getUserState returns 1; only then does a first load that finds no stored
     * addresses start a LoadAddressesTask.
     */
    boolean fetchAddressesOnLoad = false;
    /**
     * The address the user has chosen, or null. In the order flow it carries the delivery and
     * under-value charges, and its id decides which row the adapter marks and which row moves to
     * the top.
     */
    DeliveryAddress selectedAddress;

    /**
     * Comes from the isOrderProcessFlow extra and switches between picking an address for an order
     * and plain address management.
     */
    boolean isOrderProcessFlow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isOrderProcessFlow = getIntent().getBooleanExtra("isOrderProcessFlow", false);
        DeliveryAddressService deliveryAddressService = new DeliveryAddressService(getApplicationContext());
        // A missing extra gives -1, which is passed to findAddress like any other id;
        // selectedAddress is whatever that lookup returns.
        int selectedAddId = getIntent().getIntExtra("deliveryAddressId", -1);
        selectedAddress = deliveryAddressService.findAddress(selectedAddId);
        int userState = AppUtil.getUserState(getApplicationContext());
        fetchAddressesOnLoad = 1 == userState;
        // setupViews calls setContentView, so it must run before applyThemeColors looks up the
        // buttons.
        setupViews();
        applyThemeColors();
    }

    private void applyThemeColors() {
        int themePrimaryColor = CustomizationUtil.getColor(getApplicationContext(), "APP_CUST_THEME_COLOR");
        int headerTextColor = CustomizationUtil.getColor(getApplicationContext(), "APP_CUST_HEADER_TEXT_COLOR");

        Button btnCreateAddress = findViewById(R.id.btnCreateAddress);
        btnCreateAddress.setBackgroundColor(themePrimaryColor);
        btnCreateAddress.setTextColor(headerTextColor);

        Button btnProceed2Payment = findViewById(R.id.btnProcessOrder4Payment);
        btnProceed2Payment.setBackgroundColor(themePrimaryColor);
        btnProceed2Payment.setTextColor(headerTextColor);

        AppSettings appSettings = AppSettings.getInstance(getApplicationContext());
        // A payment type of COD shows Proceed Order; any other value, null included, shows Proceed
        // to Payment, because the constant is on the left of equals.
        btnProceed2Payment.setText("COD".equals(appSettings.getPaymentType()) ? "Proceed Order" : "Proceed to Payment");
    }

    private void setupViews()
    {
        setContentView(R.layout.activity_deliveryaddress_new);
        setupToolbar();
        applyToolbarBackground();
        if(isOrderProcessFlow){
            setToolbarTitle("Confirm Address");
            // The charges from the caller's extras are copied onto the preselected address so that
            // onClickOfProceed2PaymentBtn can hand them back; a missing extra gives 0.
            if(selectedAddress != null) {
                float delCharges = getIntent().getFloatExtra("delCharges", 0);
                selectedAddress.setDeliveryCharge(delCharges);
                float underValueDelCharge = getIntent().getFloatExtra("underValDelCharge", 0);
                selectedAddress.setUnderValueCharge(underValueDelCharge);
            }
            ListView listView = (ListView) findViewById(R.id.listviewAddressList);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Tapping the top row, when it holds the moved preselected address, gives back
                    // that same object with its charges; other rows give the objects the list was
                    // built from.
                    selectedAddress = (position >= 0 ? (DeliveryAddress) parent.getItemAtPosition(position) : null);
                }
            });
        } else {
            setToolbarTitle("My Addresses");
            // Outside the order flow there is nothing to return, so the proceed button is hidden.
            findViewById(R.id.btnProcessOrder4Payment).setVisibility(View.GONE);
        }
        // false marks the first load, the only one that may start a fetch or open the add form.
        loadAddressList(false);
    }

    private void applyToolbarBackground() {
        toolbar.setBackground(getDrawable(R.drawable.toolbar_background_img));
    }

    /**
     * Shows the person's stored addresses with the selected one first. isReload false allows the
     * empty-list follow-ups below.
     */
    private void loadAddressList(boolean isReload) {
        DeliveryAddressService deliveryAddressService = new DeliveryAddressService(getApplicationContext());
        ArrayList<DeliveryAddress> addressesList = deliveryAddressService.listAddressesForPerson(AppSettings.getInstance(getApplicationContext()).getPersonId());
        boolean addMoreAddress = false;
        if(selectedAddress != null) {
            for(DeliveryAddress addressObj : addressesList){
                // Ids are compared, and the stored copy is swapped for selectedAddress itself so
                // the charges set on it are kept; ids [3, 7, 9] with 7 selected become [7, 3, 9].
                // The break ends the loop right after the list changes.
                if(addressObj.getAddressId() == selectedAddress.getAddressId()){
                    addressesList.remove(addressObj);
                    addressesList.add(0, selectedAddress);
                    break;
                }
            }
        }
        addMoreAddress = showAddressList(addressesList);
        // On a first load with an empty list, user state 1 starts a background fetch; otherwise,
        // in the order flow, the add form opens at once. A reload does neither.
        if(!isReload && addMoreAddress && fetchAddressesOnLoad) {
            new LoadAddressesTask(this, true).execute();
        } else if (addMoreAddress && !isReload && isOrderProcessFlow){
            openAddressForm(0, 154);
        }
    }

    /**
     * addressId 0 opens an empty form for a new address. Request code 154 means add and 155 means
     * edit, and onActivityResult checks for 154.
     */
    private void openAddressForm(int addressId, int requestCode) {
        Intent intent = new Intent(DeliveryAddressActivity.this, AddDeliveryAddressActivity.class);
        intent.putExtra("deliveryAddressId", addressId);
        startActivityForResult(intent, requestCode);
    }

    public class LoadAddressesTask extends AsyncLoader
    {
        /**
         * Starts empty, so a fetch that throws leaves an empty list and leads to the empty state.
         */
        ArrayList<DeliveryAddress> addressList = new ArrayList<DeliveryAddress>();

        public LoadAddressesTask(Activity a, boolean showProgress)
        {
            super(a, showProgress);
        }

        @Override
        protected void onPostExecute(Void v)
        {
            super.onPostExecute(v);
            // This list is not reordered around selectedAddress, though the adapter still marks
            // that address by id; in the order flow an empty result opens the add form.
            boolean addMoreAddress = showAddressList(addressList);
            if(isOrderProcessFlow && addMoreAddress){
                openAddressForm(0, 154);
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                DeliveryAddressService deliveryAddressService = new DeliveryAddressService(context);
                addressList = deliveryAddressService.listAddresses();
            }
            catch (AppException e)
            {
                // The message is not kept, so nothing reports the failure; addressList stays as it
                // was before the call.
                e.getMessage();
            }
            return null;
        }
    }

    public class DeleteAddressTask extends AsyncLoader {
        /**
         * Set when the delete throws, and shown in place of any other message.
         */
        String errorMessage = null;
        boolean deleted;

        public DeleteAddressTask(Activity a, boolean showProgress) {
            super(a, showProgress);
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // A non-blank error wins, then the success text if deleted is true, and otherwise this
            // default is shown when the service returns false.
            String msg = "Delivery address could not be deleted!!";
            if(!AppUtil.isBlank(errorMessage)){
                msg = errorMessage;
            } else {
                if(deleted) {
                    msg = "Delivery address deleted successfully";
                }
            }
            Toast.makeText(DeliveryAddressActivity.this, msg, Toast.LENGTH_LONG).show();
            if(deleted){
                // The selection is cleared only when the deleted address was the selected one, so
                // its id is no longer marked or returned.
                selectedAddress = (selectedAddress != null && pendingDeleteAddressId == selectedAddress.getAddressId()) ? null : selectedAddress;
                // This is a reload, so an emptied list neither fetches nor opens the add form.
                loadAddressList(true);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                DeliveryAddressService deliveryAddressService = new DeliveryAddressService(activity);
                // Uses pendingDeleteAddressId, which onAddressAction set before showing the
                // dialog.
                deleted = deliveryAddressService.deleteAddress(pendingDeleteAddressId);
            } catch (AppException e) {
                errorMessage = e.getMessage();
            }
            return null;
        }
    }

    /**
     * Returns true when the list is empty; the placeholder then replaces the list and the add-new
     * button is hidden. The adapter gets id 0 when nothing is selected.
     */
    public boolean showAddressList(ArrayList<DeliveryAddress> addressesList) {
        boolean noAddress = false;
        AddressListAdapter addressListAdapter = new AddressListAdapter(
                addressesList, this, this,
                isOrderProcessFlow,
                selectedAddress != null ? selectedAddress.getAddressId() : 0
        );

        ListView listview = (ListView) findViewById(R.id.listviewAddressList);
        listview.setAdapter(addressListAdapter);
        if (addressesList.size() <= 0) {
            noAddress = true;
        }
        findViewById(R.id.layoutDataNA).setVisibility(noAddress ? View.VISIBLE : View.GONE);
        findViewById(R.id.btnAddNewAddress).setVisibility(noAddress ? View.GONE : View.VISIBLE);
        listview.setVisibility(noAddress ? View.GONE : View.VISIBLE);
        return noAddress;
    }

    public void onClickOfAddNewAddressBtn(View view) {
        openAddressForm(0, 154);
    }

     @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
         super.onActivityResult(arg0, arg1, arg2);
         // Only a successful add in the order flow changes the selection, taking the new address
         // and its charges from the result extras; edits and cancelled forms just reload.
         if(arg1 == RESULT_OK){
             if(isOrderProcessFlow && arg0 == 154){
                 DeliveryAddressService deliveryAddressService = new DeliveryAddressService(getApplicationContext());
                 int addId =  arg2.getIntExtra("deliveryAddressId", -1);
                 selectedAddress = deliveryAddressService.findAddress(addId);
                 float delCharges = arg2.getFloatExtra("delCharges", 0);
                 selectedAddress.setDeliveryCharge(delCharges);
                 float underValueDelCharge = arg2.getFloatExtra("underValDelCharge", 0);
                 selectedAddress.setUnderValueCharge(underValueDelCharge);
             }
         }
        // Runs for any result so the list shows added or edited addresses; as a reload it never
        // reopens the form.
        loadAddressList(true);
    }

    public void onClickOfProceed2PaymentBtn(View view) {
        if(selectedAddress != null) {
             // The extras go onto the launching intent, which is handed back as the result, so the
             // caller also gets its own original extras. Charges go out under deliveryCharges, not
             // the delCharges key they came in under.
             Intent data = getIntent();
             data.putExtra("selectedAddressId", selectedAddress.getAddressId());
             data.putExtra("deliveryCharges", selectedAddress.getDeliveryCharge());
             data.putExtra("underValDelCharge", selectedAddress.getUnderValueCharge());
             setResult(RESULT_OK, data);
             finish();
        } else {
            Toast.makeText(this, "Please select the address", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onMessageDismissed(String title, String message) {

    }

    @Override
    public void onDeleteDialogResult(boolean isDelete) {
        // Deletes only when the user confirmed and request code 1 is set, as onAddressAction does.
        // The code is reset either way, so a later dialog result cannot start a delete.
        if(isDelete && dialogRequestCode == 1){
            new DeleteAddressTask(this, true).execute();
        }
        dialogRequestCode = 0;
    }

    @Override
    public void onAddressAction(int type, int actionId, int addressId) {
        // Action 2 opens the edit form under request 155; any other action asks to confirm a delete.
        if(actionId == 2){
            openAddressForm(addressId, 155);
        } else {
            pendingDeleteAddressId = addressId;
            // Marks the coming dialog as a delete confirmation for onDeleteDialogResult.
            dialogRequestCode = 1;
            DialogHelper dialog = new DialogHelper(this);
            dialog.show(this, "Do you want to delete this address?", getResources().getString(R.string.lblYesNo_Yes), getResources().getString(R.string.lblYesNo_NO));
        }
    }

    public void onClickOfShowDelChrgesInfoBtn(View view) {
        new DeliveryAddressService(this).showDialog(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The home and review-order menu items are hidden on this screen.
        menu.findItem(R.id.action_home).setVisible(false);
        menu.findItem(R.id.action_review_order).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In the order flow the up button cancels, so the caller gets RESULT_CANCELED instead of a
        // selection.
        if(isOrderProcessFlow && item.getItemId() == android.R.id.home){
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
