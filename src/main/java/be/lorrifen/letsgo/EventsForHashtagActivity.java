/*
 * Shows the events of one place, found by the int "hashtag" extra, in a list read straight from a
 * database cursor for the current city. The DBObject is opened in onCreate and closed in
 * onDestroy, because the adapter keeps reading the cursor while the screen lives. A tapped row's
 * item id becomes the "id" extra of EventDetailActivity2. Analytics tracking follows onStart and
 * onStop.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import be.lorrifen.letsgo.adapters.EventSearchAdapter;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.misc.PreferencesTool;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Lists the events linked to the place whose hashtag is given in the "hashtag" extra, like the
 * events tab of a place. A tap opens the event.
 */
public class EventsForHashtagActivity extends Activity {

	private DBObject db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_for_hashtag);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Leaving here, before the database is opened, keeps db null; onDestroy checks for that.
		if (getIntent().getExtras() == null
				|| !getIntent().getExtras().containsKey("hashtag")) {
			finish();
			return;
		}
		// The extra must be put as an int; getInt gives 0 for a value of another type.
		int hashtag = getIntent().getExtras().getInt("hashtag");

		// The database stays open while the list reads from the cursor, until onDestroy.
		db = new DBObject(this, PreferencesTool.getCurrentCity(this));
		db.open();
		Cursor cursor = db.getEventsForHashtag(hashtag);
		// With no rows the list gets no adapter at all, and only the empty text shows.
		if (cursor.getCount() == 0) {
			findViewById(R.id.textViewEventsEmpty).setVisibility(View.VISIBLE);
		} else {
			ListView lv = (ListView) findViewById(R.id.listViewEvents);
			lv.setAdapter(new EventSearchAdapter(this, cursor));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i = new Intent(EventsForHashtagActivity.this, EventDetailActivity2.class);
					// The click's id is the adapter's item id for the row, narrowed to int for the
					// detail screen.
					i.putExtra("id", (int) id);
					startActivity(i);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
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
		// Up closes the screen and still lets the base class see the item.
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
