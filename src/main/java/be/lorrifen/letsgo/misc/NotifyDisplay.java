/*
 * Receives the alarm broadcasts scheduled by NotifyManager, each carrying an event id and a "24h"
 * or "2h" delay. It shows a reminder notification that opens the event's detail screen. Whether or
 * not the reminder is shown, it ends by calling refreshFavoritesNotifications, so the following
 * alarms get scheduled.
 */
package be.lorrifen.letsgo.misc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import be.lorrifen.letsgo.EventDetailActivity2;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Event;

public class NotifyDisplay extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getExtras().getInt("id");
        String delay = intent.getExtras().getString("delay");
        // A reminder unticked in Settings is not shown; the next alarms are still scheduled.
        PreferencesTool prefs = new PreferencesTool(context);
        // Any delay other than "24h", including a missing one, is checked against the 2h setting.
        if (!("24h".equals(delay) ? prefs.hasNotifications24h() : prefs.hasNotifications2h())) {
            NotifyManager.refreshFavoritesNotifications(context);
            return;
        }
            
        DBObject db = new DBObject(context, PreferencesTool.getCurrentCity(context));
        db.open();
        // Read from the database of the city selected now, not the city the alarm was scheduled
        // for.
        Event ev = db.getEventFromId(id);
        db.close();
                  
        // The French text gets the delay inserted, for example "Concert commence dans 24h !".
        String contentTextTicker = ev.getName()+" commence dans "+delay+" !";

        Intent action = new Intent(context, EventDetailActivity2.class);
        action.putExtra("id", id);

        PendingIntent pi = PendingIntent.getActivity(context, 0, action, Intent.FLAG_ACTIVITY_NEW_TASK);

        // Tapping the notification opens the detail screen with the event id, and auto-cancel
        // dismisses it.
        Notification n = new NotificationCompat.Builder(context)
            .setContentText(contentTextTicker)
            .setContentTitle("LetsGO")
            .setSmallIcon(R.drawable.ic_launcher)
            .setTicker(contentTextTicker)
            .setContentIntent(pi)
            .setAutoCancel(true)
            .build();
            
        NotificationManager mNotificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is a fixed value from "test".hashCode(), so each new reminder
        // replaces the one still showing instead of adding another.
        mNotificationManager.notify("test".hashCode(), n);
        
        NotifyManager.refreshFavoritesNotifications(context);
    }

}
