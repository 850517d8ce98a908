/*
 * Maps each city to a folder "city_<id>" inside the app's private files directory and builds the
 * paths of cached images and ad files within it. The static builders look up the current city
 * through PreferencesTool on every call, so their paths follow whichever city is selected at that
 * moment. The instance methods take an explicit city id and work against the files directory
 * captured at construction. createCity lays out the city folder with "slideshow" and "visits"
 * subfolders, clearVisits empties the visits files, and deleteCity removes the whole tree.
 */
package be.lorrifen.letsgo.misc;

import android.content.Context;
import android.util.Log;

import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;

import java.io.File;

public class CitiesFilesManager {

    private File filesDir;
    
    public CitiesFilesManager(Context c) {
        // Captured once; every instance method resolves city folders against this directory.
        filesDir = c.getFilesDir();
    }

    public static File getEventAdFile(Context c, Integer eventId) {
    	String fileName = "eventad_" + eventId;
    	return new File(getCurrentCityFilesDir(c), fileName);
    }

    public static File getPlaceAdFile(Context c, Integer placeId) {
    	String fileName = "placead_" + placeId;
    	return new File(getCurrentCityFilesDir(c), fileName);
    }

    public static File getCurrentCityFilesDir(Context c) {
    	// Only builds the path; this folder is created by createCity, not here.
    	return new File(c.getFilesDir(), "city_" + PreferencesTool.getCurrentCity(c));
    }

    public static File getEventImageThumbnail(Context c, Event event) {
    	return new File(getCurrentCityFilesDir(c), "event_thumb_" + extractFileName(event.getImage()));
    }

    public static File getPlaceImageThumbnail(Context c, Place place) {
    	return new File(getCurrentCityFilesDir(c), "place_thumb_" + extractFileName(place.getImage()));
    }

    public static File getNewsImageThumbnail(Context c, News news) {
    	return new File(getCurrentCityFilesDir(c), "news_thumb_" + extractFileName(news.getImage()));
    }

    public static File getPlaceImage(Context c, Place place) {
    	return new File(getCurrentCityFilesDir(c), "place_" + extractFileName(place.getImage()));
    }

    public static File getRemarkablePlaceImageThumbnail(Context c, RemarkablePlace place) {
    	// Remarkable-place files go in the visits subfolder and use only the place's first image.
    	// The "place_thumb_" prefix is the same one getPlaceImageThumbnail uses, but the folder is
    	// different, so the two do not clash.
    	return new File(getCurrentCityVisitsDir(c), "place_thumb_" + extractFileName(place.getImage(0)));
    }

    public static File getRemarkablePlaceImage(Context c, RemarkablePlace place) {
    	return new File(getCurrentCityVisitsDir(c), "slide_" + extractFileName(place.getImage(0)));
    }

    public static File getCurrentCityVisitsDir(Context c) {
    	File visitsDir = new File(getCurrentCityFilesDir(c), "visits");
    	// mkdir creates only this last level, so the city folder must already exist (for example
    	// from createCity). Otherwise the returned folder still does not exist.
    	if (! visitsDir.exists()) {
    		visitsDir.mkdir();
    	}
    	return visitsDir;
    }

    private static String extractFileName(String URL) {
        if (URL == null) {
            URL = "";
        }
        else {
            int lastIndex = URL.lastIndexOf("/");
            if (lastIndex >= 0 && lastIndex+1 != URL.length()) {
                URL = URL.substring(lastIndex+1);
            }
        }

        return URL;
    }
    
    @Deprecated
    public File getFilesDir(int cityId) {
        return new File(filesDir, "city_"+cityId);
    }

    public void deleteCity(int cityID) {
        Log.d(Constants.TAG, "CITY DELETED FILES : " + cityID);
        File cityDir = new File(filesDir, "city_"+cityID);
        if (cityDir.exists()) {
            rmdir(cityDir);
        }
    }

    private void clearDir(File dir) {
        String[] content = dir.list();
        // The directory must exist, because File.list() returns null for a missing directory.
        for (String file : content) {
            File f = new File(dir, file);
            // Subfolders and their contents are left in place; only files at this level are
            // deleted.
            if (f.isDirectory()) {
                //Do nothing
            }
            else {
                f.delete();
            }
        }
    }

    public void createCity(int cityID) {
        File cityDir = new File(filesDir, "city_"+cityID);
        // Each level is checked separately, so calling this again for an existing city is harmless
        // and recreates any missing subfolder.
        if (! cityDir.exists()) {
            cityDir.mkdir();
        }
        File slideshowDir = new File(cityDir, "slideshow");
        if (! slideshowDir.exists()) {
            slideshowDir.mkdir();
        }
        File visitsDir = new File(cityDir, "visits");
        if (! visitsDir.exists()) {
            visitsDir.mkdir();
        }
    }
    
    public void clearVisits(int cityId) {
        File dir = new File(getFilesDir(cityId), "visits");
        clearDir(dir);
    }
    
    /**
     * Depth-first: each folder is emptied before it is deleted, because File.delete removes only
     * empty folders.
     */
    private void rmdir(File dir) {
        String[] content = dir.list();
        for (String file : content) {
            File f = new File(dir, file);
            if (f.isDirectory()) {
                rmdir(f);
            }
            else {
                f.delete();
            }
        }
        dir.delete();
    }
}
