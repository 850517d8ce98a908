/*
 * Converts a week of opening hours between three forms: pipe-separated text with seven day
 * entries, a pair of int arrays holding start and end minutes after midnight for each day, and
 * Android views that draw the week as a table under a row of day names. makeSchedule parses the
 * text into arrays supplied by the caller, and makeFormattedSchedule writes those arrays back as
 * text. The array-based view builder reads the same arrays, where SCH_CLOSED or SCH_VARIABLE in
 * the start slot marks a day with no times. A second view builder takes a Schedule object that can
 * hold several ranges per day. makeRangeScheduleView shows one start and end date instead of a
 * week.
 */
package be.lorrifen.letsgo.misc;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.db.dataobjects.Schedule;
import be.lorrifen.tools.DateTimeUtilities;
import be.lorrifen.tools.ScreenUtilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class converts LetsGo "schedule" objects formatted like this :
 * closed|open9:50,14:50|open10:50,12:50|open00:00,00:10| ...
 * Into a readable content, either as arrays of start/end times, or directly as
 * a view
 * This can also convert the schedule into a String, in OUT format closed|open10:6,20:30|...
 */
public class ScheduleConverter {

	/**
	 * Codes stored as start time when the place is closed or has variable
	 * hours
	 */
	public static final int SCH_CLOSED = -1;
	/**
	 * Both codes are negative, so they cannot clash with a real start time, which is 0 to 1439
	 * minutes after midnight; for such days the end slot is left unwritten.
	 */
	public static final int SCH_VARIABLE = -2;

