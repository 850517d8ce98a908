/*
 * Binds a list of ItemCategory to recycled rows that show only the name. Each row's id is the
 * category's own id, so a click listener gets it directly.
 */
package be.lorrifen.letsgo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.ItemCategory;

import java.util.List;

/**
 * Lists category names with the same row as the category ArrayAdapters, but the row id is the
 * category id rather than the position.
 */
public class ItemCategoryAdapter extends BaseAdapter {

	private List<ItemCategory> data;
	
	private LayoutInflater inflater;
	
	public ItemCategoryAdapter(Context context, List<ItemCategory> data) {
		this.data = data;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A click listener's id is this category id, not the row position.
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		// The tag holds the TextView itself, with no holder class, because the row shows only one
		// text.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_category, parent, false);
			name = (TextView)convertView.findViewById(R.id.textViewCategoryName);
			convertView.setTag(name);
		}
		else {
			name = (TextView)convertView.getTag();
		}
		name.setText(data.get(position).getName());
		return convertView;
	}

}
