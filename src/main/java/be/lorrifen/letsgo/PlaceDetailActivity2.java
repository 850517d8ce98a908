/*
 * Opens the detail screen for one place. onCreate reads an int "id" extra, loads that place from
 * the current city's database and passes it to a PlaceDetailFragment as the serializable "place"
 * argument. If there are no extras, the id is 0 or no place is found, the activity finishes
 * instead. onStart and onStop report the screen to EasyTracker.
 */
package be.lorrifen.letsgo;

import android.os.Bundle;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.fragment.PlaceDetailFragment;

import com.google.analytics.tracking.android.EasyTracker;

public class PlaceDetailActivity2 extends FragmentHolderActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Activity has 1 argument: the id of the place
		int placeId = 0;
		Bundle params = getIntent().getExtras();
		
		if (params == null) {
			// finish() does not end onCreate, so each early exit also needs the return that
			// follows it.
			finish();
			return ;
		}
		
		// Without an "id" key, placeId stays 0 and that id is still looked up below.
		if (params.containsKey("id")) {
			// get ID
			placeId = params.getInt("id", 0);
			if (placeId == 0) {
				finish();
				return ;
			}
		}
		
		// Load the place
		DBObject db = DBObject.getCurrentCityDB(this);
		db.open();
		Bundle args = new Bundle();
		Place place = db.getPlaceForId(placeId);
		db.close();
		
		if (place == null) {
			// non-existent place
			finish();
			return ;
		} else {
			args.putSerializable("place", place);
		}
		
		PlaceDetailFragment placeFragment = new PlaceDetailFragment();
		placeFragment.setArguments(args);
		setFragment(placeFragment);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
