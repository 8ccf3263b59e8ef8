/*
 * Stores the restaurant's opening schedules from the server and answers questions against them.
 * Each downloaded row yields a ScheduleSlot, kept per restaurant through CouponDao, and a
 * ScheduleDetail, kept by slot id in DetailStore. Readers list a restaurant's slots and fetch each
 * one's detail. getSchedules filters the details by weekday and order type and sorts them by
 * opening time, and getClosedMessage and checkOrderTime build on it. Both download paths share
 * storeSchedules, which raises "hasChangesForRestCal" for the whole request.
 */
package app.account;

import android.content.Context;
import android.content.Intent;

import com.elvania.and.resto.and.ui.RestoCalenderActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.database.DatabaseProvider;
import app.database.table.CouponDao;
import app.database.table.DetailStore;
import app.exception.AppException;
import app.model.ApiRecordList;
import app.model.Order;
import app.model.PaymentSettings;
import app.model.ScheduleDetail;
import app.model.ScheduleSlot;
import app.service.BaseService;
import app.util.AppUtil;
import app.util.DateUtils;

/**
 * The restaurant's schedules: each slot (TIME_SLOT_MASTER) has a detail row with its hours, the
 * weekdays it runs on and the order types it takes. Answers whether the restaurant is open on a
 * day or at a time, and lists its hours.
 */
public class WeekdayMatcher extends BaseService {

    public WeekdayMatcher(Context context) {
        super(context);
    }

    /**
     * dayOfWeek is a Calendar.DAY_OF_WEEK: 1 = Sunday through 7 = Saturday. True when the
     * schedule runs on that day ("Y").
     */
    public boolean matches(ScheduleDetail detail, int dayOfWeek) {
        // Out-of-range days give false. The flags compare case-insensitively, so "y" counts and
        // null or "N" do not.
        switch (dayOfWeek) {
            case Calendar.SUNDAY: return "Y".equalsIgnoreCase(detail.isSunday());
            case Calendar.MONDAY: return "Y".equalsIgnoreCase(detail.isMonday());
            case Calendar.TUESDAY: return "Y".equalsIgnoreCase(detail.isTuesday());
            case Calendar.WEDNESDAY: return "Y".equalsIgnoreCase(detail.isWednesday());
            case Calendar.THURSDAY: return "Y".equalsIgnoreCase(detail.isThursday());
            case Calendar.FRIDAY: return "Y".equalsIgnoreCase(detail.isFriday());
            case Calendar.SATURDAY: return "Y".equalsIgnoreCase(detail.isSaturday());
            default: return false;
        }
    }

    /**
     * Downloads the schedules of the current restaurant. Nothing is fetched while no restaurant
     * is stored. updatedSince (blank for all) is passed on to the server.
     */
    public void syncWeekdays(int restaurantCount, String updatedSince, boolean includeClosed) throws AppException {
        // Returns before any flag is raised or any request is made.
        if (restaurantCount <= 0) {
            return;
        }
        Map<String, String> params = addCommonParams(AppSettings.getParams(context));
        params.put("restaurantId", String.valueOf(AppSettings.getInstance(context).getRestaurantId()));
        // Passed on as given, null included.
        params.put("updatedSince", updatedSince);
        params.put("includeClosed", includeClosed ? "Y" : "N");
        // The slots are stored under the current restaurant, the same id the request names.
        storeSchedules(AppSettings.getInstance(context).getRestaurantId(), params);
    }

    /**
     * Downloads the schedules of any restaurant, for its hours screen.
     */
    public void fetchRestaurantHours(int restaurantId, int facilityId, int organizationId, String businessTag) throws AppException {
        Map<String, String> params = addCommonParams(AppSettings.getParams(context));
        params.put("restaurantId", String.valueOf(restaurantId));
        params.put("facilityId", String.valueOf(facilityId));
        params.put("organizationId", String.valueOf(organizationId));
        params.put("businessTag", businessTag);
        // Replaces the stored slots of the given restaurant, which need not be the current one.
        storeSchedules(restaurantId, params);
    }

