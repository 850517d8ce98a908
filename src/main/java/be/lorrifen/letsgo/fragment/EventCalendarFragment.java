/*
 * Shows a month calendar with the days that have events marked, and below it the events of the
 * selected day. It opens on today: the list is filled for today's date and that month's marked
 * days are pushed into the calendar. Picking a day reloads the list. Changing month reloads the
 * list for the day the calendar reports and marks the days of the new month. Each lookup opens its
 * own database object for the current city and closes it before the results are used.
 */
package be.lorrifen.letsgo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import be.lorrifen.letsgo.EventDetailActivity2;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.component.TitledView;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.list.SuperAdapter;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.components.EventCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class EventCalendarFragment extends LetsGoTrackingFragment implements TitledView {

	private EventCalendar cal;
	private ListView lv;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_event_calendar, null);
		
		lv = (ListView) view.findViewById(R.id.listViewEvents);
		LinearLayout calendarContainer = (LinearLayout) view.findViewById(R.id.calendarContainer);
		
		// Calendar.MONTH counts from 0, so January is 0; the value goes unchanged to EventCalendar
		// and setListDay, whose GregorianCalendar also counts months from 0.
		Calendar today = Calendar.getInstance();
		cal = new EventCalendar(getActivity(), today.get(Calendar.YEAR), today.get(Calendar.MONTH));
		calendarContainer.addView(cal.getCalendar());
		cal.setOnDaySelectedListener(new EventCalendar.onDaySelectedListener() {

			@Override
			public void onDaySelected(int year, int month, int day) {
				// The listener gives year, month, day while setListDay takes day, month, year, so
				// the arguments are reordered here.
				setListDay(day, month, year);
			}
		});
		// A month change reuses the day listener type; besides reloading the day list it refreshes
		// the event markers for the new month.
		cal.setOnMonthChangedListener(new EventCalendar.onDaySelectedListener() {
			
			@Override
			public void onDaySelected(int year, int month, int day) {
				setListDay(day, month, year);
				pushEventsToCalendar(month, year);
			}
		});
		
		setListDay(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH), today.get(Calendar.YEAR));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				// The tapped row's id loads the event, and the event's own id is then sent as the
				// "id" extra.
				DBObject db = new DBObject(getActivity(), PreferencesTool.getCurrentCity(getActivity()));
				db.open();
				Event ev = db.getEventFromId((int) id);
				db.close();
				
				Intent i = new Intent(getActivity(), EventDetailActivity2.class);
				i.putExtra("id", ev.getId());
				startActivity(i);
			}
		});
		pushEventsToCalendar(cal.getCurrentMonth(), cal.getCurrentYear());
		return view;
	}
	
	@SuppressWarnings("deprecation")
	private void setListDay(int day, int month, int year){
		DBObject db = new DBObject(getActivity(), PreferencesTool.getCurrentCity(getActivity()));
		db.open();
		List<ListAdaptable> eventsForDay = db.getEventsForDay(new GregorianCalendar(year, month, day));
		db.close();
		
		SuperAdapter adapter = new SuperAdapter(getActivity(), eventsForDay);
		lv.setAdapter(adapter);
	}
	
	private void pushEventsToCalendar(int month, int year){
		DBObject db = new DBObject(getActivity(), PreferencesTool.getCurrentCity(getActivity()));
		db.open();
		// One flag per day of the month; the calendar stores them and is redrawn to show the
		// marks.
		boolean[] days = db.getDaysWithEventsInAMonth(month, year);
		db.close();
		
		cal.setAllDaysEvents(days);
		cal.reDraw();
	}
	
	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.event_button_calendar);
	}
}
