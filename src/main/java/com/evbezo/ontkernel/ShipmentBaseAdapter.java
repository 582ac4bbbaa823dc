/*
 * Shows a list of shipments as rows, one per shipment, each with a status icon, the pickup address
 * and the start of its time window formatted to local time. getView reuses recycled rows through a
 * ViewHolder kept in each row's tag, so the child views are looked up only when a row is first
 * inflated.
 */
package com.evbezo.ontkernel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbezo.model.Shipment;
import com.evbezo.utils.FormatUtils;

import java.util.List;

public class ShipmentBaseAdapter extends BaseAdapter {

    /**
     * Holds a row's three child views so that a recycled row can skip findViewById.
     */
    static class ViewHolder {
        ImageView imgStatus;
        TextView txtAddress;
        TextView txtTime;
    }

    private Context ctx;
    private List<Shipment> mShipments;

    public ShipmentBaseAdapter(Context ctx, List<Shipment> shipments) {
        this.ctx = ctx;
        this.mShipments = shipments;
    }

    @Override
    public int getCount() {
        return mShipments.size();
    }

    @Override
    public Object getItem(int position) {
        return mShipments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes when items are added or removed
        // ahead of it.
        return position;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null rowView means there is no recycled row to reuse; otherwise its tag already holds
        // the ViewHolder set here.
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            rowView = inflater.inflate(R.layout.shipment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imgStatus = (ImageView) rowView.findViewById(R.id.shipment_status);
            viewHolder.txtAddress = (TextView) rowView.findViewById(R.id.txt_pickup_place);
            viewHolder.txtTime = (TextView) rowView.findViewById(R.id.txt_pickup_time);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }
        // set data
        Shipment shipment = mShipments.get(position);
        viewHolder.imgStatus.setImageResource(shipment.getStatusResource());
        viewHolder.txtAddress.setText(shipment.getPickupAddress());
        viewHolder.txtTime.setText(FormatUtils.formatDateTimeToLocal(shipment.getWindowStartA()));

        return rowView;
    }

    /**
     * Replaces the backing list only; the list redraws once notifyDataSetChanged is called.
     */
    public void setShipments(List<Shipment> shipments) {
        mShipments = shipments;
    }
}