    /**
     * Row layout (a1020/s2050): 0 slot id, 1 day id, 2 start hour, 3 end hour, 4 restaurant id,
     * 5 updated time, 6 name, 7 open time "HH:mm", 8 close time "HH:mm", 9-15 Monday to Sunday
     * ("Y"/"N"), 16 dine-in, 17 takeaway, 18 delivery flag, 19 lead minutes. An empty reply keeps
     * the stored schedules.
     */
    private void storeSchedules(int restaurantId, Map<String, String> params) throws AppException {
        // Raised before the request and lowered in the finally block, even when the request
        // throws.
        new ChangeFlags(context).setFlag("hasChangesForRestCal", true);
        try {
            ApiRecordList records = request(params, "a1020", "s2050").getRecords();
            // Nothing is deleted until the reply has records, so an empty reply or a failed
            // request keeps the old schedules.
            if (records.isEmpty()) {
                return;
            }
            CouponDao slotDao = DatabaseProvider.getContainer(context).getCouponDao();
            DetailStore detailStore = DatabaseProvider.getContainer(context).getDetailStore();
            // Only the slots stored under restaurantId are deleted here. Details are not deleted;
            // they are saved below, keyed by slot id.
            slotDao.deleteByRestaurant(restaurantId);
            // Only the first record is read. Each of its values is one "~"-separated row, and rows
            // are stored in the HashMap's unspecified order.
            HashMap<String, String> data = records.getRecord(0);
            for (String key : data.keySet()) {
                String[] cols = data.get(key).split("~");
                ScheduleSlot slot = new ScheduleSlot();
                slot.setSlotId(AppUtil.parseInt(AppUtil.getStringAt(cols, 0)));
                slot.setDayId(AppUtil.parseInt(AppUtil.getStringAt(cols, 1)));
                slot.setStartHour(AppUtil.parseInt(AppUtil.getStringAt(cols, 2)));
                slot.setEndHour(AppUtil.parseInt(AppUtil.getStringAt(cols, 3)));
                slot.setRestaurantId(AppUtil.parseInt(AppUtil.getStringAt(cols, 4)));
                slot.setUpdatedAt(AppUtil.parseLong(AppUtil.getStringAt(cols, 5)));
                slotDao.insert(slot);

                ScheduleDetail detail = new ScheduleDetail();
                detail.setName(AppUtil.getStringAt(cols, 6));
                // Open and close times go through parseTime, so a malformed time still yields a
                // Date rather than null.
                detail.setOpenTime(parseTime(AppUtil.getStringAt(cols, 7)));
                detail.setCloseTime(parseTime(AppUtil.getStringAt(cols, 8)));
                // The server's day columns run Monday to Sunday (9 to 15), while matches uses
                // Calendar's Sunday-first numbering; each setter pairs them by day name.
                detail.setMonday(AppUtil.getStringAt(cols, 9));
                detail.setTuesday(AppUtil.getStringAt(cols, 10));
                detail.setWednesday(AppUtil.getStringAt(cols, 11));
                detail.setThursday(AppUtil.getStringAt(cols, 12));
                detail.setFriday(AppUtil.getStringAt(cols, 13));
                detail.setSaturday(AppUtil.getStringAt(cols, 14));
                detail.setSunday(AppUtil.getStringAt(cols, 15));
                detail.setDineInFlag(AppUtil.getStringAt(cols, 16));
                detail.setTakeawayFlag(AppUtil.getStringAt(cols, 17));
                detail.setDeliveryFlag(AppUtil.getStringAt(cols, 18));
                detail.setLeadMinutes(AppUtil.parseInt(AppUtil.getStringAt(cols, 19)));
                // Keyed by the slot id from column 0; getRestaurantHours and getSchedules find the
                // detail through that id.
                detailStore.saveDetail(slot.getSlotId(), detail);
            }
        } finally {
            new ChangeFlags(context).setFlag("hasChangesForRestCal", false);
        }
    }

