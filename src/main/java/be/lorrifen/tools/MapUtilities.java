package be.lorrifen.tools;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Coordinates are concatenated using Double's string form, which always uses a dot, so built URLs
 * do not depend on the locale.
 */
public class MapUtilities {
	
	/**
	 * Format a number of meter to a string representation (e.g : 25 -> 25m, 2600 -> 2,6 km)
	 * @param distance the distance in meters (ad a float to allow precision)
	 * @return the string representation.
	 */
	public static String distanceToString(float distance) {
		// Values are truncated, not rounded, and use a comma decimal. For example, 999.9 gives
		// "999m", 1050 gives "1,0 km" and 2690 gives "2,6 km".
		String s = "";
		int idist = (int)distance;
		if (idist<1000) {
			s = idist+"m";
		} else {
			int kms = (idist)/1000;
			int hm = ((idist) % 1000)/100;
			s = kms+","+hm+" km";
		}
		return s;
	}

	/**
	 * Calculate distance from a location to geo coordinate
	 * @param point1 the starting location
	 * @param lat the latitude of the target
	 * @param lon the longitude of the target
	 * @return a distance in meters as a float
	 */
	public static float calculateDistance(Location point1,double lat, double lon) {
		return calculateDistance(point1,new LatLng(lat, lon));
	}
	
	/**
	 * Calculate distance from a location to geo coordinate
	 * @param point1 the starting location
	 * @param point2 the target as a LatLng
	 * @return a distance in meters as a float
	 */
	public static float calculateDistance(Location point1, LatLng point2) {
		return point1.distanceTo(latLngToLocation(point2));
	}
	
	/**
	 * Calculate distance between two LatLng
	 * @param point1 the starting point
	 * @param point2 the distination point
	 * @return a distance in meters as a float
	 */
	public static float calculateDistance(LatLng point1,LatLng point2) {

		return calculateDistance(latLngToLocation(point1),point2);
	}
	
	public static LatLng locationToLatLng(Location l) {
		return new LatLng(l.getLatitude(), l.getLongitude());
	}
	
	public static Location latLngToLocation(LatLng latlng) {
		 // The provider string is only a label. Only latitude and longitude are set.
		 Location thisPin = new Location("reverseGeocoded");
         thisPin.setLatitude(latlng.latitude);
         thisPin.setLongitude(latlng.longitude);
         return thisPin;
	}
	
	public static void showGoogleMapsRoute(LatLng from,LatLng to,Context context) {

		// Requests driving directions between the two coordinates.
		String uri = "http://maps.google.com/maps?saddr="+from.latitude+","+from.longitude+"&daddr="+to.latitude+","+to.longitude+"&dirflg=d";
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse(uri));
		context.startActivity(intent);

	}
	
	public static void showGoogleMapsRoute(LatLng to,Context context) {

		String uri = "http://maps.google.com/maps?daddr="+to.latitude+","+to.longitude+"&dirflg=d";
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse(uri));
		context.startActivity(intent);

	}
	
	
	/**
	 * Geocoder does a blocking lookup, so keep it off the main thread. Returns "-" when nothing is
	 * found or the lookup fails. Otherwise the address lines are joined with newlines.
	 */
	public static String convertCoordToAddress(Context c,LatLng latlng) {
		Geocoder decoder = new Geocoder(c);
		String calculatedAddress = "-";
		try {
			List<Address> address;
			address = decoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
			if (address.size() > 0) {
				Address cur = address.get(0);
				for (int i = 0;i<=cur.getMaxAddressLineIndex();i++) {
					if (i>0) {
						calculatedAddress += "\n"+cur.getAddressLine(i); 
					} else {
						calculatedAddress = cur.getAddressLine(i); 
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return calculatedAddress;
	}
	
	/**
	 * Returns null when nothing matches or the lookup fails.
	 */
	public static LatLng convertAddressToLatlng(Context c, String strAddress){
		Geocoder geocoder = new Geocoder(c);
		List<Address> address;

		try {
			address = geocoder.getFromLocationName(strAddress, 1);
			if (address.size()>0) {
				Address cur = address.get(0);
				return new LatLng(cur.getLatitude(), cur.getLongitude());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * A 500 m radius gives zoom 16, and each doubling lowers it by one: 1000 m gives 15, 250 m
	 * gives 17. A null circle gives 1.
	 */
	public static float calculateZoomLevel(Circle circle) {
		float zoomLevel = 1;
	    if (circle != null) {
	        double radius = circle.getRadius() / 500.0;
	        zoomLevel = (float) (16 - Math
	                .log(radius) / Math.log(2));
	    }
	    return zoomLevel;
	}
}
