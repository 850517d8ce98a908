/*
 * Builds a month calendar widget from nested LinearLayouts: a title row with arrow buttons, a row
 * of weekday names starting on Monday, and a fixed grid of 42 clickable cells in six rows. The
 * constructor creates every view once. After that, updateMonth renumbers and restyles the same
 * cells for whichever month and year are current. Moving to another month goes through the arrows,
 * nextMonth/prevMonth or a click on a greyed neighbour-month cell. Each of these clears the event
 * flags, moves the month, redraws and notifies the month listener. Event flags set by callers only
 * show after the next redraw.
 */
package be.lorrifen.tools.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import be.lorrifen.tools.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Android Calendar-Component code.
 */
public class EventCalendar {

	@SuppressWarnings("unused")
	private static final String TAG = "Applab.Calendar";

	/**
	 * Month uses the Calendar constants JANUARY..DECEMBER (0..11); the day is 1-based and
	 * updateMonth clamps it to the month's length.
	 */
	private int currentMonth;
	private int currentDay;
	private int currentYear;
	/**
	 * Grid index of the 1st of the month (0 is the Monday column), and the index just past the
	 * last day; cells outside this range belong to the neighbouring months.
	 */
	private int monthStartCell;
	private int monthEndCell;
	private int selectedCell;

	private LinearLayout.LayoutParams rowParams;
	private LinearLayout.LayoutParams cellParams;

	private Context context;

	/**
	 * One flag per day of month, indexed by day minus one, so it holds 31 entries whatever the
	 * month.
	 */
	private boolean[] eventDays;

	private LinearLayout[] daysLines;
	private LinearLayout daysLayout;

	private CellTextView[] cells;
	private TextView[] days;

	private TextView titleTextView;
	private LinearLayout titleLayout;
	private LinearLayout parentLayout;

	private onCellClickListener cellListener;
	private onDaySelectedListener daySelectedListener;
	/**
	 * Month changes reuse the day-selection interface and receive the new year, month and day.
	 */
	private onDaySelectedListener monthChangeListener;

	/**
	 * Creates a new Calendar.
	 * 
	 * @param c
	 *            the Context
	 * @param year
	 *            the current year
	 * @param month
	 *            the current month
	 */
	public EventCalendar(Context c, int year, int month) {
		context = c;
		currentMonth = month;
		currentYear = year;
		// Taken from today's date rather than the given month; updateMonth clamps it if the shown
		// month is shorter.
		currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 on every cell and weekday label makes the seven columns share the row width
		// equally.
		cellParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f);

		parentLayout = new LinearLayout(context);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setLayoutParams(rowParams);

		titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		titleLayout.setLayoutParams(rowParams);
		parentLayout.addView(titleLayout);

