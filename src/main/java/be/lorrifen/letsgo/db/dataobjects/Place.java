/*
 * Holds one place record: author and text fields, three category codes, contact data, coordinates
 * and opening hours. The hours are kept in two forms. The first is a pair of seven-slot arrays of
 * minutes-of-day, indexed Monday=0 to Sunday=6, filled either from an old-format string through
 * ScheduleConverter or by per-day setters. The second is a separate Schedule object that
 * makeScheduleView prefers when it is present. Day queries accept either a Calendar day constant,
 * converted by calendarDayToSimpleDay, or a raw 0..6 index. The formatted schedule string is
 * cached and reset to null whenever the arrays change, so it is rebuilt lazily on the next read.
 */
package be.lorrifen.letsgo.db.dataobjects;

import android.content.Context;
import android.util.Log;
import android.view.View;

import be.lorrifen.letsgo.misc.ScheduleConverter;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Calendar;

public class Place extends DatabaseRootElement implements Serializable {
    private static final long serialVersionUID = 2937735240620437152L;

    /**
     * Marks a day with no opening: fillEmptySchedule writes it into both arrays, and isOpenDay
     * compares the start time against it.
     */
    public static final int SCH_CLOSED = -1;
    public static final int SCH_VARIABLE = -2;

    private String author;
    private String information;
    private String description;
    private int category_1;
    private int category_2;
    private int category_3;
    private double lat;
    private double lng;
    private String contactPhone;
    private String contactMail;
    private String address;
    private String scheduleInfo;
    private String website;
    /**
     * Becomes true only after a successful setOldFormatSchedule or after fillEmptySchedule; it
     * gates getFormattedSchedule and isOpenDay.
     */
    private boolean hasValidSchedule;
    /**
     * Slot 0 is Monday and slot 6 is Sunday; each value is minutes since midnight or SCH_CLOSED,
     * and every slot is 0 until set.
     */
    private int[] startTimes;
    private int[] endTimes;
    /**
     * Cached text of the array schedule; null means it must be rebuilt from startTimes and
     * endTimes.
     */
    private String formattedSchedule;
    private Schedule schedule;


    public Place(String name, String image, String author, int id, int category_1, int category_2,
                 int category_3, int hashtag) {
        super(id, name, image, hashtag);
        // A new place starts with an invalid, zero-filled array schedule and an empty, non-null
        // Schedule object.
        hasValidSchedule = false;
        startTimes = new int[7];
        endTimes = new int[7];
        formattedSchedule = null;
        schedule = new Schedule();
        this.author = author;
        this.category_1 = category_1;
        this.category_2 = category_2;
        this.category_3 = category_3;
        this.lat = 0;
        this.lng = 0;
    }

    public
    String getAuthor() {
        return author;
    }

