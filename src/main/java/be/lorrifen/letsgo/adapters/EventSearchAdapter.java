/*
 * Binds an event cursor to item_event_search rows with the event name, its start date and, when a
 * position is known, the distance from that position to the event. The position can be given at
 * construction or later through setCurrentPos, and a new value shows only when rows are bound
 * again.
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
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.tools.DateTimeUtilities;
import be.lorrifen.tools.MapUtilities;

import com.google.android.gms.maps.model.LatLng;

public class EventSearchAdapter extends CursorAdapter {

    /**
     * This stays null until it is set, and while it is null the distance field is left blank.
     */
    private LatLng currentPos;

    public EventSearchAdapter(Context context, Cursor c) {
        super(context, c, false);
    }

    public EventSearchAdapter(Context context, Cursor c, LatLng pos) {
        super(context, c, false);
        currentPos = pos;
    }

    public void setCurrentPos(LatLng pos) {
        currentPos = pos;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        TextView name = (TextView)v.findViewById(R.id.textViewEventTitle);
        TextView dist = (TextView)v.findViewById(R.id.textViewEventDistance);
        TextView date = (TextView)v.findViewById(R.id.textViewEventDate);
        // The cursor row is converted to an Event once, and all three fields are then read from
        // that object.
        Event event = DBObject.eventCursorToEventData(cursor);
        name.setText(event.getName());
        // With a known position, the position is converted to a Location, measured against the
        // event's coordinates and formatted as text. Otherwise the field is cleared, so a recycled
        // row shows no old distance.
        if(currentPos != null)
            dist.setText(MapUtilities.distanceToString(MapUtilities.calculateDistance(MapUtilities.latLngToLocation(currentPos), event.getCoordinates())));
        else
            dist.setText("");
        date.setText(DateTimeUtilities.dateToString(event.getStartDate(), false));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_search, parent, false);
    }

}
