/*
 * Supplies a list of Sector objects to an Android list view, one row per sector showing its name
 * and number. A row is inflated from the sector layout only when no recycled view is given. A
 * ViewHolder kept as the view's tag lets a reused row skip the findViewById lookup.
 */
package com.evbezo.taxidriver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SectorsAdapter extends BaseAdapter 
{

	/**
	 * Held by reference, not copied, so changes to the caller's list appear after
	 * notifyDataSetChanged.
	 */
	private List<Sector> mSectors;
	private LayoutInflater mInflater;

	public SectorsAdapter(Context context, List<Sector> sectors)
	{
		this.mSectors = sectors;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() 
	{
		return this.mSectors.size();
	}

	@Override
	public Object getItem(int index) 
	{
		return this.mSectors.get(index);
	}
	
	@Override
	public long getItemId(int index) 
	{
		// The position doubles as the id, so an id changes whenever items shift.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) 
	{
		ViewHolder holder;
        if (view == null)
        {
            view = mInflater.inflate(R.layout.sector, null);

            holder = new ViewHolder();
            holder.txtName = (TextView) view.findViewById(R.id.sector_name);
            view.setTag(holder);
        }
        else 
        {
            holder = (ViewHolder) view.getTag();
        }

        Sector sector = mSectors.get(index);
        holder.txtName.setText(sector.getName()+ " (" +sector.getNumber() + ")");
        return view;
	}
	
	static class ViewHolder 
	{
        TextView txtName;
        TextView txtQueueLength;
		
	}

}
