/*
 * Lists remarkable places from a database cursor, reusing the plain place-search row layout to
 * show each name and its hashtag with a "#" prefix. newView inflates the row, and bindView
 * converts the current cursor row through DBObject before filling it.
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
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;

public class RemarkablePlaceListAdapter extends CursorAdapter {
	
	
	public RemarkablePlaceListAdapter(Context context, Cursor c) {
		// With false, the adapter does not requery on its own; a new cursor has to be supplied to
		// refresh the list.
		super(context, c, false);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		TextView name = (TextView)view.findViewById(R.id.textViewPlaceName);
		TextView hashtag = (TextView)view.findViewById(R.id.textViewPlaceHashtag);
		// Converts the row at the cursor's current position.
		RemarkablePlace data = DBObject.remarkablePlaceCursorToData(cursor);
		name.setText(data.getName());
		hashtag.setText("#" + data.getHashtag());
		
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return inflater.inflate(R.layout.item_place_search, parent, false);
	}
	
	

}
