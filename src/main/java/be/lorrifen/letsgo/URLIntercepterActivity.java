/*
 * Handles VIEW intents from links by reading the integer "city" and "hashTag" query parameters.
 * When both parse, it looks up the hash tag in that city's database, trying events, then places,
 * then remarkable places, then news. It opens the first match's detail screen with the id, a
 * fromLink flag and the city. If nothing matches, a long toast is shown. The activity finishes
 * itself in onResume in every case.
 */
package be.lorrifen.letsgo;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;

import com.google.analytics.tracking.android.EasyTracker;

public class URLIntercepterActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Log.w("LetsGO", intent.getData().toString());
			// -1 marks a missing or unreadable value. One NumberFormatException skips any parse
			// after it, so "city=x&hashTag=5" leaves both at -1, and no lookup happens unless both
			// are set.
			int city = -1;
			int hashtag = -1;
			try {
				if (intent.getData().getQueryParameter("city") != null)
					city = Integer.parseInt(intent.getData().getQueryParameter(
							"city"));
				if (intent.getData().getQueryParameter("hashTag") != null)
					hashtag = Integer.parseInt(intent.getData()
							.getQueryParameter("hashTag"));
			} catch (NumberFormatException e) {
			}
			if (city != -1 && hashtag != -1)
				showHashTagActivity(hashtag, city);
		}
		finish();
	}

	/**
	 * The lookup order sets priority: a hash tag that matches both an event and a place opens the
	 * event. The database is closed on every branch.
	 */
	private void showHashTagActivity(int hash, int city) {
		DBObject db = new DBObject(this, city);
		db.open();
		Event ev = db.getEventFromHashTag(hash);
		if (ev != null) {
			Intent i = new Intent(this, EventDetailActivity2.class);
			i.putExtra("id", ev.getId());
			i.putExtra("fromLink", true);
			i.putExtra("city", city);
			startActivity(i);
			db.close();
		} else {
			Place pl = db.getPlaceForHashTag(hash);
			if (pl != null) {
				Intent i = new Intent(this, PlaceDetailActivity2.class);
				i.putExtra("id", pl.getId());
				i.putExtra("fromLink", true);
				i.putExtra("city", city);
				startActivity(i);
				db.close();
			} else {
				RemarkablePlace rp = db.getRemarkablePlaceForHashtag(hash);
				if (rp != null) {
					Intent i = new Intent(this, RemarkablePlaceDetailActivity.class);
					i.putExtra("id", rp.getId());
					i.putExtra("fromLink", true);
					i.putExtra("city", city);
					startActivity(i);
					db.close();
				} else {
					News news = db.getNewsForHashTag(hash);
					if (news != null) {
						Intent i = new Intent(this, NewsDetailActivity.class);
						i.putExtra("id", news.getId());
						i.putExtra("fromLink", true);
						i.putExtra("city", city);
						startActivity(i);
						db.close();
					} else {
						Toast.makeText(this, R.string.text_external_link_no_data,
								Toast.LENGTH_LONG).show();
						db.close();
					}
				}
			}
		}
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
