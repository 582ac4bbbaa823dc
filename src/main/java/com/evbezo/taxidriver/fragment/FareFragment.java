/*
 * Shows one taxi shipment and moves it through start, pick-up and drop-off. Buttons are enabled by
 * status bands in refreshView, and the host activity supplies location, saving and server
 * requests. Start sets status 40, saves the shipment and sends a request. Drop-off first checks
 * the price, then runs a reverse geocode; the callback sets status 110, stores fee and payment
 * type, and sends a pipe-separated report that ends with the address. mView and mShipment are
 * shared by all handlers, and refreshView does nothing until both exist, so the order of
 * setShipment and view creation does not matter.
 */
package com.evbezo.taxidriver.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbezo.googleapi.AddressComponent;
import com.evbezo.googleapi.AddressResult;
import com.evbezo.googleapi.async.ReverseGeocodeAsyncTask;
import com.evbezo.model.Shipment;
import com.evbezo.ontkernel.DriverDataRequest;
import com.evbezo.taxidriver.R;
import com.evbezo.taxidriver.TaxiDriverActivity;
import com.evbezo.utils.FormatUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class FareFragment extends Fragment implements ReverseGeocodeAsyncTask.ReverseGeocodeListener{
	/**
	 * Set by setShipment or replaced by updateShipment; refreshView and onPrepareOptionsMenu check
	 * it for null.
	 */
	private Shipment mShipment;
	private TaxiDriverActivity mTaxiActivity;
	/**
	 * Root view from onCreateView; every helper finds its controls through it, so they need the
	 * view to exist.
	 */
	private View mView;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every click handler calls back into the host, so a host of another type is rejected here
        // with a clearer message.
        try {
        	mTaxiActivity = (TaxiDriverActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TaxiDriverActivity");
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.taxi_shipment, container, false);
		Button naviButton = (Button) v.findViewById(R.id.btn_navi);
		Button naviDestinationButton = (Button) v.findViewById(R.id.btn_navi_destination);
		naviButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigateToStart();
			}
		});
		naviDestinationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				navigateToDestination();
			}
		});
		
		v.findViewById(R.id.btn_shipment_start).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startClick();
			}
		});
		v.findViewById(R.id.btn_shipment_pickup).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pickupClick();
				
			}
		});
		
		v.findViewById(R.id.btn_shipment_dropoff).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dropoffClick();
			}
		});
		mView = v;
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
		// fragment.
		setHasOptionsMenu(true);
		return v;
	}		
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		inflater.inflate(R.menu.shipment, menu);
	}
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		 // This returns true for every item, so all option selections are consumed here. Cancel
		 // does nothing without a shipment.
		 if(item.getItemId() == R.id.menu_cancel_shipment && mShipment != null) {
			 mTaxiActivity.onCancelJobClick(mShipment.getId());
		 }
		 return true;
	 }
	 
	 @Override
	    public void onPrepareOptionsMenu(Menu menu) {
		 if(mShipment != null) {
			// Cancel is hidden from status 70 on, which in refreshView's bands is the point where
			// the passenger has been picked up.
			if(mShipment.getStatus() >= 70) {
				menu.findItem(R.id.menu_cancel_shipment).setVisible(false);
			} else {
				menu.findItem(R.id.menu_cancel_shipment).setVisible(true);
			}
		  }
	 }

	protected void dropoffClick() {
		int priceLen = 0;
		// An empty price blocks drop-off, and so does an unknown position, which the geocode
		// needs. Status, fee and the report are written only later, when the geocode callback runs.
		priceLen=((EditText) mView.findViewById(R.id.txt_input_price)).getText().length();
		if(priceLen==0) {
			mTaxiActivity.showAlertDialog(R.string.msg_fare_price_compulsory);
		} else if (mTaxiActivity.getCurrentLocation() != null) {
		// Disabled until the geocode has reported the drop-off, so a second tap sends nothing.
		mView.findViewById(R.id.btn_shipment_dropoff).setEnabled(false);
		new ReverseGeocodeAsyncTask(FareFragment.this).execute(new LatLng(mTaxiActivity.getCurrentLocation().getLatitude(),
				mTaxiActivity.getCurrentLocation().getLongitude()));
		}
	}

	/**
	 * Builds "type|price|". For example, spinner position 2 with price "25" gives "5|25|".
	 */
	private String getFee() {
		String fee = ((EditText) mView.findViewById(R.id.txt_input_price)).getText().toString();
		return Integer.toString(getPaymentType()) + "|" + fee + "|";
	}


	private int getPaymentType() {
		Spinner spin = (Spinner) mView.findViewById(R.id.spinner_payment_types);
		// Position to type: 0→1, 1→2, 2→5, 3→6.
		int type = spin.getSelectedItemPosition() + 1;
		// payment types 3 and 4 are not offered in the spinner, so positions after the second skip them
		if(type > 2)
			type+=2;
		return type;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume can run before the view exists, and then there is nothing to fill.
		if(mView!=null) {
		// With no shipment the inputs are reset to an empty price and the first payment type.
		if(mShipment==null) {
			((EditText) mView.findViewById(R.id.txt_input_price)).setText("", TextView.BufferType.EDITABLE);
			((Spinner) mView.findViewById(R.id.spinner_payment_types)).setSelection(0);
		} else {
			((EditText) mView.findViewById(R.id.txt_input_price)).setText(mShipment.getFee(), TextView.BufferType.EDITABLE);
			// Reverse of getPaymentType: stored 1 and 2 map to positions 0 and 1, and stored 5 and
			// 6 map to positions 2 and 3.
			int paymentType = mShipment.getPaymentType() - 1;
			if(paymentType >= 4)
				paymentType -= 2;
			((Spinner) mView.findViewById(R.id.spinner_payment_types)).setSelection(paymentType);
		}
		}
	}




	/**
	 * The host's pick-up dialog receives the current shipment, which may be null.
	 */
	protected void pickupClick() {
		mTaxiActivity.showPickUpDialog(mShipment);
		
	}


	protected void startClick() {
		// Status is changed before refreshView so the buttons switch to the started band, and
		// before saving so the stored copy has it; the request then carries prefix "3|".
		mTaxiActivity.setState(TaxiDriverActivity.TaxiState.ON_APPROACH);
		mShipment.setStatus(40);
		refreshView();
		mTaxiActivity.saveShipment(mShipment);
		mTaxiActivity.submitDriverDataRequest(mShipment.getId(), DriverDataRequest.TAXI, "3|");
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setShipment may run before the view is created, so the view is filled here once it
        // exists.
        if(mShipment != null) {
        	refreshView();
        }
    }
	
	/**
	 * Four bands by status: below 40, 40 to 69, 70 to 109, and 110 or more. Each band enables one
	 * step button plus the matching navigation and input controls.
	 */
	private void refreshView() {
		if(mView!= null && mShipment!= null) {
			if(mShipment.getStatus() < 40) { // Job Accepted but not started
				mView.findViewById(R.id.btn_shipment_start).setEnabled(true);
				mView.findViewById(R.id.btn_shipment_pickup).setEnabled(false);
				mView.findViewById(R.id.btn_shipment_dropoff).setEnabled(false);
				mView.findViewById(R.id.btn_navi).setEnabled(false);
				mView.findViewById(R.id.btn_no_show).setEnabled(false);
				mView.findViewById(R.id.btn_navi_destination).setEnabled(false);
				mView.findViewById(R.id.txt_input_price).setEnabled(false);
				mView.findViewById(R.id.spinner_payment_types).setEnabled(false);
			} else if (mShipment.getStatus() < 70) { // Job Started but not arrived to pickup
				mView.findViewById(R.id.btn_shipment_start).setEnabled(false);
				mView.findViewById(R.id.btn_shipment_pickup).setEnabled(true);
				mView.findViewById(R.id.btn_shipment_dropoff).setEnabled(false);
				mView.findViewById(R.id.btn_navi).setEnabled(true);
				mView.findViewById(R.id.btn_no_show).setEnabled(true);
				mView.findViewById(R.id.btn_navi_destination).setEnabled(false);
				mView.findViewById(R.id.txt_input_price).setEnabled(false);
				mView.findViewById(R.id.spinner_payment_types).setEnabled(false);
			} else if (mShipment.getStatus() < 110) { // Arrived to pickup addr, passenger picked and confirmed
				mView.findViewById(R.id.btn_shipment_start).setEnabled(false);
				mView.findViewById(R.id.btn_shipment_pickup).setEnabled(false);
				mView.findViewById(R.id.btn_shipment_dropoff).setEnabled(true);
				mView.findViewById(R.id.btn_navi).setEnabled(false);
				mView.findViewById(R.id.btn_no_show).setEnabled(false);
				mView.findViewById(R.id.btn_navi_destination).setEnabled(true);
				mView.findViewById(R.id.txt_input_price).setEnabled(true);
				mView.findViewById(R.id.spinner_payment_types).setEnabled(true);
			} else { // dropped off
				mView.findViewById(R.id.btn_shipment_start).setEnabled(false);
				mView.findViewById(R.id.btn_shipment_pickup).setEnabled(false);
				mView.findViewById(R.id.btn_shipment_dropoff).setEnabled(false);
				mView.findViewById(R.id.btn_navi).setEnabled(false);
				mView.findViewById(R.id.btn_no_show).setEnabled(false);
				mView.findViewById(R.id.btn_navi_destination).setEnabled(false);
				mView.findViewById(R.id.txt_input_price).setEnabled(false);
				mView.findViewById(R.id.spinner_payment_types).setEnabled(false);
			}
			
			// A shipment with a non-positive id never allows drop-off, whatever its band.
			if(mShipment.getId() <= 0) {
				mView.findViewById(R.id.btn_shipment_dropoff).setEnabled(false);
			}
			
			TextView pickup = (TextView)mView.findViewById(R.id.pickup);
			TextView pickup_time = (TextView)mView.findViewById(R.id.pickup_time);
			TextView extra_info = (TextView)mView.findViewById(R.id.extra_info);
			TextView client = (TextView)mView.findViewById(R.id.client);
			TextView destination = (TextView )mView.findViewById(R.id.destination);
			
			// Text fields are refilled on every refresh, so a replaced shipment shows its own
			// data.
			pickup.setText(mShipment.getPickupAddress());
			pickup_time.setText(FormatUtils.formatDateTimeToLocal(mShipment.getWindowStartA()));
			// Notes are hidden when null or empty, so no blank line is left.
			if(mShipment.getNotesA() != null && mShipment.getNotesA().length() > 0) {
				extra_info.setText(mShipment.getNotesA());
				extra_info.setVisibility(View.VISIBLE);
			} else {
				extra_info.setVisibility(View.GONE);
			}
			client.setText(mShipment.getProductList());
			destination.setText(mShipment.getDropoffAddress());
			
			// Same position mapping as in onResume.
			int paymentType = mShipment.getPaymentType() - 1;
			if(paymentType >= 4)
				paymentType -= 2;
			((Spinner) mView.findViewById(R.id.spinner_payment_types)).setSelection(paymentType);
		}
	}

	/**
	 * Refreshes at once; if the view is not yet created, onViewCreated does it later.
	 */
	public void setShipment(Shipment shipment) {
		mShipment = shipment;
		refreshView();
	}

	public Shipment getShipment() {
		return mShipment;
	}

	public void updateShipment(List<Shipment> newShipments) {
		// A null shipment or null reference does nothing and skips the refresh.
		if(mShipment != null && mShipment.getExtRefStr() != null) {
			if(mShipment.getExtRefStr().length()==0) {
				return;
			} else { //use external reference number
				// Matches by external reference, ignoring case. If nothing matches, the current
				// shipment is kept but the view is still refreshed.
				for (Shipment shipment : newShipments) {
					if(mShipment.getExtRefStr().equalsIgnoreCase(shipment.getExtRefStr())) {
						mShipment = shipment;
						break;
					}
				}
			}
		
		refreshView();
		}
	}

	protected void navigateToDestination() {
		// Builds a navigation URI from the encoded drop-off address and starts it only when at
		// least one activity can handle it.
		Intent gpsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+Uri.encode(mShipment.getDropoffAddress())));
		List<ResolveInfo> gpsInfo = getActivity().getPackageManager().queryIntentActivities(gpsIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (gpsInfo.size() > 0) {
			
			// Any exception thrown while starting the navigation activity is caught and ignored.
			try{
				startActivity(gpsIntent);
			}catch(Exception e){

			}
		}
	}

	protected void navigateToStart() {
		
		// Same as navigateToDestination, but for the pick-up address and with no try-catch.
		Intent gpsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q="+Uri.encode(mShipment.getPickupAddress())));
		List<ResolveInfo> gpsInfo = getActivity().getPackageManager().queryIntentActivities(gpsIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (gpsInfo.size() > 0) {startActivity(gpsIntent); }
	}

	/**
	 * result may be null; the address fields then fall back to defaults and the current location.
	 */
	@Override
	public void onReverseGeocodeFinished(AddressResult result) {
		// Fee and payment type are read from the inputs before saving, so the stored shipment
		// matches what is sent.
		mTaxiActivity.setState(TaxiDriverActivity.TaxiState.FREE);
		mShipment.setStatus(110);
		String fee = ((EditText) mView.findViewById(R.id.txt_input_price)).getText().toString();
		mShipment.setFee(fee);
		mShipment.setPaymentType(getPaymentType());
		mTaxiActivity.saveShipment(mShipment);
		
		// Example report: "5|1|25|Road 12|8000|Town|CH|47.3|8.5", built as "5|", then getFee, then
		// the address.
		mTaxiActivity.submitDriverDataRequest(mShipment.getId(), DriverDataRequest.TAXI, "5"
				+ "|" + getFee() + getAddressFromGeocodeResult(result));
		// No refreshView here; the host moves away to the shipment list.
		mTaxiActivity.goToShipments();
	}

	// Street Number|PostCode|Locality|Country|Lat|Lon
	private String getAddressFromGeocodeResult(AddressResult result) {
		StringBuilder sb = new StringBuilder();
		String street = "";String strNumber = "";
		// When a component is missing, postcode falls back to "0", country to "CH" and the rest to
		// empty. Postcode and country use short_name, the others long_name, and a later component
		// of the same type overwrites an earlier one.
		String postCode = "0";String country = "CH";String city = "";
		// Set only from address_components; the coordinates below then come from result.geometry.
		boolean haveResult = false;
		if(result != null && result.address_components != null) {
			haveResult = true;
			for (AddressComponent component : result.address_components) {
				if(component.types.contains("street_number")) {
					strNumber = component.long_name;
				} 
				if(component.types.contains("route")) {
					street = component.long_name;
				} 
				if (component.types.contains("locality")){
					city = component.long_name;
				}
				if(component.types.contains("country")) {
					country = component.short_name;
				}
				if(component.types.contains("postal_code")) {
					postCode = component.short_name;
				}
			} 	
		}
		// Street, space, then number, so a result without either gives " " as the first field.
		sb.append(street).append(" ").append(strNumber).append("|");
		sb.append(postCode).append("|");
		sb.append(city).append("|");
		// Without a geocode result, the coordinates come from the host's current location.
		sb.append(country).append("|").append((haveResult ? result.geometry.location.lat : mTaxiActivity.getCurrentLocation().getLatitude())).append("|");
		sb.append((haveResult ? result.geometry.location.lng : mTaxiActivity.getCurrentLocation().getLongitude()));
		
		return sb.toString();
	}
}
