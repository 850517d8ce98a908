/*
 * Binds a list of RemarkablePlace to recycled rows showing the name and the hashtag. Positions
 * index the list directly, and the item id is the place id.
 */
package be.lorrifen.letsgo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;

import java.util.List;

/**
 * Same rows as RemarkablePlaceListAdapter, but built from a list instead of a cursor.
 */
public class RemarkablePlaceAdapter extends BaseAdapter {

	private List<RemarkablePlace> data;
	
	private LayoutInflater inflater;
	
	public RemarkablePlaceAdapter(Context context, List<RemarkablePlace> data) {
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
		// The row id is the place id, which the callers send as the detail screen's "id".
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder keeps both TextViews, so recycled rows skip findViewById.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_place_search, parent, false);
			holder.name = (TextView)convertView.findViewById(R.id.textViewPlaceName);
			holder.hashtag = (TextView)convertView.findViewById(R.id.textViewPlaceHashtag);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		RemarkablePlace place = data.get(position);
		holder.name.setText(place.getName());
		// The hashtag is shown with a leading "#": a hashtag of 42 shows as "#42".
		holder.hashtag.setText("#" + place.getHashtag());
		return convertView;
	}
	
	private class ViewHolder {
		private TextView name;
		private TextView hashtag;
	}

}
