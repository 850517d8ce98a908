/*
 * Shows the same place rows as PlaceSearchAdapter, but from an in-memory list of Place objects
 * instead of a cursor. getView inflates either the fat or the normal layout, keeps the two text
 * views in a ViewHolder stored in the row's tag, and on later calls reuses them from that tag.
 */
package be.lorrifen.letsgo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.Place;

import java.util.List;

public class PlaceSearchAdapterWithData extends BaseAdapter {

	private List<Place> data;
	
	private LayoutInflater inflater;
	
	private boolean fat = true;
	
	public PlaceSearchAdapterWithData(Context context, List<Place> data, boolean fat) {
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.fat = fat;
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
		// The row id is the Place id, so the list's item-click ids match the stored places.
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is chosen only when a row is first inflated. Because fat is fixed in the
			// constructor, every recycled row already has the right layout.
			if (fat)
				convertView = inflater.inflate(R.layout.item_place_search_fat, null);
			else
				convertView = inflater.inflate(R.layout.item_place_search, null);
			holder.name = (TextView)convertView.findViewById(R.id.textViewPlaceName);
			holder.hashtag = (TextView)convertView.findViewById(R.id.textViewPlaceHashtag);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		Place place = data.get(position);
		holder.name.setText(place.getName());
		// A hashtag of "beach" is shown as "#beach".
		holder.hashtag.setText("#"+place.getHashtag());
		return convertView;
	}
	
	private class ViewHolder {
		private TextView name;
		private TextView hashtag;
	}

}