	/**
	 * Returns an array of start/end values, one array for start values, and one
	 * for end values. Closed days will have the SCH_CLOSED code as start
	 * value, so you can easily test for closed days.
	 * 
	 * @param formattedSchedule
	 *            - the formatted schedule
	 * @param destStartTimes
	 *            - the destination start times array
	 * @param destEndTimes
	 *            - the destination end times array
	 * @return false if the schedule is corrupted
	 */
	public static boolean makeSchedule(String formattedSchedule,
			int[] destStartTimes, int[] destEndTimes) {
		// split takes a regex, so the pipe must be escaped. Both arrays need at least seven slots,
		// index 0 being Monday, and are filled in place, so a false return can leave earlier days
		// already written.
		String[] dailySchedules = formattedSchedule.split("\\|");
		if (dailySchedules.length != 7) {
			return false;
		}
		final int[] startTimes = destStartTimes;
		final int[] endTimes = destEndTimes;
		for (int i = 0; i < 7; i++) {
			if (dailySchedules[i].equals("closed")) {
				startTimes[i] = SCH_CLOSED;
			} else if (dailySchedules[i].equals("variable")) {
				startTimes[i] = SCH_VARIABLE;
			} else if (dailySchedules[i].startsWith("open")) {

				// Strips the "open" prefix. For "open9:50,14:50", times is "9:50,14:50", with the
				// comma at 4, the first colon at 1 and the second colon at 7.
				String times = dailySchedules[i].substring(4);
				int colonIndex, commaIndex, colonIndex2;

				int start, end, hours, minutes;
				commaIndex = times.indexOf(',');
				if (commaIndex == -1)
					return false;
				colonIndex = times.indexOf(':');
				// The first colon must come before the comma, or the start has no hour:minute
				// pair.
				if (colonIndex > commaIndex || colonIndex == -1)
					return false;
				// Searching from the comma finds the colon of the end time.
				colonIndex2 = times.indexOf(':', commaIndex);
				if (colonIndex2 == -1)
					return false;
				try {
					start = Integer.parseInt(times.substring(0, colonIndex));
					minutes = Integer.parseInt(times.substring(colonIndex + 1,
							commaIndex));
					if (start > 23 || start < 0 || minutes > 59 || minutes < 0)
						return false;
					// Converts to minutes after midnight: 9:50 becomes 9 × 60 + 50 = 590, and the
					// end 14:50 below becomes 890.
					start = start * 60 + minutes;
					hours = Integer.parseInt(times.substring(commaIndex + 1,
							colonIndex2));
					minutes = Integer.parseInt(times.substring(colonIndex2 + 1));
					if (hours > 23 || hours < 0 || minutes > 59 || minutes < 0)
						return false;
					end = hours * 60 + minutes;
					// For "open22:00,02:00", start is 1320 and end is 120, so the check below
					// raises end to 120 + 1440 = 1560.
					startTimes[i] = start;
					endTimes[i] = end;
					if (endTimes[i] < startTimes[i]) {
						endTimes[i] += 24 * 60;// if the end of the schedule is
												// before the beginning, it
												// means it goes the next day up
												// to that time
					}
				} catch (NumberFormatException e) {

					// A part that is not a number, such as "9h", ends up here.
					return false;
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Constructs a formatted schedule from start/ end time arrays.
	 */
	public static String makeFormattedSchedule(int startTimes[], int endTimes[]) {
		// Reverses makeSchedule and expects at least seven slots in each array.
		final StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < 7; i++) {

			if (i != 0)
				buffer.append('|');
			if (startTimes[i] == SCH_CLOSED) {
				buffer.append("closed");
			} else if (startTimes[i] == SCH_VARIABLE) {
				buffer.append("variable");
			} else {
				// An overnight end such as 1560 is folded back to 120, so the text shows "2:0" and
				// makeSchedule can raise it again when parsing. This writes into the caller's
				// arrays, and only one day is subtracted.
				if (endTimes[i] >= 24 * 60) {
					endTimes[i] -= 24 * 60;
				}
				if (startTimes[i] >= 24 * 60) {
					startTimes[i] -= 24 * 60;
				}
				buffer.append("open");
				// Minutes are not zero-padded: 545 becomes "9:5", which makeSchedule still parses
				// as 9:05.
				buffer.append(startTimes[i] / 60).append(":").append(startTimes[i] % 60);
				buffer.append(',');

				buffer.append(endTimes[i] / 60).append(":").append(endTimes[i] % 60);
			}
		}
		return buffer.toString();
	}

	/**
	 * Returns a generated view from passed start / end times arrays.
	 * 
	 * @return the generated view
	 */
	public static View makeScheduleView(Context context, int startTimes[],
			int endTimes[]) {
		final LinearLayout base = new LinearLayout(context);
		base.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		base.setOrientation(LinearLayout.VERTICAL);
		{
			// top of table
			final LinearLayout topLayout = new LinearLayout(context);
			topLayout.setBackgroundResource(R.drawable.schedule_table_top);
			topLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// All seven cells share one params object with weight 1, so the columns split the
			// width equally.
			final LayoutParams weightedParams = new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			for (int i = 0; i < 7; i++) {
				int strId = 0;
				final TextView day;
				// Index 0 is Monday through 6 for Sunday, matching the array order.
				switch (i) {
				case 0:
					strId = R.string.day_monday_short;
					break;
				case 1:
					strId = R.string.day_tuesday_short;
					break;
				case 2:
					strId = R.string.day_wednesday_short;
					break;
				case 3:
					strId = R.string.day_thursday_short;
					break;
				case 4:
					strId = R.string.day_friday_short;
					break;
				case 5:
					strId = R.string.day_saturday_short;
					break;
				case 6:
					strId = R.string.day_sunday_short;
					break;
				}
				day = new TextView(context);
				day.setText(strId);
				day.setLayoutParams(weightedParams);
				day.setGravity(Gravity.CENTER);
				topLayout.addView(day);
			}

			base.addView(topLayout);
		}

		{
			final LinearLayout bottomLayout = new LinearLayout(context);
			bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			bottomLayout.setBackgroundResource(R.drawable.schedule_table_bottom);

			boolean alwaysClosed = true;
			// The loop stops at the first open day it finds.
			for (int i = 0; i < 7 && alwaysClosed; i++) {
				// A day counts as open when it is not closed and not 00:00 to 00:00. A day opening
				// at 00:00 or closing at 00:00 is open, and variable days count as open.
				if (startTimes[i] != SCH_CLOSED && (startTimes[i] != 0 || endTimes[i] != 0)) {
					alwaysClosed = false;
				}
			}
			// With no open day, the whole row becomes one centred message instead of seven cells.
			if (alwaysClosed) {
				final TextView textViewNoSchedule = new TextView(context);
				textViewNoSchedule.setGravity(Gravity.CENTER);
				textViewNoSchedule.setText(R.string.detailed_place_no_schedules);
				textViewNoSchedule.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				bottomLayout.addView(textViewNoSchedule);
			} else {
				final LayoutParams weightedParams = new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

				for (int i = 0; i < 7; i++) {
					if (startTimes[i] == SCH_CLOSED) {
						TextView tv = new TextView(context);
						tv.setLayoutParams(weightedParams);
						tv.setGravity(Gravity.CENTER);
						tv.setText(R.string.checkbox_closed);
						bottomLayout.addView(tv);
					} else if (startTimes[i] == SCH_VARIABLE) {
						TextView tv = new TextView(context);
						tv.setLayoutParams(weightedParams);
						tv.setGravity(Gravity.CENTER);
						tv.setText(R.string.text_variable_short);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
						bottomLayout.addView(tv);
					} else {
						// The same overnight folding as in makeFormattedSchedule, which also
						// alters the caller's arrays, so an end of 1560 displays as 2:00.
						if (endTimes[i] >= 24 * 60) {
							endTimes[i] -= 24 * 60;
						}
						if (startTimes[i] >= 24 * 60) {
							startTimes[i] -= 24 * 60;
						}

						final LinearLayout vLayout = new LinearLayout(context);
						vLayout.setLayoutParams(weightedParams);
						vLayout.setOrientation(LinearLayout.VERTICAL);

						final TextView tvopen = new TextView(context);
						tvopen.setGravity(Gravity.CENTER);
						int hour = startTimes[i] / 60;
						int min = startTimes[i] % 60;
						// Hours are not padded but minutes are: 545 shows as 9:05 and 600 as
						// 10:00.
						if (min < 10) {
							tvopen.setText(hour + ":0" + min);
						} else {
							tvopen.setText(hour + ":" + min);
						}

						final TextView tvclose = new TextView(context);
						tvclose.setGravity(Gravity.CENTER);
						
						hour = endTimes[i] / 60;
						min = endTimes[i] % 60;

						/**
						 * If the minute is less than 10, add a 0 in front.
						 */
						if (min < 10) {
							tvclose.setText(hour + ":0" + min);
						} else {
							tvclose.setText(hour + ":" + min);
						}

						vLayout.addView(tvopen);
						vLayout.addView(tvclose);
						bottomLayout.addView(vLayout);
					}
				}
			}

			base.addView(bottomLayout);
		}
		return base;
	}

	/**
	 * Here days run from 1 for Monday to 7 for Sunday, and each day can hold several ranges, each
	 * drawn as its own two-line cell.
	 */
	public static View makeScheduleView(Context context, Schedule schedule) {
		final LinearLayout base = new LinearLayout(context);
		base.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		base.setOrientation(LinearLayout.VERTICAL);
		{
			// top of table
			final LinearLayout topLayout = new LinearLayout(context);
			topLayout.setBackgroundResource(R.drawable.schedule_table_top);
			topLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final LayoutParams weightedParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			for (int i = 1; i <= 7; i++) {
				int strId = 0;
				final TextView day;
				switch (i) {
				case 1:
					strId = R.string.day_monday_short;
					break;
				case 2:
					strId = R.string.day_tuesday_short;
					break;
				case 3:
					strId = R.string.day_wednesday_short;
					break;
				case 4:
					strId = R.string.day_thursday_short;
					break;
				case 5:
					strId = R.string.day_friday_short;
					break;
				case 6:
					strId = R.string.day_saturday_short;
					break;
				case 7:
					strId = R.string.day_sunday_short;
					break;
				}
				day = new TextView(context);
				day.setText(strId);
				day.setLayoutParams(weightedParams);
				day.setGravity(Gravity.CENTER);
				topLayout.addView(day);
			}
			base.addView(topLayout);
		}

		{
			final LinearLayout bottomLayout = new LinearLayout(context);
			bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			bottomLayout.setBackgroundResource(R.drawable.schedule_table_bottom);
			final LayoutParams weightedParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

			boolean hasData = false;
			for (int i = 1; i <= 7; i++) {
				// if no data for the whole week, there is nothing to show
				hasData |= schedule.hasData(i);
			}

			if (hasData) {
				for (int i = 1; i <= 7; i++) {
					if (!schedule.hasData(i)) {// if no schedule for this day,
						// show up "closed"
						TextView tv = new TextView(context);
						tv.setLayoutParams(weightedParams);
						tv.setGravity(Gravity.CENTER);
						tv.setText(R.string.checkbox_closed);
						bottomLayout.addView(tv);
					} else {
						final LinearLayout vLayout = new LinearLayout(context);
						vLayout.setLayoutParams(weightedParams);
						vLayout.setOrientation(LinearLayout.VERTICAL);
						// The formatter and calendar are reused for every range of the day. The
						// calendar keeps today's date, only its hour and minute change, and HH:mm
						// prints them zero-padded in the default time zone. Because the calendar
						// is lenient by default, an end of 1560 minutes would set hour 26 and
						// print as 02:00.
						final SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
						GregorianCalendar cal = new GregorianCalendar();
						final LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// 5 dp, converted to pixels, separates the ranges stacked under one day.
						textViewParams.bottomMargin = (int) ScreenUtilities.dpToPx(context, 5.0f);

						for (Schedule.DayRange range : schedule.getRangesForDay(i)) {
							final TextView tvopen = new TextView(context);
							tvopen.setLayoutParams(textViewParams);
							tvopen.setGravity(Gravity.CENTER);

							cal.set(Calendar.HOUR_OF_DAY, range.getStart() / 60);
							cal.set(Calendar.MINUTE, range.getStart() % 60);
							String s = dateFormatter.format(new Date(cal.getTimeInMillis()));
							cal.set(Calendar.HOUR_OF_DAY, range.getEnd() / 60);
							cal.set(Calendar.MINUTE, range.getEnd() % 60);
							// Start and end share one TextView, separated by a newline.
							tvopen.setText(s + "\n" + dateFormatter.format(new Date(cal.getTimeInMillis())));
							vLayout.addView(tvopen);
						}
						bottomLayout.addView(vLayout);
					}
				}
			} else {
				final TextView textViewNoSchedule = new TextView(context);
				textViewNoSchedule.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				textViewNoSchedule.setGravity(Gravity.CENTER);
				textViewNoSchedule.setText(R.string.detailed_place_no_schedules);
				bottomLayout.addView(textViewNoSchedule);
			}

			base.addView(bottomLayout);
		}
		return base;
	}

	/**
	 * Shows one event's start and end date, then either their times or a message when the event
	 * has no times; it may change the end Date passed in.
	 */
	public static View makeRangeScheduleView(Context context, Date start, Date end) {
		final boolean noTimes;
		// The modulo gives milliseconds into the day in UTC, so this matches when start and end
		// differ by whole days; the local hour and minute of the start are then checked for
		// midnight.
		if (start.getTime() % (24 * 3600 * 1000) == end.getTime() % (24 * 3600 * 1000)) {
			// if start time and end time have the same time of day, check if
			// it is a '0:0' time
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(start);
			noTimes = (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0);
			//if the second date has 1 day more, it means it ends at 00:00 the next day
			if (start.getTime() + 24 * 3600 * 1000 == end.getTime()) {
				end.setTime(start.getTime());
			}
		} else {
			noTimes = false;
		}

		final LinearLayout base = new LinearLayout(context);
		base.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		base.setOrientation(LinearLayout.VERTICAL);
		{
			// top of table
			final LinearLayout topLayout = new LinearLayout(context);
			topLayout.setBackgroundResource(R.drawable.schedule_table_top);
			topLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final LayoutParams weightedParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

			TextView day = new TextView(context);
			day.setText(R.string.text_event_schedule_start);
			day.setLayoutParams(weightedParams);
			day.setGravity(Gravity.CENTER);
			topLayout.addView(day);

			day = new TextView(context);
			day.setText(R.string.text_event_schedule_end);
			day.setLayoutParams(weightedParams);
			day.setGravity(Gravity.CENTER);
			topLayout.addView(day);

			base.addView(topLayout);
		}

		{
			final LinearLayout dateTimeLayout = new LinearLayout(context);
			dateTimeLayout.setOrientation(LinearLayout.VERTICAL);
			dateTimeLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			dateTimeLayout.setBackgroundResource(R.drawable.schedule_table_bottom);
			final LayoutParams weightedParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

			{
				final LinearLayout vLayout = new LinearLayout(context);
				vLayout.setLayoutParams(weightedParams);
				vLayout.setOrientation(LinearLayout.HORIZONTAL);

				// The first row shows the two dates side by side, each formatted by
				// DateTimeUtilities.dateToString with true as its second argument.
				final TextView tvdate = new TextView(context);
				tvdate.setLayoutParams(weightedParams);
				tvdate.setGravity(Gravity.CENTER);
				tvdate.setText(DateTimeUtilities.dateToString(start, true));

				final TextView tvEndDate = new TextView(context);
				tvEndDate.setLayoutParams(weightedParams);
				tvEndDate.setGravity(Gravity.CENTER);
				tvEndDate.setText(DateTimeUtilities.dateToString(end, true));

				vLayout.addView(tvdate);
				vLayout.addView(tvEndDate);
				dateTimeLayout.addView(vLayout);
			}
			// When the start is at local midnight and the end has the same time of day, one
			// message replaces the row of times.
			if (noTimes) {
				final TextView textView = new TextView(context);
				textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				textView.setGravity(Gravity.CENTER);
				textView.setText(R.string.detailed_event_no_times);
				dateTimeLayout.addView(textView);
			} else {
				final LinearLayout vLayoutTimes = new LinearLayout(context);
				vLayoutTimes.setLayoutParams(weightedParams);
				vLayoutTimes.setOrientation(LinearLayout.HORIZONTAL);

				final TextView tvtime = new TextView(context);
				tvtime.setLayoutParams(weightedParams);
				tvtime.setGravity(Gravity.CENTER);
				tvtime.setText(DateTimeUtilities.dateToTimeString(start));

				final TextView tvEndTime = new TextView(context);
				tvEndTime.setLayoutParams(weightedParams);
				tvEndTime.setGravity(Gravity.CENTER);
				tvEndTime.setText(DateTimeUtilities.dateToTimeString(end));

				vLayoutTimes.addView(tvtime);
				vLayoutTimes.addView(tvEndTime);
				dateTimeLayout.addView(vLayoutTimes);
			}
			base.addView(dateTimeLayout);
		}
		return base;
	}
}
