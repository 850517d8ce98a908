/*
 * Collects place search criteria and hands them to SearchResultsActivity as a
 * PlaceDetailSearchData. The criteria are a keyword, a name, a maximum distance, up to three
 * categories, and either "open now" or an opening time for each day. The weekly part is shared
 * state: openDays and openTimes hold one slot per day, 0 being Monday and 6 Sunday, and
 * selectedDay points at the slot being edited. The day views, the day checkbox, the delete button
 * and the time picker all read and write that slot. search runs from the validate menu item and
 * only sets the fields the user filled in.
 */
package be.lorrifen.letsgo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.ItemCategory;
import be.lorrifen.letsgo.db.dataobjects.PlaceDetailSearchData;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.ComponentUtilities;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;
import java.util.List;

public class PlaceAdvancedSearchActivity extends Activity {

	public static final int COLOR_RED = Color.RED;
	/**
	 * Opaque green used for days marked open; red marks closed days and white marks the selected
	 * day.
	 */
	public static final int COLOR_GREEN = 0xFF00BB00;
	public static final int  COLOR_WHITE = Color.WHITE;
	private ActionBar actionBar;
	private EditText editTextSearchKeyword;
	private EditText editTextSearchName;
	private SeekBar seekBarSearchDistance;
	private Spinner spinnerCategory1;
	private Spinner spinnerCategory2;
	private Spinner spinnerCategory3;
	private RadioButton radioButtonOpenNow;
	private RadioButton radioButtonOpenSelection;
	private CheckBox checkBoxOpenDays;
	private EditText editTextOpenDays;
	/**
	 * Per-day open flag and start time in minutes since midnight, where -1 means no time set, both
	 * indexed by selectedDay.
	 */
	private boolean[] openDays = new boolean[7];
	private int[] openTimes = new int[7];
	private int selectedDay = 0;
	/**
	 * Distance limit in meters, where -1 means no limit; it stays -1 until the seek bar moves.
	 */
	private int meterDistance = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflate the advanced search layout
		setContentView(R.layout.activity_place_advanced_search);
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		editTextSearchName = (EditText) findViewById(R.id.editTextSearchName);
		editTextSearchKeyword = (EditText) findViewById(R.id.editTextSearchKeyword);
		seekBarSearchDistance = (SeekBar) findViewById(R.id.seekBarSearchDistance);
		seekBarSearchDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {	}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				TextView tv = (TextView) findViewById(R.id.textViewSearchDistance);
				// The last bar position means no limit. Any other position p gives 100*(p+1)
				// meters, so p=0 is 100 m and p=4 is 500 m, shown as "0.5 km".
				if(progress == seekBar.getMax()){
					meterDistance = -1;
					tv.setText(R.string.edit_search_distance_max);
				} else {
					meterDistance = 100*(progress+1);
					float fd = meterDistance / 1000f;
					tv.setText(getResources().getString(R.string.text_place_nearer_than)+" "+fd+" km");
				}				
			}
		});
		//Check for GPS enabled
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Without GPS the distance filter is disabled, so meterDistance stays -1 and search adds
		// no distance.
		if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			seekBarSearchDistance.setEnabled(false);
			((TextView) findViewById(R.id.textViewSearchDistance)).setText(R.string.text_enable_gps_to_use_this);
		}
		
		//Retrieving place categories from DB
		DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
		db.open();
		// Three separate lists are loaded so that each spinner gets its own list with its own
		// placeholder at index 0.
		List<ItemCategory> categories1 = db.getPlacesCategories();
		List<ItemCategory> categories2 = db.getPlacesCategories();
		List<ItemCategory> categories3 = db.getPlacesCategories();
		db.close();
		
		//Adding a placeholder category
		categories1.add(0, new ItemCategory(0, getResources().getString(R.string.text_choose_place_category)));
		categories2.add(0, new ItemCategory(0, getResources().getString(R.string.text_choose_another_category)));
		categories3.add(0, new ItemCategory(0, getResources().getString(R.string.text_choose_another_category)));
		
		//Setting selection categories lists
		spinnerCategory1 = (Spinner) findViewById(R.id.spinnerCategory1);
		spinnerCategory1.setAdapter(new ArrayAdapter<ItemCategory>(this, R.layout.item_category, R.id.textViewCategoryName, categories1));
		spinnerCategory2 = (Spinner) findViewById(R.id.spinnerCategory2);
		spinnerCategory2.setAdapter(new ArrayAdapter<ItemCategory>(this, R.layout.item_category, R.id.textViewCategoryName, categories2));
		spinnerCategory3 = (Spinner) findViewById(R.id.spinnerCategory3);
		spinnerCategory3.setAdapter(new ArrayAdapter<ItemCategory>(this, R.layout.item_category, R.id.textViewCategoryName, categories3));
		
		//Setting up the open now & selection radio buttons
		radioButtonOpenNow = (RadioButton) findViewById(R.id.checkBoxOpenNow);
		radioButtonOpenSelection = (RadioButton) findViewById(R.id.checkBoxOpenSelection);
		radioButtonOpenSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					findViewById(R.id.linearLayoutOpenSelectionDetails).setVisibility(View.VISIBLE);
					findViewById(R.id.linearLayoutOpenSelectionDays).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.linearLayoutOpenSelectionDetails).setVisibility(View.GONE);
					findViewById(R.id.linearLayoutOpenSelectionDays).setVisibility(View.GONE);
				}
			}
		});
		
		//Defining openDays array
		for(int i=0 ; i<7 ; i++){
			openDays[i] = false;
			openTimes[i] = -1;
		}
		
		checkBoxOpenDays = (CheckBox) findViewById(R.id.checkBoxOpenDay);
		editTextOpenDays = (EditText) findViewById(R.id.editTextOpenDayHour);
		checkBoxOpenDays.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				editTextOpenDays.setEnabled(isChecked);
				// This writes to the slot of whichever day is selected. Unchecking also drops that
				// day's time so it cannot be sent while the day is closed.
				openDays[selectedDay] = isChecked;
				if(!isChecked){
					editTextOpenDays.setText("");
					openTimes[selectedDay] = -1;
				}
			}
		});
		
		// The day picker starts hidden and is shown again only through the "open selection" radio
		// listener.
		findViewById(R.id.linearLayoutOpenSelectionDays).setVisibility(View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(R.string.validate).setShowAsActionFlags(
				MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						search();
						return false;
					}
				});
		return true;
	}
	
	private void search(){
		PlaceDetailSearchData data = new PlaceDetailSearchData();
		if(!editTextSearchKeyword.getText().toString().equals("")){
			data.setKeyword(editTextSearchKeyword.getText().toString());
		}
		if(!editTextSearchName.getText().toString().equals("")){
			data.setName(editTextSearchName.getText().toString());
		}
		if(meterDistance != -1){
			data.setMaxDistance(meterDistance);
		}
		if(spinnerCategory1.getSelectedItemId() != 0){
			data.setCategory_1(((ItemCategory)spinnerCategory1.getSelectedItem()).getId());
		}
		if(spinnerCategory2.getSelectedItemId() != 0){
			data.setCategory_2(((ItemCategory)spinnerCategory2.getSelectedItem()).getId());
		}
		if(spinnerCategory3.getSelectedItemId() != 0){
			data.setCategory_3(((ItemCategory)spinnerCategory3.getSelectedItem()).getId());
		}
		if(radioButtonOpenNow.isChecked()){
			// Open now is sent as minutes since midnight, so 14:30 becomes 870.
			Calendar c = Calendar.getInstance();
			data.setOpenNowTime(c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
		} else if(radioButtonOpenSelection.isChecked()){
			// All seven days are copied, including closed ones, whose time is -1.
			for(int i=0 ; i<openDays.length ; i++){
				data.setOpenDay(i, openDays[i]);
				data.setOpenTime(i, openTimes[i]);
			}
		}
		// hasData decides whether anything was set; if nothing was, an error dialog appears and
		// the form stays open.
		if(!data.hasData()){
			ComponentUtilities.makeSimpleAlertDialog(this, R.string.dialog_title_error, R.string.dialog_message_all_fields_empty, R.string.button_ok).show();
		} else {
			Intent i = new Intent(this, SearchResultsActivity.class);
			i.putExtra("source", SearchResultsActivity.SOURCE_PLACE);
			i.putExtra("PlaceDetailSearchData", data);
			startActivity(i);
			// The form is closed so that going back from the results skips it.
			finish();
		}
	}
	
	// Manage click on options
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Clears only the time; the day's open flag and checkbox stay as they are.
	 */
	public void deleteDayButtonClick(View v){
		editTextOpenDays.setText("");
		openTimes[selectedDay] = -1;
	}
	
	public void textViewDayClick(View v){
		// The previously selected day loses its highlight and is recolored by its open flag, green
		// if open and red if not.
		TextView oldTv = getTextViewForDay(selectedDay);
		oldTv.setBackgroundResource(0);
		if(!openDays[selectedDay]){
			oldTv.setTextColor(COLOR_RED);
		}
		else {
			oldTv.setTextColor(COLOR_GREEN);
		}
		//Select the new text view
		switch (v.getId()) {
			case R.id.textViewDayMonday:
				selectedDay = 0;
				break;
			case R.id.textViewDayTuesday:
				selectedDay = 1;
				break;
			case R.id.textViewDayWednesday:
				selectedDay = 2;
				break;
			case R.id.textViewDayThursday:
				selectedDay = 3;
				break;
			case R.id.textViewDayFriday:
				selectedDay = 4;
				break;
			case R.id.textViewDaySaturday:
				selectedDay = 5;
				break;
			case R.id.textViewDaySunday:
				selectedDay = 6;
				break;
		}
		TextView tv = (TextView) v;
		tv.setBackgroundResource(R.drawable.background_blue_circle);
		tv.setTextColor(COLOR_WHITE);
		//Adapting texts
		checkBoxOpenDays.setChecked(openDays[selectedDay]);
		if(openTimes[selectedDay] != -1){
			setStartTime((openTimes[selectedDay]/60), (openTimes[selectedDay]%60));
		}
		else {
			editTextOpenDays.setText("");
		}
	}
	
	/**
	 * Stores the time for the selected day and shows it with two-digit minutes, so (9, 5) gives "à
	 * 9h05" and (18, 30) gives "à 18h30".
	 */
	private void setStartTime(int hour, int minute){
		openTimes[selectedDay] = hour*60 + minute;
		if(minute > 9) {
			editTextOpenDays.setText("à "+hour+"h"+minute);			
		} else {
			editTextOpenDays.setText("à "+hour+"h0"+minute);
		}
	}
	
	public void editTextOpenDayHourClick(View v){
		int h=0,m=0;
		// The picker starts at the stored time, so 870 opens at 14:30; with no time set it opens
		// at 00:00. It uses 24-hour mode.
		if(openTimes[selectedDay] != -1){
			h = openTimes[selectedDay]/60;
			m = openTimes[selectedDay]%60;
		}
		TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				setStartTime(hourOfDay, minute);
			}
		}, h, m, true);
		timePicker.show();
	}
	
	
	
	/**
	 * Maps 0 to 6 onto the Monday to Sunday views; any other value gives null.
	 */
	private TextView getTextViewForDay(int day){
		if(day < 0 || day > 7){return null;}
		TextView view = null;
		switch(day){
		case 0:
			view = (TextView) findViewById(R.id.textViewDayMonday);
			break;
		case 1:
			view = (TextView) findViewById(R.id.textViewDayTuesday);
			break;
		case 2:
			view = (TextView) findViewById(R.id.textViewDayWednesday);
			break;
		case 3:
			view = (TextView) findViewById(R.id.textViewDayThursday);
			break;
		case 4:
			view = (TextView) findViewById(R.id.textViewDayFriday);
			break;
		case 5:
			view = (TextView) findViewById(R.id.textViewDaySaturday);
			break;
		case 6:
			view = (TextView) findViewById(R.id.textViewDaySunday);
			break;
		}
		return view;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics tracking begins in onStart and is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
