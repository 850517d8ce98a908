/*
 * Collects advanced search criteria for remarkable places and opens SearchResultsActivity with
 * them. The fields are a name, a keyword, a distance seek bar and three category spinners.
 * onCreate keeps meterDistance in step with the seek bar, disables the bar when the GPS provider
 * is off, and fills each spinner from the city database behind a placeholder entry with id 0. The
 * always-visible validate action calls search. search copies only the filled-in fields into a
 * RemarkablePlaceDetailSearchData and shows an error dialog when none were set.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.ItemCategory;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlaceDetailSearchData;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.ComponentUtilities;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.List;

public class RemarkableAdvancedSearchActivity extends Activity {
	private EditText editTextSearchName;
	private EditText editTextSearchKeyword;
	private SeekBar seekBarSearchDistance;
	private Spinner spinnerCategory1;
	private Spinner spinnerCategory2;
	private Spinner spinnerCategory3;
	/**
	 * -1 means no distance limit; any other value is a radius in metres. It is written only by
	 * onProgressChanged, so it stays -1 until the seek bar's progress changes.
	 */
	private int meterDistance = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remarkable_advanced_search);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		editTextSearchName = (EditText) findViewById(R.id.editTextSearchName);
		editTextSearchKeyword = (EditText) findViewById(R.id.editTextSearchKeyword);
		seekBarSearchDistance = (SeekBar) findViewById(R.id.seekBarSearchDistance);
		seekBarSearchDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				TextView tv = (TextView) RemarkableAdvancedSearchActivity.this.findViewById(R.id.textViewSearchDistance);
				// The last position means no limit, stored as -1. Any other progress p gives
				// (p+1)*100 m, so p = 4 yields 500 m and shows 0.5 km.
				if (progress == seekBar.getMax()) {
					meterDistance = -1;
					tv.setText(R.string.edit_search_distance_max);
				} else {
					meterDistance = (progress+1) * 100;
					float fd = ((float) meterDistance / 1000);
					tv.setText(getResources().getString(R.string.text_place_nearer_than) + " " + fd + " km");
				}
			}
		});
		
		// If GPS is disabled, disable seekBar
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only the GPS provider is checked. When it is off the user cannot move the bar,
		// meterDistance keeps its -1 and search sends no distance.
		boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!enabled) {
			seekBarSearchDistance.setEnabled(false);
			TextView tv = (TextView) findViewById(R.id.textViewSearchDistance);
			tv.setText(R.string.text_enable_gps_to_use_this);
		}
		
		// Get categories from DB
		DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
		db.open();
		// One list is fetched per spinner because each gets its own placeholder inserted at
		// position 0 below.
		List<ItemCategory> categories1 = db.getAllRemarkablePlaceCategories();
		List<ItemCategory> categories2 = db.getAllRemarkablePlaceCategories();
		List<ItemCategory> categories3 = db.getAllRemarkablePlaceCategories();
		db.close();
		
		// Make the first item in each set "select nothing' - note that we use 0 for "no results" in this list
		categories1.add(0, new ItemCategory(0, getResources().getString(R.string.text_choose_remarkable_place_category)));
		categories2.add(0, new ItemCategory(0, getResources().getString(R.string.text_choose_another_category)));
		categories3.add(0, new ItemCategory(0, getResources().getString(R.string.text_choose_another_category)));
		
		spinnerCategory1 = (Spinner) findViewById(R.id.spinnerCategory1);
		// ArrayAdapter writes each ItemCategory's toString() into textViewCategoryName, in both
		// the closed spinner and its drop-down rows.
		spinnerCategory1.setAdapter(new ArrayAdapter<ItemCategory>(this, R.layout.item_category, R.id.textViewCategoryName, categories1));
		
		spinnerCategory2 = (Spinner) findViewById(R.id.spinnerCategory2);
		spinnerCategory2.setAdapter(new ArrayAdapter<ItemCategory>(this, R.layout.item_category, R.id.textViewCategoryName, categories2));
		
		spinnerCategory3 = (Spinner) findViewById(R.id.spinnerCategory3);
		spinnerCategory3.setAdapter(new ArrayAdapter<ItemCategory>(this, R.layout.item_category, R.id.textViewCategoryName, categories3));
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Kill this shit
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The listener returns false, so the click is not consumed and onOptionsItemSelected still
		// sees it; that method acts only on the home item.
		menu.add(R.string.validate)
			.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					search();
					return false;
				}
			});
		
		return true;
	}
	
	/**
	 * Empty strings and the -1 distance count as unset, so only what the user actually filled in
	 * reaches the search data.
	 */
	private void search() {
		// Build data
		RemarkablePlaceDetailSearchData data = new RemarkablePlaceDetailSearchData();
		
		//set vars
		if (!editTextSearchKeyword.getText().toString().equals("")) {
			data.setKeyword(editTextSearchKeyword.getText().toString());
		}
		
		if (!editTextSearchName.getText().toString().equals("")) {
			data.setName(editTextSearchName.getText().toString());
		}
		
		if (meterDistance != -1) {
			data.setMaxDistance(meterDistance);
		}
		
		// An ArrayAdapter's item id is the row position, so this tests that the placeholder at
		// position 0 is not selected. The category id itself is read from the selected
		// ItemCategory.
		if (spinnerCategory1.getSelectedItemId() != 0) {
			data.setCategory_1(((ItemCategory) spinnerCategory1.getSelectedItem()).getId());
		}
		
		if (spinnerCategory2.getSelectedItemId() != 0) {
			data.setCategory_2(((ItemCategory) spinnerCategory2.getSelectedItem()).getId());
		}
		
		if (spinnerCategory3.getSelectedItemId() != 0) {
			data.setCategory_3(((ItemCategory) spinnerCategory3.getSelectedItem()).getId());
		}
		
		// hasData decides whether any criterion was set; with nothing set, no search is started
		// and the form stays open.
		if (!data.hasData()) {
			ComponentUtilities.makeSimpleAlertDialog(RemarkableAdvancedSearchActivity.this, R.string.dialog_title_error, R.string.dialog_message_all_fields_empty, R.string.button_ok).show();
		} else {
			// Start a search activity with this data
			Intent i = new Intent(this, SearchResultsActivity.class);
			i.putExtra("source", SearchResultsActivity.SOURCE_REMARKABLE_PLACE);
			// The criteria travel as a single extra, which requires
			// RemarkablePlaceDetailSearchData to be Serializable or Parcelable for this putExtra
			// overload to apply.
			i.putExtra("RemarkablePlaceDetailSearchData", data); 
			// Also: close this window

			startActivity(i);
			// Finishing right after starting the results removes the form from the back stack, so
			// going back from the results skips it.
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics records while the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
