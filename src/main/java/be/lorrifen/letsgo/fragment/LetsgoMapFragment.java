/*
 * Shows a map of the current city with one pin per item of a chosen section (places, events or
 * remarkable places), and opens that item's detail screen when a pin's info window is tapped. The
 * section arrives through setArguments. onCreateView finds the embedded map and, once it is ready,
 * centres it on the city, loads the section's items from the city database and records each
 * marker's item id in a shared map that the info-window listener reads. Subclasses supply the
 * context and the back action, and onDestroyView removes the embedded map fragment.
 */
package be.lorrifen.letsgo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import be.lorrifen.letsgo.EventDetailActivity2;
import be.lorrifen.letsgo.PlaceDetailActivity2;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.RemarkablePlaceDetailActivity;
import be.lorrifen.letsgo.component.TitledView;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.db.utils.CityDBUtils;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.section.enums.AppSection;
import be.lorrifen.tools.MapUtilities;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

/**
 * Map showing pins for the events, places or remarkable places of the current city.
 */
public abstract class LetsgoMapFragment extends LetsGoTrackingFragment implements TitledView {
	/**
	 * Links each marker placed on the map to the database id of its item, so a tapped info window
	 * can be turned back into an item; refilled on every map-ready callback.
	 */
	private HashMap<Marker, Integer> pins;
	/**
	 * Which kind of items to pin; stays null unless setArguments received an AppSection under
	 * "section".
	 */
	private AppSection section;

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.event_button_map);
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);

		// A missing key or a value of another type leaves section unchanged.
		if (args.containsKey("section")) {
			if (args.get("section") instanceof AppSection) {
				this.section = (AppSection) args.get("section");
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, null);

		MapFragment mapFragment = null;

		// Before Lollipop the map is looked up in this fragment's own fragment manager; from
		// Lollipop on it is looked up in the child manager.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map_map);
		} else {
			mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_map_map);
		}

		// Everything that needs the map runs in this callback, after the map is ready, not during
		// onCreateView itself.
		mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap map) {

				City city = CityDBUtils.getCurrentCity(getContext());
				LatLng zoomCenter = city.getLatLng();
				// The circle is hidden at once; it only turns the city's radius into a shape from
				// which the zoom level is computed, so the first view is sized to the city area
				// around its centre.
				Circle circle = map.addCircle(new CircleOptions().center(zoomCenter).radius(city.getRadiusInMeter()));
				circle.setVisible(false);
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(zoomCenter, MapUtilities.calculateZoomLevel(circle)));

				// Each case follows the same steps: read the items from the current city's
				// database, reset pins, add a marker for each item that has coordinates, then
				// install a listener that opens that section's detail activity.
				switch (section) {
				case PLACES:
					DBObject db = new DBObject(getActivity(), PreferencesTool.getCurrentCity(getActivity()));
					db.open();
					List<ListAdaptable> places = db.getAllPlaces();
					db.close();

					// The map is reused across callbacks; clearing it drops marker ids from an
					// earlier map.
					if (pins == null) {
						pins = new HashMap<>();
					} else {
						pins.clear();
					}

					for (ListAdaptable pl : places) {
						Place place = (Place) pl;
						// Items without coordinates get no marker and so cannot be opened from the
						// map.
						if (place.getCoordinates() != null) {
							MarkerOptions pin = new MarkerOptions();
							pin.title(place.getName()).position(place.getCoordinates());
							Marker m = map.addMarker(pin);
							pins.put(m, pl.getId());
						}
					}

					map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							// A marker that is absent from pins gives null, and the tap is
							// ignored.
							Integer id = pins.get(marker);
							if (id != null) {
								Intent i = new Intent(getActivity(), PlaceDetailActivity2.class);
								// The cast unboxes the Integer so the extra is stored as an int
								// under "id".
								i.putExtra("id", (int) id);
								startActivity(i);
							}
						}
					});
					break;
				case EVENTS:
					db = new DBObject(getActivity(), PreferencesTool.getCurrentCity(getActivity()));
					db.open();
					List<Event> data = db.getAllEvents();
					db.close();

					if (pins == null) {
						pins = new HashMap<>();
					} else {
						pins.clear();
					}

					for (Event pl : data) {
						if (pl.getCoordinates() != null) {
							MarkerOptions pin = new MarkerOptions();
							pin.title(pl.getName()).position(pl.getCoordinates());
							Marker m = map.addMarker(pin);
							pins.put(m, pl.getId());
						}
					}

					map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							Integer id = pins.get(marker);
							if (id != null) {
								Intent i = new Intent(getActivity(), EventDetailActivity2.class);
								i.putExtra("id", (int) id);
								startActivity(i);
							}
						}
					});
					break;
				case TOURISM:
					db = new DBObject(getActivity(), PreferencesTool.getCurrentCity(getActivity()));
					db.open();
					List<RemarkablePlace> visits = db.getRemarkablePlaces();
					db.close();

					if (pins == null) {
						pins = new HashMap<>();
					} else {
						pins.clear();
					}

					for (RemarkablePlace pl : visits) {
						if (pl.getCoordinates() != null) {
							MarkerOptions pin = new MarkerOptions();
							pin.title(pl.getName()).position(pl.getCoordinates());
							Marker m = map.addMarker(pin);
							pins.put(m, pl.getId());
						}
					}

					map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick(Marker marker) {
							Integer id = pins.get(marker);
							if (id != null) {
								Intent i = new Intent(getActivity(), RemarkablePlaceDetailActivity.class);
								i.putExtra("id", (int) id);
								startActivity(i);
							}
						}
					});
					break;
				// Any other section only centres the map, with no pins and no info-window
				// listener.
				default:
					break;

				}
			}
		});

		ImageView imageViewMapBackButton = (ImageView) view.findViewById(R.id.imageViewMapBackButton);
		imageViewMapBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backPressed();
			}
		});

		return view;
	}

	/**
	 * Subclasses supply the context used to find the current city when the map is ready.
	 */
	@Override
	public abstract Context getContext();

	/**
	 * Called when the back image in the layout is tapped.
	 */
	public abstract void backPressed();

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// When the map fragment is found, it is removed as this view is destroyed.
		// FragmentTransaction.commit throws IllegalStateException if it is called after the
		// activity has saved its state; that case is only logged, and the map fragment stays.
		try {
			MapFragment f = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map_map);
			if (f != null) {
				getFragmentManager().beginTransaction().remove(f).commit();
			}
		} catch (IllegalStateException e) {
			Log.d(this.getClass().getName(), "Illegal state exception catched");
		}
	}

}
