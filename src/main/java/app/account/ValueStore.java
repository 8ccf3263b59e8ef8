/*
 * Stores one key with its group through the value DAO in a single pass-through write.
 */
package app.account;

import android.content.Context;

import app.database.DatabaseProvider;
import app.service.BaseService;

public class ValueStore extends BaseService {

    public ValueStore(Context context) {
        super(context);
    }

    public void putValue(String key, String group) {
        DatabaseProvider.getContainer(context).getValueDao().put(key, group);
    }
}
