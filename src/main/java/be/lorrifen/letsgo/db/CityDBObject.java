/*
 * Stores cities, regions and countries in their own SQLite database and converts rows to and from
 * the City, Country and Region objects. CityDBOpener creates the schema and handles upgrades.
 * open() must run before any query or insert, because the database field stays null until then.
 * The insert methods turn objects into ContentValues. The query methods build WHERE strings and
 * pass them to the read() overloads, which call SQLiteDatabase.query. The transaction helpers let
 * callers group many inserts, for example clearCitiesRegionsCountries followed by a batch of
 * inserts.
 */
package be.lorrifen.letsgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.db.dataobjects.Country;
import be.lorrifen.letsgo.db.dataobjects.Region;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.misc.PreferencesTool;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CityDBObject {
	
	/**
	 * Passed to CityDBOpener as the schema version; raising it makes SQLiteOpenHelper call
	 * onUpgrade, which wipes every table when the stored version is below 6.
	 */
	public static final int BASE_VERSION = 6;
	
	public String	BASENAME= "letsgo_cities";

	private CityDBOpener opener;
	private SQLiteDatabase db;
	private boolean isOpen = false;
	
	public CityDBObject(Context context){
		opener = new CityDBOpener(context, BASENAME, null, BASE_VERSION);
	}
	
	/**
	 * Reads each column by name through the DBObject helpers, so column order does not matter.
	 * Dates are stored as epoch milliseconds, so a stored 0 (what insert writes for a null date)
	 * comes back as Date(0) rather than null.
	 */
	public static City cityCursorToData(Cursor cr) {
		City city = new City(DBObject.getI(cr, "_id"), DBObject.getS(cr, "name"));
		city.setAddress(DBObject.getS(cr, "address"));
		city.setLat(DBObject.getD(cr, "lat"));
		city.setLng(DBObject.getD(cr, "lng"));
		city.setRadius(DBObject.getI(cr, "radius"));
		city.parseVillages(DBObject.getS(cr, "villages"));
		city.setRegion(DBObject.getI(cr, "region"));
		city.setCountry(DBObject.getI(cr, "country"));
		city.setFlag(DBObject.getS(cr, "flag"));
		city.setCertificationDate(new Date(DBObject.getL(cr, "certificationDate")));
		city.setCreationDate(new Date(DBObject.getL(cr, "creationDate")));
		city.setCertificationLevel(DBObject.getI(cr, "level"));
		return city;
		
	}
	
	public static Country countryCursorToData(Cursor cr) {
		Country country = new Country(DBObject.getI(cr, "_id"), DBObject.getS(cr, "name"), DBObject.getS(cr, "flag"), DBObject.getI(cr, "regionCount"), DBObject.getI(cr, "cityCount"));
		country.setRegionName(DBObject.getS(cr, "regionName"));
		return country;
	}
	
	public static Region regionCursorToData(Cursor cr) {
		return new Region(DBObject.getI(cr, "_id"), DBObject.getI(cr, "country"), DBObject.getS(cr, "name"), DBObject.getS(cr, "flag"), DBObject.getI(cr, "cityCount"));
	}
	
	/**
	 * Resolves the city id saved in preferences into coordinates through getCityCoords.
	 */
	public static LatLng getCurrentCityCoords(Context c) {
		return getCityCoords(c, PreferencesTool.getCurrentCity(c));
	}
	
	/**
	 * Uses a short-lived instance of its own that it opens and closes around the lookup; an
	 * unknown id gives LatLng(0, 0) rather than null.
	 */
	public static LatLng getCityCoords(Context c, int id) {
		CityDBObject db = new CityDBObject(c);
		db.open();
		City city = db.getCity(id);
		db.close();
		return (city==null)? new LatLng(0, 0) : city.getLatLng(); 
	}
	
	/**
	 * Returns the same zoom level whatever the context or city.
	 */
	public static float getCurrentCityMapZoom(Context c) {
		return 14.0f;
	}
	
	/**
	 * The writable database is fetched only while the field is null; later calls just set the flag
	 * again.
	 */
	public void open() {
		if(db==null)
			db = opener.getWritableDatabase();
		isOpen = true;
	}
	
	/**
	 * Clearing the flag makes DBLoader.getCityDB replace this instance with a newly opened one on
	 * its next call.
	 */
	public void close() {
		isOpen = false;
		db.close();
	}
	
	public SQLiteDatabase getDB() {
		return db;
	}
	
	/**
	 * Only the cities table is dropped; onCreate then rebuilds it, while regions and countries
	 * keep their rows because their CREATE statements use IF NOT EXISTS.
	 */
	public void clear() {
		db.execSQL("DROP TABLE IF EXISTS cities");
		opener.onCreate(db);
	}
	
	/**
	 * Removes every row but keeps the three table definitions, unlike clear().
	 */
	public void clearCitiesRegionsCountries() {
		db.execSQL("DELETE FROM cities");
		db.execSQL("DELETE FROM regions");
		db.execSQL("DELETE FROM countries");
	}
	/**
	 * The null nullColumnHack is fine here because every insert below puts at least one value.
	 * SQLiteDatabase.insert reports failure by returning -1, and that result is discarded here.
	 */
	public void insert(String table, ContentValues values) {
		db.insert(table, null, values);
	}
	
	public void insert(City city) {
		ContentValues values = new ContentValues();
		values.put("_id", city.getId());
		values.put("name", city.getName());
		values.put("address", city.getAddress());
		values.put("lat", city.getLat());
		values.put("lng", city.getLng());
		values.put("radius", city.getRadius());
		values.put("villages", city.getFormattedVillages());
		values.put("country", city.getCountry());
		values.put("region", city.getRegion());
		values.put("flag", city.getFlag());
		// A missing date is stored as 0, which cityCursorToData later reads back as the epoch.
		values.put("certificationDate", (city.getCertificationDate()!=null)? city.getCertificationDate().getTime() : 0);
		values.put("creationDate", (city.getCreationDate()!=null)? city.getCreationDate().getTime() : 0);
		values.put("level", city.getCertificationLevel());
		
		insert("cities", values);
	}
	
	public void insert(Country country) {
		ContentValues values = new ContentValues();
		values.put("_id", country.getId());
		values.put("name", country.getName());
		values.put("flag", country.getFlag());
		values.put("regionCount", country.getRegionCount());
		values.put("cityCount", country.getCityCount());
		values.put("regionName", country.getRegionName());
		insert("countries", values);
	}
	
	public void insert(Region region) {
		ContentValues values = new ContentValues();
		values.put("_id", region.getId());
		values.put("name", region.getName());
		values.put("flag", region.getFlag());
		values.put("country", region.getCountry());
		values.put("cityCount", region.getCityCount());
		insert("regions", values);
	}
	
	
	/**
	 * The id is an int, so concatenating it into the WHERE clause needs no quoting. Only the first
	 * matching row is used, and no match returns null.
	 */
	public City getCity(int _id) {
		Cursor cr = read("cities", "_id="+_id);
		City city = (cr.moveToNext())? cityCursorToData(cr) : null;
		cr.close();
		return city;
	}
	
	public City getCurrentCity(Context c) {
		return getCity(PreferencesTool.getCurrentCity(c));
	}
	
	public List<ListAdaptable> getCountries() {
		List<ListAdaptable> result = new ArrayList<ListAdaptable>();
		Cursor cr = read("countries", null);
		while(cr.moveToNext())
			result.add(countryCursorToData(cr));
		cr.close();
		return result;
	}
	
	public int countCountries() {
		Cursor cr = read("countries", null);
		int count = cr.getCount();
		cr.close();
		return count;
	}
	
	public List<ListAdaptable> getCountries(String _name) {
		List<ListAdaptable> result = new ArrayList<ListAdaptable>();
		// sqlEscapeString quotes the whole pattern. The surrounding % signs make it a substring
		// match, for example "bel" becomes '%bel%'.
		Cursor cr = read("countries", "name LIKE "+DatabaseUtils.sqlEscapeString("%"+_name+"%"));
		while(cr.moveToNext())
			result.add(countryCursorToData(cr));
		return result;
	}
	
	public Cursor getCountryCursor() {
		return read("countries", null);
	}
	
	public List<ListAdaptable> getCities(int _country) {
		Cursor cr = read("cities", "country="+_country, "name");
		List<ListAdaptable> result = new ArrayList<ListAdaptable>();
		while(cr.moveToNext())
			result.add(cityCursorToData(cr));
		return result;
	}
	
	/**
	 * Matches the level exactly, so level 0 here returns the cities that the "level > 0" queries
	 * below leave out.
	 */
	public List<ListAdaptable> getCities(int _country, int _level) {
		Cursor cr = read("cities", "country="+_country+" AND level="+_level, "name");
		List<ListAdaptable> result = new ArrayList<ListAdaptable>();
		while(cr.moveToNext())
			result.add(cityCursorToData(cr));
		return result;
	}
	
	public Cursor getCitiesCursor(int _country) {
		// Lists only cities with a level above 0 in the given country, sorted by name.
		return read("cities", "country="+_country+" AND level > 0", "name");
	}
	
	public Cursor searchCitiesCursor(String _keyword) {
		Cursor cursor;
		// A null or empty keyword returns every city with a level above 0, with no ORDER BY.
		// Otherwise the keyword is a substring match on the name, sorted by name.
		if(_keyword==null || _keyword.isEmpty()) {
			cursor = read("cities", "level > 0");
		}
		else {
			cursor = read("cities", "name LIKE "+DatabaseUtils.sqlEscapeString("%"+_keyword+"%")+" AND level > 0", "name");
		}
		return cursor;
	}
	
	public List<ListAdaptable> getCities(int _country, String _keyword) {
		// One escaped pattern is used against both the villages text and the name, so a city is
		// found either by its own name or by a village stored in its villages string.
		String pattern = DatabaseUtils.sqlEscapeString("%"+_keyword+"%");
		Cursor cr = read("cities", "country="+_country+" AND (villages LIKE "+pattern+" OR name LIKE "+pattern+") AND level > 0", "name");
		List<ListAdaptable> result = new ArrayList<ListAdaptable>();
		while(cr.moveToNext()) {
			result.add(cityCursorToData(cr));
		}
			
		return result;
	}
	
	public List<Region> getRegions(int _country) {
		List<Region> result = new ArrayList<Region>();
		Cursor cr = read("regions", "country="+_country);
		while(cr.moveToNext()) {
			result.add(regionCursorToData(cr));
		}
		return result;
	}
	
	public Country getCountry(int _id) {
		Cursor cr = read("countries", "_id="+_id);
		return (cr.moveToNext())? countryCursorToData(cr) : null;
	}
	
	public Region getRegion(int _country, int _id) {
		// The regions table has no primary key, so both the id and the country are used to pick
		// the row.
		Cursor cr = read("regions" , "_id="+_id+" AND country="+_country);
		return (cr.moveToNext())? regionCursorToData(cr) : null;
	}
	
	public boolean hasAtLeastOneCountry() {
		Cursor cr = read("countries", null);
		return cr.getCount() > 0;
	}
	
	public boolean hasAtLeastOneRegion() {
		Cursor cr = read("regions", null);
		return cr.getCount() > 0;
	}
	
	/**
	 * A null column list selects every column, which the cursor converters need.
	 */
	public Cursor read(String table, String where, String order, String limit) {
		return db.query(table, null, where, null, null, null, order, limit);
	}
	
	public Cursor read(String table, String where, String order) {
		return db.query(table, null, where, null, null, null,order);
	}
	
	public Cursor read(String table, String where) {
		return read(table, where, null);
	}
	
	/**
	 * Every begin must be followed by validateTransactions or cancelTransactions. Cancelling ends
	 * without setTransactionSuccessful, so everything written since begin is rolled back.
	 */
	public void beginTransactions() {
		db.beginTransaction();
	}
	
	public void cancelTransactions() {
		db.endTransaction();
	}
	
	public void validateTransactions() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Reflects only the calls to open() and close(), not the state of the underlying SQLite
	 * connection.
	 */
	public boolean isOpen() {
		return isOpen;
	}
	

}
