/*
 * Reads a line's stored options, either as a list or as display text with the summed option charge
 * for a quantity.
 */
package app.account;

import android.content.Context;

import java.util.ArrayList;

import app.service.BaseService;
import app.database.DatabaseProvider;
import app.database.table.OrderDetailOptionDao;
import app.model.OptionItem;
import app.core.text.format.StringUtils;

public class OrderSummaryBuilder extends BaseService {

    public OrderSummaryBuilder(Context context) {
        super(context);
    }

    /**
     * Returns null when the DAO gives no list. Otherwise each group starts as "label - name", and
     * later options of the same group follow after commas. A priced option adds ":  ", the
     * currency and the amount. The string ends with "~" and the total option price times quantity;
     * for example, one option priced 1.5 at quantity 2 ends with "~3.0".
     */
    public String buildItemsText(int orderDetailId, String currencyLabel, float quantity){
        OrderDetailOptionDao orderDetailOptionDao = DatabaseProvider.getContainer(appContext).getOrderDetailOptionDao();
        ArrayList<OptionItem> optionItems = orderDetailOptionDao.getOptions(orderDetailId, true);

        StringBuilder sb = new StringBuilder();
        if(optionItems != null){
            int lastGroupId = -1;
            int counter = -1;
            float additionalCharges = 0;
            for (OptionItem optionItem: optionItems){
                counter++;
                additionalCharges += (optionItem.getPrice()*quantity);
                if(lastGroupId != optionItem.getGroupId()) {
                    // Puts a newline only between groups, never before the first one.
                    if (counter > 0) {
                        sb.append("\n");
                    }

                    sb.append(optionItem.getLabel()).append(" - ").append(optionItem.getName());
                    if (optionItem.getPrice() > 0) {
                        sb.append(":  ").append(currencyLabel).append(StringUtils.formatAmount(optionItem.getPrice()));
                    }
                } else {
                    sb.append(",").append(optionItem.getName());
                    if (optionItem.getPrice() > 0) {
                        sb.append(":  ").append(currencyLabel).append(StringUtils.formatAmount(optionItem.getPrice()));
                    }
                }
                lastGroupId = optionItem.getGroupId();
            }
            sb.append("~").append(additionalCharges);
            return sb.toString();
        }
        return null;
    }

    /**
     * Passes omitFreeItems to the DAO; addOrderItems calls this with false when comparing options.
     */
    public ArrayList<OptionItem> getOrderItems(int orderDetailId, boolean omitFreeItems){
        OrderDetailOptionDao orderDetailOptionDao = DatabaseProvider.getContainer(appContext).getOrderDetailOptionDao();
        return orderDetailOptionDao.getOptions(orderDetailId, omitFreeItems);
    }
}
