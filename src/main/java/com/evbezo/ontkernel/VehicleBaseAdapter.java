/*
 * Adapts a vehicle list for a Spinner. Each vehicle shows as its name followed by its plate in
 * brackets, both in the closed spinner and in its drop-down, using the platform's spinner layouts.
 */
package com.evbezo.ontkernel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evbezo.model.Vehicle;

import java.util.List;

/**
 * Vehicles for the selection spinner. The item id is the position, which the dialog uses as an
 * index into the same list.
 */
public class VehicleBaseAdapter extends BaseAdapter {
    private final List<Vehicle> mVehicles;
    private final LayoutInflater mInflater;

    public VehicleBaseAdapter(Context context, List<Vehicle> vehicles) {
        // The list is kept by reference, not copied; changes to it show after
        // notifyDataSetChanged.
        mVehicles = vehicles;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mVehicles.size();
    }

    @Override
    public Object getItem(int position) {
        return mVehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // The cast relies on both platform spinner layouts having a TextView as their root; a
        // recycled view is rebound without inflating.
        TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layout, parent, false));
        Vehicle vehicle = mVehicles.get(position);
        // A vehicle named "Van 3" with plate "B-XY 12" reads "Van 3 (B-XY 12)"; a null name or
        // plate prints as the text null.
        view.setText(vehicle.getName() + " (" + vehicle.getLicensePlate() + ")");
        return view;
    }
}
