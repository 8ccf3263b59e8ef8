/*
 * Shows the current restaurant's favourite orders from local storage and lets the user open one in
 * ReviewOrderActivity or start a new order. The list is rebuilt in every onResume. In delivery
 * mode, LoadFavouritesTask first refreshes the order history and fills in missing order lines,
 * then rebuilds the list again. isLoading, shared by onCreate, the task and loadFavouriteOrders,
 * keeps the empty state hidden while that fetch is pending. When AppUtil.isAlwaysEnabled returns
 * true, a tappable message offers a change of restaurant.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.account.ChangeFlags;
import app.account.OrderItemService;
import app.account.OrderManager;
import app.async.AsyncLoader;
import app.exception.AppException;
import app.model.Order;
import app.account.AppSettings;
import app.util.AppUtil;
import app.util.CustomizationUtil;

public class FavouriteOrdersActivity extends BaseActivity implements ActivityCallbacks
{
    ListView ordersListView;
    /**
     * True from the start of a fetch until its onPostExecute; while it is true an empty list stays
     * blank instead of showing the empty state.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_orders_layout_new);
        setupToolbar();

        setToolbarTitle(getResources().getString(R.string.lblFavouriteOrders));

        ordersListView = (ListView) findViewById(R.id.listViewMyOrders);
        ordersListView.setDivider(new ColorDrawable(CustomizationUtil.getColor(getApplicationContext(), "APP_CUST_THEME_COLOR")));
        ordersListView.setDividerHeight(1);
        ordersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the order's local id and the isFavouriteOrders flag; the review screen is
                // started without expecting a result.
                Order item = (Order) parent.getItemAtPosition(position);
                Intent intent = new Intent(FavouriteOrdersActivity.this, ReviewOrderActivity.class);
                intent.putExtra("appOrderId", item.getId());
                intent.putExtra("isFavouriteOrders", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnStartNewOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes after opening the menu, so it is not left behind that
                // screen.
                new OrderManager(FavouriteOrdersActivity.this).showMenuList();
                finish();
            }
        });

        if(AppUtil.isDeliveryMode(this)) {
            // Set before the first onResume load so an empty local list does not show the empty
            // state while the fetch is pending; without a fetch the empty state shows at once.
            isLoading = true;
            // The progress indicator is shown only when hasOrderWithStatus returns false for this
            // person.
            new LoadFavouritesTask(this, !new OrderManager(this).hasOrderWithStatus(null, AppSettings.getInstance(getApplicationContext()).getPersonId(), true)).execute();
        }

        if (AppUtil.isAlwaysEnabled()) {
            TextView txtViewOtherRestOrders = (TextView) findViewById(R.id.txtViewOtherRestOrders);
            txtViewOtherRestOrders.setVisibility(View.VISIBLE);

            String message = getResources().getString(R.string.lblMsgChangeRest4FavOrder);

            SpannableString spannableString = new SpannableString(message);

            // Color the first ten characters red
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 10, 0);

            // Tapping the message starts a restaurant change unless an update is in progress
            txtViewOtherRestOrders.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeFlags changeFlags = new ChangeFlags(getApplicationContext());
                    // While a restaurant change is still pending, a tap only shows a toast and
                    // returns.
                    if(changeFlags.hasPendingChanges("hasNewRestaurant")) {
                        Toast.makeText(FavouriteOrdersActivity.this, FavouriteOrdersActivity.this.getResources().getString(R.string.msgUpdateInProgress), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openRestaurantSelection();
                }
            });

            // Set the updated SpannableString to TextView
            txtViewOtherRestOrders.setText(spannableString);
        }
    }

    private void loadFavouriteOrders() {
        OrderManager orderManager = new OrderManager(getApplicationContext());
        AppSettings appSettings = AppSettings.getInstance(getApplicationContext());
        // Only the filtered favourites are shown. isLoading decides whether an empty result shows
        // the empty state now or leaves that to the fetch.
        ArrayList<Order> orderList = getFavouriteOrders(orderManager, appSettings.getRestaurantId());
        if (orderList != null && orderList.size() > 0) {
            FavouriteOrderListAdapter favoriteOrderListAdapter = new FavouriteOrderListAdapter(orderList, this);
            ordersListView.setAdapter(favoriteOrderListAdapter);
        }  else if(!isLoading) {
            showEmptyState();
        }
    }

    /**
     * The selected restaurant's placed orders marked a favourite; its menu prices them again.
     */
    static ArrayList<Order> getFavouriteOrders(OrderManager orderManager, int restId) {
        // Of three orders, one flagged y with any status but OIP is kept, one flagged Y with
        // status OIP is dropped, and one flagged N is dropped. The flag test ignores case but the
        // status test does not. It is called both on the main thread and from LoadFavouritesTask.
        ArrayList<Order> favourites = new ArrayList<Order>();
        for (Order order : orderManager.getOrders(restId, false, true, false)) {
            if ("Y".equalsIgnoreCase(order.getFavouriteOrder()) && !"OIP".equals(order.getOrderStatus())) {
                favourites.add(order);
            }
        }
        return favourites;
    }

    /**
     * Hides the list and the start button, then shows the placeholder with the favourites message
     * rendered from HTML, scrollable and start-aligned.
     */
    private void showEmptyState() {
        ordersListView.setVisibility(View.GONE);
        findViewById(R.id.btnStartNewOrder).setVisibility(View.GONE);
        findViewById(R.id.layoutDataNA).setVisibility(View.VISIBLE);
        TextView textViewMsgNA = findViewById(R.id.txtViewMsgNA);
        textViewMsgNA.setText(Html.fromHtml(getResources().getString(R.string.msgFavouriteOrderNA)));
        textViewMsgNA.setMovementMethod(new ScrollingMovementMethod());
        Button buttonNALogo = findViewById(R.id.btnNALogo);
        buttonNALogo.setText(getResources().getString(R.string.lblNoFavOrders));
        textViewMsgNA.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return, for example from ReviewOrderActivity, so
        // the list follows local changes.
        loadFavouriteOrders();
    }

    public class LoadFavouritesTask extends AsyncLoader
    {
        boolean favouritesLoaded;
        String errorMessage;

        public LoadFavouritesTask(Activity a, boolean showProgres)
        {
            super(a, showProgres);
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // Cleared before the reload so that loadFavouriteOrders may show the empty state
            // itself.
            isLoading = false;
            if(favouritesLoaded){
                loadFavouriteOrders();
            }
            // A failed fetch is reported; otherwise the empty state appears when no rows remain.
            if(errorMessage != null){
                Toast.makeText(FavouriteOrdersActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            } else if(ordersListView.getCount() <= 0){
                showEmptyState();
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Set again here, on the background thread, to the same value onCreate gives it.
                isLoading = true;
                OrderManager orderManager = new OrderManager(context);
                // On AppException favouritesLoaded stays false and the error is reported.
                favouritesLoaded = orderManager.fetchOrderHistory(false);
                // A favourite from the server's history comes without its lines; they are
                // fetched so that it can be ordered again.
                OrderItemService itemService = new OrderItemService(context);
                AppSettings appSettings = AppSettings.getInstance(context);
                // This loop runs even when fetchOrderHistory returns false, over whatever is
                // stored. An AppException from any item load ends the loop and is reported, even
                // if favouritesLoaded is already true.
                for (Order order : getFavouriteOrders(orderManager, appSettings.getRestaurantId())) {
                    // Only orders with no stored lines are loaded, so a later run does not fetch
                    // them again.
                    if (itemService.getItemCount(order.getId()) <= 0) {
                        itemService.loadOrderItemsFromServer(order.getServerOrderId(), order.getId(), appSettings.getOutletId());
                    }
                }
            }
            catch (AppException e)
            {
                errorMessage = e.getMessage();
            }
            return null;
        }
    }

    /**
     * The three callbacks are empty; this screen opens no dialog or address action, but
     * ActivityCallbacks requires them.
     */
    @Override
    public void onMessageDismissed(String title, String message) {

    }

    @Override
    public void onDeleteDialogResult(boolean isDelete) {

    }

    @Override
    public void onAddressAction(int type, int actionId, int addressId) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The home and review-order menu items are hidden on this screen.
        menu.findItem(R.id.action_home).setVisible(false);
        menu.findItem(R.id.action_review_order).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }
}