    public
    void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The cache is cleared before parsing so that a failed parse cannot leave a stale string
     * behind. makeSchedule fills the existing arrays in place, and on success the input string
     * itself becomes the cached formatted schedule.
     */
    public boolean setOldFormatSchedule(String formattedSchedule) {
        this.formattedSchedule = null;
        this.hasValidSchedule = ScheduleConverter.makeSchedule(formattedSchedule, startTimes, endTimes);
        if (this.hasValidSchedule) {
            this.formattedSchedule = formattedSchedule;
        }
        return this.hasValidSchedule;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCategory_1() {
        return category_1;
    }

    public void setCategory_1(int category_1) {
        this.category_1 = category_1;
    }

    public int getCategory_2() {
        return category_2;
    }

    public void setCategory_2(int category_2) {
        this.category_2 = category_2;
    }

    public int getCategory_3() {
        return category_3;
    }

    public void setCategory_3(int category_3) {
        this.category_3 = category_3;
    }

    public void setCoordinates(String strCoord) {
        // A null result from the parser falls through to the LatLng overload, which resets both
        // axes to 0.
        setCoordinates(Event.parseCoordinates(strCoord));
    }

    public LatLng getCoordinates() {
        // A value of exactly 0 on either axis counts as not set and yields null, for example
        // (50.8, 0.0).
        if (this.lat != 0 && this.lng != 0) {
            return new LatLng(lat, lng);
        }
        return null;
    }

    public void setCoordinates(LatLng coord) {
        if (coord != null) {
            this.lat = coord.latitude;
            this.lng = coord.longitude;
        } else {
            this.lat = this.lng = 0;
        }
    }

    public void setCoordinates(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactMail() {
        return contactMail;
    }

    public void setContactMail(String contactMail) {
        this.contactMail = contactMail;
    }

    /**
     * Built from the raw doubles, for example "50.85/4.35"; an unset place gives "0.0/0.0".
     */
    public String getFormattedCoordinates() {
        return this.lat + "/" + this.lng;
    }

    public String getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo(String scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
    }

    public boolean hasValidSchedule() {
        return hasValidSchedule;
    }

    /**
     * Maps Calendar constants (SUNDAY=1 up to SATURDAY=7) to the Monday-first index, for example
     * Calendar.SUNDAY to 6 and Calendar.MONDAY to 0. Any other value falls through to 0, which is
     * Monday.
     */
    private int calendarDayToSimpleDay(int day) {
        int d = 0;
        switch(day) {
            case Calendar.MONDAY:
                d = 0;
                break;
            case Calendar.TUESDAY:
                d = 1;
                break;
            case Calendar.WEDNESDAY:
                d = 2;
                break;
            case Calendar.THURSDAY:
                d = 3;
                break;
            case Calendar.FRIDAY:
                d = 4;
                break;
            case Calendar.SATURDAY:
                d = 5;
                break;
            case Calendar.SUNDAY:
                d = 6;
                break;
        }
        return d;
    }

    /**
     * The day argument is a Calendar constant, not a 0..6 index.
     */
    public int getStartTime(int day) {
        return startTimes[calendarDayToSimpleDay(day)];
    }

    public int getEndTime(int day) {
        return endTimes[calendarDayToSimpleDay(day)];
    }

    /**
     * Returns the cached string if there is one, "" while no valid schedule exists, and otherwise
     * builds the string from the arrays and caches it.
     */
    public String getFormattedSchedule() {
        if (this.formattedSchedule != null) {
            return formattedSchedule;
        }

        if (!hasValidSchedule) {
            return "";
        }

        this.formattedSchedule = ScheduleConverter.makeFormattedSchedule(startTimes, endTimes);
        return this.formattedSchedule;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Marks all seven days closed and flags the schedule valid, so getFormattedSchedule will
     * rebuild its text from these values.
     */
    public void fillEmptySchedule() {
        for (int i=0; i<7; i++) {
            startTimes[i] = endTimes[i] = SCH_CLOSED;
        }
        this.hasValidSchedule = true;
        this.formattedSchedule = null;
    }

    /**
     * Takes a 0..6 index rather than a Calendar constant, and leaves hasValidSchedule unchanged.
     */
    public void setOpeningHours(int day, int start, int end) {
        startTimes[day] = start;
        endTimes[day] = end;
        this.formattedSchedule = null;
    }

    /**
     * Both bounds are inclusive: with start 540 and end 1020, times 540 through 1020 (9h00 to
     * 17h00) are open. A closed day (-1/-1) is never open for t >= 0. hasValidSchedule is not
     * consulted.
     */
    public boolean isOpen(int day, int timeInMinutes, boolean isCalDay) {
        Log.d("LetsGO", "is open at " + (timeInMinutes/60) + "h" + (timeInMinutes%60));
        boolean res;
        if (isCalDay) {
            day = calendarDayToSimpleDay(day);
            res = (startTimes[day] <= timeInMinutes && endTimes[day] >= timeInMinutes);
        } else {
            res = (startTimes[day] <= timeInMinutes && endTimes[day] >= timeInMinutes);
        }
        return res;
    }

    /**
     * Returns false while the schedule is invalid; otherwise a day counts as open unless its start
     * time is SCH_CLOSED.
     */
    public boolean isOpenDay (int day, boolean isCalDay) {
        boolean res = true;
        if (!hasValidSchedule) {
            res = false;
        } else if (isCalDay) {
            day = calendarDayToSimpleDay(day);
            if (startTimes[day] == SCH_CLOSED) {
                res = false;
            }
        } else if (startTimes[day] == SCH_CLOSED) {
            res = false;
        }
        return res;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public View makeScheduleView(Context c) {
        // The Schedule object is non-null after construction, so the array-based view is used only
        // after setSchedule(null).
        if (this.schedule != null) {
            return ScheduleConverter.makeScheduleView(c, schedule);
        } else {
            return ScheduleConverter.makeScheduleView(c, startTimes, endTimes);
        }
    }

    public String getStrHashtag() {
        return String.valueOf(hashtag);
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }
}
