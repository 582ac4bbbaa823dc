/*
 * Shows a message dialog in which the user types a text, or picks it from templates, and sends it.
 * Sending passes the text with the reference ID to the activity's submitDriverDataRequest and adds
 * a matching feed entry through the feed listener, so the message also appears in the local feed.
 * The reference ID, title and prefilled text travel in the arguments bundle. The listener is held
 * in a field and is taken from the activity when it is missing.
 */
package com.evbezo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evbezo.dialog.MessageTemplateDialog;
import com.evbezo.model.Feed;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.R;

import java.util.Date;

public class MessageFragment extends DialogFragment {
	
	private Feed.NewFeedListener mFeedListener;
	private int mRefID = 0;
	private String mTitle = "";
	private String mMessage = "";
	
	/**
	 * The shorter overloads fill the missing values with reference ID 0, an empty title and an
	 * empty message.
	 */
	static public MessageFragment newInstance(Feed.NewFeedListener listener) {
		return newInstance(0, "", listener, "");
	}

	static public MessageFragment newInstance(Feed.NewFeedListener listener, String message) {
		return newInstance(0, "", listener, message);
	}
		
	static public MessageFragment newInstance(int refID, String title, Feed.NewFeedListener listener) {		
		return newInstance(refID, title, listener, "");
	}
	
	static public MessageFragment newInstance(int refID, String title, Feed.NewFeedListener listener, String message) {
		
		MessageFragment frag = new MessageFragment();
		
		// Supply the inputs as arguments.
		Bundle args = new Bundle();
		args.putInt("refID", refID);
		args.putString("title", title);
		args.putString("message", message);
		frag.setArguments(args);
		// The listener is kept only in a field, not in the arguments.
		frag.mFeedListener = listener;
		return frag;
	}
					
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	
		mRefID = getArguments().getInt("refID");
		mTitle = getArguments().getString("title");
		mMessage = getArguments().getString("message");
		// A dialog recreated by the system has lost its listener; every caller passes the
		// activity's feed list.
		if (mFeedListener == null)
			mFeedListener = ((BaseActivity) getActivity()).getFeedsFragment();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final View messageDialogView = View.inflate(getActivity(), R.layout.message_dlg, null);
		// Not cancelable, so back does not close it; the close icon in the title and sending a
		// message dismiss it.
		builder.setView(messageDialogView).setCancelable(false);
		
		final View alertDialogTitleViewMsg = View.inflate(getActivity(), R.layout.alert_dialog_title, null);
		builder.setCustomTitle(alertDialogTitleViewMsg);
		final AlertDialog messagesDialog = builder.create();
		((TextView) alertDialogTitleViewMsg.findViewById(R.id.title)).setText(R.string.messages);
	    ((TextView) alertDialogTitleViewMsg.findViewById(R.id.warning)).setText(R.string.hintmessages);
		alertDialogTitleViewMsg.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    messagesDialog.dismiss();
			}
		});
		
		// submit message on the IME send action
		((EditText) messageDialogView.findViewById(R.id.newmessage)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard send action dismisses the dialog even when the text is empty, while
				// only non-empty text is submitted and recorded; text made only of spaces counts
				// as non-empty.
				if (actionId == EditorInfo.IME_ACTION_SEND) {					
					String messageContent = v.getText().toString();
                    if(messageContent != null && messageContent.length() > 0) {
                    ((BaseActivity)getActivity()).submitDriverDataRequest(mRefID, 52, messageContent);
                    insertFeed(messageContent);
                    }
                    // Clearing the field, hiding the keyboard and moving focus to ll_focus happen
                    // before dismiss on every send action.
                    v.setText("");
                    // Hide softkeyboard
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                    messageDialogView.findViewById(R.id.ll_focus).requestFocus(); 
                    messagesDialog.dismiss();                  
					return true;
				}
				return false;
			}
		});
		
		// click send button
		messageDialogView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText messageInputView = (EditText) messageDialogView.findViewById(R.id.newmessage);
				String messageContent = messageInputView.getText().toString();
                // Unlike the keyboard action, the send button leaves the dialog open when the text
                // is empty, only clearing the field and hiding the keyboard.
                if(messageContent != null && messageContent.length() > 0)
                {
                    ((BaseActivity)getActivity()).submitDriverDataRequest(mRefID, 52, messageContent);
                    insertFeed(messageContent);
                    messagesDialog.dismiss();
                }
                messageInputView.setText("");
                // Hide softkeyboard
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                messageDialogView.findViewById(R.id.ll_focus).requestFocus();
			}
		});
		
		// Tapping the dialog's main area hides the keyboard.
		messageDialogView.findViewById(R.id.message_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hide softkeyboard
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),0);
			}
		});
		
		messageDialogView.findViewById(R.id.msg_template).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A chosen template replaces any text already typed.
				MessageTemplateDialog.show(getActivity(), R.array.msg_templates, new MessageTemplateDialog.OnMessageSelected() {
					@Override
					public void onMessageSelected(String msg) {
						( (EditText) messageDialogView.findViewById(R.id.newmessage)).setText(msg);
					}
				});
			}
		});
		
		// The keyboard starts hidden and focus goes to ll_focus, so the text field is not focused
		// on opening; the prefilled message is set after that.
		messagesDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		messagesDialog.show();
		messageDialogView.findViewById(R.id.ll_focus).requestFocus();
		((EditText)messageDialogView.findViewById(R.id.newmessage)).setText(mMessage);
			
		return messagesDialog;
	}
	
    /**
     * Builds the local feed entry with ID 0, type 2, status 0, the current time and the dialog
     * title, then hands it to the listener, which onCreateDialog makes sure is set.
     */
    private void insertFeed(String msgStr) {
    	
    	Feed fd =  new Feed();
	
		fd.setID(0);
		fd.setType(2);
		fd.setMessage(msgStr);
		fd.setTimeStamp(new Date());
		fd.setTimeShow(true);
		fd.setStatus(0);
		fd.setTitle(mTitle);
	
		mFeedListener.onNewFeedInserted(fd);
    }
	
}
