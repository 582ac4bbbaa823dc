/*
 * Supplies feed rows to a list view. getView inflates or recycles a row, fills the title, message
 * and age text, loads a remote icon through Picasso with CircleTransformation, and shows a read
 * mark for messages. The feed list is a static field, so every adapter instance reads whichever
 * list was set last by a constructor or setFeeds. The optional location is handed to each feed's
 * age formatting.
 */
package com.evbezo.ontkernel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbezo.model.Feed;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class FeedBaseAdapter extends BaseAdapter {


    private static final String INTENT_ACTION_START_MN = "android.intent.action.navigon.START_PUBLIC";
    /**
     * Static, so creating a second adapter or calling setFeeds on any instance changes what every
     * instance shows.
     */
    private static List<Feed> feedsList;
    protected Context ctx;
    private LayoutInflater mInflater;
    private AppSettings mSettings;
    private BaseActivity mParent;
    private Location mLocation;

    public FeedBaseAdapter(Context c, List<Feed> results, BaseActivity parent
                             ) {
        feedsList = results;
        ctx = c;
        mInflater = LayoutInflater.from(c);
        // Reads the parent activity's settings once, at construction.
        mSettings = parent.mSettings;
        mParent = parent;

    }

    @Override
    public int getCount() {
        return feedsList.size();
    }

    @Override
    public Object getItem(int index) {
        return feedsList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }


    /**
     * Only swaps the list; the view redraws after the caller calls notifyDataSetChanged.
     */
    public void setFeeds(List<Feed> feeds) {
        feedsList = feeds;
    }


    /**
     * Used by the next getView calls, which pass it to getFormattedAge for the time or distance
     * text.
     */
    public void setLocation(Location loc) {
        mLocation = loc;
    }


    @Override
    public View getView(int pos, View inView, ViewGroup parent) {
        ViewHolder holder;

        // A new row stores its views in a ViewHolder tag so that recycled rows skip the
        // findViewById lookups.
        if (inView == null) {
            inView = mInflater.inflate(R.layout.feed, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) inView.findViewById(R.id.title);
            holder.txtMessage = (TextView) inView.findViewById(R.id.message);
            holder.txtTime = (TextView) inView.findViewById(R.id.time_or_distance);
            holder.imgIcon = (ImageView) inView.findViewById(R.id.feed_image);
            holder.imgStatus = (ImageView) inView.findViewById(R.id.img_read);
            inView.setTag(holder);
        } else {
            holder = (ViewHolder) inView.getTag();
        }

        // Setting all values in listview
        final Feed current = feedsList.get(pos);
        if (current != null) {
            holder.txtTitle.setText(current.getTitle(ctx));
            // A message that holds both "http" and ".mp4" is shown with the voice message title
            // instead of the link text.
            if (current.getMessage().contains(".mp4") && current.getMessage().contains("http")) { // Hardcoded solution
                holder.txtMessage.setText(ctx.getResources().getString(R.string.voice_message_title));
            } else {
                holder.txtMessage.setText(current.getMessage());
            }
            holder.txtTime.setText(current.getFormattedAge(inView.getContext(), mLocation));
            final String url = current.getIconURL();


            // Setting the local icon first keeps a recycled row from showing the previous entry's
            // picture while the remote one loads.
            holder.imgIcon.setImageResource(current.getIconResource());

            if (url != null && url.length() > 0) {
                // The local icon also serves as the placeholder while the URL loads, and the
                // loaded image is cut into a ring-framed circle.
                Picasso.with(mParent).load(url).placeholder(current.getIconResource()).transform(new CircleTransformation()).into(holder.imgIcon);
            } else {
                // A recycled row may still be loading the earlier entry's picture.
                Picasso.with(mParent).cancelRequest(holder.imgIcon);
            }
            // Rows that are not messages show no read status.
            if (current.isMessage()) {
                holder.imgStatus.setImageResource((current.getStatus() == 1) ? R.drawable.check_status_green : R.drawable.check_status_grey);
            } else {
                holder.imgStatus.setImageDrawable(null);
            }

        }
        return inView;
    }

    static class ViewHolder {
        TextView txtTitle;
        TextView txtMessage;
        TextView txtTime;
        ImageView imgIcon;
        ImageView imgStatus;

    }

    public class CircleTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Take, for example, a 48 px icon width, a 24 px circle radius and a 2 px ring. size
            // becomes 22 and the source is scaled to 44×44. A white circle of radius 24 fills the
            // 48×48 output, and after the canvas shifts by 2 px the image is drawn as a radius-22
            // circle on the same centre, leaving a 2 px white ring.
            int smallSize = ctx.getResources().getDimensionPixelSize(R.dimen.feed_icon_width);
            int size = ctx.getResources().getDimensionPixelSize(R.dimen.feed_icon_circle_radius);
            int ringSize = ctx.getResources().getDimensionPixelSize(R.dimen.feed_icon_ring_width);
            size = size - ringSize;
            Bitmap output = Bitmap.createBitmap(smallSize, smallSize, source.getConfig());
            Bitmap scaled = Bitmap.createScaledBitmap(source, size * 2, size * 2, false);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawCircle(smallSize / 2f, smallSize / 2f, size + ringSize, paint);
            canvas.translate((smallSize / 2f) - size, (smallSize / 2f) - size);
            BitmapShader shader = new BitmapShader(scaled, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawCircle(size, size, size, paint);

            // Picasso requires a transformation to recycle the source when it returns a different
            // bitmap. The scaled copy is no longer needed once it has been drawn.
            source.recycle();
            scaled.recycle();
            return output;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so the same URL with this transformation is
            // cached apart from the plain image.
            return "circle";
        }
    }


}