    /**
     * A time of day "HH:mm" as a Date on 1 January 1970 (getHours/getMinutes give it back).
     */
    private Date parseTime(String hhmm) {
        try {
            // The "HH:mm" text is read in the default time zone, giving that hour on 1 January
            // 1970. Since getHours and getMinutes also work in local time, "14:30" gives back 14
            // and 30.
            return new SimpleDateFormat("HH:mm", Locale.US).parse(hhmm);
        } catch (ParseException e) {
            // Unparseable text, an empty string included, falls back to new Date(0) instead of
            // throwing.
            return new Date(0);
        }
    }

    /**
     * One line per schedule of the restaurant, for example "Lunch: 11:00 AM to 03:00 PM (Mon, Tue,
     * Sun)". Null when no schedule of the restaurant is stored.
     */
    public ArrayList<String> getRestaurantHours(int restaurantId) {
        ArrayList<ScheduleSlot> slots = DatabaseProvider.getContainer(context).getCouponDao().getRestaurantSlots(restaurantId);
        DetailStore detailStore = DatabaseProvider.getContainer(context).getDetailStore();
        // A twelve-hour format with AM/PM, taken from DateUtils and used for both ends of each
        // schedule.
        SimpleDateFormat format = DateUtils.getDateFormat(context, "hh:mm a");
        ArrayList<String> hours = new ArrayList<String>();
        for (ScheduleSlot slot : slots) {
            ScheduleDetail detail = detailStore.getDetail(slot.getSlotId());
            // Slots without a stored detail are left out of the list.
            if (detail == null) {
                continue;
            }
            StringBuilder days = new StringBuilder();
            // Days are walked from Sunday (1) to Saturday (7), so a schedule's days are listed
            // Sunday first.
            for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
                if (matches(detail, day)) {
                    if (days.length() > 0) {
                        days.append(", ");
                    }
                    String name = AppUtil.getDayName(day);
                    // Keeps the first letter of the day name and lowercases the next two, so a
                    // name "MONDAY" would give "Mon".
                    days.append(name.charAt(0)).append(name.substring(1, 3).toLowerCase(Locale.US));
                }
            }
            hours.add(detail.getName(context) + ": " + format.format(detail.getOpenTime()) + " to "
                    + format.format(detail.getCloseTime()) + " (" + days + ")");
        }
        // An empty list, including one where every slot lacked a detail, becomes null, which
        // callers have to handle.
        return hours.isEmpty() ? null : hours;
    }

    /**
     * The current restaurant's schedules that run on the date's weekday and take the order type
     * ("D" dine-in, "T" or "C" takeaway, "H" delivery; any other type takes every schedule),
     * earliest opening first.
     */
    public ArrayList<ScheduleDetail> getSchedules(Date date, String deliveryType) {
        // The weekday is read from the Calendar that DateUtils.getCalendar builds for the date.
        int dayOfWeek = DateUtils.getCalendar(context, date).get(Calendar.DAY_OF_WEEK);
        ArrayList<ScheduleSlot> slots = DatabaseProvider.getContainer(context).getCouponDao()
                .getRestaurantSlots(AppSettings.getInstance(context).getRestaurantId());
        DetailStore detailStore = DatabaseProvider.getContainer(context).getDetailStore();
        ArrayList<ScheduleDetail> schedules = new ArrayList<ScheduleDetail>();
        for (ScheduleSlot slot : slots) {
            ScheduleDetail detail = detailStore.getDetail(slot.getSlotId());
            if (detail != null && matches(detail, dayOfWeek) && takesOrderType(detail, deliveryType)) {
                int i = 0;
                // Insertion sort by opening time. The loop passes every entry that opens at or
                // before the new one, so ties keep slot order. With entries opening at 11:00 and
                // 17:00, a new 11:00 schedule goes in at index 1, between them.
                while (i < schedules.size() && !schedules.get(i).getOpenTime().after(detail.getOpenTime())) {
                    i++;
                }
                schedules.add(i, detail);
            }
        }
        return schedules;
    }

    /**
     * A null or unknown type fails all three checks and falls through to true, so every schedule
     * is taken. "T" and "C" both use the takeaway flag.
     */
    private boolean takesOrderType(ScheduleDetail detail, String deliveryType) {
        if ("D".equalsIgnoreCase(deliveryType)) {
            return "Y".equalsIgnoreCase(detail.getDineInFlag());
        } else if ("T".equalsIgnoreCase(deliveryType) || "C".equalsIgnoreCase(deliveryType)) {
            return "Y".equalsIgnoreCase(detail.getTakeawayFlag());
        } else if ("H".equalsIgnoreCase(deliveryType)) {
            return "Y".equalsIgnoreCase(detail.getDeliveryFlag());
        }
        return true;
    }

    /**
     * Null when the current restaurant is open on the date, or when it has no schedules stored.
     * Otherwise the restaurant's close text, or a message naming the day.
     */
    public String getClosedMessage(Date date) {
        int restaurantId = AppSettings.getInstance(context).getRestaurantId();
        // With no slots stored the restaurant counts as open. A null order type makes getSchedules
        // keep every schedule that runs on that weekday.
        if (DatabaseProvider.getContainer(context).getCouponDao().getRestaurantSlots(restaurantId).isEmpty()
                || !getSchedules(date, null).isEmpty()) {
            return null;
        }
        PaymentSettings settings = new RestaurantSettingsService(context).getPaymentSettings(restaurantId);
        // A non-blank close text from the restaurant's settings wins over the built message.
        if (settings != null && !AppUtil.isBlank(settings.getCloseText())) {
            return settings.getCloseText();
        }
        String day = AppUtil.getDayName(DateUtils.getCalendar(context, date).get(Calendar.DAY_OF_WEEK));
        // The day name is printed as its first letter plus the rest in lowercase, so "MONDAY"
        // would read "Monday".
        return "The restaurant is closed on " + day.charAt(0) + day.substring(1).toLowerCase(Locale.US) + ".";
    }

    /**
     * Blank when the order may take the selected time. Otherwise the message: the time has
     * passed, it is after the last slot of the day, or no schedule of the order's type covers it
     * (checked only when the restaurant has schedules stored).
     */
    public String checkOrderTime(long selectedTime, Order order, long lastSlotTime) {
        // The checks run in order: past time, after the last slot, no stored schedules, then the
        // hours. The first one that applies decides.
        if (selectedTime < DateUtils.getCurrentDate(context).getTime()) {
            return "The selected time has already passed. Please select another time.";
        }
        if (selectedTime > lastSlotTime) {
            return "The restaurant does not take orders for this time. Please select an earlier time.";
        }
        if (DatabaseProvider.getContainer(context).getCouponDao().getRestaurantSlots(AppSettings.getInstance(context).getRestaurantId()).isEmpty()) {
            // Without stored schedules only the two time bounds above apply.
            return "";
        }
        Date selected = new Date(selectedTime);
        // The order's delivery type is read here, so order must be non-null once schedules are
        // stored.
        ArrayList<ScheduleDetail> schedules = getSchedules(selected, order.getDeliveryType());
        // Minutes since midnight, from the Date's local hours; 14:30 gives 870.
        int minuteOfDay = selected.getHours() * 60 + selected.getMinutes();
        for (ScheduleDetail detail : schedules) {
            int open = detail.getOpenTime().getHours() * 60 + detail.getOpenTime().getMinutes();
            int close = detail.getCloseTime().getHours() * 60 + detail.getCloseTime().getMinutes();
            // Both ends are inclusive. For 11:00 to 15:00 (660 to 900), 15:00 is accepted and
            // 15:01 (901) is refused.
            if (minuteOfDay >= open && minuteOfDay <= close) {
                return "";
            }
        }
        return "The restaurant is closed at the selected time. Please select another time.";
    }

    /**
     * Opens the hours screen. With isFromRestaurantSelection the given restaurant is shown (and
     * fetched when not stored); otherwise the current restaurant.
     */
    public void showHours(int restaurantId, int facilityId, int organizationId, boolean isFromRestaurantSelection, String businessTag) {
        Intent intent = new Intent(context, RestoCalenderActivity.class);
        intent.putExtra("restaurantId", restaurantId);
        intent.putExtra("facilityId", facilityId);
        intent.putExtra("organizationId", organizationId);
        intent.putExtra("isFromRestaurantSelection", isFromRestaurantSelection);
        intent.putExtra("bussinessTag", businessTag);
        // The context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
