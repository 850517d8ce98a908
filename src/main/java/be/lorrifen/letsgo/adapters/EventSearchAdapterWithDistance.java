/*
 * Shows events as search rows, each with the event name, its distance from a given position and
 * its start date. getView inflates item_event_search only when there is no recycled row, keeps the
 * row's three text views in a ViewHolder stored in its tag, and then fills them from the event at
 * that position.
 */
package be.lorrifen.letsgo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.tools.DateTimeUtilities;
import be.lorrifen.tools.MapUtilities;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Same rows as EventSearchAdapter, but built from a list instead of a cursor. Rows keep the list
 * order, so a position is also the index in the list.
 */
public class EventSearchAdapterWithDistance extends BaseAdapter {

    private List<Event> data;

    private LayoutInflater inflater;

    /**
     * The position distances are measured from. It may be null, and then the distance text is left
     * blank.
     */
    private LatLng currentPos;

    /**
     * The list is held as given, so getCount and getView read it as it stands at each call.
     */
    public EventSearchAdapterWithDistance(Context context, List<Event> data, LatLng pos) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        currentPos = pos;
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
        // The row id is the event id, which the caller sends to the detail screen.
        return data.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once. A recycled row gets them back
        // from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_event_search, parent, false);
            holder.name = (TextView)convertView.findViewById(R.id.textViewEventTitle);
            holder.dist = (TextView)convertView.findViewById(R.id.textViewEventDistance);
            holder.date = (TextView)convertView.findViewById(R.id.textViewEventDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        Event event = data.get(position);
        holder.name.setText(event.getName());
        // Without a position the text is cleared, so a recycled row does not keep the distance of
        // the event it showed before.
        if(currentPos != null)
            holder.dist.setText(MapUtilities.distanceToString(MapUtilities.calculateDistance(MapUtilities.latLngToLocation(currentPos), event.getCoordinates())));
        else
            holder.dist.setText("");
        holder.date.setText(DateTimeUtilities.dateToString(event.getStartDate(), false));
        return convertView;
    }

    private class ViewHolder {
        TextView name;
        TextView dist;
        TextView date;
    }

}
