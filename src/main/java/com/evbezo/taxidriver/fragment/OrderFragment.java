/*
 * Offers one incoming order in a modal dialog that runs two countdowns in turn. A fixed reading
 * phase runs first; when it ends, the accept button is enabled and a second countdown of the given
 * length starts, after which the dialog closes with no request sent. Accept sends "1|", sets
 * status 20, adds the shipment to the host and opens it. Close asks for confirmation, then sends
 * "2|". The shipment is passed to newInstance and kept both in a field and in the arguments.
 */
package com.evbezo.taxidriver.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evbezo.model.Shipment;
import com.evbezo.ontkernel.DriverDataRequest;
import com.evbezo.taxidriver.R;
import com.evbezo.taxidriver.TaxiDriverActivity;
import com.evbezo.utils.FormatUtils;

public class OrderFragment extends DialogFragment {
	/**
	 * Reading phase in milliseconds; when it ends, the accept button is enabled.
	 */
	public static final int TIME_TO_READ = 10 * 1000;
	
	private TaxiDriverActivity mActivity;
	
	private AlertDialog mOrderDialog;
	private Shipment mShipment;
	private CountDownTimer mTimerRead;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
        	mActivity = (TaxiDriverActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TaxiDriverActivity");
        }
    }
	
	
	public static OrderFragment newInstance(Shipment shipment, int waitMillis) {
        OrderFragment frag = new OrderFragment();
        Bundle args = new Bundle();
        // The value stored under this key is waitMillis, and the accept timer uses it as
        // milliseconds.
        args.putInt("waitSeconds", waitMillis);
        // The shipment is kept in the arguments too, so a recreated dialog still has it.
        args.putParcelable("shipment", shipment);
        frag.setArguments(args);
        frag.mShipment = shipment;
        return frag;
    } 
	
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		
		final int waitMillis = getArguments().getInt("waitSeconds");
		// After recreation the field is empty, so the shipment is taken back from the arguments.
		if (mShipment == null)
			mShipment = getArguments().getParcelable("shipment");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		final View orderDialogView = View.inflate(getActivity(), R.layout.incoming_order, null);
		final TextView timeLeft = (TextView)orderDialogView.findViewById(R.id.time_left);
		
		// Shows whole seconds left by integer division; for example, 30000 ms shows 29 on the
		// first tick. When it finishes, the dialog is dismissed with no reply to the server.
		final CountDownTimer timerAccept = new CountDownTimer(waitMillis, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				timeLeft.setText(String.valueOf(millisUntilFinished/1000));
			}
			
			@Override
			public void onFinish() {
				timeLeft.setText("0");
				mOrderDialog.dismiss();
			}
		};
		 
		 
		 // Shares the time-left text with the accept timer but runs first; it is started at the
		 // end of onCreateDialog and starts the accept timer when it finishes.
		 mTimerRead = new CountDownTimer(TIME_TO_READ, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				timeLeft.setText(String.valueOf(millisUntilFinished/1000));
			}
			
			@Override
			public void onFinish() {
				((Button)orderDialogView.findViewById(R.id.btn_accept)).setEnabled(true);
				timerAccept.start();
			}
		};
		
		
		// Both timers are cancelled, so neither can enable or dismiss anything after the order is
		// taken.
		orderDialogView.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.submitDriverDataRequest(mShipment.getId(), DriverDataRequest.TAXI, "1|");
				mShipment.setStatus(20);
				mActivity.addShipment(mShipment);
				
				mActivity.onShipmentsItemClick(mShipment, false);
				mTimerRead.cancel();
				timerAccept.cancel();
				mOrderDialog.dismiss();
			}
		});
		
		 // Together with setCancelable on the fragment, back and outside touches do not close the
		 // dialog; only accept, a confirmed rejection or the timeout do.
		 builder.setView(orderDialogView)
			.setCancelable(false);
		
			// Custom Title	
			View titleView = View.inflate(getActivity(), R.layout.alert_dialog_title, null);
			builder.setCustomTitle(titleView);
			// The negative button closes only the confirmation, and the countdown keeps running.
			titleView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
					b.setMessage(R.string.msg_rejection_allert)
					 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							mActivity.submitDriverDataRequest(mShipment.getId(), DriverDataRequest.TAXI, "2|");
							mTimerRead.cancel();
							timerAccept.cancel();
							mOrderDialog.dismiss();
						 }
					 })
					 .setNegativeButton(android.R.string.cancel, null);
					AlertDialog alertDialog = b.create();
					alertDialog.show();
				} });
			
			((TextView)titleView.findViewById(R.id.title)).setText(R.string.incoming_order);
		
		 // Created before the fields are filled; the timers and buttons refer to this instance to
		 // dismiss it.
		 mOrderDialog = builder.create();
		 
		 ((TextView)orderDialogView.findViewById(R.id.pick_up_location)).setText("");
		 ((TextView)orderDialogView.findViewById(R.id.destination_address)).setText("");
		 ((TextView)orderDialogView.findViewById(R.id.pick_up_time)).setText("");
		 ((TextView)orderDialogView.findViewById(R.id.pick_up_extras)).setText("");
		 if(mShipment != null) {
			 ((TextView)orderDialogView.findViewById(R.id.pick_up_location)).setText(mShipment.getPickupAddress());
			 String pickUpTime = FormatUtils.formatDateTimeToLocal(mShipment.getWindowStartA());
			 ((TextView)orderDialogView.findViewById(R.id.pick_up_time)).setText(pickUpTime);
			 String temp = mShipment.getNotesA();
			 if(temp == null || temp.isEmpty()) {
				 orderDialogView.findViewById(R.id.pick_up_extras).setVisibility(View.GONE);
				 
			 } else {
				 ((TextView)orderDialogView.findViewById(R.id.pick_up_extras)).setText(temp);
				 orderDialogView.findViewById(R.id.pick_up_extras).setVisibility(View.VISIBLE);
			 }
			 temp = mShipment.getDropoffAddress();
			 // A null or empty destination is hidden rather than shown blank.
			 if(temp == null || temp.isEmpty()) {
				 ((TextView)orderDialogView.findViewById(R.id.destination_address)).setText("");
				 orderDialogView.findViewById(R.id.destination_address).setVisibility(View.GONE);
			 } else {
				 ((TextView)orderDialogView.findViewById(R.id.destination_address)).setText(temp);
				 orderDialogView.findViewById(R.id.destination_address).setVisibility(View.VISIBLE);
			 }
			 
		 }
			setCancelable(false);
			mTimerRead.start();
            return mOrderDialog;
	}
	
}
