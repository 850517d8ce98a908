/*
 * Binds place rows from a database cursor, showing each place's name and its hashtag with a "#"
 * prefix. The fat flag, set in the constructor, chooses which of two row layouts newView inflates.
 * bindView turns the current cursor row into a Place through DBObject.
 */
package be.lorrifen.letsgo.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Place;

public class PlaceSearchAdapter extends CursorAdapter {
	
	boolean fat = true;

	public PlaceSearchAdapter(Context context, Cursor c, boolean fat) {
		// The false argument turns off automatic requery; new data must arrive as a new cursor.
		super(context, c, false);
		this.fat = fat;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView name = (TextView)view.findViewById(R.id.textViewPlaceName);
		TextView hashtag = (TextView)view.findViewById(R.id.textViewPlaceHashtag);
		// Reads the row at the cursor's current position, which the adapter sets before calling
		// bindView.
		Place place = DBObject.placeCursorToData(cursor);
		name.setText(place.getName());
		hashtag.setText("#"+place.getHashtag());
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View retView;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (fat) {
			retView = inflater.inflate(R.layout.item_place_search_fat, parent, false);
		}
		else {
			retView = inflater.inflate(R.layout.item_place_search, parent, false);
		}
		return retView;
	}

}
