package be.lorrifen.letsgo.misc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Event;

public class NotifyManager {

    /**
     * Schedules the next 24h and 2h reminders for the current city. NotifyDisplay calls this again
     * after each alarm fires.
     */
    public static void refreshFavoritesNotifications (Context c)
    {
        Log.d(Constants.TAG, "STARTING REFRESHING NOTIFICATIONS");
        
        prepareNotificationForNext24hAlert(c);
        prepareNotificationForNext2hAlert(c);
    }
    
    public static void prepareNotificationForNext24hAlert(Context c)
    {
        DBObject db = new DBObject(c, PreferencesTool.getCurrentCity(c));
        db.open();
        Event ev = db.getNext24hEvent();
        db.close();
        // When no matching event exists, nothing is scheduled.
        if (ev != null) {
            Log.d(Constants.TAG, ev.getName()+ "notified in 24h");

            Intent i = new Intent(c, NotifyDisplay.class);
            i.putExtra("id", ev.getId());
            i.putExtra("delay", "24h");
            // FLAG_ONE_SHOT makes this PendingIntent usable only once. Its own request code keeps
            // it apart from the 2h one, so neither alarm replaces the other; FLAG_UPDATE_CURRENT
            // puts this event's extras into one still pending from an earlier refresh.
            PendingIntent pi = PendingIntent.getBroadcast(c, 24, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm is due,
            // 24 h before the start.
            am.set(AlarmManager.RTC_WAKEUP, ev.getStartDate().getTime() - 24 * 60 * 60 * 1000L, pi);
        }
    }

    public static void prepareNotificationForNext2hAlert(Context c)
    {
        DBObject db = new DBObject(c, PreferencesTool.getCurrentCity(c));
        db.open();
        Event ev = db.getNext2hEvent();
        db.close();
        if (ev != null) {
            Log.d(Constants.TAG, ev.getName()+ "notified in 2h");

            Intent i = new Intent(c, NotifyDisplay.class);
            i.putExtra("id", ev.getId());
            i.putExtra("delay", "2h");
            PendingIntent pi = PendingIntent.getBroadcast(c, 2, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
            // 2 h before the start.
            am.set(AlarmManager.RTC_WAKEUP, ev.getStartDate().getTime() - 2 * 60 * 60 * 1000L, pi);
        }
    }

    
}
