/*
 * Shows events, places or remarkable places as a list or as map pins, chosen by the "source" and
 * "mode" intent extras. onCreate reads the extras, sets click handlers that open the matching
 * detail activity with either the list row id or the id stored for a tapped marker in pins, and
 * adds a text watcher that reruns query on every edit. query opens a DBObject and picks a cursor
 * from the search-data object or the typed name. It reads the rows into a list, drops items by
 * opening time and GPS distance, and then fills only the view that mode selects. The two menu
 * buttons call setMode and then query again, because the hidden view is never filled.
 */
package be.lorrifen.letsgo;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import be.lorrifen.letsgo.adapters.EventSearchAdapterWithDistance;
import be.lorrifen.letsgo.adapters.PlaceSearchAdapterWithData;
import be.lorrifen.letsgo.adapters.RemarkablePlaceAdapter;
import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.SearchQueryFactory;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.EventDetailSearchData;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.PlaceDetailSearchData;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlaceDetailSearchData;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.tools.MapUtilities;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class SearchResultsActivity extends FragmentActivity{

	/**
	 * Holds MODE_LIST or MODE_MAP; query reads it to choose between the adapter and markers, and
	 * setMode reads it to choose which layout is visible.
	 */
	private int mode;
	/**
	 * Only the search-data field that matches source is read by query, and each query overwrites
	 * its name with the current text.
	 */
	private EventDetailSearchData eventSearchData;
	private RemarkablePlaceDetailSearchData remarkablePlaceSearchData;
	private PlaceDetailSearchData placeSearchData;
	/**
	 * Becomes null when the edit field is emptied, because the watcher passes null instead of "".
	 */
	private String currentQuery;
	
	private GoogleMap map;
	private ListView lv;
	private ActionBar actionBar;
	private EditText editTextSearchQuery;

	private LocationManager locationManager;
	
    private MenuItem itemModeList;
    private MenuItem itemModeMap;
    
	/**
	 * Links each marker added in map mode to its item id, which the info-window listeners read; it
	 * stays null until the first map-mode query.
	 */
	private HashMap<Marker, Integer> pins;
	
	/**
	 * One of the SOURCE_ constants; Bundle.getInt returns 0 for a missing "source" extra, so a
	 * missing extra means SOURCE_EVENT.
	 */
	private int source;
	
	public static final int SOURCE_EVENT = 0;
	public static final int SOURCE_PLACE = 1;
	public static final int SOURCE_REMARKABLE_PLACE = 2;
	
	public static final int MODE_MAP = 0;
	public static final int MODE_LIST = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_results);
		
		// Get the action bar
		this.actionBar = getActionBar();
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		
		this.lv = (ListView) findViewById(R.id.listViewEvents);

		SupportMapFragment mMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
		this.map = mMapFragment.getMap();
		// Centres the map on the current city before any result is known, so an empty result still
		// shows a sensible area.
		this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(CityDBObject.getCurrentCityCoords(this), CityDBObject.getCurrentCityMapZoom(this)));

        this.editTextSearchQuery = (EditText) findViewById(R.id.editTextSearchQuery);
        this.currentQuery = "";
		
		Bundle extras = getIntent().getExtras();
		// Without extras the activity finishes and nothing else is set up, so the rest of onCreate
		// only runs with extras present.
		if (extras == null){
			finish();
		}else{
            this.source = extras.getInt("source");
            // setMode, which also toggles layout visibility, runs only when a "mode" extra is
            // present; otherwise mode is list and the layouts keep whatever visibility the XML
            // gives them.
            this.mode = MODE_LIST;
            if (extras.containsKey("mode")){
    			setMode(extras.getInt("mode", MODE_LIST));
            }
            
            if (extras.containsKey("query")) {
	            this.currentQuery = getIntent().getExtras().getString("query");
            }
			
            // Any detail search data replaces the "query" extra with its own name. These setText
            // calls come before the watcher is attached, so they don't trigger query; query runs
            // once, at the end of onCreate.
            if (extras.containsKey("EventDetailSearchData")) {
				eventSearchData = (EventDetailSearchData) extras.getSerializable("EventDetailSearchData");
				this.currentQuery = eventSearchData.getName();
				editTextSearchQuery.setText(currentQuery);
			}
            if (extras.containsKey("PlaceDetailSearchData")) {
    			placeSearchData = (PlaceDetailSearchData) extras.getSerializable("PlaceDetailSearchData");
    			this.currentQuery = placeSearchData.getName();
    			editTextSearchQuery.setText(currentQuery);
			}
            if (extras.containsKey("RemarkablePlaceDetailSearchData")) {
            	remarkablePlaceSearchData = (RemarkablePlaceDetailSearchData) extras.getSerializable("RemarkablePlaceDetailSearchData");
            	this.currentQuery = remarkablePlaceSearchData.getName();
            	editTextSearchQuery.setText(currentQuery);
			}

            // Each source uses the same pair of handlers and differs only in the detail activity
            // it opens. The row id the adapter reports is narrowed to int for the "id" extra.
            if (source == SOURCE_EVENT){
	            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(SearchResultsActivity.this, EventDetailActivity2.class);
						i.putExtra("id", (int) id);
						startActivity(i);
					}
				});
	            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// A marker that is not in pins yields null and is ignored rather than
						// opening a detail screen.
						Integer id = pins.get(marker);
						if (id != null){
							Intent i = new Intent(SearchResultsActivity.this, EventDetailActivity2.class);
							i.putExtra("id", id.intValue());
							startActivity(i);
						}
					}
				});
            }else if (source == SOURCE_PLACE){
	            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(SearchResultsActivity.this, PlaceDetailActivity2.class);
						i.putExtra("id", (int) id);
						startActivity(i);
					}
				});
	            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						Integer id = pins.get(marker);
						if (id != null){
							Intent i = new Intent(SearchResultsActivity.this, PlaceDetailActivity2.class);
							i.putExtra("id", id.intValue());
							startActivity(i);
						}
					}
				});
            }else if (source == SOURCE_REMARKABLE_PLACE){
	            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(SearchResultsActivity.this, RemarkablePlaceDetailActivity.class);
						i.putExtra("id", (int) id);
						startActivity(i);
					}
				});
	            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						Integer id = pins.get(marker);
						if (id != null){
							Intent i = new Intent(SearchResultsActivity.this, RemarkablePlaceDetailActivity.class);
							i.putExtra("id", id.intValue());
							startActivity(i);
						}
					}
				});
            }
			editTextSearchQuery.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// An empty field is passed as null so that query takes its "no name" branches.
					if (s.toString().equals("")){
						query(null);
					}else{
						query(s.toString());
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {}
				@Override
				public void afterTextChanged(Editable s) {}
			});
			
			query(currentQuery);
        }
	}

	/**
	 * Runs one full search for the current source and redraws either the list or the map,
	 * depending on mode. It also sets the action bar title and closes the database when done.
	 */
	private void query(String newQuery) {
		currentQuery = newQuery;
		this.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		Cursor results = null;
		DBObject db = new DBObject(this, PreferencesTool.getCurrentCity(this));
		db.open();
		if (source == SOURCE_EVENT){

			// Set only when every event is listed; list mode then scrolls to the first event that
			// has not started yet.
			boolean showAll = false;
			if (this.eventSearchData != null){
				this.eventSearchData.setName(currentQuery);
				
				// When the search data has criteria other than distance, the complete
				// SearchQueryFactory query is used. Otherwise only the name is searched, or all
				// events are listed when the name is null.
				if (this.eventSearchData.hasDataNoDist()){
					String query = SearchQueryFactory.buildQuery(this.eventSearchData, this);
					results = db.getRawCursor(query);
					actionBar.setTitle(R.string.title_activity_search_results);
				}else if (this.currentQuery != null){
					EventDetailSearchData sd = new EventDetailSearchData();
					sd.setName(currentQuery);
					String query = SearchQueryFactory.buildQuery(sd, this);
					results = db.getRawCursor(query);
					actionBar.setTitle(R.string.title_activity_search_results);
				}else{
					results = db.getAllEventsCursor();
					actionBar.setTitle(R.string.title_activity_search);
					showAll = true;
				}
			}else if (currentQuery != null && !currentQuery.equals("")){
				EventDetailSearchData sd = new EventDetailSearchData();
				sd.setName(currentQuery);
				String query = SearchQueryFactory.buildQuery(sd, this);
				results = db.getRawCursor(query);
				actionBar.setTitle(R.string.title_activity_all_events);
			}else{
				results = db.getAllEventsCursor();
				actionBar.setTitle(R.string.title_activity_all_events);
				showAll = true;
			}

			List<Event> data = new ArrayList<Event>();
	        // Each cursor row becomes an Event before any distance filtering, and the cursor is
	        // closed as soon as it is drained.
	        while (results.moveToNext()){
	        	Event event = DBObject.eventCursorToEventData(results);
	        	data.add(event);
	        }
	        results.close();
	        
			LatLng pos = null;
			// Any exception here, such as a null last-known location, is swallowed. pos then stays
			// null and the distance filter is skipped, so every item remains.
			try{
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					pos = new LatLng (loc.getLatitude(), loc.getLongitude());
					
					if (this.eventSearchData != null && this.eventSearchData.hasDistance()){
						int maxDist = this.eventSearchData.getMaxDistance();
						// The loop walks backwards so that remove(i) only shifts items already
						// checked. An event exactly at maxDist is kept, because the test is >; for
						// example, with maxDist 500 an event at 500 stays.
						for (int i=data.size()-1; i>=0; i--){
							float currentDist = MapUtilities.calculateDistance(loc, data.get(i).getCoordinates());
							if (currentDist > maxDist){
								data.remove(i);
							}
						}
					}
				}
			}catch (Exception e) {}
			
			if (mode == MODE_LIST){
				EventSearchAdapterWithDistance adapter = new EventSearchAdapterWithDistance(this, data, pos);
				lv.setAdapter(adapter);
				if (showAll){
					GregorianCalendar now = new GregorianCalendar();
					now.set(Calendar.HOUR_OF_DAY, 0);
					now.set(Calendar.MINUTE, 0);
					int selected = 0;

					// Scroll to the first event that has not started yet
					for (int i = 0; i < data.size(); i++){
						// The comparison uses the current moment; if no event is upcoming,
						// selected stays 0 and the list shows its top.
						if (data.get(i).getStartDate().after(new Date())){
							selected = i;
							break;
						}
					}
					lv.setSelectionFromTop(selected, 0);
				}
			}else if (mode == MODE_MAP){
				// pins is created on first use and otherwise cleared with the map's markers, so only
				// this run's markers show and map to ids.
				if (pins == null){
	    			pins = new HashMap<Marker, Integer>();
				}
				else{
					map.clear();
					pins.clear();
				}
				for (Event pl:data){
					// Items without coordinates get no marker, so they can't be reached from the
					// map.
					if (pl.getCoordinates() != null){
						MarkerOptions pin = new MarkerOptions();
			    		pin.title(pl.getName()).position(pl.getCoordinates());
			    		Marker m = map.addMarker(pin);
			    		pins.put(m, pl.getId());
					}
				}
			}
		}
        else if (source == SOURCE_PLACE){

			// The typed name is written into the search data first, so the query built from it
			// matches the text field.
			if (this.placeSearchData != null){
				this.placeSearchData.setName(currentQuery);
			}
			// Opening-time and distance criteria are applied below in Java, after the rows are
			// read, so only the other criteria decide whether the complete query is used.
			if (this.placeSearchData != null && this.placeSearchData.hasDataNoDistTime()){
				String query = SearchQueryFactory.buildQuery(this.placeSearchData, this);
				results = db.getRawCursor(query);
				actionBar.setTitle(R.string.title_activity_search_results);
			}else if (this.currentQuery != null && !this.currentQuery.equals("")){
				PlaceDetailSearchData ddata = new PlaceDetailSearchData();
				ddata.setName(currentQuery);
				results = db.getRawCursor(SearchQueryFactory.buildQuery(ddata, this));
				actionBar.setTitle(R.string.title_activity_all_places);
			}else{
				results = db.getAllPlacesCursor();
				actionBar.setTitle(R.string.title_activity_all_places);
			}
			List<Place> data = new ArrayList<Place>();
	        while (results.moveToNext()){
	        	Place place = DBObject.placeCursorToData(results);
	        	data.add(place);
	        }
	        results.close();
	        
		    // Open-now mode keeps places that are open at getOpenNowTime on today's
		    // Calendar.DAY_OF_WEEK. Otherwise, for each day j from 0 to 6 that the search selects,
		    // a place must be open that day and, if a time is given for j, at that time. The first
		    // failing day removes the place, and the break stops further checks on the removed
		    // index.
		    if (this.placeSearchData != null && this.placeSearchData.hasTime()){
	        	for (int i = data.size()-1; i >= 0; i--){
	        		if (this.placeSearchData.hasTime()){
						if (this.placeSearchData.hasOpenNowTime()){
			        		Calendar c = Calendar.getInstance();
							if (!data.get(i).isOpen(c.get(Calendar.DAY_OF_WEEK), placeSearchData.getOpenNowTime(), true)){
								data.remove(i);
							}
						}else{
							for (int j = 0; j < 7; j++){
								if (this.placeSearchData.isOpen(j)){
									if (!data.get(i).isOpenDay(j, false)){
										data.remove(i);
										break;
									}else{
										if (this.placeSearchData.hasOpenTime(j)){
											if (!data.get(i).isOpen(j, this.placeSearchData.getOpenTime(j), false)){
												data.remove(i);
												break;
											}
										}
									}
								}
							}
						}
	        		}
				}
	        }
	        
	        // Unlike events, places are only filtered here and no position is passed to the
	        // adapter. An item at exactly maxDist is dropped, because the test is >=. Exceptions
	        // are printed and the list is kept as filtered so far.
	        try{
	        	if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (this.placeSearchData != null && this.placeSearchData.hasDistance()){
						int maxDist = this.placeSearchData.getMaxDistance();
						for (int i=data.size()-1; i>=0; i--){
							float currentDist = MapUtilities.calculateDistance(loc, data.get(i).getCoordinates());
							if (currentDist >= maxDist){
								data.remove(i);
							}
						}
					}
				}
	        }catch (Exception e) {e.printStackTrace();}
			
			if (mode == MODE_LIST){
				PlaceSearchAdapterWithData adapter = new PlaceSearchAdapterWithData(this, data, true);
				lv.setAdapter(adapter);
			}else if (mode == MODE_MAP){
				// As for events, the marker map and the map are reset together, so pins only holds
				// markers from this run.
				if (pins == null){
	    			pins = new HashMap<Marker, Integer>();
				}
				else{
					map.clear();
					pins.clear();
				}
				for (Place pl:data){
					if (pl.getCoordinates() != null){
						MarkerOptions pin = new MarkerOptions();
			    		pin.title(pl.getName()).position(pl.getCoordinates());
			    		Marker m = map.addMarker(pin);
			    		pins.put(m, pl.getId());
					}
				}
			}
        }
        else if (source == SOURCE_REMARKABLE_PLACE){

			if (this.remarkablePlaceSearchData != null){
				this.remarkablePlaceSearchData.setName(currentQuery);
			}
			// Only the name and non-distance criteria go into the SQL; distance is filtered below.
			if (this.remarkablePlaceSearchData != null && this.remarkablePlaceSearchData.hasDataNoDist()){
				String query = SearchQueryFactory.buildQuery(this.remarkablePlaceSearchData, this);
				results = db.getRawCursor(query);
				actionBar.setTitle(R.string.title_activity_search_results);
			}else if (this.currentQuery != null){
				RemarkablePlaceDetailSearchData ddata = new RemarkablePlaceDetailSearchData();
				ddata.setName(currentQuery);
				results = db.getRawCursor(SearchQueryFactory.buildQuery(ddata, this));
				actionBar.setTitle(R.string.title_activity_all_places);
			}else{
				results = db.getAllRemarkablePlacesCursor();
				actionBar.setTitle(R.string.title_activity_all_places);
			}
			List<RemarkablePlace> data = new ArrayList<RemarkablePlace>();
	        while (results.moveToNext()){
	        	RemarkablePlace place = DBObject.remarkablePlaceCursorToData(results);
	        	data.add(place);
	        }
	        results.close();
	        
	        try{
	        	if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (this.remarkablePlaceSearchData != null && this.remarkablePlaceSearchData.hasDistance()){
						int maxDist = this.remarkablePlaceSearchData.getMaxDistance();
						// The loop walks backwards so removals don't skip items; items at maxDist
						// or farther are dropped.
						for (int i=data.size()-1; i>=0; i--){
							float currentDist = MapUtilities.calculateDistance(loc, data.get(i).getCoordinates());
							if (currentDist >= maxDist){
								data.remove(i);
							}
						}
					}
				}
	        }catch (Exception e) {e.printStackTrace();}
			
			if (mode == MODE_LIST){
				RemarkablePlaceAdapter adapter = new RemarkablePlaceAdapter(this, data);
				lv.setAdapter(adapter);
			}else if (mode == MODE_MAP){
				if (pins == null){
	    			pins = new HashMap<Marker, Integer>();
				}
				else{
					map.clear();
					pins.clear();
				}
				for (RemarkablePlace pl:data){
					if (pl.getCoordinates() != null){
						MarkerOptions pin = new MarkerOptions();
			    		pin.title(pl.getName()).position(pl.getCoordinates());
			    		Marker m = map.addMarker(pin);
			    		pins.put(m, pl.getId());
					}
				}
			}
        }
		db.close();
	}
	
    /**
     * Adds two untitled, icon-only buttons whose selected icon reflects the mode at creation;
     * setMode keeps the icons current afterwards. The listeners return false, so the click still
     * reaches onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	itemModeList = menu.add("");
        if (mode == MODE_LIST){
        	itemModeList.setIcon(R.drawable.icon_list_selected);
        }
        else{
        	itemModeList.setIcon(R.drawable.icon_list);
        }
    	itemModeList.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	itemModeList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    		@Override
    		public boolean onMenuItemClick(MenuItem item) {
    			// The list is filled only when query runs in list mode, so switching to the list
    			// needs a new query.
    			setMode(MODE_LIST);
    			query(currentQuery);
    			return false;
    		}
    	});
    	
    	itemModeMap = menu.add("");
        if (mode == MODE_MAP){
        	itemModeMap.setIcon(R.drawable.icon_map_selected);
        }
        else{
        	itemModeMap.setIcon(R.drawable.icon_map);
        }
    	itemModeMap.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	itemModeMap.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
    		@Override
    		public boolean onMenuItemClick(MenuItem item) {
    			// Markers are drawn only by a map-mode query, so switching to the map needs a new
    			// query as well.
    			setMode(MODE_MAP);
    			query(currentQuery);
    			return false;
    		}
    	});
    	return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The home-as-up button enabled in onCreate just closes this screen and returns to the
            // previous one.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Switches the visible layout and the two menu icons. The null checks let it run from
	 * onCreate, before onCreateOptionsMenu has created the items. A value other than the two modes
	 * changes only the field.
	 */
	protected void setMode(int newmode) {
		this.mode = newmode;
		switch (this.mode){
		case MODE_LIST:
	        if (itemModeMap != null){
	            itemModeMap.setIcon(R.drawable.icon_map);
	        }
	        if (itemModeList != null){
	            itemModeList.setIcon(R.drawable.icon_list_selected);
	        }
			findViewById(R.id.layoutList).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutMap).setVisibility(View.GONE);
			break;
		case MODE_MAP:
	        if (itemModeMap != null){
	            itemModeMap.setIcon(R.drawable.icon_map_selected);
	        }
	        if (itemModeList != null){
	            itemModeList.setIcon(R.drawable.icon_list);
	        }
			findViewById(R.id.layoutList).setVisibility(View.GONE);
			findViewById(R.id.layoutMap).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only event and place search data and the query are stored, under keys different from the
		// intent extras; onRestoreInstanceState reads the same three keys.
		if (eventSearchData != null){
		    outState.putSerializable("eventSearchData", eventSearchData);
		}
		if (placeSearchData != null){
		    outState.putSerializable("placeSearchData", placeSearchData);
		}
		if (currentQuery != null){
		    outState.putString("currentQuery", currentQuery);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// This runs after onCreate has already queried from the intent, so it queries again only
		// if something was restored.
		boolean hasRestoredData = false;
		if (savedInstanceState.containsKey("placeSearchData")) {
			placeSearchData = (PlaceDetailSearchData) savedInstanceState.getSerializable("placeSearchData");
			hasRestoredData = true;
		}
		if (savedInstanceState.containsKey("eventSearchData")) {
			hasRestoredData = true;
			eventSearchData = (EventDetailSearchData) savedInstanceState.getSerializable("eventSearchData");
		}
		if (savedInstanceState.containsKey("currentQuery")) {
			hasRestoredData = true;
			currentQuery = savedInstanceState.getString("currentQuery");
			if (currentQuery != null && !currentQuery.equals("")){
	            // setText fires the watcher attached in onCreate, which runs query itself; the
	            // explicit call below then runs again with the same text.
	            editTextSearchQuery.setText(currentQuery);
			}
		}
		if (hasRestoredData){
			query(currentQuery);
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // Reports the visible lifetime of this activity to Google Analytics through EasyTracker,
        // paired with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
    }
  
    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
