package be.lorrifen.letsgo.utils;

import android.content.Context;

import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.tools.Downloader;
import be.lorrifen.tools.dlcallback.ErrorCallback;
import be.lorrifen.tools.dlcallback.FileFinishedCallback;

import java.io.File;

/**
 * Builds paths under the app's private files directory; the getters only give paths and never
 * check that the file exists.
 */
public class GlobalFileManager {

	/**
	 * Return a file for the city logo (either flag for communes, either icon for provinces or country).<br />
	 * The file is NOT the real file, just the "path object" of the file (the file may exists or may not).
	 * @param context the Android context
	 * @param cityid the id of the city
	 * @return the file object that may exist for the city logo
	 */
	public static File getCityLogoFile(Context context,int cityid) {
		return new File(getCityLogoDir(context), getCityLogoFilename(cityid));
	}
	public static String getCityLogoFilename(int cityId) {
		return cityId+".png";
	}
	public static File getCityLogoDir(Context context) {
		return getDirAndEnsureExistence(context, "logos");
	}
	
	/**
	 * Return a file for the flag of a specific country.<br>
	 * The file is NOT the real file, just the "path object" of the file (the file may exist or may not).
	 * @param context the Android context
	 * @param countryid the id of the country
	 * @return the file object of the country flag
	 */
	public static File getCountryFlagFile(Context context,int countryid) {
		return new File(getCountryFlagDir(context), getCountryFlagFilename(countryid));
	}
	public static String getCountryFlagFilename(int countryId) {
		return countryId+".png";
	}
	public static File getCountryFlagDir(Context context) {
		return getDirAndEnsureExistence(context, "countryflag");
	}
	
	/**
	 * Return a file for the flag of a specific region of a country.<br>
	 * The file is NOT the real file, just the "path object" of the file (the file may exist or may not).
	 * @param context the Android context
	 * @param countryid the id of the country
	 * @param regionid the id of the region
	 * @return the file object of the region flag
	 */
	public static File getRegionFlagFile(Context context,int countryid, int regionid) {
		// Reuses the country filename helper; both produce the same id plus ".png" name.
		return new File(getRegionFlagDir(context, countryid), getCountryFlagFilename(regionid));
	}
	public static String getRegionFlagFilename(int regionid) {
		return regionid+".png";
	}
	public static File getRegionFlagDir( Context context,int countryId) {
		// Each country gets its own subdirectory, so region ids only need to be unique within one
		// country.
		return getDirAndEnsureExistence(context, "regionflag/"+countryId);
	}
	
	/**
	 * Creates the directory and any missing parents. Returns null when creation fails or the path
	 * already exists as a plain file.
	 */
	private static File getDirAndEnsureExistence(Context context, String path) {
		File dir = new File(getFilesDir(context), path);
		if (!dir.exists() || !dir.isDirectory() ) {
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					dir = null;
				}
			} else {
				dir = null;
			}
		}
		return dir;
	}
	
	private static File getFilesDir(Context context) {
		return context.getFilesDir();
	}
	
	/**
	 * Returns false and starts nothing when the city has no flag URL (null or empty). Either
	 * callback may be null, in which case it is left unset.
	 */
	public static boolean downloadCityLogo(City city,Context context, FileFinishedCallback fileFinishedCallback, ErrorCallback errorCallback) {
		boolean started = false;
		if (city.getFlag() != null && !city.getFlag().equals("")) {
			
			Downloader dl = new Downloader(context);
			dl.setDestination(Downloader.DEST_CUSTOM_DIR);
			dl.setCustomDestination(GlobalFileManager.getCityLogoDir(context));
			dl.getFile(city.getFlag(), GlobalFileManager.getCityLogoFilename(city.getId()));
			// Callbacks are attached before execute() so they are in place when the download
			// starts.
			if (fileFinishedCallback != null) {
				dl.setFileFinishedCallback(fileFinishedCallback);
			}
			if (errorCallback != null) {
				dl.setErrorCallback(errorCallback);
			}
			dl.execute();
			started = true;
		}	
		return started;
	}
}
