/*
 * All work happens in the constructor: it removes any strip from an earlier call, builds a
 * scrollable TabLayout with one tab per category and the id as tag, and inserts it directly above
 * the fragment container. Selecting a tab writes the id to activity.categoryId and shows the
 * default menu fragment again; a lifecycle callback, registered once, toggles the strip as
 * fragments resume.
 */
package com.elvania.and.resto.and.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;

import app.model.PriceLabelInfo;

/**
 * Shows the menu categories as a strip of tabs above the menu list ("All" for the leading
 * placeholder -11). Picking a category reloads the menu list with it. The strip is shown only
 * while the menu list is the open tab. With no categories there is no strip. The third argument
 * is not used (the menu screen passes null).
 */
public class MenuListDisplayer {

	private static final String STRIP_TAG = "menuCategoryStrip";

	public MenuListDisplayer(ArrayList<PriceLabelInfo> categories, final MenuListActivity activity, Object extra) {
		View container = activity.findViewById(R.id.fragmentContainer);
		final ViewGroup parent = (ViewGroup) container.getParent();
		// Found by tag, so building the displayer again replaces the strip instead of stacking a
		// second one.
		View old = parent.findViewWithTag(STRIP_TAG);
		if (old != null) {
			parent.removeView(old);
		}
		if (categories == null || categories.isEmpty()) {
			return;
		}
		final TabLayout strip = new TabLayout(activity);
		strip.setTag(STRIP_TAG);
		strip.setTabMode(TabLayout.MODE_SCROLLABLE);
		for (PriceLabelInfo category : categories) {
			String name = category.getId() == -11 ? activity.getString(R.string.uitypes_all_categories) : category.getName();
			TabLayout.Tab tab = strip.newTab().setText(name).setTag(category.getId());
			// The tab whose id equals activity.categoryId is selected as it is added; the listener
			// is attached only afterwards, so this selection triggers no reload.
			strip.addTab(tab, category.getId() == activity.categoryId);
		}
		strip.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				activity.categoryId = (Integer) tab.getTag();
				activity.showDefaultMenuFragment();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// Inserting at the container's index moves the container down one place, putting the strip
		// just above it.
		parent.addView(strip, parent.indexOfChild(container),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Registered once per screen; it finds the current strip when the open tab changes.
		if (container.getTag(R.id.fragmentContainer) == null) {
			// The flag lives on the container under the key R.id.fragmentContainer, so later
			// constructions skip registering.
			container.setTag(R.id.fragmentContainer, Boolean.TRUE);
			activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
				@Override
				public void onFragmentResumed(FragmentManager fm, Fragment f) {
					View current = parent.findViewWithTag(STRIP_TAG);
					// Only fragments in the main container count; any fragment other than
					// MenuItemsFragment there hides the strip.
					if (current != null && f.getId() == R.id.fragmentContainer) {
						current.setVisibility(f instanceof MenuItemsFragment ? View.VISIBLE : View.GONE);
					}
				}
			}, false);
		}
	}
}