		Button leftArrow = new Button(context);
		leftArrow.setText("<");
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prevMonth();
			}
		});

		Button rightArrow = new Button(context);
		rightArrow.setText(">");
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextMonth();
			}
		});

		titleTextView = new TextView(context);
		titleTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		titleTextView.setLayoutParams(params);
		titleTextView.setTextSize(20);

		titleLayout.addView(leftArrow);
		titleLayout.addView(titleTextView);
		titleLayout.addView(rightArrow);

		daysLayout = new LinearLayout(context);
		daysLayout.setOrientation(LinearLayout.HORIZONTAL);
		daysLayout.setLayoutParams(rowParams);
		parentLayout.addView(daysLayout);

		days = new TextView[7];
		int dayColor = context.getResources().getColor(R.color.case_dayname);

		for (int i = 0; i < 7; i++) {
			TextView dayName = new TextView(context);
			// Weekday labels reuse the out-of-month background.
			dayName.setBackgroundResource(R.drawable.calendar_outofmonth);// by default, set to inactive style
			dayName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			dayName.setLayoutParams(cellParams);
			dayName.setTextColor(dayColor);

			daysLayout.addView(dayName);
			days[i] = dayName;
		}

		// Monday comes first to match the column mapping in updateMonth.
		days[0].setText(R.string.monday);
		days[1].setText(R.string.tuesday);
		days[2].setText(R.string.wednesday);
		days[3].setText(R.string.thursday);
		days[4].setText(R.string.friday);
		days[5].setText(R.string.saturday);
		days[6].setText(R.string.sunday);

		cells = new CellTextView[42];
		daysLines = new LinearLayout[6];
		cellListener = new onCellClickListener() {
			@Override
			public void onClick(CellTextView cell) {
				int index = cell.getIndex();
				// A leading greyed cell shows a day of the previous month, so clicking it moves
				// back one month and selects the clicked number, for example 30 for a cell showing
				// 30. Both the month listener and then the day listener fire.
				if (index < monthStartCell) {
					clearEvents();

					currentMonth--;
					if (currentMonth < Calendar.JANUARY) {
						currentMonth = Calendar.DECEMBER;
						currentYear--;
					}
					currentDay = cell.getDay();
					updateMonth();

					if (monthChangeListener != null)
						monthChangeListener.onDaySelected(currentYear, currentMonth, currentDay);
				} else if (index >= monthEndCell) {
					clearEvents();

					currentMonth++;
					if (currentMonth > Calendar.DECEMBER) {
						currentMonth = Calendar.JANUARY;
						currentYear++;
					}
					currentDay = cell.getDay();
					updateMonth();

					if (monthChangeListener != null)
						monthChangeListener.onDaySelected(currentYear, currentMonth, currentDay);
				} else {
					// This must run before currentDay changes, because eventDays[currentDay - 1]
					// has to be the old cell's flag when it is restyled.
					cells[selectedCell].setUnselected(eventDays[currentDay - 1]);
					currentDay = cell.getDay();
					selectedCell = index;
					cells[selectedCell].setSelected(eventDays[currentDay - 1]);
				}

				if (daySelectedListener != null) {
					daySelectedListener.onDaySelected(currentYear, currentMonth, currentDay);
				}
			}
		};

		// A row layout is created at column 0, before its seven cells are added: cell i goes to
		// row i / 7, column i % 7.
		for (int i = 0; i < 42; i++) {
			int rowNumber = i / 7;
			int colNumber = i % 7;

			if (colNumber == 0) {
				daysLines[rowNumber] = new LinearLayout(context);
				daysLines[rowNumber].setOrientation(LinearLayout.HORIZONTAL);
				daysLines[rowNumber].setLayoutParams(rowParams);
				parentLayout.addView(daysLines[rowNumber]);
			}

			CellTextView cell = new CellTextView(context, i);
			// Placeholder text; updateMonth replaces it with the day number.
			cell.setText("" + i);
			cell.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			cell.setLayoutParams(cellParams);
			cell.setOnCellClickListener(cellListener);
			// This second setGravity call replaces the centred gravity, so numbers sit at the
			// bottom right.
			cell.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			cell.setTextSize(18);

			daysLines[rowNumber].addView(cell);
			cells[i] = cell;
		}

		// Allocated before updateMonth, which reads the flags.
		eventDays = new boolean[31];
		clearEvents();
		updateMonth();
	}

	/**
	 * Redraws the grid and the title bar.
	 */
	public void reDraw() {
		updateMonth();
	}

	/**
	 * Updates the grid and the title.
	 */
	private void updateMonth() {
		GregorianCalendar month = new GregorianCalendar(currentYear, currentMonth, 1);
		month.setFirstDayOfWeek(Calendar.MONDAY);
		// DAY_OF_WEEK returns SUNDAY..SATURDAY as 1..7 whatever the first day of the week, so the
		// switch converts it to a Monday-based column; a month starting on Wednesday gives 2.
		monthStartCell = month.get(Calendar.DAY_OF_WEEK);
		switch (monthStartCell) {
		case Calendar.MONDAY:
			monthStartCell = 0;
			break;
		case Calendar.TUESDAY:
			monthStartCell = 1;
			break;
		case Calendar.WEDNESDAY:
			monthStartCell = 2;
			break;
		case Calendar.THURSDAY:
			monthStartCell = 3;
			break;
		case Calendar.FRIDAY:
			monthStartCell = 4;
			break;
		case Calendar.SATURDAY:
			monthStartCell = 5;
			break;
		case Calendar.SUNDAY:
			monthStartCell = 6;
			break;
		}

		int days = daysInMonth(currentMonth, currentYear);
		// For example, a start of 2 and 30 days gives 32, so cells 32..41 show days 1..10 of the
		// next month. The largest possible value is 6 + 31 = 37, so six rows always suffice.
		monthEndCell = monthStartCell + days;

		// Keeps the selection valid when moving, for example, from the 31st into April, which
		// gives the 30th.
		if (currentDay > days) {
			currentDay = days;
		}

		int lastMonth = currentMonth - 1;
		int lastYear = currentYear;

		if (lastMonth < Calendar.JANUARY) {
			lastMonth = Calendar.DECEMBER;
			lastYear -= 1;
		}

		int prevDays = daysInMonth(lastMonth, lastYear);

		for (int i = 0; i < 42; i++) {
			if (i < monthStartCell) {
				// Leading cells count up to the previous month's last day: with prevDays 31 and a
				// start of 2, cells 0 and 1 show 30 and 31.
				cells[i].setDay((prevDays - monthStartCell) + i + 1);
				cells[i].setInactive();
			} else if (i >= monthStartCell + days) {
				cells[i].setDay(i - monthStartCell - days + 1);
				cells[i].setInactive();
			} else {
				cells[i].setDay(i - monthStartCell + 1);
				// An in-month cell's offset from the start equals its day minus one, which is also
				// the eventDays index.
				cells[i].setUnselected(eventDays[i - monthStartCell]);
			}
		}

		// With a start of 2 and day 15, the selected cell is 16.
		selectedCell = (monthStartCell + currentDay) - 1;
		cells[selectedCell].setSelected(eventDays[selectedCell - monthStartCell]);

		// Updates the title
		titleTextView.setText(context.getResources().getString(getStrResourceForMonth(currentMonth)) + " " + currentYear);

	}

	/**
	 * Goes to the next month.
	 */
	public void nextMonth() {
		// Flags are cleared first because they are keyed only by day of month and would otherwise
		// mark the new month's days.
		clearEvents();
		currentMonth++;
		if (currentMonth > Calendar.DECEMBER) {
			currentMonth = Calendar.JANUARY;
			currentYear++;
		}
		updateMonth();
		if (monthChangeListener != null)
			monthChangeListener.onDaySelected(currentYear, currentMonth, currentDay);
	}

	/**
	 * Goes to the previous month.
	 */
	public void prevMonth() {
		clearEvents();
		currentMonth--;
		if (currentMonth < Calendar.JANUARY) {
			currentMonth = Calendar.DECEMBER;
			currentYear--;
		}
		updateMonth();
		if (monthChangeListener != null)
			monthChangeListener.onDaySelected(currentYear, currentMonth, currentDay);
	}

	/**
	 * Gets the currently showing layout.
	 * 
	 * @return a LinearLayout
	 */
	public LinearLayout getCalendar() {
		return parentLayout;
	}

	/**
	 * Listener for when the selection changes
	 */
	public interface onDaySelectedListener {
		/**
		 * Called when the selection changes
		 * 
		 * @param year
		 *            the selected year
		 * @param month
		 *            the selected month
		 * @param day
		 *            the selected day
		 */
		public void onDaySelected(int year, int month, int day);
	}

	/**
	 * OnClickListener for the cells
	 */
	private interface onCellClickListener {
		public void onClick(CellTextView cell);
	}

	/**
	 * Sets a date Listener
	 * 
	 * @param listener
	 *            the listener
	 */
	public void setOnDaySelectedListener(onDaySelectedListener listener) {
		this.daySelectedListener = listener;
	}

	/**
	 * Sets a month Listener
	 * 
	 * @param listener
	 *            the listener
	 */
	public void setOnMonthChangedListener(onDaySelectedListener listener) {
		this.monthChangeListener = listener;
	}

	/**
	 * Gets the number for days in a month given the date of that month
	 * 
	 * @param month
	 *            the month
	 * @param year
	 *            the year
	 * @return the number of days in that month of that year
	 */
	public static int daysInMonth(int month, int year) {
		// Stays -1 for a month outside 0..11.
		int days = -1;

		switch (month) {
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
			days = 31;
			break;
		case Calendar.FEBRUARY:
			// Gregorian leap-year rule: 2024 and 2000 give 29, 1900 gives 28.
			if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0))
				days = 29;
			else
				days = 28;
			break;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			days = 30;
		}
		return days;
	}


	/**
	 * Gets the string resource with the name of the month for display.
	 * 
	 * @param month
	 *            the month
	 * @return the string resource id of the month name
	 */
	private int getStrResourceForMonth(int month) {
		// Stays -1 for a month outside 0..11.
		int strResId = -1;
		switch (month) {
		case Calendar.JANUARY:
			strResId = R.string.january;
			break;
		case Calendar.FEBRUARY:
			strResId = R.string.february;
			break;
		case Calendar.MARCH:
			strResId = R.string.march;
			break;
		case Calendar.APRIL:
			strResId = R.string.april;
			break;
		case Calendar.MAY:
			strResId = R.string.may;
			break;
		case Calendar.JUNE:
			strResId = R.string.june;
			break;
		case Calendar.JULY:
			strResId = R.string.july;
			break;
		case Calendar.AUGUST:
			strResId = R.string.august;
			break;
		case Calendar.SEPTEMBER:
			strResId = R.string.september;
			break;
		case Calendar.OCTOBER:
			strResId = R.string.october;
			break;
		case Calendar.NOVEMBER:
			strResId = R.string.novermber;
			break;
		case Calendar.DECEMBER:
			strResId = R.string.december;
			break;
		}
		return strResId;
	}

	/**
	 * Writes false in place into whatever array eventDays currently refers to.
	 */
	private void clearEvents() {
		for (int i = 0; i < 31; i++)
			eventDays[i] = false;
	}

	public void setDayHasEvent(int day, boolean hasEvent) {
		// Days outside 1..31 are ignored; a redraw is needed before the change is visible.
		if ((day >= 1) && (day <= 31))
			eventDays[day - 1] = hasEvent;
	}

	public void setAllDaysEvents(boolean[] daysEvents) {
		// Arrays shorter than 31 are ignored. Longer ones are accepted, but only the first 31
		// entries are read. The array is kept by reference, so later month changes clear the
		// caller's array.
		if (daysEvents.length >= 31)
			eventDays = daysEvents;
	}

	public int getCurrentDay() {
		return currentDay;
	}

	public int getCurrentYear() {
		return currentYear;
	}
	
	public int getCurrentMonth() {
		return currentMonth;
	}

	/**
	 * TextView for holding something in a grid cell.
	 */
	private class CellTextView extends TextView {

		private int index;
		private int day;
		private onCellClickListener cClickListener = null;

		/**
		 * The index is the cell's fixed grid position 0..41, while day changes on each redraw.
		 */
		public CellTextView(Context context, int i) {
			super(context);
			index = i;
			setClickable(true);
			day = 0;
		}

		public void setDay(int d) {
			setText("" + d);
			day = d;
		}

		public int getDay() {
			return day;
		}

		public int getIndex() {
			return index;
		}

		public void setOnCellClickListener(onCellClickListener listener) {
			cClickListener = listener;
			setClickable(true);
		}

		@Override
		public boolean performClick() {
			// The standard click handling runs first, then the calendar's cell listener; the click
			// is reported handled whenever that listener is set.
			boolean res = super.performClick();

			if (cClickListener != null) {
				cClickListener.onClick(this);
				res = true;
			}

			return res;
		}

		@Override
		public void setSelected(boolean hasEvent) {
			if (hasEvent)
				setBackgroundResource(R.drawable.calendar_event_selected);
			else
				setBackgroundResource(R.drawable.calendar_selected);
			setTextColor(getResources().getColor(R.color.case_active));
		}

		public void setUnselected(boolean hasEvent) {
			if (hasEvent)
				setBackgroundResource(R.drawable.calendar_event);
			else
				setBackgroundResource(R.drawable.calendar_normal);
			setTextColor(getResources().getColor(R.color.case_active));
		}

		public void setInactive() {
			// Greyed style for weekday labels and for cells of the neighbouring months.
			setBackgroundResource(R.drawable.calendar_outofmonth);
			setTextColor(getResources().getColor(R.color.case_inactive));
		}

	}

}
