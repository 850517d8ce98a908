/*
 * Displays one communal service record, fetched by the integer "id" extra from the current city's
 * database: its name, address, schedule, information and composition. Each of the address,
 * schedule, composition and information sections is hidden when its text is empty. Without the id
 * extra the activity closes at once. The up button also closes it, and the screen is reported to
 * analytics between onStart and onStop.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.GlobalInformation;
import be.lorrifen.letsgo.misc.PreferencesTool;

import com.google.analytics.tracking.android.EasyTracker;

public class CommunalServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communal_service);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Both checks are needed: getExtras returns null when the intent carries no extras at all.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("id")) {

			int id = getIntent().getExtras().getInt("id");
			// The database is opened for this one lookup and closed before the views are filled.
			DBObject db = new DBObject(this,
					PreferencesTool.getCurrentCity(this));
			db.open();

			GlobalInformation gi = db.getGlobalInformation(id);
			db.close();

			TextView textViewName = (TextView) findViewById(R.id.textViewName);
			TextView textViewAddress = (TextView) findViewById(R.id.textViewAddress);
			TextView textViewSchedule = (TextView) findViewById(R.id.textViewSchedule);
			TextView textViewInformations = (TextView) findViewById(R.id.textViewInformations);
			TextView textViewComposition = (TextView) findViewById(R.id.textViewComposition);

			textViewName.setText(gi.getName());
			textViewAddress.setText(gi.getAddress());
			textViewSchedule.setText(gi.getSchedule());
			textViewInformations.setText(gi.getInformations());
			textViewComposition.setText(gi.getComposition());
			
			// Only an exactly empty string hides a section; text with just spaces stays visible.
			if(gi.getAddress().equals("")) {
				findViewById(R.id.linearLayoutAddress).setVisibility(View.GONE);
			}
			
			if(gi.getSchedule().equals("")) {
				findViewById(R.id.linearLayoutSchedule).setVisibility(View.GONE);
			}
			
			if(gi.getComposition().equals("")) {
				findViewById(R.id.linearLayoutComposition).setVisibility(View.GONE);
			}
			
			if(gi.getInformations().equals("")) {
				findViewById(R.id.linearLayoutInformations).setVisibility(View.GONE);
			}

		} else {
			// With no id there is nothing to show, so the screen is closed.
			finish();
		}
	}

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
