/*
 * Shows a gift card's history in three tabs: All, Paid and Added. onActivityCreated creates one
 * GiftCardListFragment per tab, puts them in a ViewPager linked to a TabLayout, and starts
 * HistoryLoadTask to fetch the history for the gcCode argument in the background. The task sorts
 * the credit items, the meals and their merged list newest first, then gives each list and the
 * total amount to its tab. onCreateView must have stored the root view before onActivityCreated
 * looks up the pager, and the fragment must be created with arguments holding gcCode.
 */
package com.elvania.and.resto.and.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.exception.AppException;
import app.util.AppUtil;
import app.async.AsyncLoader;
import lib.shared.core.app.service.GiftCardHistoryService;
import app.model.CreditItem;
import app.model.GiftMeal;

public class GiftCardHistoryFragment extends Fragment implements ActivityCallbacks {

    /**
     * Root view saved by onCreateView; onActivityCreated finds the pager and the tabs inside it.
     */
    View view;
    /**
     * Read from the gcCode argument in onCreate and passed to fetchHistory.
     */
    String gcCode;
    /**
     * Targets of HistoryLoadTask's results. After a recreation, the pager adapter replaces these
     * with the restored instances.
     */
    GiftCardListFragment addedTab;
    GiftCardListFragment paidTab;
    GiftCardListFragment allTab;

    @Override
    public void onLoginResult(boolean success) {}

    @Override
    public void onFilterChanged(int pos, int minDays, int minSpend) {}

    @Override
    public void onCredentials(String userName, String password) {}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        allTab = GiftCardListFragment.newInstance(0);
        paidTab = GiftCardListFragment.newInstance(1);
        addedTab = GiftCardListFragment.newInstance(2);
        ViewPager viewPager = view.findViewById(R.id.container);
        // With only three pages, this limit keeps every tab fragment alive, so each one is still
        // there to receive its data when the load finishes.
        viewPager.setOffscreenPageLimit(3);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle.
        HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The load starts only after the tabs exist, because onPostExecute writes straight into
        // allTab, paidTab and addedTab.
        new HistoryLoadTask(getActivity()).execute();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            MoreActivityCallback callbacks = (MoreActivityCallback) activity;
        } catch (Exception ex){
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must not be null here, so the fragment has to be created with a Bundle.
        gcCode = getArguments().getString("gcCode");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_gc_history, container, false);

        return view;
    }


    /**
     * Fixed three-page adapter that returns the fragment instances prepared in onActivityCreated.
     * After a recreation the pager shows the tabs it restored, without calling getItem, so
     * instantiateItem points the tab fields at the fragments actually shown.
     */
    public class HistoryPagerAdapter extends FragmentPagerAdapter{

        private int pageCount = 3;

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Position 0 is All, 1 is Paid, and any other position is Added, matching
            // getPageTitle.
            if (position == 0){
                fragment = allTab;
            } else if (position == 1) {
                fragment = paidTab;
            } else {
                fragment = addedTab;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GiftCardListFragment fragment = (GiftCardListFragment) super.instantiateItem(container, position);
            if (position == 0) {
                allTab = fragment;
            } else if (position == 1) {
                paidTab = fragment;
            } else {
                addedTab = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "Added";
            if (position == 0) {
                title = "All";
            } else if (position == 1){
                title = "Paid";
            } else {
                title = "Added";
            }
            return title;
        }

    }

    public class HistoryLoadTask extends AsyncLoader {

        /**
         * These fields are filled by doInBackground and read by onPostExecute, which runs after it
         * on the UI thread.
         */
        String errorMessage = null;
        ArrayList<Object> allItems ;
        ArrayList<Object> giftCards ;
        ArrayList<Object> meals;
        GiftCardHistoryService.HistoryResult result = null;

        public HistoryLoadTask(Activity activity) {
            super(activity, false);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The tabs are skipped when the fragment is no longer attached and getActivity returns
            // null. An error toast can still appear, because it uses the app context.
            if (getActivity() != null){
                if (result != null) {
                    // The Added tab receives the credit items and the Paid tab the meals. All
                    // three tabs get the same total.
                    allTab.setData(allItems, result.getTotalAmount(), false);
                    addedTab.setData(giftCards, result.getTotalAmount(), false);
                    paidTab.setData(meals, result.getTotalAmount(), false);
                } else {
                    // A failed or empty fetch clears every tab with a null list and a zero total.
                    allTab.setData(null, 0, false);
                    addedTab.setData(null, 0, false);
                    paidTab.setData(null, 0, false);
                }
            }
            if (!AppUtil.isBlank(errorMessage)) {
                Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                GiftCardHistoryService svc = new GiftCardHistoryService(appContext);
                // A null result leaves all three lists null, so onPostExecute takes the clearing
                // branch.
                result = svc.fetchHistory(gcCode);
                if (result != null) {
                    // The double cast treats the service's typed lists as ArrayList<Object> so
                    // both kinds can be merged and passed to setData. Casting makes no copy, so
                    // the sorts below reorder the very lists the getters returned.
                    giftCards = (ArrayList<Object>) (ArrayList) result.getGiftCards();
                    meals = (ArrayList<Object>) (ArrayList) result.getMeals();
                    allItems = new ArrayList<Object>();
                    if (giftCards != null){
                        // Items are added before this list is sorted, but allItems gets its own
                        // sort afterwards, so the order in which they are added here does not
                        // matter.
                        allItems.addAll(giftCards);
                        Collections.sort(giftCards, new Comparator<Object>() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                long l = ((CreditItem)lhs).getTimestamp();
                                long r = ((CreditItem)rhs).getTimestamp();

                                // The reversed comparison puts the newest first. Timestamps 100
                                // and 200 compare as 1, so 200 comes first. Comparing instead of
                                // subtracting the two longs cannot overflow.
                                return (l < r) ? 1 : (l > r) ? -1 : 0;
                            }
                        });
                    }
                    if (meals != null){
                        allItems.addAll(meals);
                        Collections.sort(meals, new Comparator<Object>() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                long l = ((GiftMeal)lhs).getTimestamp();
                                long r = ((GiftMeal)rhs).getTimestamp();

                                return (l < r) ? 1 : (l > r) ? -1 : 0;
                            }
                        });
                    }
                    Collections.sort(allItems, new Comparator<Object>() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            long l;
                            long r;
                            // Any element that is not a CreditItem is cast to GiftMeal, so the
                            // merged list is expected to hold only these two types.
                            if (lhs instanceof CreditItem) {
                                l = ((CreditItem) lhs).getTimestamp();
                            } else {
                                l = ((GiftMeal) lhs).getTimestamp();
                            }
                            if (rhs instanceof CreditItem){
                                r = ((CreditItem)rhs).getTimestamp();
                            } else {
                                r = ((GiftMeal)rhs).getTimestamp();
                            }
                            // The merged list interleaves both kinds by time. For example, a
                            // credit at 300, a meal at 200 and a credit at 100 keep that order.
                            return (l < r) ? 1 : (l > r) ? -1 : 0;
                        }
                    });
                }
            } catch (AppException ex){
                // Only AppException is caught; its message is shown later as a toast. If
                // fetchHistory itself threw, result stays null.
                errorMessage = ex.getMessage();
            }
            return null;
        }
    }

}
