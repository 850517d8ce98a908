/*
 * Binds a cursor of events to item_calendar_event rows, each showing the event's title and its
 * start time of day.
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

import java.text.SimpleDateFormat;
import java.util.Date;

public class EventDayAdapter extends CursorAdapter {

    public EventDayAdapter(Context context, Cursor c) {
        // With autoRequery off, the adapter does not requery the cursor itself when the underlying
        // data changes.
        super(context, c, false);
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        TextView name = (TextView)v.findViewById(R.id.textViewEventTitle);
        TextView time = (TextView)v.findViewById(R.id.textViewTime);
        name.setText(DBObject.getS(cursor, "title"));
        // startDate is read as epoch milliseconds and formatted as 24-hour time in the default
        // time zone, so an event starting at 9:05 pm shows "21:05".
        Date date = new Date(DBObject.getL(cursor, "startDate"));
        time.setText(new SimpleDateFormat("HH:mm").format(date));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_event, parent, false);
    }

}
