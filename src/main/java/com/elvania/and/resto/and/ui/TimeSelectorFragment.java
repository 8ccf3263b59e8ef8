/*
 * Lets the user pick a day and a time slot for the current order, and checks the choice before
 * passing it on. Once the activity is created, the order and its restaurant's payment settings are
 * loaded. A horizontal list of days is then built, and TimeSlotBuilder produces the chosen day's
 * slots, which are shown in a three-column grid. Picking a day reloads the slots, and picking a
 * slot saves the order times through OrderManager and sets futureOrder. The continue button then
 * checks the order-today flag, expiry, lead time, item availability and the weekday rules, and
 * reports the time to the host's OnTimeSelectedListener when none of them stops it.
 */
package com.elvania.and.resto.and.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.us.masterapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import app.util.AppUtil;
import app.util.DateUtils;
import app.util.TimeSlot;
import app.core.order.common.util.TimeSlotBuilder;
import app.database.table.OrderDetailDao;
import app.model.DateItem;
import app.model.Order;
import app.model.OrderDetail;
import app.model.PaymentSettings;
import app.model.ScheduleDetail;
import app.account.AppSettings;
import app.account.MenuRepo;
import app.account.OpeningHours;
import app.account.OrderItemService;
import app.account.OrderManager;
import app.account.RestaurantSettingsService;
import app.account.WeekdayMatcher;
import app.core.text.format.StringUtils;

/**
 * Implements the three callback interfaces so the adapters and dialogs can call back into it; of
 * the callbacks shown, only onText and onDateSelected do any work.
 */
