/*
 * Lists rides from a database cursor, showing each ride's name and description. newView inflates
 * item_ride, and bindView fills it from the RideData that DBObject builds from the current cursor
 * row.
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
import be.lorrifen.letsgo.db.dataobjects.RideData;

public class RideAdapter extends CursorAdapter {
	
	public RideAdapter(Context context, Cursor c) {
		// With false there is no automatic requery; the data is refreshed by handing over a new
		// cursor.
		super(context, c, false);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		TextView name = (TextView)view.findViewById(R.id.textViewRideName);
		TextView desc = (TextView)view.findViewById(R.id.textViewRideDescription);
		RideData ride = DBObject.rideCursorToData(cursor);
		name.setText(ride.getName());
		desc.setText(ride.getDescription());
		
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return inflater.inflate(R.layout.item_ride, parent, false);
	}

}
