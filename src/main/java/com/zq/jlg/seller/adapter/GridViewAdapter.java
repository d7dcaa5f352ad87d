/*
 * A generic list adapter over maps of row data. Each row inflates a fresh view and fills whichever
 * of the optional icon, title, desc and rightIcon views its layout has. It then hands the view to
 * setItemView for subclass-specific binding. A null entry in the list produces a loading row
 * instead.
 */
package com.zq.jlg.seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zq.core.view.ImageLoader;
import com.zq.jlg.seller.R;

import java.util.List;
import java.util.Map;

public class GridViewAdapter extends ArrayAdapter<Map<String, Object>> {
	private Context context;	
	protected LayoutInflater inflater;
	private int itemLayoutId;
	/**
	 * Same list object the caller passed in, so getCount and getView see the caller's later
	 * additions and removals.
	 */
	protected List<Map<String, Object>> list;
	   
	public GridViewAdapter(Context context, int textViewResourceId, List<Map<String, Object>> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		inflater = LayoutInflater.from(context);
		itemLayoutId = textViewResourceId;
		list = objects;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Map<String, Object> getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> item = list.get(position);
		View itemView;
		// convertView is not reused; every call inflates a new view.
		if(item == null){
			itemView = inflater.inflate(R.layout.item_loading, null);
		} else {
			itemView = inflater.inflate(itemLayoutId, null);
		
			ImageView icon = (ImageView)itemView.findViewById(R.id.icon);
			TextView title = (TextView)itemView.findViewById(R.id.title);
			TextView desc = (TextView)itemView.findViewById(R.id.desc);
			ImageView rightIcon = (ImageView)itemView.findViewById(R.id.rightIcon);
			
			// Views absent from the layout or not visible are skipped; an Integer value is taken
			// as a drawable resource id, and a String as an image URL loaded with a default
			// placeholder.
			if(icon != null && icon.getVisibility() == View.VISIBLE) {
				Object iconObj = item.get("icon");
				if(iconObj != null){
					if(iconObj instanceof Integer) {
						icon.setImageDrawable(context.getResources().getDrawable((Integer)iconObj));
					} else if(iconObj instanceof String) {
						String url = (String)iconObj;
						ImageLoader.getInstance(context).DisplayImage(url, icon, R.drawable.default_image);
					}
				}
			}
			
			if(title != null && title.getVisibility() == View.VISIBLE) {
				title.setText((String)item.get("title"));
			}
			
			if(desc != null && desc.getVisibility() == View.VISIBLE) {
				// desc is only set when the key exists, so a row without it keeps the layout's
				// text.
				if(item.containsKey("desc")) {
					desc.setText((String)item.get("desc"));
				}
			}
			
			// Unlike icon, rightIcon is hidden when the map has no value for it.
			if(rightIcon != null) {
				Object rightIconObj = item.get("rightIcon");
				if(rightIconObj != null){
					if(rightIconObj instanceof Integer) {
						rightIcon.setImageDrawable(context.getResources().getDrawable((Integer)rightIconObj));
					} else if(rightIconObj instanceof String) {
						String url = (String)rightIconObj;
						ImageLoader.getInstance(context).DisplayImage(url, rightIcon, R.drawable.default_image);
					}
				} else {
					rightIcon.setVisibility(View.GONE);
				}
			}
			
			// Runs after the standard fields, so subclass code can overwrite them; the base
			// implementation does nothing.
			setItemView(position,itemView, item);
		}
		
		return itemView;
	}
	
	public void setItemView(int position,View itemView,Map<String, Object> item) {}
	
	
}