public class TimeSelectorFragment extends Fragment implements
		TimeSelectionListener, TextCallback, DateAdapter.Listener{

	/**
	 * Set in onAttach from the hosting context; stays null when the context does not implement the
	 * interface, and is called only when the continue button accepts a time.
	 */
	OnTimeSelectedListener listener;
	/**
	 * Minutes between slots; the default is replaced by the app setting each time loadSlots finds
	 * schedules.
	 */
	int slotInterval = 20;
	/**
	 * Lead time of the first schedule of the loaded day; in schedule mode the continue button
	 * rejects slots that start closer to now than this.
	 */
	int leadMinutes;
	/**
	 * Number of days offered, taken in onActivityCreated from the carry-out or the delivery slot
	 * count; setupTimeSlots raises zero to one.
	 */
	int dayCount;
	DateAdapter dateAdapter;
	RecyclerView timeSlotRecycler;
	RecyclerView dateRecycler;
	/**
	 * Day whose slots are shown; set in setupTimeSlots and by onDateSelected, and read by
	 * loadSlots and the continue button.
	 */
	Date selectedDate;
	Order orderSettings;
	/**
	 * Becomes true once saveSelection stores a slot; only then does the continue button run the
	 * availability checks and accept the time.
	 */
	boolean futureOrder = false;
	Button nextButton = null;
	/**
	 * Set by selectSlot when today's first slot is picked before it starts, so that saveSelection
	 * stores the order as ASAP; saveSelection clears it again.
	 */
	boolean sameDayPending = false;
	TextView closedText;
	/**
	 * Expected delivery time in millis; its calendar day decides which day is preselected in
	 * setupTimeSlots.
	 */
	long startTime;
	ArrayList<TimeSlot> slots;
	/**
	 * Index of the checked slot, or -1; kept as a field so the delayed scroll in updateSlotList
	 * can read it.
	 */
	int selectedPosition;
	/**
	 * Chosen slot start in millis, where 0 means none; a non-zero value makes updateSlotList check
	 * the slot with the same clock time.
	 */
	long selectedTime;
	View rootView;
	/**
	 * The restaurant's future-order flag; "Y" blocks ordering for the current day, both in
	 * loadSlots and on continue.
	 */
	String todaysOrderFlag;

	public TimeSelectorFragment() {
	}

	public static TimeSelectorFragment newInstance() {
		return new TimeSelectorFragment();
	}

	/**
	 * Needs rootView from onCreateView and orderSettings, dayCount and todaysOrderFlag from
	 * onActivityCreated. It wires the continue button, builds the day list, preselects a day, and
	 * shows either that day's closed message or its slots.
	 */
	private void setupTimeSlots() {
		String msg;

		View rootLayout = rootView.findViewById(R.id.customeTimePicker);
		rootLayout.setVisibility(View.VISIBLE);
		String deliveryType = AppSettings.getInstance(getActivity()).getOrderType();
		String titleMsg = "Carry Out time";
		// Order type "D" titles the picker as dine in and "H" as delivery; any other value keeps
		// the carry-out title.
		if ("D".equalsIgnoreCase(deliveryType)) {
			titleMsg = "Dine in time";
		} else if ("H".equalsIgnoreCase(deliveryType)) {
			titleMsg = "Delivery time";
		}
		TextView txtViewDeliveryType = (TextView) rootView.findViewById(R.id.txtViewDeliveryType);
		txtViewDeliveryType.setText(titleMsg);

		View btnDeliveryTimeContinue = rootView.findViewById(R.id.btnTimeContinue);

		btnDeliveryTimeContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Date currentDate = DateUtils.getCurrentDate(getActivity());
				long currentMillis = currentDate.getTime();
				int day = DateUtils.getCalendar(getActivity(),DateUtils.getCurrentDate(getActivity())).get(Calendar.DAY_OF_YEAR);
				Calendar selectedDateCal = DateUtils.getCalendar(getActivity(), DateUtils.getCurrentDate(getActivity()));
				selectedDateCal.setTime(selectedDate);
				// Only the day of year is compared with today's; when the chosen day is today and
				// the flag is "Y", the order is refused.
				if (selectedDateCal.get(Calendar.DAY_OF_YEAR) == day && todaysOrderFlag.equalsIgnoreCase("Y")) {
					AppUtil.showOrderDialog(getActivity(), "", TimeSelectorFragment.this.getResources().getString(R.string.lblTodaysOrderFlagOFF),
							TimeSelectorFragment.this.getResources().getString(R.string.lblOk),null, R.drawable.ic_clock_dialog);
				} else if (selectedTime < currentMillis) {
					AppUtil.showOrderDialog(getActivity(), "Order Time", "Selected time slot is expired .Please select another time slot .",
							TimeSelectorFragment.this.getResources().getString(R.string.lblOk),null, R.drawable.ic_clock_dialog);
				} else if ((selectedTime > 0)) {
					// Example: with 30 lead minutes, now at 12:00 and the slot at 12:20, now plus
					// lead is 12:30, which is later than the slot. The dialog then names 11:50 as
					// the last order time and stops.
					if ("Y".equalsIgnoreCase(AppSettings.getInstance(getActivity()).getScheduleMode()) && leadMinutes > 0) {
						Calendar deliveryCalnose = DateUtils.getCalendar(getActivity(),DateUtils.getCurrentDate(getActivity()));
						deliveryCalnose.setTime(DateUtils.getCurrentDate(getActivity()));
						deliveryCalnose.add(Calendar.MINUTE, leadMinutes);

						SimpleDateFormat format = DateUtils.getDateFormat(getActivity(),"h:mm aa");
						if (deliveryCalnose.getTime().getTime() > selectedTime) {
							deliveryCalnose.setTime(new Date(selectedTime));
							deliveryCalnose.add(Calendar.MINUTE, (-leadMinutes));
							DialogHelper dialogHelper = new DialogHelper(TimeSelectorFragment.this);
							dialogHelper.show(getActivity(), "For Delivery Time " + format.format(new Date(selectedTime)) + " Last Order Time is " + format.format(deliveryCalnose.getTime()) + ",But you can place future order",
									getResources().getString(R.string.lblOk), null);
							return;
						}
					}
					// futureOrder is set only by saveSelection, so this path runs only after a
					// slot has been stored in the order.
					if (futureOrder) {
						String unavailableMode = new OpeningHours(getActivity()).getAvailableNames(new Date(orderSettings.getExpDelivery()),
								new OrderItemService(getActivity()).getOrderItemList(orderSettings.getId()), orderSettings.getOrderType());
						int appOrderId = orderSettings.getId();
						ArrayList<OrderDetail> orderDetail = new OrderDetailDao(getActivity()).searchOrderDetails(appOrderId, 0, null);

						String message;
						// If any item names come back as unavailable at the stored delivery time,
						// the removal popup opens instead of the order going ahead.
						if (!AppUtil.isBlank(unavailableMode)) {
							showRemoveItemsPopup(orderDetail, orderSettings.getOrderType());
							return;
						} else {
							// The last slot's start is passed as the day's final slot time for the
							// weekday check.
							message = new WeekdayMatcher(getActivity()).checkOrderTime(selectedTime, orderSettings, slots.get(slots.size() - 1).getDate().getTime().getTime());

							if (!AppUtil.isBlank(message)) {
								DialogHelper dialogHelper = new DialogHelper(TimeSelectorFragment.this);
								dialogHelper.show(getActivity(), message, getString(R.string.lblOk), null);
								return;
							} else {
								rootView.findViewById(R.id.customeTimePicker).setVisibility(View.GONE);
								// Picking the last slot outside schedule mode shows a closing
								// notice with the restaurant's close text. It does not return, so
								// the time is still reported below.
								if (slots.get(slots.size() - 1).getDate().getTime().getTime() == selectedTime) {
									PaymentSettings settings = new RestaurantSettingsService(getActivity()).getPaymentSettings(orderSettings.getRestaurantId());
									if (!"Y".equalsIgnoreCase(AppSettings.getInstance(getActivity()).getScheduleMode())) {
										new DialogHelper(TimeSelectorFragment.this, TimeSelectorFragment.this, false, true).show(getActivity(), "Restaurant is about to close. Please confirm with restaurant -("
												+ settings.getCloseText() + ")", "Ok",null);
									}
								}
							}
						}
					} else if (slots != null && slots.size() > 0) {
						AppUtil.showOrderDialog(getActivity(), "Order Time", "Please select order time for food preparation.",
								TimeSelectorFragment.this.getResources().getString(R.string.lblOk),null, R.drawable.ic_clock_dialog);
						selectedTime = 0;
					} else {
						AppUtil.showOrderDialog(getActivity(), "Restaurant Closed", "You cannot process your order as Restaurant is closed.",
								TimeSelectorFragment.this.getResources().getString(R.string.lblOk),null, R.drawable.ic_closed);
						selectedTime = 0;
					}
					// A positive time reaches this check only through the futureOrder path when
					// none of its early returns was taken.
					if (selectedTime > 0) {
						listener.onTimeSlotChosen(selectedTime);
					}
				}
			}
		});

		OrderManager orderManager = new OrderManager(getActivity());
		startTime = orderManager.getExpectedDeliveryTime();

		// A stored expected delivery time of zero or less falls back to now.
		if (startTime <= 0) {
			startTime = DateUtils.getCurrentDate(getActivity()).getTime();
		}

		// The carry-out or delivery setting is compared with "Y"; when it matches, only one day is
		// offered.
		String flag = "C".equalsIgnoreCase(orderSettings.getDeliveryType())  ? AppSettings.getInstance(getActivity()).isCarryOutEnabled() : AppSettings.getInstance(getActivity()).isDeliveryEnabled();
		boolean onlyTodaysOrder = "Y".equals(flag);
		closedText = (TextView) rootView.findViewById(R.id.textViewRestoClose);
		RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		closedText.setLayoutParams(lparams);
		NestedScrollView scrollView = (NestedScrollView) rootView.findViewById(R.id.nestesScrollView);
		scrollView.scrollTo(0, 0);
		timeSlotRecycler = (RecyclerView) rootView.findViewById(R.id.rvTimeSlot);
		GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3, LinearLayoutManager.VERTICAL, false);
		// Nested scrolling is off so the grid scrolls together with the enclosing
		// NestedScrollView.
		timeSlotRecycler.setNestedScrollingEnabled(false);
		timeSlotRecycler.setLayoutManager(mLayoutManager);
		ArrayList<DateItem> dates = new ArrayList<>();

		Calendar startCal = DateUtils.getCalendar(getActivity(),DateUtils.getCurrentDate(getActivity()));
		startCal.setTimeInMillis(startTime);

		int selectedPosition = 0;
		Calendar currentCal = DateUtils.getCalendar(getActivity(),DateUtils.getCurrentDate(getActivity()));
		currentCal.setTime(DateUtils.getCurrentDate(getActivity()));

		if (dayCount == 0) {
			dayCount = 1;
		}
		int dateRange = (onlyTodaysOrder ? 1 : dayCount);
		selectedDate = null;
		for (int i = 0; i < dateRange; i++) {
			Calendar toDisplay = DateUtils.getCalendar(getActivity(),DateUtils.getCurrentDate(getActivity()));
			toDisplay.add(Calendar.DAY_OF_MONTH, i);

			// Days after today are set to one millisecond past midnight; today keeps the current
			// clock time.
			if (i > 0) {
				toDisplay.set(Calendar.HOUR_OF_DAY, 0);
				toDisplay.set(Calendar.MINUTE, 0);
				toDisplay.set(Calendar.SECOND, 0);
				toDisplay.set(Calendar.MILLISECOND, 1);
			}
			// A day is marked selected when its day, month and year equal those of startTime.
			boolean selected = (startCal.get(Calendar.DAY_OF_MONTH) == toDisplay
					.get(Calendar.DAY_OF_MONTH)
					&& startCal.get(Calendar.MONTH) == toDisplay
					.get(Calendar.MONTH) && startCal.get(Calendar.YEAR) == toDisplay
					.get(Calendar.YEAR));
			dates.add(new DateItem(toDisplay.getTime(), selected));
			// The first day always becomes selectedDate, and a later day that matches startTime
			// replaces it; the DateItem itself keeps the unforced flag. Example: with three days
			// and startTime tomorrow, selectedDate becomes tomorrow just after midnight and the
			// position is 1.
			if (dates.size() == 1)
				selected = true;
			if (selected)
				selectedDate = toDisplay.getTime();

		}
		// Finds the first flagged day, or keeps 0 when startTime is outside the range; this local
		// variable hides the field of the same name.
		for (int i = 0, sz = dates.size(); i < sz; i++) {
			if (dates.get(i).isSelected()) {
				selectedPosition = i;
				break;
			}
		}
		dateAdapter = new DateAdapter(dates, selectedPosition, getActivity(), this);
		dateRecycler = (RecyclerView) rootView.findViewById(R.id.futureDateRecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		layoutManager.scrollToPosition(selectedPosition);
		dateRecycler.setLayoutManager(layoutManager);
		dateRecycler.setItemAnimator(new DefaultItemAnimator());
		dateRecycler.setAdapter(dateAdapter);
		dateAdapter.notifyDataSetChanged();
		RecyclerView.ViewHolder viewHolder = dateRecycler.findViewHolderForLayoutPosition(dayCount);

		// The slot stored earlier is restored so that updateSlotList can check it again.
		selectedTime = new OrderManager(getActivity()).getSelectedTimeSlot();
		msg = new WeekdayMatcher(getActivity()).getClosedMessage(selectedDate);
		// A non-null closed message replaces the grid; otherwise the day's slots are loaded.
		if (!showMessage(msg))
			loadSlots(selectedDate);
	}

	/**
	 * Switches between the message text and the slot grid, and returns true when the message was
	 * shown; an empty but non-null message still hides the grid.
	 */
	public boolean showMessage(String msg) {
		boolean showMsg = false;
		if (msg != null) {
			closedText.setVisibility(View.VISIBLE);
			closedText.setText(msg);
			timeSlotRecycler.setVisibility(View.GONE);
			showMsg = true;
		} else {
			closedText.setVisibility(View.GONE);
			timeSlotRecycler.setVisibility(View.VISIBLE);
		}
		return showMsg;
	}

	@Override
	public void onTimeChanged(boolean userChanged) {
	}

	@Override
	public void onText(String text)
	{
		try {
			// Opens the dialer with the text as the number; any exception from starting it is
			// ignored.
			Uri number = Uri.parse("tel:" + text);
			Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
			startActivity(callIntent);
		} catch (Exception e) {

		}
	}

	@Override
	public void onTimeChangedPlaceholder(int hour, int minute ,int day) {
	}

	@Override
	public void onDateSelected(Date date) {
		selectedTime = 0;
		selectedDate = date;
		timeSlotRecycler.removeAllViews();
		String msg = new WeekdayMatcher(getActivity()).getClosedMessage(selectedDate);
		if (!showMessage(msg)) {
			try {
				loadSlots(selectedDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onMessagePlaceholder(String title, String message) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		OrderManager manager = new OrderManager(getActivity());
		// The current order and its restaurant's payment settings must be loaded before
		// setupTimeSlots, which reads them.
		orderSettings = manager.findOrder(AppSettings.getInstance(getActivity()).getOrderId(), null, -1, false, 0);
		RestaurantSettingsService settingsService = new RestaurantSettingsService(getActivity());
		PaymentSettings settings = settingsService.getPaymentSettings(orderSettings.getRestaurantId());
		String serviceMode = orderSettings.getDeliveryType();
		// Carry-out orders ("C") use the carry-out slot count; any other delivery type uses the
		// delivery count.
		dayCount = "C".equalsIgnoreCase(serviceMode) ? settings.getCarryOutSlotCount() : settings.getDeliverySlotCount();
		todaysOrderFlag = settings.getFutureOrderFlag();
		try {
			setupTimeSlots();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement OnTimeSelectedListener leaves listener null.
			listener = (OnTimeSelectedListener) context;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent, so the layout parameters set on the XML root are not applied.
		rootView = inflater.inflate(R.layout.fragment_timeselector_new, null);
		return rootView;
	}

	public String getDeliveryType() {
		return AppSettings.getInstance(getActivity()).getOrderType();
	}

	/**
	 * Rebuilds slots for the given day from its schedules and hands them to updateSlotList. When
	 * the day has no schedules, or it is today and the future-order flag is "Y", the grid is
	 * hidden and the order-today-off text is shown instead. In the no-schedule case slots stays
	 * empty.
	 */
	public void loadSlots(Date date) {
		slots = new ArrayList<TimeSlot>();
		WeekdayMatcher matcher = new WeekdayMatcher(getActivity());
		ArrayList<ScheduleDetail> schedules = matcher.getSchedules(date, getDeliveryType());
		if (schedules != null && schedules.size() != 0) {
			leadMinutes = schedules.get(0).getLeadMinutes();
			Calendar firstCal = DateUtils.getCalendar(getActivity(),date);
			firstCal.setTime(date);

			slotInterval = AppSettings.getInstance(getActivity()).getSlotIntervalMinutes();
			OrderManager manager = new OrderManager(getActivity());
			TimeSlotBuilder slotBuilder;
			String flag = "C".equalsIgnoreCase(orderSettings.getDeliveryType())  ? AppSettings.getInstance(getActivity()).isCarryOutEnabled() : AppSettings.getInstance(getActivity()).isDeliveryEnabled();
			boolean onlyTodaysOrder = "Y".equals(flag);

			int deliveryMinutes = manager.getDeliveryMinutes(getDeliveryType());
			// In schedule mode the delivery minutes are zero.
			if ("Y".equalsIgnoreCase(AppSettings.getInstance(getActivity()).getScheduleMode())) {
				deliveryMinutes = 0;
			}

			// With an order open, startTime is recomputed: from now when the order is ASAP,
			// otherwise from the order's expected delivery.
			if (AppSettings.getInstance(getActivity()).getOrderId()>0) {
				Order order = manager.findOrder(AppSettings.getInstance(getActivity()).getOrderId(),null, 0, false, AppSettings.getInstance(getActivity()).getRestaurantId());
				startTime = "Y".equals(order.getAsapFlag())?new OrderManager(getActivity()).computeDeliveryTime(AppSettings.getInstance(getActivity()).getOrderType(),DateUtils.getCurrentDate(getActivity()).getTime(), true):order.getExpDelivery();
			}
			// Only the day of the month is compared with today's; when they match, the builder
			// starts from the current time.
			if (DateUtils.getCurrentDate(getActivity()).getDate() != date.getDate()) {
				// Slots for another day start from that day's midnight
				Calendar calendar = DateUtils.getCalendar(getActivity(), firstCal.getTime());
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 2);
				slotBuilder = new TimeSlotBuilder(calendar.getTime().getTime(),
						slotInterval, deliveryMinutes,
						schedules, AppSettings.getInstance(getActivity()).getOrderType(), onlyTodaysOrder,getActivity());
			} else {
				slotBuilder = new TimeSlotBuilder(DateUtils.getCurrentDate(getActivity()).getTime(),
						slotInterval, deliveryMinutes, schedules,AppSettings.getInstance(getActivity()).getOrderType(),onlyTodaysOrder,getActivity());
			}

			int day = DateUtils.getCalendar(getActivity(),DateUtils.getCurrentDate(getActivity())).get(Calendar.DAY_OF_YEAR);
			Calendar selectedDateCal = DateUtils.getCalendar(getActivity(),DateUtils.getCurrentDate(getActivity()));
			selectedDateCal.setTime(selectedDate);
			// The check uses selectedDate, not the parameter; the callers pass selectedDate, so
			// the two agree.
			if (selectedDateCal.get(Calendar.DAY_OF_YEAR) != day || !todaysOrderFlag.equalsIgnoreCase("Y")) {
				slots = slotBuilder.build();
				updateSlotList();
				return;
			}
		}
		closedText.setVisibility(View.VISIBLE);
		closedText.setText(getActivity().getResources().getText(R.string.lblTodaysOrderFlagOFF));
		timeSlotRecycler.setVisibility(View.GONE);
	}

	/**
	 * Shows the grid or the closed text, checks and saves one slot, then sets a new adapter.
	 * Matching compares times formatted as hh:mm a, so the date and seconds play no part. Example:
	 * a stored 12:40 PM matches index 1 of the slots 12:20, 12:40 and 1:00.
	 */
	public void updateSlotList(){
		int size = slots!=null ? slots.size():0;
		SimpleDateFormat format = DateUtils.getDateFormat(getActivity(),"hh:mm a");
		if (size > 0) {
			closedText.setVisibility(View.GONE);
			timeSlotRecycler.setVisibility(View.VISIBLE);
		} else {
			closedText.setVisibility(View.VISIBLE);
			closedText.setText(getActivity().getResources().getText(R.string.lblRestaurantClose));
			timeSlotRecycler.setVisibility(View.GONE);
		}
		String selTime = null;
		if (selectedTime > 0) {
			selTime = format.format(new Date(selectedTime));
		}
		// The counter ends at the matched index. With no match, or no slots, it is -1. The adapter
		// and the delayed scroll both use this value.
		selectedPosition = -1;
		for (TimeSlot slot : slots) {
			selectedPosition++;
			// With no stored time, the first slot is checked and saved through selectSlot.
			if (StringUtils.isEmpty(selTime) && selectedPosition==0){
				slot.setChecked(true);
				selectSlot(slot);
				break;
			}else if (StringUtils.isNotEmpty(selTime) && selTime.equalsIgnoreCase(format.format(slot.getDate().getTime()))) {
				slot.setChecked(true);
				selectSlot(slot);
				break;
			}else if (selectedPosition == slots.size() - 1){
				selectedPosition = -1;
			}
		}
		TimeSlotAdapter timeSlotAdapter = new TimeSlotAdapter(this, slots, size, selectedPosition);

		timeSlotRecycler.setAdapter(timeSlotAdapter);

		// The scroll is posted 200 ms later, so the new adapter has time to lay out before the
		// grid scrolls to the checked slot.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (timeSlotRecycler != null) {
					timeSlotRecycler.getLayoutManager().scrollToPosition(selectedPosition);
					timeSlotRecycler.scrollToPosition(selectedPosition);
					timeSlotRecycler.getLayoutManager().scrollToPosition(selectedPosition);
				}
			}
		}, 200);
	}

	/**
	 * Implemented by the hosting activity; receives the accepted slot start in millis.
	 */
	interface OnTimeSelectedListener {
		void onTimeSlotChosen(long start);
	}

	/**
	 * Times of zero or less are not saved.
	 */
	public void chooseTime(long startTime) {
		if (startTime > 0) {
			saveSelection(startTime, false, null, getDeliveryType());
		}
	}

	/**
	 * sameDayPending must be set before chooseTime, because saveSelection reads it to choose the
	 * ASAP flag. Example: with now at 11:50 and today's first slot at 12:00, picking 12:00 marks
	 * the order ASAP, while picking 12:20 does not.
	 */
	public void selectSlot(TimeSlot slot) {
		java.util.Calendar startCal = slot.getDate();
		Date currentDate = DateUtils.getCurrentDate(getActivity());
		long currentMillis = currentDate.getTime();
		if (currentMillis < slots.get(0).getDate().getTime().getTime() && startCal.getTime().getDate() == DateUtils.getCurrentDate(getActivity()).getDate()) {
			if (slots.get(0).getDate().getTime().getTime() == startCal.getTime().getTime()){
				sameDayPending = true;
			}
		}
		chooseTime(startCal.getTime().getTime());
		selectedTime = startCal.getTime().getTime();
		// The start is also stored so that setupTimeSlots can restore it later.
		new OrderManager(getActivity()).setSelectedTimeSlot(startCal.getTime().getTime());
	}

	/**
	 * Lists each order item whose availability at the stored delivery time is not "V" as a
	 * pre-checked box, and lets the user remove the checked ones. The slotId argument is passed on
	 * as the availability key; the continue button passes the order type.
	 */
	public void showRemoveItemsPopup(final ArrayList<OrderDetail> orderDetail, String slotId){
		View view = getActivity().getLayoutInflater().inflate(R.layout.popup_remove_menuitems, null);
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		if(Build.VERSION.SDK_INT>=3){
			popup.setOutsideTouchable(true);
		}
		view.findViewById(R.id.relativeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT , 1);
		lp.rightMargin = 1;
		lp.topMargin = 5;
		lp.leftMargin = 12;

		final LinearLayout removeItemsLayout = (LinearLayout)view.findViewById(R.id.linearLayoutRemoverItems);
		final HashMap<CheckBox,OrderDetail> categoriesMap = new HashMap<CheckBox, OrderDetail>();
		MenuRepo menuRepo = new MenuRepo(getActivity());
		String selectedSlot = "";
		int categoryCount = 0;
		boolean unavailableItems = false;
		// Each item's menu entry is looked up twice, once for its id and once for its name.
		for(OrderDetail orderDetails:orderDetail){
			selectedSlot = new OpeningHours(getActivity()).getAvailability(new Date(orderSettings.getExpDelivery()),  menuRepo.findMenuItem(orderDetails.getMenuId(),null).getId(), slotId);
			// Items available for the slot are not listed
			if("V".equalsIgnoreCase(selectedSlot)){
				continue;
			}
			categoryCount++;
			CheckBox cb = new CheckBox(getActivity());
			cb.setId(categoryCount);
			cb.setChecked(true);
			cb.setText(""+menuRepo.findMenuItem(orderDetails.getMenuId(),null).getName());
			cb.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.checkbox_selector));
			cb.setTextAppearance(getActivity(), android.R.style.TextAppearance_Large);
			cb.setTypeface(null, Typeface.BOLD);
			cb.setPadding(10, 0, 0, 0);
			removeItemsLayout.addView(cb, lp);
			categoriesMap.put(cb, orderDetails);
			// Any listed item whose availability is not "I" brings up the explanatory message.
			if(!unavailableItems)
				unavailableItems = !"I".equalsIgnoreCase(selectedSlot);
		}

		if(unavailableItems){
			// selectedSlot holds the availability of the last order detail examined, whether or
			// not that item was listed.
			final String availability = selectedSlot;
			final TextView txtViewCalCatAssValMsg = (TextView)view.findViewById(R.id.txtViewCalCatAssValMsg);
			String message = "Please select "+availability+" for following menus or for proceeding your order you need to remove these menus.";
			txtViewCalCatAssValMsg.setText(message);
		}

		view.findViewById(R.id.btnRemoveMenuItems).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Set<CheckBox> checkboxes = categoriesMap.keySet();
				Iterator<CheckBox> checkboxIterator = checkboxes.iterator();
				boolean isCheckboxChecked = false;
				while(checkboxIterator.hasNext()){
					CheckBox checkbox = checkboxIterator.next();
					if(checkbox.isChecked()){
						// The item is removed both from the in-memory list and from storage; items
						// that were never listed stay in the list.
						orderDetail.remove(categoriesMap.get(checkbox));
						OrderDetail orderDetails = categoriesMap.get(checkbox);
						new OrderItemService(getActivity()).removeItem(orderDetails.getId(),orderDetails.getOrderId(),false);
						isCheckboxChecked = true;
					}
				}
				new AppSettings(getActivity()).saveFilters(null, null);
				popup.dismiss();
				// An empty list means every item was listed and checked, so the order times are
				// cleared, the order is deleted and the menu is shown. Otherwise, if anything was
				// removed, the review screen reopens for the same order; if nothing was checked,
				// the popup just closes.
				if(orderDetail.size()<=0){
					new OrderManager(getActivity()).saveOrderTimes(0, 0,"N", true);
					new OrderManager(getActivity()).deleteOrder(0,AppSettings.getInstance(getActivity()).getOrderId());
					new OrderManager(getActivity()).showMenuList();
				}else if(isCheckboxChecked) {
					Intent intent = new Intent(getActivity(), ReviewOrderActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("appOrderId" , AppSettings.getInstance(getActivity()).getOrderId());
					startActivity(intent);
				}
			}
		});
		popup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}

	/**
	 * Stores the chosen start together with the current time, using ASAP "Y" when selectSlot
	 * flagged today's first slot, and copies the flag and start into orderSettings. It then sets
	 * futureOrder, which enables the continue button's checks, and recomputes startTime from now
	 * when currentDate is true, otherwise from the start.
	 */
	public void saveSelection(long startTime, boolean currentDate, String svcFee,String deliveryType) {
		if (sameDayPending) {
			new OrderManager(getActivity()).saveOrderTimes(startTime, DateUtils.getCurrentDate(getActivity()).getTime(), "Y", false);
			sameDayPending = false;
			orderSettings.setAsapFlag("Y");
		} else {
			new OrderManager(getActivity()).saveOrderTimes(startTime, DateUtils.getCurrentDate(getActivity()).getTime(), "N", false);
			orderSettings.setAsapFlag("N");
		}
		futureOrder = true;
		orderSettings.setExpDelivery(startTime);
		this.startTime = new OrderManager(getActivity()).computeDeliveryTime(getDeliveryType(), currentDate?DateUtils.getCurrentDate(getActivity()).getTime():startTime, currentDate);
	}
}
