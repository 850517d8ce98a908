/*
 * Formats dates and millisecond timestamps as day-first strings, and times as 24-hour HH:mm. Each
 * call builds a new SimpleDateFormat that uses the device's default time zone, except
 * timestampToISO8601, which forces UTC. It also maps Calendar month constants to localized string
 * resources, and hands an event to the device's calendar editor through an intent.
 */
package be.lorrifen.tools;

import android.content.Context;
import android.content.Intent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtilities {

    /**
     * Day and month are always two digits: day 5 of month 3 gives "05/03", and the year form adds
     * a slash and the four-digit year.
     */
    public static String dateToString(Date date, boolean includeYear) {
        if (includeYear) {
            return new SimpleDateFormat("dd/MM/yyyy").format(date);
        } else {
            return new SimpleDateFormat("dd/MM").format(date);
        }
    }

    /**
     * Gives the same day-first date followed by the 24-hour time, separated by one space.
     */
    public static String dateToDateTimeString(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date);
    }

    @Deprecated
    public static String timeStampToDateString(long timestampInMillis, boolean includeYear, boolean startingZeroes) {
        return timeStampToDateString(timestampInMillis, includeYear);
    }

    @Deprecated
    public static String timeStampToDateString(long timestampInMillis, boolean includeYear) {
        if (includeYear) {
            return new SimpleDateFormat("dd/MM/yyyy").format(new Date(timestampInMillis));
        } else {
            return new SimpleDateFormat("dd/MM").format(new Date(timestampInMillis));
        }
    }

    /**
     * The time comes before the date here, unlike dateToDateTimeString; for example 14:30 on day 5
     * of month 3 gives "14:30 05/03" without the year.
     */
    public static String timeStampToDateTimeString(long timestampInMillis, boolean includeYear,
            boolean startingZeroes) {
        if (includeYear) {
            return new SimpleDateFormat("HH:mm dd/MM/yyyy").format(new Date(timestampInMillis));
        } else {
            return new SimpleDateFormat("HH:mm dd/MM").format(new Date(timestampInMillis));
        }
    }

    public static String dateToTimeString(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    @Deprecated
    public static String timeStampToTimeString(long timestampInMillis, boolean startingZeroes) {
        return timeStampToTimeString(timestampInMillis);
    }

    @Deprecated
    public static String timeStampToTimeString(long timestampInMillis) {
        return new SimpleDateFormat("HH:mm").format(new Date(timestampInMillis));
    }

    /**
     * Locale.US keeps ASCII digits whatever the device language. The UTC zone makes the literal
     * 'Z' suffix true, so millis 0 gives "1970-01-01T00:00:00Z".
     */
    public static String timestampToISO8601(long millis) {
        DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        dfm.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dfm.format(new Date(millis));
    }

    /**
     * month is a zero-based Calendar constant, so 0 yields January's localized name and 11 yields
     * December's.
     */
    public static String monthToString(Context c, int month) {
        return c.getResources().getString(getStrResourceForMonth(month));
    }

    /**
     * Values outside Calendar.JANUARY to Calendar.DECEMBER fall to the default branch and return
     * -1, which names no string resource.
     */
    private static int getStrResourceForMonth(int month) {
        int result = -1;
        switch (month) {
            case Calendar.JANUARY:
                result = R.string.january;
                break;
            case Calendar.FEBRUARY:
                result = R.string.february;
                break;
            case Calendar.MARCH:
                result = R.string.march;
                break;
            case Calendar.APRIL:
                result = R.string.april;
                break;
            case Calendar.MAY:
                result = R.string.may;
                break;
            case Calendar.JUNE:
                result = R.string.june;
                break;
            case Calendar.JULY:
                result = R.string.july;
                break;
            case Calendar.AUGUST:
                result = R.string.august;
                break;
            case Calendar.SEPTEMBER:
                result = R.string.september;
                break;
            case Calendar.OCTOBER:
                result = R.string.october;
                break;
            case Calendar.NOVEMBER:
                result = R.string.novermber;
                break;
            case Calendar.DECEMBER:
                result = R.string.december;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Insert entry into user agenda.
     * 
     * @param context Android context
     * @param title title of event
     * @param startDate begin date of the event
     * @param endDate end date of the event
     */
    public static void insertEntryToAgenda(Context context, String title, Date startDate, Date endDate) {

        // An ACTION_EDIT intent with the calendar event item type asks a calendar app to open its
        // editor prefilled with these values. Begin and end times are epoch milliseconds from
        // Date.getTime, and allDay false keeps the given hours.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", startDate.getTime());
        intent.putExtra("allDay", false);
        intent.putExtra("endTime", endDate.getTime());
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
