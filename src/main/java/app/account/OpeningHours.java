/*
 * Downloads a restaurant's schedule slots into the CouponDao table. It pairs each slot with its
 * ScheduleDetail from DetailStore to describe opening times and to decide whether an order type is
 * available at a given moment. syncSchedules replaces the stored slots and keeps the
 * hasChangesForCalCatAssociation flag raised while the request runs. describeSchedule turns the
 * slots for one day id into display text. getAvailability judges one calendar id, and
 * getAvailableNames applies it to each ordered item through that menu item's calendar id. The
 * restaurant id comes from AppSettings throughout.
 */
package app.account;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.database.DatabaseProvider;
import app.database.table.CouponDao;
import app.database.table.DetailStore;
import app.database.table.MenuItemPriceTable;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.OrderDetail;
import app.model.ScheduleDetail;
import app.model.ScheduleSlot;
import app.service.BaseService;
import app.util.AppUtil;
import app.util.DateUtils;

public class OpeningHours extends BaseService {
    public OpeningHours(Context context) {
        super(context);
    }

    /**
     * Column order is slot id, day id, start hour, end hour, restaurant id, updated time. Missing
     * or malformed columns are left to the AppUtil helpers to handle.
     */
    private ScheduleSlot parseTimeSlot(String[] cols) {
        ScheduleSlot slot = new ScheduleSlot();
        slot.setSlotId(AppUtil.parseInt(AppUtil.getStringAt(cols, 0)));
        slot.setDayId(AppUtil.parseInt(AppUtil.getStringAt(cols, 1)));
        slot.setStartHour(AppUtil.parseInt(AppUtil.getStringAt(cols, 2)));
        slot.setEndHour(AppUtil.parseInt(AppUtil.getStringAt(cols, 3)));
        slot.setRestaurantId(AppUtil.parseInt(AppUtil.getStringAt(cols, 4)));
        slot.setUpdatedAt(AppUtil.parseLong(AppUtil.getStringAt(cols, 5)));
        return slot;
    }

    public ArrayList<ScheduleSlot> getTimeSlots(int restaurantId,int dayId) {
        return DatabaseProvider.getContainer(context).getCouponDao().getSlots(restaurantId,dayId);
    }

    /**
     * The flag is cleared in finally, so it drops even when the request throws AppException; while
     * it is set, hasPendingChanges("hasChangesForMenuItem") reports true. Stored slots are deleted
     * only when records come back, so an empty reply keeps the old ones.
     */
    public void syncSchedules() throws AppException {
        Map<String, String> params =  this.addCommonParams(AppSettings.getParams(context));
        params.put("restaurantId", String.valueOf(AppSettings.get(context).getRestaurantId()));
        new ChangeFlags(context).setFlag("hasChangesForCalCatAssociation", true);
        try {
            ApiRecordList records = request(params, "a1020", "s2049").getRecords();
            if (!records.isEmpty()) {
                CouponDao dao = DatabaseProvider.getContainer(context).getCouponDao();
                dao.deleteByRestaurant(AppSettings.get(context).getRestaurantId());
                // Only the first record is read. Each of its values is one slot line and its key
                // is ignored.
                HashMap<String, String> data = records.getRecord(0);
                for(String key:data.keySet()) {
                    String value = data.get(key);
                    // A null value here would throw, since split is called on it.
                    ScheduleSlot calendar = parseTimeSlot(value.split("~"));
                    dao.insert(calendar);
                }
            }
        } finally {
            new ChangeFlags(context).setFlag("hasChangesForCalCatAssociation", false);
        }
    }


    /**
     * Returns an empty string when the display flag is "Y". Otherwise it writes one line per slot
     * that has a detail. Example: Monday and Wednesday only gives "09:00 AM to 05:00 PM-Mon,Wed,",
     * and all seven days give "09:00 AM to 05:00 PM- All Day".
     */
    public String describeSchedule(int dayId) {
        String displayFlag = AppSettings.get(context).getDisplayFlag();
        if ("Y".equalsIgnoreCase(displayFlag)) return "";
        ArrayList<ScheduleSlot> timeSlots = getTimeSlots(AppSettings.get(context).getRestaurantId(), dayId);
        StringBuilder builder = new StringBuilder();
        DetailStore detailStore = DatabaseProvider.getContainer(context).getDetailStore();
        SimpleDateFormat dateFormat = DateUtils.getDateFormat(context, "hh:mm a");
        for (ScheduleSlot slot : timeSlots) {
            ScheduleDetail detail = detailStore.getDetail(slot.getSlotId());
            if (detail == null) continue;
            // A newline goes in only before the second and later lines, because the builder stays
            // blank until the first slot with a detail is written.
            if (!AppUtil.isBlank(builder.toString()))
                builder.append("\n");
            builder.append(dateFormat.format(detail.getOpenTime()));
            builder.append(" to ");
            builder.append(dateFormat.format(detail.getCloseTime()));
            builder.append("-");
            if ("Y".equals(detail.isMonday()) &&
                    "Y".equals(detail.isTuesday()) &&
                    "Y".equals(detail.isWednesday()) &&
                    "Y".equals(detail.isThursday()) &&
                    "Y".equals(detail.isFriday()) &&
                    "Y".equals(detail.isSaturday()) &&
                    "Y".equals(detail.isSunday())) {
                builder.append(" All Day");
            } else {
                if ("Y".equals(detail.isMonday()))
                    builder.append("Mon,");
                if ("Y".equals(detail.isTuesday()))
                    builder.append("Tue,");
                if ("Y".equals(detail.isWednesday()))
                    builder.append("Wed,");
                if ("Y".equals(detail.isThursday()))
                    builder.append("Thur,");
                if ("Y".equals(detail.isFriday()))
                    builder.append("Fri,");
                if ("Y".equals(detail.isSaturday()))
                    builder.append("Sat,");
                if ("Y".equals(detail.isSunday()))
                    builder.append("Sun");
            }
        }
        return builder.toString();
    }


