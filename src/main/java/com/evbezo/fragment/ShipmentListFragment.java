/*
 * Shows the shipments handed in by the activity as a list and sends taps back to it.
 * updateShipmentsList replaces and sorts the list and sets a new adapter, while addShipment and
 * removeShipment change the list without setting one. Each resume rebuilds the adapter from the
 * current list and scrolls to the entry found by findFirstNotDone.
 */
package com.evbezo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evbezo.model.Shipment;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.R;
import com.evbezo.ontkernel.ShipmentBaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ShipmentListFragment extends ListFragment {
	private BaseActivity mBaseActivity;
	/**
	 * Sorted by Shipment's natural order after each replacement or addition; item clicks map list
	 * positions to entries in this order.
	 */
	private List<Shipment> mShipments;

	public ShipmentListFragment() {
		this.mShipments = new ArrayList<Shipment>();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			this.mBaseActivity = (BaseActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shipments_fragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){ //Called immediately after onCreateView() has returned, but before any saved state has been restored in to the view. 
	   super.onViewCreated(view, savedInstanceState);

	   // The tapped position indexes mShipments directly, so the adapter's order must match this
	   // list.
	   getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   @Override
		   public void onItemClick(AdapterView<?> p, View v, int position, long id) {
			   mBaseActivity.onShipmentsItemClick(mShipments.get(position), true);
		   }
	   });

	   final TextView emptyView = (TextView)view.findViewById(R.id.empty);
	   getListView().setEmptyView(emptyView);
	}

	// index just after the last shipment with status 110, clamped to the list
	private int findFirstNotDone() {
		// For example, statuses 110, 110, 20, 110, 30 give 4. Three entries that are all 110 give
		// 3, clamped to 2, and an empty list gives 0, then -1, then 0.
		int x = 0;
		for (int i = 0; i < this.mShipments.size(); i++) {
			Shipment s = this.mShipments.get(i);
			if (s.getStatus() == 110) {
				x = i + 1;
			}
		}
		if (x >= this.mShipments.size())
			x--;
		if (x < 0)
			x = 0;

		return x;
	}

	/**
	 * Keeps the caller's list itself and sorts it in place, so the caller sees the new order. The
	 * new adapter does not change the scroll position, unlike refresh.
	 */
	public synchronized void updateShipmentsList(List<Shipment> shipments) {
		this.mShipments = shipments;
		Collections.sort(mShipments);
		setListAdapter(new ShipmentBaseAdapter(mBaseActivity, mShipments));
	}

	/**
	 * Removes every shipment with this ID, not only the first, and sets no new adapter.
	 */
	public void removeShipment(int id) {
		Iterator<Shipment> it = mShipments.listIterator();
		while (it.hasNext()) {
			Shipment s = it.next();
			if (s.getId() == id)
				it.remove();
		}
	}

	/**
	 * A shipment counts as present if an entry has its ID or, ignoring case, the same external
	 * reference; a null reference on either side matches by ID only. The list is sorted even when
	 * nothing was added.
	 */
	public void addShipment(Shipment shipment) {
		boolean exists = false;
		for (Shipment s : this.mShipments) {
			if (s.getId() == shipment.getId()
					|| (s.getExtRefStr() != null && s.getExtRefStr()
							.equalsIgnoreCase(shipment.getExtRefStr()))) {
				exists = true;
				break;
			}
		}
		if (!exists)
			this.mShipments.add(shipment);
		Collections.sort(mShipments);
	}

	private void refresh() {
		setListAdapter(new ShipmentBaseAdapter(mBaseActivity, mShipments));
		getListView().setSelection(findFirstNotDone());
	}
}
