/*
 * Keeps the set of item ids in the cart through the cart DAO: items are added, removed and cleared
 * by id, and getItemIds returns the stored ids. getItems instead returns every item from the
 * restaurant DAO, not only those in the cart.
 */
package app.account;

import android.content.Context;

import java.util.ArrayList;
import java.util.Set;

import app.database.DatabaseProvider;
import app.model.MenuItem2;
import app.service.BaseService;

public class CartItems extends BaseService {

    public CartItems(Context context) {
        super(context);
    }

    public void clearItems() {
        DatabaseProvider.getContainer(context).getCartDao().clear();
    }

    public void removeItem(int itemId) {
        DatabaseProvider.getContainer(context).getCartDao().removeById(itemId);
    }

    public ArrayList<MenuItem2> getItems() {
        return DatabaseProvider.getContainer(context).getRestaurantDao().getAll();
    }

    public Set<Integer> getItemIds() {
        return DatabaseProvider.getContainer(context).getCartDao().getIds();
    }

    public void addItem(int id) {
        DatabaseProvider.getContainer(context).getCartDao().add(id);
    }
}