    /**
     * Returns "V" when dayId has no slots or the covering slot allows orderType. It returns the
     * slot's name when the time falls in a slot whose dine-in ("D"), takeaway ("T") or delivery
     * ("H") flag isn't "Y"; an unknown orderType always lands here. It returns "I" when slots
     * exist but none covers the time on that weekday.
     */
    public String getAvailability(Date date, int dayId, String orderType) {
        ArrayList<ScheduleSlot> slots = new OpeningHours(context).getTimeSlots(AppSettings.get(context).getRestaurantId(), dayId);
        if (slots.size() > 0) {
            Calendar start = DateUtils.getCalendar(context, new Date());
            // Both calendars start at date, so only hour and minute change later; day, seconds and
            // milliseconds stay those of date.
            start.setTime(date);
            Calendar end = DateUtils.getCalendar(context, new Date());
            end.setTime(date);
            int dayOfWeek = start.get(Calendar.DAY_OF_WEEK);
            DetailStore detailStore = DatabaseProvider.getContainer(context).getDetailStore();

            for (ScheduleSlot slot : slots) {
                ScheduleDetail detail = detailStore.getDetail(slot.getSlotId());
                if (detail == null) continue;
                // Slots are filtered by the weekday of date; the first slot that matches and
                // covers the time decides, and later slots are not checked.
                if (!new WeekdayMatcher(context).matches(detail, dayOfWeek))
                    continue;
                start.set(Calendar.HOUR_OF_DAY, detail.getOpenTime().getHours());
                start.set(Calendar.MINUTE, detail.getOpenTime().getMinutes());
                end.set(Calendar.HOUR_OF_DAY, detail.getCloseTime().getHours());
                end.set(Calendar.MINUTE, detail.getCloseTime().getMinutes());
                // Both bounds are inclusive. Example: date 13:15:20 with open 12:00 and close
                // 14:00 gives bounds 12:00:20 and 14:00:20, so it matches. A close time earlier
                // than the open time gives an empty range and never matches.
                if (date.getTime() >= start.getTime().getTime() && date.getTime() <= end.getTime().getTime()) {
                    boolean isAvailable =
                           ("D".equals(orderType) && "Y".equalsIgnoreCase(detail.getDineInFlag())) ||
                                    ("T".equals(orderType) && "Y".equalsIgnoreCase(detail.getTakeawayFlag())) ||
                                    ("H".equals(orderType) && "Y".equalsIgnoreCase(detail.getDeliveryFlag()));
                    return isAvailable ? "V" : detail.getName(context);
                }
            }
            return "I";
        }
        return "V";
    }

    /**
     * Each item's calendar id is taken from findMenuData at the current time and used as the
     * dayId. Any result other than "V", including "I", adds the item's name. Names are
     * comma-joined with the trailing comma removed, and the result is empty when every item is
     * available.
     */
    public String getAvailableNames(Date orderTime, ArrayList<OrderDetail> details, String orderType) {
        MenuItemPriceTable menuItemPriceTable = DatabaseProvider.getContainer(context).getMenuItemPriceTable();
        StringBuilder names = new StringBuilder();
        for (OrderDetail item : details) {
            String msg = getAvailability(orderTime, menuItemPriceTable.findMenuData(item.getMenuId(), null, DateUtils.getCurrentDate(context).getTime()).getCalendarId(), orderType);
            if (!"V".equalsIgnoreCase(msg)) {
                names.append(item.getMenuName());
                names.append(",");
            }
        }
        if (names.length() > 0)
            return names.deleteCharAt(names.length() - 1).toString();
        else
            return names.toString();
    }
}
