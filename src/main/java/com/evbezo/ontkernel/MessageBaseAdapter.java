/*
 * Supplies chat messages to a list view newest first by reading the static list from its end. Each
 * row shows a relative or full timestamp, the content, a sender label and a read mark. Clicking a
 * row hides the keyboard, marks an unread message for this account as read through the parent
 * activity, and shows the warning view only while any unread message for this account remains.
 */
package com.evbezo.ontkernel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbezo.logisticsapi.Message;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MessageBaseAdapter extends BaseAdapter {


    /**
     * Static, so the list given to the most recently created adapter is the one every instance
     * reads.
     */
    private static List<Message> mMessageStack;
    private LayoutInflater mInflater;
    private BaseActivity mParent;
    private int mAccountId = 0;

    public MessageBaseAdapter(Context c, List<Message> results, BaseActivity parent, int accountId) {
        mMessageStack = results;
        mInflater = LayoutInflater.from(c);
        mParent = parent;
        mAccountId = accountId;
    }

    @Override
    public int getCount() {
        return mMessageStack.size();
    }

    @Override
    public Object getItem(int index) {
        // Same reverse order as getView.
        return mMessageStack.get(mMessageStack.size() - 1 - index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }


    @Override
    public View getView(int pos, View inView, ViewGroup parent) {
        ViewHolder holder;
        // Rows count from the end: with five messages, position 0 shows index 4 and position 4
        // shows index 0.
        final Message message = mMessageStack.get(mMessageStack.size() - 1 - pos);

        if (inView == null) {
            inView = mInflater.inflate(R.layout.message, null);
            holder = new ViewHolder();
            holder.txtTime = (TextView) inView.findViewById(R.id.messagetime);
            holder.txtContent = (TextView) inView.findViewById(R.id.messagecontent);
            holder.txtSender = (TextView) inView.findViewById(R.id.sender);
            inView.setTag(holder);
        } else {
            holder = (ViewHolder) inView.getTag();
        }


        // Set on every bind so that a recycled row's listener refers to the message the row now
        // shows.
        inView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // Only recipient sends confirmation read
                if (mAccountId == message.getRecipient() && !message.isRead()) {
                    // Sends code 51 with the message id through the parent. It then turns the
                    // row's mark green and marks the message read locally, without waiting for a
                    // reply.
                    mParent.submitDriverDataRequest(message.getId(), 51, "");

                    // Mark and update
                    TextView imgConfirmation = (TextView) v.findViewById(R.id.messagetime);
                    imgConfirmation.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_status_green, 0);
                    imgConfirmation.setTag(1);
                    message.setRead(true);
                }

                boolean isUnread = false;
                // Scans every message for one that is still unread and addressed to this account;
                // the warning view in the root view is shown only if one is found.
                for (int i = mMessageStack.size() - 1; i >= 0; i--) {
                    if (!mMessageStack.get(i).isRead() && mMessageStack.get(i).getRecipient() == mAccountId) {
                        isUnread = true;
                        break;
                    }
                }

                TextView warning = (TextView) v.getRootView().findViewById(R.id.warning);
                warning.setVisibility(isUnread ? View.VISIBLE : View.GONE);
            }
        });

        // The date part before the first space is compared with today and yesterday printed as
        // dd.MM.yyyy. A match shows Today or Yesterday plus the text after that space. If there is
        // no text after a space, the exception is caught and the full timestamp is shown.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd.MM.yyyy");
        final DateTime today = new DateTime();

        try {
            // Show time on messages that were sent today.
            if (message.getTimeStamp().split(" ")[0].equals(fmt.print(today))) {
                holder.txtTime.setText(inView.getContext().getString(R.string.today) + " " + message.getTimeStamp().split(" ")[1]);
            } else {
                // Show time on messages that was sent yesterday.
                final DateTime yesterday = today.minusDays(1);
                if (message.getTimeStamp().split(" ")[0].equals(fmt.print(yesterday))) {
                    holder.txtTime.setText(inView.getContext().getString(R.string.yesterday) + " " + message.getTimeStamp().split(" ")[1]);
                } else {
                    // Show the full timestamp for older messages.
                    holder.txtTime.setText(message.getTimeStamp());
                }
            }
        } catch (Exception e) {
            // Fallback
            holder.txtTime.setText(message.getTimeStamp());
        }
        holder.txtContent.setText(message.getContent());

        // Message not read yet: tickbox for the recipient, grey check otherwise
        if (!message.isRead()) {
            // An unread message shows a tickbox when it is addressed to this account and a grey
            // check when it was sent to someone else.
            if (mAccountId == message.getRecipient()) {
                holder.txtTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tickbox, 0);
            } else {
                holder.txtTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_status_grey, 0);
            }
        } else {
            holder.txtTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_status_green, 0);
        }
        // The tag mirrors the read state, 1 for read and 0 for unread, matching the 1 that the
        // click handler sets.
        holder.txtTime.setTag(message.isRead() ? 1 : 0);

        // Messages not addressed to this account were sent by it and are labelled as the user's
        // own; the rest are labelled as coming from the dispatcher.
        if (message.getRecipient() != mAccountId) {
            holder.txtSender.setText(R.string.me);
        } else {
            holder.txtSender.setText(R.string.dispatcher);
        }
        return inView;
    }

    static class ViewHolder {
        TextView txtSender;
        TextView txtTime;
        TextView txtContent;
    }


}
