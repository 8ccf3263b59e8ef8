/*
 * Shows the current restaurant's delivery charges in an alert dialog. onCreateDialog reads the
 * restaurant id from AppSettings, passes it with the delivery-charge DAO to buildRows, and hands
 * the flat row list to DeliveryChargesAdapter inside a RecyclerView. buildRows calls addTable once
 * per table, so title rows and charge rows share one list in display order.
 */
package com.elvania.and.resto.and.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.imenu4u.us.masterapp.R;

import java.util.ArrayList;
import java.util.Map;

import app.account.AppSettings;
import app.database.DatabaseProvider;
import app.database.table.DeliveryChargeDao;
import app.model.DeliveryCharge;

/**
 * The selected restaurant's delivery charges: the tiers by zip code, then those by distance, each
 * table under its header and column titles.
 */
public class AddressDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View content = getActivity().getLayoutInflater().inflate(R.layout.dialog_delivery_charges, null);
		ArrayList<DeliveryCharge> rows = buildRows(DatabaseProvider.getContainer(getActivity()).getDeliveryChargeDao(),
				AppSettings.getInstance(getActivity()).getRestaurantId());
		RecyclerView chargesView = (RecyclerView) content.findViewById(R.id.rvDeliveryCharges);
		chargesView.setLayoutManager(new LinearLayoutManager(getActivity()));
		chargesView.setAdapter(new DeliveryChargesAdapter(getActivity(), rows));
		// The list is empty only when both DAO calls return null, because a non-null map, even an
		// empty one, still adds its two title rows.
		content.findViewById(R.id.txtViewNoCharges).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.screens_delivery_charges_title)
				.setView(content)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * The adapter's rows: a header (type 1) and a column-title row (type 2) before each table's
	 * charge rows (type 0).
	 */
	static ArrayList<DeliveryCharge> buildRows(DeliveryChargeDao dao, int restaurantId) {
		ArrayList<DeliveryCharge> rows = new ArrayList<DeliveryCharge>();
		addTable(rows, dao.getChargesByZip(restaurantId), true);
		addTable(rows, dao.getChargesByDistance(restaurantId), false);
		return rows;
	}

	/**
	 * A null map adds nothing, not even titles. Example: a zip map with tiers of 3 and 1 charges
	 * adds 2 title rows plus 4 charges, giving 6 rows.
	 */
	private static void addTable(ArrayList<DeliveryCharge> rows, Map<?, ArrayList<DeliveryCharge>> tiers, boolean byZipCode) {
		if (tiers == null) {
			return;
		}
		// The header row (1) is added before the column-title row (2), because the adapter shows
		// the rows in list order.
		for (int rowType = 1; rowType <= 2; rowType++) {
			DeliveryCharge title = new DeliveryCharge();
			title.setRowType(rowType);
			title.setByZipCode(byZipCode);
			rows.add(title);
		}
		// Tiers follow the map's own iteration order, and charges keep their order within each
		// tier.
		for (ArrayList<DeliveryCharge> charges : tiers.values()) {
			rows.addAll(charges);
		}
	}
}
