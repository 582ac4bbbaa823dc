/*
 * A dialog lets the driver enter a destination, either for the shipment passed in or for a new
 * street job, and reports the result to the hosting activity. onStart reverse geocodes the current
 * location, and onReverseGeocodeFinished fills in the pickup address and enables OK. OK geocodes
 * the typed destination. onGeocodeFinished then either builds and adds a new Shipment or updates
 * the given one, submits a pipe-separated driver data request, and switches the activity to
 * WITH_CLIENT. The compute button asks for directions from the current location, and
 * onDirectionsFinished shows the distance and travel time.
 */
package com.evbezo.taxidriver.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbezo.googleapi.AddressComponent;
import com.evbezo.googleapi.AddressResult;
import com.evbezo.googleapi.DirectionLeg;
import com.evbezo.googleapi.DirectionResult;
import com.evbezo.googleapi.DirectionRoute;
import com.evbezo.googleapi.async.DirectionsAsyncTask;
import com.evbezo.googleapi.async.GeocodeAsyncTask;
import com.evbezo.googleapi.async.ReverseGeocodeAsyncTask;
import com.evbezo.model.Shipment;
import com.evbezo.ontkernel.DriverDataRequest;
import com.evbezo.taxidriver.R;
import com.evbezo.taxidriver.TaxiDriverActivity;
import com.evbezo.taxidriver.adapter.PlacesAutoCompleteAdapter;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PickupFragment extends DialogFragment implements GeocodeAsyncTask.GeocodeListener, DirectionsAsyncTask.DirectionsListener, ReverseGeocodeAsyncTask.ReverseGeocodeListener {
	
	private static final double KILOMETER_RATE = 6.0;
	private static final double FLAG_FALL_RATE = 6.0;
	
	private AddressResult mPickupAddress;
	private AddressResult mDestinationAddress;
	private Shipment mShipment;
	private Location mCurrentLocation;
	/**
	 * Set by the clear button or any text edit and reset at the end of onCreateDialog; for an
	 * existing shipment it decides whether the geocoded destination overwrites the stored dropoff.
	 */
	private boolean mDestinationChanged = false;
	private TaxiDriverActivity mActivity;
	
	
	/**
	 * Fields are assigned directly rather than through arguments. A null shipment selects the new
	 * street job path in onGeocodeFinished, and a null location skips reverse geocoding and
	 * directions.
	 */
	public static PickupFragment newInstance(Shipment shipment, Location location){
		PickupFragment frag = new PickupFragment();
		frag.mShipment = shipment;
		frag.mCurrentLocation = location;
		return frag;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        
        // Only with a location is the pickup address looked up; its callback,
        // onReverseGeocodeFinished, is the place in this class that enables OK.
        if(mCurrentLocation != null){
        	
        	LatLng latLng = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        	
        	new ReverseGeocodeAsyncTask(this).execute(latLng);
        }
    }
	
	AlertDialog mStreetJobDialog;
	private View mStreetJobDialogView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	    
	    // The cast gives the fragment the activity's shipment and driver data request methods used
	    // by the callbacks; a wrong host fails here with a message naming it.
	    try {
	        mActivity = (TaxiDriverActivity) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString()
	                + " must implement TaxiDriverActivity");
	    }
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Kept in a field because the async callbacks later update its progress bar, pickup text
		// and price text.
		mStreetJobDialogView = View.inflate(mActivity, R.layout.street_job, null);
		final AutoCompleteTextView addressInput = (AutoCompleteTextView) mStreetJobDialogView.findViewById(R.id.input_address);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
		View titleView = View.inflate(mActivity, R.layout.alert_dialog_title, null);
		titleView.findViewById(R.id.warning).setVisibility(View.GONE);
		titleView.findViewById(R.id.close).setVisibility(View.GONE);
		((TextView) titleView.findViewById(R.id.title)).setText(R.string.destination);
		
		
		((ImageView) mStreetJobDialogView.findViewById(R.id.btn_clear_input_address)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the input counts as a destination change, like typing does.
				addressInput.setText("");
				mDestinationChanged = true;
			}
		});
		
		if(mShipment != null){
			addressInput.setText(mShipment.getDropoffAddress());
		}
		
		// The watcher is added after the prefill above, so the prefilled dropoff does not mark
		// the destination as changed.
		addressInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mDestinationChanged = true;
			}
		});
		
		mStreetJobDialog = builder.setView(mStreetJobDialogView)
				.setCancelable(false)
				.setCustomTitle(titleView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The geocode result arrives in onGeocodeFinished, which does all the
						// shipment work; the dialog itself closes on this click.
						String destination = addressInput.getText().toString();
						
						new GeocodeAsyncTask(PickupFragment.this).execute(destination);
						
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		
		addressInput.setAdapter(getAddressAdapter());
		
		((ImageButton) mStreetJobDialogView.findViewById(R.id.btn_compute_price)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TextView) mStreetJobDialogView.findViewById(R.id.txt_price)).setText("");
				String destination = addressInput.getText().toString();
				
				// Without a known location there is no start for the price.
				if (mCurrentLocation == null)
					return;
				// The origin is sent as "lat,lng" with six decimals, e.g. "47.376900,8.541700",
				// and the typed text as the destination.
				new DirectionsAsyncTask(PickupFragment.this).execute(String.format(Locale.US, "%f,%f", mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), destination);
				
			}
		});
		
		mStreetJobDialog.show();
		// OK stays disabled until the pickup address has been reverse geocoded
		mStreetJobDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		// Cleared again once the dialog is shown, so only edits the driver makes afterwards count.
		mDestinationChanged = false;
		return mStreetJobDialog;
	}
	
	private ArrayAdapter<String> getAddressAdapter() {
		
		// The adapter receives the current location, which may be null.
		return new PlacesAutoCompleteAdapter(mActivity, R.layout.spinner_item, mCurrentLocation);
	}
	
	/**
	 * Each line of the raw resource becomes one entry; on an IOException the lines read so far are
	 * returned.
	 */
	private List<String> getStreetsOfZurich(){
		
		List<String> streets = new ArrayList<String>(64);
		
		InputStream is = getResources().openRawResource(R.raw.zhstreets);
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		
		try {
			String line = reader.readLine();
			
			while(line != null){
				streets.add(line);
				line = reader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return streets;
	}

	@Override
	public void onGeocodeFinished(AddressResult result) {
		mDestinationAddress = result;
		
		// No shipment was passed in, so this is a new street job that is created here.
		if(mShipment == null){
			
			UUID guid = UUID.randomUUID();
			
			// The content is "8|", the six pickup fields, the six destination fields from
			// getDestination, then the GUID, all separated by "|".
			String content = "8|"+getStreetPickupContent()+"|" + guid.toString();
			// The shipment id is 0 because the shipment does not exist yet. The same GUID links it
			// through the external reference set below.
			mActivity.submitDriverDataRequest(0, DriverDataRequest.TAXI, content);
			
			Shipment shipment = new Shipment();
			shipment.setExtRefStr(guid.toString());
			
			// Pickup coordinates come from the device location, not the geocoded geometry; a
			// pickup address exists only after a reverse geocode, which ran only with a non-null
			// location.
			if(mPickupAddress != null){
				shipment.setPickupAddress(mPickupAddress.getAddress());
				shipment.setPickupLat(mCurrentLocation.getLatitude());
				shipment.setPickupLng(mCurrentLocation.getLongitude());
			}
			
			shipment.setWindowStartA(new Date());
			shipment.setStatus(70);
			
			if(mDestinationAddress != null){
				shipment.setDropoffAddress(mDestinationAddress.getAddress());
				shipment.setDropoffLat(mDestinationAddress.geometry.location.lat);
				shipment.setDropoffLng(mDestinationAddress.geometry.location.lng);
			}
			
			shipment.setPaymentType(0);
			
			mShipment = shipment;
			
			mActivity.addShipment(mShipment);
			
		} else {
			
			// Without an edit the stored dropoff is kept, although the request below is still
			// built from the geocoded destination.
			if(mDestinationAddress != null && mDestinationChanged){
				mShipment.setDropoffAddress(mDestinationAddress.getAddress());
				mShipment.setDropoffLat(mDestinationAddress.geometry.location.lat);
				mShipment.setDropoffLng(mDestinationAddress.geometry.location.lng);
			}
			
			mShipment.setStatus(70);
			mActivity.saveShipment(mShipment);
			
			// The existing shipment's id is sent with "4|" followed by the six destination fields.
			mActivity.submitDriverDataRequest(mShipment.getId(), DriverDataRequest.TAXI, "4|" + getDestination());
		}
		
		// Both paths end here, so the activity always gets the shipment that was just added or
		// saved.
		mActivity.setState(TaxiDriverActivity.TaxiState.WITH_CLIENT);
		mActivity.onShipmentsItemClick(mShipment, true);
		
	}
	
	@Override
	public void onDirectionsFinished(DirectionResult result) {
		
		StringBuilder sb = new StringBuilder();
		
		// Only the first leg of the first route is used; with no route the text is set empty but
		// still made visible.
		if(result != null && result.routes != null && result.routes.size() > 0){
			DirectionRoute route = result.routes.get(0);
			if(route != null && route.legs != null && route.legs.size() > 0){
				DirectionLeg leg = result.routes.get(0).legs.get(0);
				
				// The leg distance is divided by 1000 to give kilometres.
				double distanceKm = leg.distance.value.doubleValue()/1000.0;
				double timeS = leg.duration.value.doubleValue();
				
				int hours =  (int) (timeS/3600.0);
				// One minute is added to the floored remainder, so 3725 s gives 1 h and
				// floor(2.08) + 1 = 3, shown as "1 h, 3 min".
				int minutes =  (int) (Math.floor(timeS/60.0 % 60) + 1);
				// This has no Locale, so the decimal separator follows the device locale. The
				// origin in the price button handler uses Locale.US so the "lat,lng" string always uses a dot.
				sb.append(String.format("%.1f km     ", (distanceKm)));
				if(hours > 0){
					sb.append(hours).append(" h, ");
				}
				sb.append(minutes);
				sb.append(" min");
			}
		}
		
		((TextView) mStreetJobDialogView.findViewById(R.id.txt_price)).setText(sb.toString());
		mStreetJobDialogView.findViewById(R.id.txt_price).setVisibility(View.VISIBLE);
	}

	@Override
	public void onReverseGeocodeFinished(AddressResult result) {
		
		// OK is enabled even when the result is null; the pickup text is then blank and
		// getStreetPickupContent falls back to the device location.
		mStreetJobDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		((ProgressBar) mStreetJobDialogView.findViewById(R.id.revGeocodeProgress)).setVisibility(View.GONE);
		mPickupAddress = result;
		
		if(result == null){
			((TextView) mStreetJobDialogView.findViewById(R.id.txtPickupAddress)).setText("");
		} else {
			((TextView) mStreetJobDialogView.findViewById(R.id.txtPickupAddress)).setText(result.formatted_address);
		}
		
		if(mShipment != null){
		}
	}
	
	/**
	 * Returns "street number|postcode|city|country|lat|lng". Postcode defaults to "0" and country
	 * to "CH" when no component has that type, and with no street number the street keeps a
	 * trailing space.
	 */
	private String getDestination(){
		StringBuilder sb = new StringBuilder();

		String street = "";
		String strNumber= "";
		String postCode = "0";
		String country = "CH";
		String city = "";
	
		boolean haveResult = false;
		
		// When several components share a type, the last one wins.
		if(mDestinationAddress != null){
			haveResult = true;
			for(AddressComponent component : mDestinationAddress.address_components){
				if(component.types.contains("street_number")){
					strNumber = component.long_name;
				}
				
				if(component.types.contains("route")){
					street = component.long_name;
				}
				
				if(component.types.contains("locality")){
					// The destination city uses short_name, while the pickup city in getStreetPickupContent uses
					// long_name.
					city = component.short_name;
				}
				
				if(component.types.contains("country")){
					country = component.short_name;
				}
				
				if(component.types.contains("postal_code")){
					postCode = component.short_name;
				}
			}
		}
			
		sb.append(street).append(" ").append(strNumber).append("|");
		sb.append(postCode).append("|");
		sb.append(city).append("|");
		sb.append(country).append("|");
		// Without a destination result the pickup coordinates are used, or an empty field if there
		// is no pickup address either.
		sb.append(haveResult ? mDestinationAddress.geometry.location.lat : mPickupAddress != null ? mPickupAddress.geometry.location.lat : "").append("|");
		sb.append(haveResult ? mDestinationAddress.geometry.location.lng : mPickupAddress != null ? mPickupAddress.geometry.location.lng : "");
			
		return sb.toString();
	}
	
	/**
	 * Builds the pickup part in the same six-field format as getDestination and appends the
	 * destination fields after a "|", giving twelve fields.
	 */
	private String getStreetPickupContent(){
		StringBuilder sb = new StringBuilder();
		
		String street = "";
		String strNumber= "";
		String postCode = "0";
		String country = "CH";
		String city = "";
	
		boolean haveResult = false;
		
		// Unlike getDestination, a missing component list also counts as no result, so the
		// coordinates then come from the device location.
		if(mPickupAddress != null && mPickupAddress.address_components != null){
			haveResult = true;
			for(AddressComponent component : mPickupAddress.address_components){
				if(component.types.contains("street_number")){
					strNumber = component.long_name;
				}
				
				if(component.types.contains("route")){
					street = component.long_name;
				}
				
				if(component.types.contains("locality")){
					city = component.long_name;
				}
				
				if(component.types.contains("country")){
					country = component.short_name;
				}
				
				if(component.types.contains("postal_code")){
					postCode = component.short_name;
				}
			}
		}
			
		sb.append(street).append(" ").append(strNumber).append("|");
		sb.append(postCode).append("|");
		sb.append(city).append("|");
		sb.append(country).append("|");
		// This fallback reads mCurrentLocation, so it needs a known location whenever the pickup
		// address is missing.
		sb.append(haveResult ? mPickupAddress.geometry.location.lat : mCurrentLocation.getLatitude()).append("|");
		sb.append(haveResult ? mPickupAddress.geometry.location.lng : mCurrentLocation.getLongitude());
		sb.append("|");
		sb.append(getDestination());
		return sb.toString();
	}
}
