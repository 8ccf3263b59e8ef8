/*
 * Lets the user choose a tip for the current order and stores it before moving to another flow
 * step. onActivityCreated loads the order, works out 5, 10, 15 and 20 percent of the payable
 * amount and an optional plan minimum, and wires each option to applyTipSelection, which keeps the
 * selected states, the custom field and tipAmount in step. It then replays the order's saved tip,
 * or the default tip, through performClick and hides the options the plan rules out. The continue
 * button calls submitTip, which checks the maximum with validateTipAmount, writes the amount and
 * the cash flag through OrderManager, and hands a FlowStep to the activity cast to TipStepListener
 * in onAttach.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.imenu4u.us.masterapp.R;

import app.util.AppUtil;
import app.util.CustomizationUtil;
import app.account.OrderManager;
import app.account.AppSettings;
import app.model.Order;
import app.core.text.format.StringUtils;

public class TipFragment extends Fragment implements ActivityCallbacks {

    // UI
    View rootView;
    /**
     * When a tip plan is set, cashTipButton becomes the plan-amount option; selectedTipButton
     * shows a saved custom amount.
     */
    Button cashTipButton, fivePercentButton, tenPercentButton, fifteenPercentButton, twentyPercentButton, selectedTipButton;
    EditText tipEditText;
    /**
     * selectedTipView remembers the last tapped button so applyTipSelection can turn it gray when
     * another one is tapped.
     */
    View fivePercentView, cashTipView, tenPercentView, fifteenPercentView, twentyPercentView, selectedTipView;
    /**
     * Set in onAttach; if the activity does not implement TipStepListener, the cast exception is
     * only printed and this stays null.
     */
    TipStepListener tipStepListener;

    // Data
    String currencySymbol;
    Order order;
    /**
     * The current choice. applyTipSelection and the restore logic write it, and submitTip and
     * validateTipAmount read it.
     */
    float tipAmount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast ties this fragment to a host that can receive onStepSelected from
            // submitTip.
            tipStepListener = (TipStepListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflated without a parent; every later lookup goes through rootView, so this must run
        // before onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_tip_new, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The current order's payable amount drives every preset and percentage-plan amount below.
        order = new OrderManager(getActivity()).findOrder(AppSettings.getInstance(getActivity()).getCurrentOrderId(), null, -1, false, 0);
        currencySymbol = AppSettings.getInstance(getActivity()).getCurrencySymbol();
        CustomizationUtil.getColor(getActivity(), "APP_CUST_HEADER_TEXT_COLOR");
        CustomizationUtil.getColor(getActivity(), "APP_CUST_THEME_COLOR");

        // All four presets are fixed here: a payable amount of 40 gives 2, 4, 6 and 8.
        final float fivePercentAmount = (order.getPayableAmount() * 5)/100;
        final float tenPercentAmount = (order.getPayableAmount() * 10)/100;
        final float fifteenPercentAmount = (order.getPayableAmount() * 15)/100;
        final float twentyPercentAmount = (order.getPayableAmount() * 20)/100;

        cashTipButton = (Button) rootView.findViewById(R.id.radioBtnCashTip);
        fivePercentButton = (Button) rootView.findViewById(R.id.radioBtn5);
        tenPercentButton = (Button) rootView.findViewById(R.id.radioBtn10);
        fifteenPercentButton = (Button) rootView.findViewById(R.id.radioBtn15);
        twentyPercentButton = (Button) rootView.findViewById(R.id.radioBtn20);
        selectedTipButton = (Button) rootView.findViewById(R.id.radioBtnSelectedTip);
        fivePercentView = rootView.findViewById(R.id.viewRadioBtn5);
        tenPercentView = rootView.findViewById(R.id.viewRadioBtn10);
        fifteenPercentView = rootView.findViewById(R.id.viewRadioBtn15);
        twentyPercentView = rootView.findViewById(R.id.viewRadioBtn20);
        cashTipView = rootView.findViewById(R.id.viewRadioBtnCash);
        tipEditText = (EditText) rootView.findViewById(R.id.editTxtTip);

        // Each label pairs the percentage with its amount, for example "10% (" plus the currency
        // symbol, the formatted amount and ")".
        fivePercentButton.setText("5% (" + currencySymbol + StringUtils.formatAmount(fivePercentAmount) + ")");
        tenPercentButton.setText("10% (" + currencySymbol + StringUtils.formatAmount(tenPercentAmount) + ")");
        fifteenPercentButton.setText("15% (" + currencySymbol + StringUtils.formatAmount(fifteenPercentAmount) + ")");
        twentyPercentButton.setText("20% (" + currencySymbol + StringUtils.formatAmount(twentyPercentAmount) + ")");

        float minimumTipAmount = 0;
        final String tipPlan = AppSettings.getInstance(getActivity()).getTipPlan();
        // Splitting on "P" tells the two plan forms apart: "P15" yields an empty string and "15",
        // so with a payable amount of 40 the minimum is 6, while "3.5" yields one element, read as
        // a fixed 3.5.
        if (StringUtils.isNotBlank(tipPlan)) {
            // the plan is either "P<percent>" of the order amount or a fixed amount
            String[] tipArr = tipPlan.split("P");
            if(tipArr.length >1)
                minimumTipAmount = (StringUtils.toFloat(tipArr[1]) * order.getPayableAmount())/100;
            else
                minimumTipAmount = StringUtils.toFloat(tipArr[0]);
        }

        // A final copy, so the click listeners can read the minimum.
        final float planAmount = minimumTipAmount;

        // The custom field starts unselected and without a cursor until the user touches it.
        tipEditText.setSelected(false);
        tipEditText.setCursorVisible(false);

        final Drawable checkMark = getResources().getDrawable(R.drawable.chk_mark);

        cashTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // without a tip plan this is the cash tip option, otherwise it selects the plan amount
                if(StringUtils.isBlank(tipPlan)) {
                    // A zero amount here makes submitTip store the tip with the "Y" flag.
                    tipAmount = 0;
                    applyTipSelection(true, false, false, false, false, false, false, tipAmount, checkMark, v);
                } else {
                    // The second flag selects the cash button while the plan amount becomes the
                    // tip.
                    tipAmount = planAmount;
                    applyTipSelection(false, true, false, false, false, false, false, tipAmount, checkMark, v);
                }
            }
        });

        fivePercentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset listener stores its precomputed amount and selects only its own
                // button.
                tipAmount = fivePercentAmount;
                applyTipSelection(false, false, true, false, false, false, false, tipAmount, checkMark, v);
            }
        });

        tenPercentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipAmount = tenPercentAmount;
                applyTipSelection(false, false, false, true, false, false, false, tipAmount, checkMark, v);
            }
        });

        fifteenPercentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipAmount = fifteenPercentAmount;
                applyTipSelection(false, false, false, false, true, false, false, tipAmount, checkMark, v);
            }
        });

        twentyPercentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipAmount = twentyPercentAmount;
                applyTipSelection(false, false, false, false, false, true, false, tipAmount, checkMark, v);
            }
        });

        tipEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field marks the custom choice and resets tipAmount to 0, so
                // submitTip reads the typed value. A null view leaves button colors alone, and
                // returning false lets the EditText still handle the touch.
                applyTipSelection(false, false, false, false, false, false, true, 0, checkMark, null);
                return false;
            }
        });

        selectedTipButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the current tipAmount, which is the saved custom amount shown on this
                // button.
                applyTipSelection(false, false, false, false, false, false, true, tipAmount, checkMark, v);
                return false;
            }
        });

        // A saved tip below the plan minimum is dropped, so it takes the default-tip path instead:
        // with a minimum of 6, a saved 4 becomes 0.
        tipAmount = order.getTipAmount();
        if (tipAmount < planAmount) {
            tipAmount = 0;
        }

        int tipAmountSet = 0;
        String customTip = "";

        // A saved cash choice takes priority over any stored amount.
        if("Y".equals(order.getTipInCash())) {  // check if cash tip is selected
            cashTipButton.performClick();
            tipAmountSet = 0;
        } else if (tipAmount > 0 ){
            tipAmountSet = 1;
            // Exact float comparison with the presets: a saved 4.0 on a payable amount of 40
            // selects the 10% button, while a value that is off by rounding falls to the custom
            // branch.
            if (tipAmount == fivePercentAmount) {
                fivePercentButton.performClick();
            } else if (tipAmount == tenPercentAmount) {
                tenPercentButton.performClick();
            } else if (tipAmount == fifteenPercentAmount) {
                fifteenPercentButton.performClick();
            } else if (tipAmount == twentyPercentAmount) {
                twentyPercentButton.performClick();
            } else {
                // A custom amount that is not the plan amount is shown on selectedTipButton; the
                // field gets the formatted amount in both cases.
                if (tipAmount != planAmount) { // custom selected
                    selectedTipButton.setText(currencySymbol + StringUtils.formatAmount(tipAmount));
                    selectedTipButton.performClick();
                }
                tipEditText.setText(StringUtils.formatAmount(tipAmount));
            }
            if (tipAmount < planAmount)
                selectedTipButton.setText(currencySymbol + StringUtils.formatAmount(tipAmount));
        } else {
            // No saved tip, so the configured default is used. A percentage default below the plan
            // minimum is replaced by the plan: default "P5" gives 2 on a payable amount of 40,
            // which is under the 6 of plan "P15", so "P15" is used.
            customTip = AppSettings.getInstance(getActivity()).getDefaultTip();
            if (StringUtils.isNotBlank(customTip)) {
                selectedTipButton.setVisibility(View.GONE);
                String tipArr[] = customTip.split("P");
                if(tipArr.length >1) {
                    float customTipPer = StringUtils.toFloat(tipArr[1]);
                    float customTipAmount = (order.getPayableAmount() * customTipPer) / 100;
                    if (customTipAmount < planAmount)
                        customTip = tipPlan;
                }
            }
            // Only the four preset strings match a button; anything else, blank included, clicks
            // the cash button, which means a tip of 0 without a plan or the plan amount with one.
            if ("P5".equals(customTip)) {
                fivePercentButton.performClick();
            } else if ("P10".equals(customTip)) {
                tenPercentButton.performClick();
            } else if ("P15".equals(customTip)) {
                fifteenPercentButton.performClick();
            } else if ("P20".equals(customTip)) {
                twentyPercentButton.performClick();
            } else {
                cashTipButton.performClick();
            }
        }

        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollViewTip);
        // Posted so it runs after layout, when heights are known. If the content fits, the
        // ScrollView switches to wrap_content, using LinearLayout params that fit a LinearLayout
        // parent.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                View view = scrollView.getChildAt(0);
                if(view != null) {
                    int childHeight = view.getHeight();
                    if (scrollView.getHeight() >= childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom()) {
                        // the content fits, so let the ScrollView wrap it
                        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        scrollView.setLayoutParams(scrollViewParams);
                    }
                }
            }
        });

        Button btnContinue = (Button) rootView.findViewById(R.id.btnContinueOnTip);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Continue always requests BENEFIT; submitTip returns without calling the listener
                // if the amount fails validation.
                submitTip(FlowStep.BENEFIT);
            }
        });

        // The message section stays hidden unless a display message is configured.
        if(!AppUtil.isBlank(AppSettings.getInstance(getActivity()).getTipDisplayMessage())) {
            rootView.findViewById(R.id.layoutTipMessage).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.txtViewTipDisplayMessage)).setText(AppSettings.getInstance(getActivity()).getTipDisplayMessage());
        }

        // With a plan, free entry is hidden, and a saved custom amount is still shown and selected
        // on selectedTipButton.
        if(StringUtils.isNotBlank(tipPlan)) {
            rootView.findViewById(R.id.txtInputEditTxtTip).setVisibility(View.GONE);
            rootView.findViewById(R.id.radioBtnCustom).setVisibility(View.GONE);

            // selectedTipButton has text only if the restore logic set a custom amount above.
            if (StringUtils.isNotBlank(selectedTipButton.getText().toString())) {
                selectedTipButton.setVisibility(View.VISIBLE);
                cashTipView.setVisibility(View.VISIBLE);
                selectedTipButton.setSelected(true);
            }

            // A percentage plan preselects its own button only when neither a default nor a saved
            // amount was applied, and hides every option below it: "P10" hides the cash and 5%
            // options.
            if("P5".equals(tipPlan)) {
                if(StringUtils.isBlank(customTip) && tipAmountSet == 0)
                    fivePercentButton.setSelected(true);
                cashTipButton.setVisibility(View.GONE);
                fivePercentView.setVisibility(View.GONE);
            } else if("P10".equals(tipPlan)) {
                if(StringUtils.isBlank(customTip) && tipAmountSet == 0)
                    tenPercentButton.setSelected(true);
                fivePercentButton.setVisibility(View.GONE);
                cashTipButton.setVisibility(View.GONE);
                fivePercentView.setVisibility(View.GONE);
                tenPercentView.setVisibility(View.GONE);
            } else if("P15".equals(tipPlan)) {
                if(StringUtils.isBlank(customTip) && tipAmountSet == 0)
                    fifteenPercentButton.setSelected(true);
                fivePercentButton.setVisibility(View.GONE);
                tenPercentButton.setVisibility(View.GONE);
                cashTipButton.setVisibility(View.GONE);
                fivePercentView.setVisibility(View.GONE);
                tenPercentView.setVisibility(View.GONE);
                fifteenPercentView.setVisibility(View.GONE);
            } else if("P20".equals(tipPlan)) {
                if(StringUtils.isBlank(customTip) && tipAmountSet == 0)
                    twentyPercentButton.setSelected(true);
                fivePercentButton.setVisibility(View.GONE);
                tenPercentButton.setVisibility(View.GONE);
                fifteenPercentButton.setVisibility(View.GONE);
                cashTipButton.setVisibility(View.GONE);
                fivePercentView.setVisibility(View.GONE);
                tenPercentView.setVisibility(View.GONE);
                fifteenPercentView.setVisibility(View.GONE);
                twentyPercentView.setVisibility(View.GONE);
            } else {
                // A fixed-amount plan turns the cash button into the minimum option, and each
                // preset whose amount does not exceed the plan is hidden: a plan of 3 on a payable
                // amount of 40 is not below 2 but is below 4, so only 5% is hidden.
                cashTipButton.setText(currencySymbol + StringUtils.formatAmount(planAmount));
                cashTipButton.setSelected(true);
                if (planAmount < fivePercentAmount) {
                    twentyPercentButton.setVisibility(View.VISIBLE);
                    fifteenPercentButton.setVisibility(View.VISIBLE);
                    tenPercentButton.setVisibility(View.VISIBLE);
                    fivePercentButton.setVisibility(View.VISIBLE);
                    twentyPercentView.setVisibility(View.VISIBLE);
                    fifteenPercentView.setVisibility(View.VISIBLE);
                    tenPercentView.setVisibility(View.VISIBLE);
                } else if (planAmount < tenPercentAmount) {
                    twentyPercentButton.setVisibility(View.VISIBLE);
                    fifteenPercentButton.setVisibility(View.VISIBLE);
                    tenPercentButton.setVisibility(View.VISIBLE);
                    fivePercentButton.setVisibility(View.GONE);
                    twentyPercentView.setVisibility(View.VISIBLE);
                    fifteenPercentView.setVisibility(View.VISIBLE);
                    tenPercentView.setVisibility(View.GONE);
                } else if (planAmount < fifteenPercentAmount) {
                    twentyPercentButton.setVisibility(View.VISIBLE);
                    fifteenPercentButton.setVisibility(View.VISIBLE);
                    tenPercentButton.setVisibility(View.GONE);
                    fivePercentButton.setVisibility(View.GONE);
                    twentyPercentView.setVisibility(View.VISIBLE);
                    fifteenPercentView.setVisibility(View.GONE);
                    tenPercentView.setVisibility(View.GONE);
                } else if (planAmount < twentyPercentAmount) {
                    twentyPercentButton.setVisibility(View.VISIBLE);
                    fifteenPercentButton.setVisibility(View.GONE);
                    tenPercentButton.setVisibility(View.GONE);
                    fivePercentButton.setVisibility(View.GONE);
                    twentyPercentView.setVisibility(View.GONE);
                    fifteenPercentView.setVisibility(View.GONE);
                    tenPercentView.setVisibility(View.GONE);
                } else {
                    twentyPercentButton.setVisibility(View.GONE);
                    fifteenPercentButton.setVisibility(View.GONE);
                    tenPercentButton.setVisibility(View.GONE);
                    fivePercentButton.setVisibility(View.GONE);
                    cashTipButton.setVisibility(View.VISIBLE);
                    twentyPercentView.setVisibility(View.GONE);
                    fifteenPercentView.setVisibility(View.GONE);
                    tenPercentView.setVisibility(View.GONE);
                    fivePercentView.setVisibility(View.GONE);
                }

                // The plan button stays selected only when the restored tip equals the plan
                // amount.
                if(tipAmount != planAmount)
                    cashTipButton.setSelected(false);
            }

        } else {
            // Without a plan, every preset and the cash option are shown.
            twentyPercentButton.setVisibility(View.VISIBLE);
            fifteenPercentButton.setVisibility(View.VISIBLE);
            tenPercentButton.setVisibility(View.VISIBLE);
            fivePercentButton.setVisibility(View.VISIBLE);
            cashTipButton.setVisibility(View.VISIBLE);
        }
    }

    public void submitTip(FlowStep stepToTake) {
        // The cash button stands for either a zero cash tip (flag "Y") or, under a plan, the
        // positive plan amount (flag "N"); only the positive case is checked against the maximum.
        if (cashTipButton.isSelected()) {
            if(tipAmount > 0) {
                // A tip above the maximum is neither stored nor followed by the next step.
                if (!validateTipAmount()) return;
                new OrderManager(getActivity()).updateOrderDiscount(order.getId(), tipAmount, "N");
            } else {
                tipAmount = 0;
                new OrderManager(getActivity()).updateOrderDiscount(order.getId(), tipAmount, "Y");
            }
        } else {
            // A zero amount means the custom field was touched or nothing was chosen, so the typed
            // text is parsed into tipAmount.
            if (tipAmount == 0) {
                tipAmount = StringUtils.toFloat(tipEditText.getText().toString());
            }
            if (!validateTipAmount()) return;
            new OrderManager(getActivity()).updateOrderDiscount(order.getId(), tipAmount, "N");
        }
        // Reached only after the amount has been stored; a failed check returns earlier, so the
        // flow does not advance.
        tipStepListener.onStepSelected(stepToTake);
    }

    /**
     * A maximum of 0 or less means no limit. Above the limit, the field, the amount and the preset
     * selections are cleared, an alert shows the maximum and false is returned.
     */
    public boolean validateTipAmount() {
        final float maxtipamount = AppSettings.getInstance(getActivity()).getMaxTipAmount();
        // The limit is exclusive: with a maximum of 20, a tip of 20 passes and 20.01 is rejected.
        if (maxtipamount>0 && tipAmount > maxtipamount) {
            tipEditText.setText("");
            tipAmount=0;
            cashTipButton.setSelected(false);
            fivePercentButton.setSelected(false);
            tenPercentButton.setSelected(false);
            fifteenPercentButton.setSelected(false);
            twentyPercentButton.setSelected(false);
            AppUtil.hideKeyboardForActivity(getActivity());
            // The alert is built with this fragment and shown with only an OK button.
            DialogHelper alerter = new DialogHelper(this);
            alerter.show(getActivity(), "Maximum tip amount is " + currencySymbol + StringUtils.formatAmount(maxtipamount)+". Please enter/select valid tip amount!", getResources().getString(R.string.lblOk), null);
            return false;
        }
        return true;
    }

    /**
     * The first two flags both drive the cash button's selected state. isCustomSelected
     * marks the custom entry, both the field and selectedTipButton. vw is the tapped button: it
     * takes the theme color, and the previously tapped one turns gray.
     */
    private void applyTipSelection(boolean isCashTipBtnSelected, boolean isCashTipButton, boolean isFivePercentSelected, boolean isTenPercentSelected, boolean isFifteenPercentSelected, boolean isTwentyPercentSelected, boolean isCustomSelected, float tipAmount, Drawable checkMark, View vw) {

        // The cash button is selected when either of the first two flags is true.
        if (isCashTipButton)
            this.cashTipButton.setSelected(isCashTipButton);
        else
            this.cashTipButton.setSelected(isCashTipBtnSelected);

        this.fivePercentButton.setSelected(isFivePercentSelected);
        this.tenPercentButton.setSelected(isTenPercentSelected);
        this.fifteenPercentButton.setSelected(isFifteenPercentSelected);
        this.twentyPercentButton.setSelected(isTwentyPercentSelected);

        // Any non-custom choice empties the field and hides the keyboard, so text left in the
        // field is not read later by submitTip.
        if (!isCustomSelected) {
            tipEditText.setText("");
            AppUtil.hideKeyboardForActivity(getActivity());
        }
        tipEditText.setSelected(isCustomSelected);
        tipEditText.setCursorVisible(isCustomSelected);
        selectedTipButton.setSelected(isCustomSelected);

        // The parameter hides the field of the same name, so this assignment is what changes the
        // fragment's tipAmount.
        this.tipAmount = tipAmount;

        // A null view, as sent by the field's touch listener, leaves all button colors unchanged.
        if (vw != null) {
            if (Build.VERSION.SDK_INT < 16) {
                ((Button) vw).setTextColor(getResources().getColor(R.color.defAppThemeColor));
            } else {
                ((Button) vw).setTextColor(getResources().getColor(R.color.defAppThemeColor));
                // The previously tapped button turns gray unless it is the one tapped again.
                if (selectedTipView != null && vw.getId() != selectedTipView.getId())
                    ((Button) selectedTipView).setTextColor(getResources().getColor(R.color.darkGray));
            }
            selectedTipView = vw;
        }
    }

    /**
     * ActivityCallbacks methods; each is left empty here.
     */
    @Override
    public void onTipNoteChanged(String tipNotes, String paymntSignature) {
    }

    @Override
    public void onCashTipChanged(boolean isCashTip) {
    }

    @Override
    public void onTipAmountChanged(int phaseId, int tipTypeId, int tipValue) {
    }
}
