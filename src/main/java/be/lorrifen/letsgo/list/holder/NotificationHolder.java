/*
 * Shows one notification as a list row with its title, message and date. The constructor inflates
 * the row layout, keeps its three text views and fills them through setData, which can be called
 * again with a new notification when the row is recycled. Settings are ignored, and any item that
 * is not a Notification makes setData throw.
 */
package be.lorrifen.letsgo.list.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.Notification;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.UnsupportedDataException;

import java.text.SimpleDateFormat;
import java.util.Map;

public class NotificationHolder extends AbstractListHolder {

    /**
     * Pattern for a two-digit day and month and a four-digit year, separated by slashes, with no
     * time of day.
     */
    private static final String FORMAT_NOTIFICATIONS = "dd/MM/yyyy";

    private TextView title;
    private TextView message;
    private TextView date;

    public NotificationHolder(LayoutInflater inflater, Notification data) throws UnsupportedDataException {
        // Create view
        View view = inflater.inflate(R.layout.item_notification, null);
        setView(view);

        // Get views
        title = (TextView)view.findViewById(R.id.textViewNotificationTitle);
        message = (TextView)view.findViewById(R.id.textViewNotificationMessage);
        date = (TextView)view.findViewById(R.id.textViewNotificationDate);

        // Set data
        setData(data);

    }

    @Override
    public void setSettings(Map settings) {

    }

    @Override
    public boolean supportsData(ListAdaptable data){
        return data instanceof Notification;
    }

    @Override
    public void setData(ListAdaptable data) throws UnsupportedDataException {

        // This check comes before the cast, so a wrong item type gives an UnsupportedDataException
        // rather than a ClassCastException.
        if (!supportsData(data)){
            throw new UnsupportedDataException("Only Notification objects are supported by NotificationHolder");
        }

        // Set data
        Notification notification = (Notification)data;
        title.setText(notification.getTitle());
        message.setText(notification.getMessage());
        // A new formatter is built on each call, using the device's default locale and time zone.
        date.setText(new SimpleDateFormat(FORMAT_NOTIFICATIONS).format(notification.getDate()));
    }
}
