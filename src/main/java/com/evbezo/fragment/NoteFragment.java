/*
 * Shows a dialog in which the driver writes a note, either a new one or an edit of an existing
 * Feed. The keyboard's Send key and the send button both submit the text as a driver data request
 * with the numeric reference. Each then either overwrites the message of the Feed being edited or
 * builds a new note Feed and passes it to the listener. The reference, stop name and Feed travel
 * in the fragment arguments so onCreateDialog can rebuild them, while the listener is kept only in
 * a field.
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

import com.evbezo.model.Feed;
import com.evbezo.model.Stop;
import com.evbezo.ontkernel.BaseActivity;
import com.evbezo.ontkernel.R;

import java.util.Date;

public class NoteFragment extends DialogFragment {

    /**
     * Receives the notes built by insertFeed. It is not stored in the arguments, so it is null
     * after the system recreates the fragment.
     */
    private Feed.NewFeedListener mListener;
    /**
     * Numeric reference held as text and parsed with Integer.parseInt before a request is sent.
     * The empty default makes the length checks give reference 0 and leave a new Feed without a
     * reference.
     */
    private String mRefID;
    private String mStopName = null;
    /**
     * Feed being edited. When set, sending overwrites its message instead of inserting a new note,
     * and its text prefills the field.
     */
    private Feed mFeed;

    public NoteFragment() {
        mRefID = "";
    }

    /**
     * Starts a new note for a caller-given reference. With no Feed the send path goes to
     * insertFeed, and a reference that is not a decimal integer makes parseInt throw when sending.
     */
    public static NoteFragment newInstance(String refID, Feed.NewFeedListener listener) {
        NoteFragment frag = new NoteFragment();
        Bundle args = new Bundle();
        args.putString("refID", refID);
        frag.setArguments(args);
        frag.mListener = listener;
        frag.mFeed = null;
        return frag;
    }

    /**
     * Edits a note tied to a stop. The stop's integer ID becomes the reference and its name the
     * title of any new Feed, and the Feed is both stored in the arguments and kept in the field.
     */
    public static NoteFragment newInstance(Stop stop, Feed.NewFeedListener listener, Feed feed) {
        NoteFragment frag = new NoteFragment();
        Bundle args = new Bundle();
        args.putString("refID", Integer.toString(stop.getID()));
        args.putString("stopName", stop.getName());
        args.putParcelable("feed", feed);
        frag.setArguments(args);
        frag.mListener = listener;
        frag.mFeed = feed;
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The reference, stop name and Feed come from the arguments when the system recreated the
        // dialog; the listener is then the activity's feed list, which every caller passes.
        mRefID = getArguments().getString("refID");
        mStopName = getArguments().getString("stopName");
        if (mFeed == null)
            mFeed = getArguments().getParcelable("feed");
        if (mListener == null)
            mListener = ((BaseActivity) getActivity()).getFeedsFragment();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View messageDialogView = View.inflate(getActivity(), R.layout.note_dlg, null);
        builder.setView(messageDialogView)
                .setCancelable(false);

        View titleView = View.inflate(getActivity(), R.layout.alert_dialog_title, null);
        builder.setCustomTitle(titleView);

        // The dialog is built before the listeners below so the close, send and editor callbacks
        // can dismiss this instance.
        final AlertDialog messagesDialog = builder.create();
        ((TextView) titleView.findViewById(R.id.title)).setText(R.string.new_note);
        // Closing dismisses the dialog without sending or saving the typed text.
        titleView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messagesDialog.dismiss();
            }
        });

        EditText et = (EditText) messageDialogView.findViewById(R.id.newmessage);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard's Send action is handled; any other action returns false and
                // leaves the text untouched.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String msg = v.getText().toString();
                    // An empty text skips the request but still reaches the feed step below, so an
                    // edited Feed gets an empty message, or an empty note is inserted.
                    if (msg != null && msg.length() > 0) {
                        int refId = 0;
                        if (mRefID.length() > 0)
                            refId = Integer.parseInt(mRefID);
                        ((BaseActivity) getActivity()).submitDriverDataRequest(refId, 55, msg);
                    }
                    if (mFeed != null)
                        mFeed.setMessage(msg);
                    else
                        insertFeed(msg);
                    // Clearing, hiding the keyboard and moving focus to ll_focus happen before
                    // dismissal so the text field does not keep focus as the dialog closes.
                    v.setText("");
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    messageDialogView.findViewById(R.id.ll_focus).requestFocus();
                    messagesDialog.dismiss();
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });

        // Repeats the editor's Send steps for a tap on the send button, reading the text from the
        // field itself.
        messageDialogView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText newMsg = (EditText) messageDialogView.findViewById(R.id.newmessage);
                String msg = newMsg.getText().toString();
                if (msg != null && msg.length() > 0) {
                    int refId = 0;
                    if (mRefID.length() > 0)
                        refId = Integer.parseInt(mRefID);
                    ((BaseActivity) getActivity()).submitDriverDataRequest(refId, 55, msg);
                }
                if (mFeed != null)
                    mFeed.setMessage(msg);
                else
                    insertFeed(msg);
                newMsg.setText("");
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                messageDialogView.findViewById(R.id.ll_focus).requestFocus();
                messagesDialog.dismiss();
            }
        });

        // A tap on the dialog body outside the field hides the keyboard.
        messageDialogView.findViewById(R.id.message_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        // Keeps the keyboard hidden when the dialog first appears; focus then goes to ll_focus
        // instead of the text field.
        messagesDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        messagesDialog.show();
        messageDialogView.findViewById(R.id.ll_focus).requestFocus();
        ((EditText) messageDialogView.findViewById(R.id.newmessage)).setText("");
        if (mFeed != null)
            ((EditText) messageDialogView.findViewById(R.id.newmessage)).setText(mFeed.getMessage());
        return messagesDialog;
    }

    /**
     * Builds a new note Feed with ID 0 and status 0, stamped with the current time. The reference
     * and stop-name title are set only when non-empty, so a note from the refID factory has no
     * title. It calls mListener, which onCreateDialog fills from the activity when absent.
     */
    private void insertFeed(String msg) {
        Feed f = new Feed();
        if (mRefID.length() > 0)
            f.setRefID(mRefID);
        f.setID(0);
        f.setType(Feed.TYPE_NOTE);
        if (mStopName != null && mStopName.length() > 0)
            f.setTitle(mStopName);
        f.setMessage(msg);
        f.setTimeStamp(new Date());
        f.setTimeShow(true);
        f.setStatus(0);
        mListener.onNewFeedInserted(f);
    }
}
