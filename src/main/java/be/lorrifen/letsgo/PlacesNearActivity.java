package be.lorrifen.letsgo;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.misc.PreferencesTool;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

/**
 * Map of places within a radius of the user's location. The seek bar picks the radius in 100 m
 * steps, and tapping a marker's info window opens that place.
 */
public class PlacesNearActivity extends FragmentActivity {
	private ActionBar actionBar;
	private GoogleMap map;
	private boolean center = true;
	/**
	 * Maps each marker to its place id for info-window taps. It is rebuilt on every successful
	 * updatePins, so markers from earlier loads are never looked up.
	 */
	private HashMap<Marker, Integer> pins;
	/**
	 * The radius in metres reused on each location update. It is replaced whenever the seek bar is
	 * released or updatePins runs with a location.
	 */
	private int currentDistance = 500; // 500m
	private TextView textViewDistance;
	private SeekBar seekBarDistance;
	private Circle circle;
	private Location lastLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places_near);
	
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		SupportMapFragment mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		map = mMapFragment.getMap();
		map.setMyLocationEnabled(true);
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				
				// map.clear() drops the old markers and circle; updatePins below draws them again.
				// The camera centres on the first fix only, so the user can then move the map.
				if (center) {
					CameraUpdate cam = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
					map.animateCamera(cam);
					map.clear();
					center = false;
				}
				// lastLocation is set after the pins are drawn, and it is the location the seek
				// bar reloads with.
				updatePins(location, currentDistance);
				lastLocation = location;
			}
		});
		
		// Show the current city at its zoom level until the first location fix arrives.
		CameraUpdate cam = CameraUpdateFactory.newLatLngZoom(CityDBObject.getCurrentCityCoords(this), CityDBObject.getCurrentCityMapZoom(this));
		map.moveCamera(cam);
		
		// Manually load places around
		textViewDistance = (TextView) findViewById(R.id.textViewDistance);
		seekBarDistance = (SeekBar) findViewById(R.id.seekBarDistance);
		
		seekBarDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			// The radius is only applied when the thumb is released: progress p gives (p+1)*100 m,
			// so 0 is 100 m and 4 is 500 m. Before the first fix lastLocation is null, updatePins
			// does nothing and the first fix loads the places with the radius kept here.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Must actually change the places
				currentDistance = (seekBar.getProgress()+1 ) * 100;
				updatePins(lastLocation, currentDistance);
			}
			
			// While dragging, the fill turns transparent. On release, updatePins draws a new
			// circle with the normal fill.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (circle != null) {
					circle.setFillColor(Color.TRANSPARENT);
				}
			}
			
			// The label and circle follow the thumb live without querying the database. For
			// example, progress 9 gives 1000 m and the label "1.0 km".
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float fDist = ((float) ((progress + 1) * 100) / 1000);
				textViewDistance.setText(fDist + " km");
				
				if (circle != null) {
					circle.setRadius( (progress + 1) * 100);
				}
			}
		});
		
		// Simulate a oncheck + refresh
		seekBarDistance.setProgress(seekBarDistance.getProgress());
		
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Find out who it is
				Integer id = pins.get(marker);
				if (id != null) {
					// Open a place
					Intent i = new Intent(PlacesNearActivity.this, PlaceDetailActivity2.class);
					i.putExtra("id", id.intValue());
					startActivity(i);
				}
				
			}
		});
	}
	
	/**
	 * Ignores a null location. Otherwise it clears the map, loads places within maxDistance metres
	 * from the current city's database, and keeps maxDistance for later location updates.
	 */
	private void updatePins(Location position, int maxDistance) {
		if (position != null) {
			map.clear();
			pins = new HashMap<Marker, Integer>();
			currentDistance = maxDistance;
			DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
			db.open();
			List<Place> places = db.getPlacesNear(position, maxDistance);
			db.close();
			for (Place pl : places) {
				MarkerOptions op = new MarkerOptions();
				op.position(pl.getCoordinates());
				op.title(pl.getName());
				Marker m = map.addMarker(op);
				pins.put(m, pl.getId());
			}
			
			// For example, 1500 m becomes "1.5 km".
			float fDist = ((float) maxDistance / 1000);
			textViewDistance.setText(fDist + " km");
			redrawCircle(new LatLng(position.getLatitude(), position.getLongitude()),  currentDistance);
		}
	}
	
	/**
	 * Adds a new circle every call; older circles go only through map.clear(). The field keeps the
	 * newest one so the seek bar can resize it.
	 */
	private void redrawCircle(LatLng position, int radius) {
		CircleOptions co = new CircleOptions();
		co.center(position);
		co.radius(radius)
		.strokeColor(getResources().getColor(R.color.map_circle_border))
		.fillColor(getResources().getColor(R.color.map_circle_content))
		.strokeWidth(2);
		
		circle = map.addCircle(co);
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
