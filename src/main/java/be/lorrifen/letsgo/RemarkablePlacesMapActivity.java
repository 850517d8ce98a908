/*
 * Shows the current city's remarkable places both as map markers and as a list, and either one
 * opens the detail screen for the chosen place by its id. onCreate reads the places once from the
 * city database, adds one marker per place and records each marker's place id in pins, so the
 * info-window listener can turn a tapped marker back into an id. The two action-bar items are
 * created later in onCreateOptionsMenu and switch between map and list through setMode. setMode
 * only changes view visibility, so both views stay alive with the same places.
 */
package be.lorrifen.letsgo;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import be.lorrifen.letsgo.adapters.RemarkablePlaceAdapter;
import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.misc.PreferencesTool;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

public class RemarkablePlacesMapActivity extends FragmentActivity {
	private GoogleMap map;
	private List<RemarkablePlace> places;
	private ListView lv;
	private MenuItem itemMap, itemList;
	private static final int MODE_MAP=1;
	private static final int MODE_LIST=0;
	private ActionBar actionBar;
	/**
	 * Maps each marker to its place id. It is filled in onCreate and read when an info window is
	 * tapped.
	 */
	private HashMap<Marker,Integer> pins;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lr_map);
		this.actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		SupportMapFragment mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		this.map = mMapFragment.getMap();
		this.map.setMyLocationEnabled(true);
		// Starts centred on the current city's coordinates at that city's zoom, whatever the
		// positions of the places.
		this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(CityDBObject.getCurrentCityCoords(this), CityDBObject.getCurrentCityMapZoom(this)));

		DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
		// The database is only needed while reading the place list, so it is closed straight
		// after; the list lives on in places.
		db.open();
		this.places = db.getRemarkablePlaces();
		db.close();
		this.pins = new HashMap<Marker, Integer>();
		for(RemarkablePlace place : this.places) {
			MarkerOptions options = new MarkerOptions();
			options.position(place.getCoordinates());
			options.title(place.getName());
			Marker m = this.map.addMarker(options);
			this.pins.put(m, place.getId());
		}
		this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			public void onInfoWindowClick(Marker marker) {
				Integer val = pins.get(marker);
				// A marker with no entry in pins is ignored rather than opening a detail screen
				// without an id.
				if(val!=null) {
					int id = val.intValue();
					Intent i = new Intent(RemarkablePlacesMapActivity.this, RemarkablePlaceDetailActivity.class);
					i.putExtra("id", id);
					startActivity(i);
				}
			}
		});
		this.lv = (ListView) this.findViewById(R.id.listViewLR);
		this.lv.setAdapter(new RemarkablePlaceAdapter(this, places));
		this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(RemarkablePlacesMapActivity.this, RemarkablePlaceDetailActivity.class);
				// The adapter's row id, narrowed to int, is sent as the place id, so this relies
				// on the adapter's getItemId returning place ids.
				i.putExtra("id", (int)id);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items have empty titles and always show as icons. The map icon starts as the
		// selected one.
		this.itemMap = menu.add("");
		this.itemMap.setIcon(R.drawable.icon_map_selected).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		this.itemList = menu.add("");
		this.itemList.setIcon(R.drawable.icon_list).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		this.itemMap.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				setMode(MODE_MAP);
				// Returning false leaves the click unconsumed, so onOptionsItemSelected still
				// runs. These items have id 0 and fall to its default branch.
				return false;
			}
		});
		this.itemList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				setMode(MODE_LIST);
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Called only from the menu listeners, so itemMap and itemList are already set. Any mode other
	 * than MODE_MAP or MODE_LIST changes nothing. The map view is hidden, not removed, so its
	 * markers and camera survive while the list is shown.
	 */
	private void setMode(int mode) {
		if(mode == MODE_MAP) {
			this.itemMap.setIcon(R.drawable.icon_map_selected);
			this.itemList.setIcon(R.drawable.icon_list);
			this.lv.setVisibility(View.GONE);
			this.findViewById(R.id.map).setVisibility(View.VISIBLE);
		} else if(mode==MODE_LIST) {
			this.itemMap.setIcon(R.drawable.icon_map);
			this.itemList.setIcon(R.drawable.icon_list_selected);
			this.lv.setVisibility(View.VISIBLE);
			this.findViewById(R.id.map).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so the analytics tracker records the span in which
		// this screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
