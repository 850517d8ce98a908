/*
 * Wraps the app's default SharedPreferences in typed getters and setters for the chosen country,
 * region and city, the logged-in user's identity, notification switches and several freshness
 * timestamps. Every write opens its own editor and calls commit(), so each setter has written its
 * value before it returns. Per-city values use keys made by appending the city number to a fixed
 * prefix. Freshness checks add a fixed validity delay to a stored time and compare the sum with
 * the current clock to decide whether a download can be skipped. logout() and
 * clearDataTimestamps() remove fixed groups of keys, while clear() wipes everything.
 */
package be.lorrifen.letsgo.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class PreferencesTool {
	/**
	 * One hour, like its siblings: the city list is downloaded again only once it is older.
	 */
	private static final long CITIES_VALIDITY_DELAY = 60 * 60 * 1000; // in milliseconds
	/**
	 * Freshness window for each city's data; the login check below reuses this same hour.
	 */
	private static final long UPDATE_VALIDITY_DELAY = 60 * 60 * 1000; // -- //
	private static final long LOGIN_VALIDITY_DELAY = UPDATE_VALIDITY_DELAY;
	/**
	 * Ten minutes in milliseconds (10 × 60 × 1000 = 600000), used for the recent-items timestamp
	 * instead of an hour.
	 */
	private static final long RECENT_VALIDITY_DELAY = 10 * 60 * 1000;

	/**
	 * Fetched once per instance and shared by every accessor; the static helpers below build a
	 * fresh instance for each call.
	 */
	private SharedPreferences preferences;

	public PreferencesTool(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Static shortcuts for callers that only hold a Context; each creates a throwaway instance to
	 * read one value.
	 */
	public static int getCurrentCity(Context context) {
		return new PreferencesTool(context).getCurrentCity();
	}

	public static int getDefaultCity(Context context) {
		return new PreferencesTool(context).getDefaultCity();
	}

	public static boolean isCurrentCityDefaultCity(Context context) {
		return new PreferencesTool(context).isCurrentCityDefaultCity();
	}

	public int getCurrentCountry(){
		// -1 means no country has been chosen yet, the same sentinel used for region and for both
		// city keys.
		return get("country",-1);
	}

	public void setCurrentCountry(int country){
		push("country",country);
	}

	public int getCurrentRegion(){
		return get("region",-1);
	}

	public void setCurrentRegion(int region){
		push("region",region);
	}

	/**
	 * Only checks that the key exists, so a stored id of -1 still counts; logout() removes the
	 * key.
	 */
	public boolean hasUserId() {
		return preferences.contains("UID");
	}

	public boolean hasCities() {
		return preferences.getBoolean("hasCities", false);
	}

	/**
	 * The key is "hasData" followed by the city number, so city 12 uses "hasData12" and each city
	 * is tracked on its own.
	 */
	public boolean hasData(int city) {
		return preferences.getBoolean("hasData" + city, false);
	}

	public void setHasData(int city, boolean hasData) {
		preferences.edit().putBoolean("hasData" + city, hasData).commit();
	}

	public void setHasCities(boolean hasData) {
		preferences.edit().putBoolean("hasCities", hasData).commit();
	}

	public int getDefaultCity() {
		return preferences.getInt("defaultCity", -1);
	}

	public void setDefaultCity(int city) {
		preferences.edit().putInt("defaultCity", city).commit();
	}

	public int getCurrentCity() {
		return preferences.getInt("currentCity", -1);
	}

	public void setCurrentCity(int city) {
		preferences.edit().putInt("currentCity", city).commit();
	}

	public int getSavedOldActual() {
		return preferences.getInt("savedActual", -1);
	}

	public void setSavedOldActuel(int city) {
		preferences.edit().putInt("savedActual", city).commit();
	}

	/**
	 * Any negative value, including the -1 default, counts as having no default city.
	 */
	public boolean hasDefaultCity() {
		return getDefaultCity() > -1;
	}

	/**
	 * When neither city has been set, both read -1, so this returns true.
	 */
	public boolean isCurrentCityDefaultCity() {
		return getCurrentCity() == getDefaultCity();
	}

	public boolean isDefaultCity(int city) {
		return getDefaultCity() == city;
	}

	// User login details
	public int getUserId() {
		// UID is stored as an int by setUserId and must be read back the same way, because
		// SharedPreferences throws ClassCastException when a key is read as a different type than
		// it was stored.
		return get("UID", -1);
	}

	public void setUserId(int id) {
		push("UID", id);
	}

	public String getToken() {
		return get("TOKEN", "");
	}

	public void setToken(String token) {
		push("TOKEN", token);
	}

	public String getRealName() {
		return get("REALNAME", "");
	}

	public void setRealName(String realName) {
		push("REALNAME", realName);
	}

	public String getUserName() {
		return get("USERNAME", "");
	}

	public void setUserName(String userName) {
		push("USERNAME", userName);
	}

	public void setLastLoginTime(long ts) {
		push("LASTLOGIN", ts);
	}

	public void setCityListLastUpdateTime(long ts) {
		push("cityListLastUpdate", ts);
	}

	public boolean hasCityListUpdatedRecently() {
		long now = Calendar.getInstance().getTimeInMillis();
		// The 0l literal selects the long overload of get; a plain 0 would pick the int overload
		// and fail on this long-valued key. With nothing stored, 0 plus one hour is long past, so
		// the result is false.
		return get("cityListLastUpdate", 0l) + CITIES_VALIDITY_DELAY > now;
	}

	public boolean hasUpdatedRecently(int city) {
		long now = Calendar.getInstance().getTimeInMillis();
		// Same test per city under "lastUpdate" plus the number: a stored 1000000 with the 3600000
		// delay counts as fresh until now reaches 4600000.
		return get("lastUpdate" + city, 0l) + UPDATE_VALIDITY_DELAY > now;
	}

	public void setLastUpdateTime(int city, long ts) {
		push("lastUpdate" + city, ts);
	}

	public static final String KEY_RECENT_DELAY = "KEY_RECENT_DELAY";

	public boolean hasRecentUpdatedRecently() {
		long now = Calendar.getInstance().getTimeInMillis();
		return get(KEY_RECENT_DELAY, 0l) + RECENT_VALIDITY_DELAY > now;
	}

	public void setLastRecentUpdateTime(long ts) {
		push(KEY_RECENT_DELAY, ts);
	}

	public boolean hasLoginCheckRecently() {
		long now = Calendar.getInstance().getTimeInMillis();
		// logout removes LASTLOGIN, so this is false right after logging out.
		return get("LASTLOGIN", 0l) + LOGIN_VALIDITY_DELAY > now;
	}
	
	// Data check
	public static final String DATA_EVENTS = "events";
	public static final String DATA_EVENTS_ADS = "eventPromotions";
	public static final String DATA_PLACES = "places";
	public static final String DATA_PLACES_ADS = "placePromotions";
	public static final String DATA_NEWS = "news";
	public static final String DATA_VISITS = "remarkablePlaces";
	public static final String DATA_INFORMATIONS = "informations";
	public static final String DATA_SLIDESHOW = "slideshow";
	
	// Visits autoDownload settings
	public boolean visitsAutoDownload(int city) {
		// Off by default; the key is "visitsAutoDownload_" plus the city number.
		return preferences.getBoolean("visitsAutoDownload_" + city, false);
	}
	public void setVisitsAutoDownload(boolean active, int city) {
		preferences.edit().putBoolean("visitsAutoDownload_" + city, active).commit();
	}
	

	public void logout() {
		// The four identity keys and the login time go. Cities and data timestamps remain.
		preferences.edit().remove("REALNAME").remove("TOKEN").remove("UID").remove("USERNAME").remove("LASTLOGIN").commit();
	}

	/**
	 * The alert and reminder switches default to true, so they stay on until the user turns them
	 * off.
	 */
	public boolean hasAlertsEnabled() {
		return preferences.getBoolean("push_alert", true);
	}

	public void setAlerts(boolean enabled) {
		preferences.edit().putBoolean("push_alert", enabled).commit();
	}

	public boolean hasNotifications24h() {
		return preferences.getBoolean("notify_24h", true);
	}

	public void setNotifications24h(boolean enabled) {
		preferences.edit().putBoolean("notify_24h", enabled).commit();
	}

	public boolean hasNotifications2h() {
		return preferences.getBoolean("notify_2h", true);
	}

	public void setNotifications2h(boolean enabled) {
		preferences.edit().putBoolean("notify_2h", enabled).commit();
	}

	/**
	 * Decides whether newTimestamp, a decimal string, should replace the stored value. A null
	 * value or a missing key answers true without parsing; otherwise only a strictly larger number
	 * does. With 100 stored, "100" gives false, "101" gives true and "abc" gives false.
	 */
	public boolean isMoreRecentDataTimestamp(String key, String newTimestamp) {
		try {
			if (newTimestamp == null)
				return true;
			if (!preferences.contains(key)) {
				return true;
			} else {
				long tsLong = Long.parseLong(newTimestamp);
				long olderTs = get(key, 0l);
				if (tsLong > olderTs) {
					return true;
				}
			}
		} catch (NumberFormatException e) {
			// if anything goes wrong with the timestamp, ignore it.
			return false;
		}
		return false;
	}

	/**
	 * Stores newTimestamp as a long when the key is absent or the new value is strictly larger,
	 * and returns whether it stored it. A null or non-numeric string makes Long.parseLong throw
	 * NumberFormatException, which is caught below, so nothing is written and false is returned.
	 */
	public boolean putDataTimestamp(String key, String newTimestamp) {
		try {
			if (preferences.contains(key)) {
				long tsLong = Long.parseLong(newTimestamp);
				long olderTs = get(key, 0l);
				if (tsLong > olderTs) {
					push(key, tsLong);
				} else {
					return false;
				}
			} else {
				long tsLong = Long.parseLong(newTimestamp);
				push(key, tsLong);
			}
		} catch (NumberFormatException e) {
			// if anything goes wrong with the timestamp, ignore it.
			return false;
		}
		return true;
	}
	
	/**
	 * Dropping the eight DATA_* keys makes the next isMoreRecentDataTimestamp call treat every
	 * category as new; login details and city choices stay.
	 */
	public void clearDataTimestamps(){
		preferences.edit().remove(DATA_EVENTS)
		.remove(DATA_EVENTS_ADS)
		.remove(DATA_NEWS)
		.remove(DATA_PLACES)
		.remove(DATA_PLACES_ADS)
		.remove(DATA_VISITS)
		.remove(DATA_INFORMATIONS)
		.remove(DATA_SLIDESHOW)
		.commit();
	}
	
	/**
	 * Removes every key, including login details and the city choice, in one commit.
	 */
	public void clear() {
		preferences.edit().clear().commit();
	}

	private void push(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	private String get(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	private void push(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	private void push(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	private int get(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	private long get(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}
}
