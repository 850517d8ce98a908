/*
 * Stores and reads one city's local SQLite data (events, places, remarkable places, rides, news,
 * town information, favourites, votes, recent items, promotions and slideshow images) and turns
 * cursor rows into data objects and back. Callers build an instance per city, call open() before
 * any other instance method, and use the insert, push and clear methods to refill tables and the
 * getters to read them back. Rows are matched by column name through the static
 * getS/getI/getD/getDate helpers, so the insert methods and the cursor-to-object methods must use
 * the same column names. Bulk writers and readers wrap their work in
 * beginTransactions/validateTransactions, while other methods run directly on the shared db
 * handle.
 */
package be.lorrifen.letsgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;

import be.lorrifen.letsgo.db.dataobjects.Ad;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.GlobalInformation;
import be.lorrifen.letsgo.db.dataobjects.ItemCategory;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.db.dataobjects.RideData;
import be.lorrifen.letsgo.db.dataobjects.Schedule;
import be.lorrifen.letsgo.list.ListAdaptable;
import be.lorrifen.letsgo.misc.PreferencesTool;
import be.lorrifen.letsgo.section.enums.MyTownSection;
import be.lorrifen.tools.DateTimeUtilities;
import be.lorrifen.tools.MapUtilities;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Wraps a single SQLiteDatabase handle obtained from a DBOpener, with one database name per city
 * id.
 */
public class DBObject {

	/**
	 * Prefix of every per-city database name; the city id is appended to it in the constructor.
	 */
	public static final String NAME = "letsgo_";
	/**
	 * Schema version passed to the opener with every database this class opens.
	 */
	public static final int BASE_VERSION = 38;
	
	/**
	 * Null until open() is called; every instance method other than open and getContext uses it
	 * directly.
	 */
	private SQLiteDatabase db;
	/**
	 * Placeholder that the constructor always replaces with NAME plus the city id.
	 */
	private String BASENAME = "letsgo_NO";
	private DBOpener opener;
	private Context context;
	
	
	
	/**
	 * Builds the name from the city id, so city 7 uses the database letsgo_7 and cities never
	 * share rows; the database is not opened until open() is called.
	 */
	public DBObject(Context c, int cityID) {
		BASENAME = NAME+cityID;
		this.opener = new DBOpener(c,BASENAME,null,BASE_VERSION);
		context = c;
	}	

	
	/**
	 * Uses the city stored in preferences, so the result follows whichever city the user last
	 * selected; the caller still has to call open().
	 */
	public static DBObject getCurrentCityDB(Context c) {
		return new DBObject(c,PreferencesTool.getCurrentCity(c));
	}
	
	/**
	 * Maps the current row of an events cursor to an Event; the cursor must already be on a row
	 * and contain every column named here, as the table read by read("events", ...) does. Dates
	 * come back from stored epoch milliseconds, and a missing location comes back as 0,0 because
	 * insert stores it that way.
	 */
	public static Event eventCursorToEventData(Cursor cr) {
		Event ev = new Event(
				getI(cr,"_id"),
				getS(cr,"title"),
				getDate(cr,"startDate"),
				getDate(cr,"endDate"),
				getS(cr,"image"),
				getS(cr,"linkedLocation"),
				getI(cr,"hashTag"),
				getS(cr,"author"),
				getI(cr,"category_1"));
		ev.setAddress(getS(cr,"address"));
		ev.setDescription(getS(cr,"description"));
		ev.setInformation(getS(cr,"information"));
		ev.setCoordinates(getD(cr,"lat"),getD(cr,"lng"));
		ev.setCategory_2(getI(cr,"category_2"));
		// Prices are read as doubles and narrowed to float, matching the float getters used by
		// insert(Event).
		ev.setAdultPrice((float)getD(cr,"adultPrice"));
		ev.setChildPrice((float)getD(cr,"childPrice"));
		ev.setContactMail(getS(cr,"contactMail"));
		ev.setContactPhone(getS(cr,"contactPhone"));
		ev.setPriceInfo(getS(cr,"priceInfo"));
				
		return ev;
	}
	
	/**
	 * Rebuilds a GlobalInformation from a global_informations row; both the table's own _id
	 * (setDBId) and the separate id column are kept, since getGlobalInformation looks rows up by
	 * _id.
	 */
	public static GlobalInformation informationCursorToData(Cursor cr) {

		GlobalInformation info = new GlobalInformation(getI(cr,"type"));
		info.setAddress(getS(cr,"address"));
		info.setComposition(getS(cr,"composition"));
		info.setEmail(getS(cr,"email"));
		info.setId(getI(cr,"id"));
		info.setDBId(getI(cr,"_id"));
		info.setImage(getS(cr,"image"));
		info.setInformations(getS(cr,"informations"));
		info.setName(getS(cr,"name"));
		info.setPhone(getS(cr,"phone"));
		info.setSchedule(getS(cr,"schedule"));
		info.setScheduleInfo(getS(cr,"schedule_info"));
		info.setTitle(getS(cr,"title"));
		info.setWebsite(getS(cr,"website"));
		info.setCoordinates(getD(cr,"lat"),getD(cr,"lng"));
		
		return info;
		
	}
	
	/**
	 * Rebuilds a RemarkablePlace; images sit in numbered columns image_1 to image_MAX_IMAGES and
	 * are stored at zero-based positions, so column image_1 becomes image 0.
	 */
	public static RemarkablePlace remarkablePlaceCursorToData(Cursor cr) {
		RemarkablePlace rp = new RemarkablePlace(getS(cr,"name"), 
							getI(cr,"_id"), 
							getI(cr,"hashTag"), 
							getS(cr,"pitch"), 
							getI(cr,"comments"), 
							getI(cr,"category"));
				rp.setHistorical(getS(cr,"historical"));
				rp.setInformation(getS(cr,"information"));
				rp.setAddress(getS(cr,"address"));
				rp.setCoordinates(getD(cr,"lat"),getD(cr,"lng"));
				
				for (int i=0;i<RemarkablePlace.MAX_IMAGES;i++)
					rp.setImage(getS(cr,"image_"+(i+1)),i);
				

		return rp;
	}
	
	/**
	 * Rebuilds a RideData whose files sit in columns file_1 to file_MAX_RIDES, loaded into
	 * zero-based slots in the same way.
	 */
	public static RideData rideCursorToData(Cursor cr) {
		RideData data = new RideData(
				getS(cr,"name"),
				getI(cr,"_id"));
			for (int i=0;i<RideData.MAX_RIDES;i++)
				data.setFile(i, getS(cr,"file_"+(i+1)));
			data.setDescription(getS(cr,"description"));
			
		return data;
	}

	/**
	 * Rebuilds a Place without its weekly schedule; the text column schedule goes to
	 * setOldFormatSchedule, and the structured schedule from places_schedules is added only by
	 * getPlaceForId and getPlaceForHashTag.
	 */
	public static Place placeCursorToData(Cursor cr) {
		Place place = new Place(getS(cr,"name"),
				getS(cr,"image"),
				getS(cr,"author"),
				getI(cr,"_id"),
				getI(cr,"category_1"),
				getI(cr,"category_2"),
				getI(cr,"category_3"),
				getI(cr,"hashTag"));
			place.setAddress(getS(cr,"address"));
			place.setDescription(getS(cr,"description"));
			place.setInformation(getS(cr,"information"));
			place.setOldFormatSchedule(getS(cr,"schedule"));
			place.setScheduleInfo(getS(cr,"schedule_info"));
			place.setCoordinates(getD(cr,"lat"),getD(cr,"lng"));
			place.setContactMail(getS(cr,"mail"));
			place.setContactPhone(getS(cr,"phone"));
			place.setWebsite(getS(cr,"website"));
			

		return place;
	}

	
	/**
	 * Rebuilds a News item, with its date read back from the epoch milliseconds written by
	 * insert(News).
	 */
	public static News newsCursorToObject(Cursor cr) {		
		News data =  new News(
				getS(cr,"title"),
				getS(cr,"image"),
				getI(cr,"_id"),
				getDate(cr,"date"),
				getI(cr,"position"),
				getI(cr,"category")
				);
		data.setDescription(getS(cr,"description"));
		data.setHashTag(getI(cr,"hashTag"));
		data.setHeadline(getI(cr,"headline"));
		data.setHeadlinePos(getI(cr,"headline_pos"));
		return data;
	}
	
	/**
	 * The column helpers look columns up by name on each call, so they work on any query that
	 * selects the named column, including the aliased joins in the promotion queries.
	 */
	public static String getS(Cursor cr, String col)  {
		return cr.getString(cr.getColumnIndex(col));
	}
	public static int getI(Cursor cr, String col)  {
		return cr.getInt(cr.getColumnIndex(col));
	}
	public static long getL(Cursor cr, String col)  {
		return cr.getLong(cr.getColumnIndex(col));
	}
	/**
	 * Dates are stored as epoch milliseconds, so a stored 0 gives the start of the epoch rather
	 * than null.
	 */
	public static Date getDate(Cursor cr, String col) {
		return new Date(cr.getLong(cr.getColumnIndex(col)));
	}
	public static double getD(Cursor cr, String col) {
		return cr.getDouble(cr.getColumnIndex(col));
	}
	/**
	 * Any stored value above zero counts as true, which matches the 1 and 0 written by the vote
	 * methods.
	 */
	public static boolean getB(Cursor cr, String col) {
		return cr.getInt(cr.getColumnIndex(col))>0;
	}
		
	public Context getContext() { return context; }
	
	/**
	 * Opens lazily and only once; later calls reuse the same handle, so several callers can call
	 * open() without creating extra connections.
	 */
	public void open() {
		if (db==null) {
			db = opener.getWritableDatabase();
		}
	}
	
	public void close()  {
		db.close();
	}
	
	
	public SQLiteDatabase getDB() {
		return db;
	}
	
	/**
	 * Drops every listed table and then runs the opener's onCreate on the same connection, all
	 * inside one transaction so the drops and the onCreate step commit together.
	 */
	public void clear() {
		beginTransactions();
		db.execSQL("DROP TABLE IF EXISTS events");
		db.execSQL("DROP TABLE IF EXISTS events_fav");
		db.execSQL("DROP TABLE IF EXISTS events_cat");
		db.execSQL("DROP TABLE IF EXISTS events_promoted");
		
		db.execSQL("DROP TABLE IF EXISTS places");
		db.execSQL("DROP TABLE IF EXISTS places_fav");
		db.execSQL("DROP TABLE IF EXISTS places_cat");
		db.execSQL("DROP TABLE IF EXISTS places_promoted");

		db.execSQL("DROP TABLE IF EXISTS news");
		db.execSQL("DROP TABLE IF EXISTS news_cat");
		db.execSQL("DROP TABLE IF EXISTS slideshow");

		db.execSQL("DROP TABLE IF EXISTS remarkable_places");
		db.execSQL("DROP TABLE IF EXISTS remarkable_comments_votes");
		db.execSQL("DROP TABLE IF EXISTS event_votes");
		db.execSQL("DROP TABLE IF EXISTS place_votes");
		db.execSQL("DROP TABLE IF EXISTS rides");

		db.execSQL("DROP TABLE IF EXISTS global_informations");
		db.execSQL("DROP TABLE IF EXISTS cms_texts");
		db.execSQL("DROP TABLE IF EXISTS recent");


	opener.onCreate(db);
	
	validateTransactions();

	}

	
	/**
	 * The clear methods only delete rows and keep the tables, and none of them starts a
	 * transaction, so a caller refilling data can wrap clear and inserts in one transaction
	 * itself.
	 */
	public void clearEvents() {
		db.execSQL("DELETE FROM events");
		db.execSQL("DELETE FROM events_cat");
	}
	
	public void clearNews() {
		db.execSQL("DELETE FROM news");
		db.execSQL("DELETE FROM news_cat");
	}
	public void clearEventPromotions() {
		db.execSQL("DELETE FROM events_promoted");
	}
	
	/**
	 * Place schedules are deleted with the places, since they are keyed by place_id and would
	 * otherwise attach to a later place with the same id.
	 */
	public void clearPlaces() {
		db.execSQL("DELETE FROM places");
		db.execSQL("DELETE FROM places_cat");
		db.execSQL("DELETE FROM places_schedules");

	}
	public void clearPlacesPromotions() {
		db.execSQL("DELETE FROM places_promoted");
	}
	
	public void clearSlideshow() {
		db.execSQL("DELETE FROM slideshow");
	}
	public void clearRemarkableAndRides() {
		db.execSQL("DELETE FROM remarkable_places");
		db.execSQL("DELETE FROM remarkable_cat");
		db.execSQL("DELETE FROM rides");
	}

	public void clearInformations() {
		db.execSQL("DELETE FROM global_informations");
	}
	
	/**
	 * Copies every Event field into an events row; start and end dates are stored as epoch
	 * milliseconds so the date-range queries can compare them as numbers.
	 */
	public void insert(Event event) {
		ContentValues values = new ContentValues();
		
		values.put("_id", event.getId());
		values.put("title", event.getName());
		values.put("startDate", event.getStartDate().getTime());
		values.put("endDate", event.getEndDate().getTime());
		values.put("linkedLocation", event.getLinkedLocation());
		values.put("image", event.getImage());
		values.put("address", event.getAddress());
		values.put("description", event.getDescription());
		values.put("information", event.getInformation());
		values.put("hashTag", event.getHashtag());
		values.put("author", event.getAuthor());
		values.put("category_1",event.getCategory_1());
		values.put("category_2",event.getCategory_2());
		values.put("adultPrice",event.getAdultPrice());
		values.put("childPrice",event.getChildPrice());
		values.put("contactMail",event.getContactMail());
		values.put("contactPhone",event.getContactPhone());
		values.put("priceInfo",event.getPriceInfo());
		// A null location is stored as 0,0 so the lat and lng columns always hold a number.
		LatLng coord = event.getCoordinates();
		if (coord!=null) {
			values.put("lat",coord.latitude);
			values.put("lng",coord.longitude);
		} else {
			values.put("lat",0);
			values.put("lng",0);
		}
		
		insert("events",values);
	}
	
	/**
	 * Inserts a place and then its schedule rows, resolving id clashes first: if the id already
	 * exists the place is stored under the negated id, so a second place with id 12 becomes -12. A
	 * positive id whose negated id is also taken is logged and not inserted at all.
	 */
	public void insert(Place place) {
		
		if (placeIdExists(place.getId())) {
			Log.w("LetsGO","Duplicate ID "+place.getId());
			// Only checked for positive ids; an incoming -12 that clashes is flipped to 12 without
			// this extra check.
			if (place.getId()>0 && placeIdExists(-place.getId())) {
				Log.e("LetsGO","TRIPLICATE ID IN PLACES/COMMUNAL PLACES. NOT INSERTED");
				return;
			}
			// The id is changed on the passed object itself, so the caller sees the stored id and
			// the schedule below is keyed by the same value.
			place.setId(-place.getId());
			Log.w("LetsGO","Duplicate ID corrected to "+place.getId());
		}
		
		if (place.getId()<0) Log.i("LetsGO","Negative ID "+place.getId());
		
		ContentValues values = new ContentValues();
		values.put("_id",place.getId());
		values.put("name",place.getName());
		values.put("image",place.getImage());
		values.put("address",place.getAddress());
		values.put("description",place.getDescription());
		values.put("information",place.getInformation());
		values.put("schedule",place.getFormattedSchedule());
		values.put("schedule_info",place.getScheduleInfo());
		values.put("hashTag",place.getHashtag());
		values.put("author",place.getAuthor());
		values.put("category_1",place.getCategory_1());
		values.put("category_2",place.getCategory_2());
		values.put("category_3",place.getCategory_3());
		values.put("mail",place.getContactMail());
		values.put("phone",place.getContactPhone());
		values.put("website",place.getWebsite());
		
		LatLng coord = place.getCoordinates();
		
		if (coord!=null) {
			values.put("lat",coord.latitude);
			values.put("lng",coord.longitude);
		} else {
			values.put("lat",0);
			values.put("lng",0);
		}
		insert("places",values);
		
		// Runs after the places row is written and uses the possibly corrected id, so schedule
		// rows follow the stored place.
		if (place.getSchedule()!=null)
			insertPlaceSchedule(place.getId(),place.getSchedule());
		
	}
	
	/**
	 * Runs a direct query with the id placed in the SQL text and closes its cursor before
	 * returning.
	 */
	private boolean placeIdExists(int id) {
		Cursor cr = getRawCursor("SELECT _id FROM places WHERE _id="+id);
		boolean exists;
		if (cr.getCount()>0) {			
			exists=true;
		} else {
			exists=false;
		}
		cr.close();
		return exists;
	}
	
	/**
	 * Writes a remarkable place with its images spread over the numbered columns image_1 to
	 * image_MAX_IMAGES, the layout remarkablePlaceCursorToData reads back.
	 */
	public void insert(RemarkablePlace place) {
		ContentValues values = new ContentValues();
		values.put("_id",place.getId());
		values.put("name",place.getName());
		values.put("address",place.getAddress());
		values.put("information",place.getInformation());
		values.put("hashTag",place.getHashtag());
		values.put("comments",place.getCommentsCount());
		values.put("category",place.getCategory());
		
		LatLng coord = place.getCoordinates();
		
		if (coord!=null) {
			values.put("lat",coord.latitude);
			values.put("lng",coord.longitude);
		} else {
			values.put("lat",0);
			values.put("lng",0);
		}
		
		values.put("pitch",place.getPitch());
		values.put("historical",place.getHistorical());
		for (int i=0;i<RemarkablePlace.MAX_IMAGES;i++)
			values.put("image_"+(i+1),place.getImage(i));
		insert("remarkable_places",values);
	}
	
	/**
	 * Unlike the other inserts, coordinates are not checked for null here, so the information
	 * object must carry coordinates before it is passed in.
	 */
	public void insert(GlobalInformation i) {

		ContentValues values = new ContentValues();
		values.put("type",i.getType());
		values.put("address",i.getAddress());
		values.put("informations",i.getInformations());
		values.put("schedule",i.getSchedule());
		values.put("schedule_info",i.getScheduleInfo());
		values.put("composition",i.getComposition());
		values.put("title",i.getTitle());
		values.put("name",i.getName());
		values.put("phone",i.getPhone());
		values.put("email",i.getEmail());
		values.put("id",i.getId());
		values.put("image",i.getImage());
		values.put("website",i.getWebsite());
		
		LatLng coords = i.getCoordinates();
		values.put("lat",coords.latitude);
		values.put("lng",coords.longitude);
		
		insert("global_informations",values);
	}
	
	public void insert(RideData ride) {
		ContentValues values = new ContentValues();
		values.put("_id",ride.getId());
		values.put("name",ride.getName());
		for (int i=0;i<RideData.MAX_RIDES;i++)
			values.put("file_"+(i+1),ride.getFile(i));
		values.put("description",ride.getDescription());
		insert("rides",values);
	}
	
	/**
	 * All typed inserts go through here; SQLiteDatabase.insert returns -1 on failure instead of
	 * throwing and that result is not read, so a rejected row such as a duplicate _id is skipped
	 * without any error reaching the caller.
	 */
	public void insert(String table, ContentValues values) {
 		db.insert(table, null,values);
		
	}
	
	public void favoriteEvent(Event e, boolean fav) {
		favoriteEvent(e.getId(),fav);
	}
	
	/**
	 * Setting a favourite adds a row and clearing it deletes every row for that id;
	 * isFavoriteEvent then reports true whenever any row exists.
	 */
	public void favoriteEvent(int id, boolean fav) {
		if (fav)
			db.execSQL("INSERT INTO events_fav (event_id) VALUES ("+id+")");
		else 
			db.execSQL("DELETE FROM events_fav WHERE event_id="+id);
	}

	public void favoritePlace(Place p, boolean fav) {
		favoritePlace(p.getId(),fav);
	}
	
	public void favoritePlace(int id, boolean fav) {
		if (fav)
			db.execSQL("INSERT INTO places_fav (place_id) VALUES ("+id+")");
		else 
			db.execSQL("DELETE FROM places_fav WHERE place_id="+id);
	}
	
	/**
	 * Category names are stored under ids from the caller; the id is what events refer to in
	 * category_1 and category_2.
	 */
	public void pushEventCategory(int id,String cat) {
		ContentValues values = new ContentValues();
		values.put("_id",id);
		values.put("name",cat);
		insert("events_cat",values);
	}
	
	public void pushPlaceCategory(int id,String cat) {
		ContentValues values = new ContentValues();
		values.put("_id",id);
		values.put("name",cat);
		insert("places_cat",values);
	}
	
	public void pushRemarkablePlaceCategory(int id, String cat) {
		ContentValues values = new ContentValues();
		values.put("_id",id);
		values.put("name",cat);
		insert("remarkable_cat",values);
	}	

	public void pushNewsCategory(int id,String cat) {
		ContentValues values = new ContentValues();
		values.put("_id",id);
		values.put("name",cat);
		insert("news_cat",values);
	}

	/**
	 * Stores the news date as epoch milliseconds; headline and headline_pos feed getHeadlineNews,
	 * position feeds getNewsCursor.
	 */
	public void insert(News news) {
		ContentValues values = new ContentValues();
		values.put("_id",news.getId());
		values.put("title",news.getTitle());
		values.put("description",news.getDescription());
		values.put("image",news.getImage());
		values.put("date",news.getDate().getTime());
		values.put("position",news.getPosition());
		values.put("hashTag",news.getHashtag());
		values.put("headline",news.getHeadline());
		values.put("headline_pos",news.getHeadlinePos());
		values.put("category",news.getCategory());
		
		insert("news",values);
	}

	/**
	 * Stores one promotion for an event; start and end are epoch milliseconds compared with the
	 * time passed to getPromotedEvents, and freq sets how many copies of the ad that method
	 * produces.
	 */
	public void insertEventAd(int id, int eventId, String image, long start, long end,
			int freq) {
		ContentValues values = new ContentValues();
		values.put("event_id",eventId);
		values.put("_id",id);
		values.put("image",image);
		values.put("startDate",start);
		values.put("endDate",end);
		values.put("frequency",freq);
		insert("events_promoted",values);
	}

	public void insertPlaceAd(int id, int placeId, String image, long start, long end,
			int freq) {
		ContentValues values = new ContentValues();
		values.put("place_id",placeId);
		values.put("_id",id);
		values.put("image",image);
		values.put("startDate",start);
		values.put("endDate",end);
		values.put("frequency",freq);
		insert("places_promoted",values);
	}

	/**
	 * Each call adds one row, so getSlideshowImages returns images in insertion order when the
	 * table has no other ordering.
	 */
	public void insertSlideshowImage(String fileName) {		
		ContentValues values = new ContentValues();
		values.put("image",fileName);
		insert("slideshow",values);
	}

	
	/**
	 * Writes one places_schedules row per opening range, with days numbered 1 to 7; a schedule
	 * with no data writes nothing, so getPlaceSchedule later returns null for that place. For
	 * example two ranges on day 1 and one on day 3 give three rows.
	 */
	public void insertPlaceSchedule(int placeId, Schedule schedule) {
		if (!schedule.hasData()) return;
		for (int i=1;i<=7;i++) {
			if (schedule.hasData(i)) {
				for (Schedule.DayRange range : schedule.getRangesForDay(i)) {
					ContentValues values=new ContentValues();
					values.put("day", i);
					values.put("start", range.getStart());
					values.put("end", range.getEnd());
					values.put("place_id", placeId);
					insert("places_schedules",values);
				}
			}
		}
	}
	
	/**
	 * Replaces the whole recent list in one transaction, so the delete and the inserts commit
	 * together and the stored order follows the list order.
	 */
	public void updateRecent(List<Integer> recent) {
		beginTransactions();
		db.execSQL("DELETE FROM recent");
		for (Integer i : recent) {
			db.execSQL("INSERT INTO recent (hashtag) VALUES ("+i+")");
		}
		validateTransactions();
	}
	
	/**
	 * Returns the stored hashtags in the order the cursor yields them; an empty table gives an
	 * empty list.
	 */
	public List<Integer> getRecent() {
		List<Integer> recent = new ArrayList<Integer>();
		Cursor cr = read("recent",null);
		while (cr.moveToNext()) {
			recent.add(getI(cr,"hashtag"));
		}
		cr.close();
		return recent;
	}
	
	/**
	 * Resolves each recent hashtag through getItemForHashtag, skipping hashtags that no longer
	 * match any row, then shuffles the result so the display order changes on each call.
	 */
	public List<ListAdaptable> getRecentItems() {
		List<ListAdaptable> recentItems = new ArrayList<ListAdaptable>();		
		beginTransactions();		
		for (Integer hashtag : getRecent()) {
			ListAdaptable item = getItemForHashtag(hashtag);
			if (item!=null) recentItems.add(item);
		}
		Collections.shuffle(recentItems);
		validateTransactions();
		return recentItems;
		
	}
	
	/**
	 * Deleting before inserting keeps at most one vote row per comment through this method, so a
	 * second vote replaces the first.
	 */
	public void voteForComment(int id, boolean vote) {
		db.execSQL("DELETE FROM remarkable_comments_votes WHERE comment_id="+id);

		ContentValues values = new ContentValues();
	
		values.put("comment_id",id);
		values.put("voted",vote?1:0);
		insert("remarkable_comments_votes",values);
	}
	
	public void voteForPlace(int id, boolean vote) {
		db.execSQL("DELETE FROM place_votes WHERE place_id="+id);

		ContentValues values = new ContentValues();
	
		values.put("place_id",id);
		values.put("voted",vote?1:0);
		insert("place_votes",values);
	}
	
	public void voteForEvent(int id, boolean vote) {
		db.execSQL("DELETE FROM event_votes WHERE event_id="+id);

		ContentValues values = new ContentValues();
	
		values.put("event_id",id);
		values.put("voted",vote?1:0);
		insert("event_votes",values);
	}
	
	/**
	 * The favourite checks rely on moveToFirst returning false for an empty result.
	 */
	public boolean isFavoriteEvent(Event e) {
		return isFavoriteEvent(e.getId());
	}

	
	public boolean isFavoriteEvent(int id) {
		Cursor cr = read("events_fav","event_id="+id);
		boolean favorite = cr.moveToFirst();
		cr.close();
		return favorite;
	}
	
	public boolean isFavoritePlace(int id) {
		Cursor cr = read("places_fav","place_id="+id);
		boolean favorite = cr.moveToFirst();
		cr.close();
		return favorite;
	}
	

	
	
	/**
	 * Reads all events ordered by start date inside a transaction and closes the cursor before the
	 * transaction ends.
	 */
	public ArrayList<Event> getAllEvents() {
		ArrayList<Event> events = new ArrayList<Event>();
		beginTransactions();
		Cursor cr = read("events",null,"startDate",null);
		while (cr.moveToNext()) {
			events.add(eventCursorToEventData(cr));
		}
		cr.close();
		validateTransactions();
		return events;
	}
	
	/**
	 * An event belongs to a category when either of its two category columns matches, so an event
	 * with categories 3 and 8 is listed under both.
	 */
	public ArrayList<ListAdaptable> getEventsForCategory(int category)  {
		ArrayList<ListAdaptable> events = new ArrayList<ListAdaptable>();
		beginTransactions();
		Cursor cr = read("events","category_1="+category+" OR category_2="+category,"startDate",null);
		while (cr.moveToNext()) 
			events.add(eventCursorToEventData(cr));
		cr.close();
		validateTransactions();
		return events;
	}

	/**
	 * Places have three category columns and any one of them can match; results are sorted by
	 * name.
	 */
	public ArrayList<ListAdaptable> getPlacesForCategory(int category)  {
		ArrayList<ListAdaptable> places = new ArrayList<ListAdaptable>();	
		beginTransactions();
		Cursor cr = read("places","category_1="+category+" OR category_2="+category+" OR category_3="+category,"name ASC",null);
		while (cr.moveToNext()) 
			places.add(placeCursorToData(cr));
		cr.close();
		validateTransactions();
		return places;
	}

	public ArrayList<ListAdaptable> getRemarkablePlacesForCategory(int category)  {
		ArrayList<ListAdaptable> places = new ArrayList<ListAdaptable>();
		beginTransactions();
		Cursor cr = read("remarkable_places","category="+category,"name ASC",null);
		while (cr.moveToNext()) 
			places.add(remarkablePlaceCursorToData(cr));
		cr.close();
		validateTransactions();
		return places;
	}

	public ArrayList<ListAdaptable> getAllPlaces()  {
		ArrayList<ListAdaptable> places = new ArrayList<ListAdaptable>();
		beginTransactions();
		Cursor cr = read("places",null,"name",null);
		while (cr.moveToNext()) 
			places.add(placeCursorToData(cr));
		cr.close();
		validateTransactions();
		return places;
	}

	/**
	 * Combines up to five events and five places, and adds up to five remarkable places only when
	 * level is above 1, so level 2 yields at most fifteen results in the order events, places,
	 * remarkable places.
	 */
	public ArrayList<ListAdaptable> searchEverything(String filter, int level) {
		ArrayList<ListAdaptable> result = new ArrayList<ListAdaptable>();
		result.addAll(searchEventName(filter,5));
		result.addAll(searchPlaceName(filter,5));
		if (level>1)
		result.addAll(searchRemarkablePlaceName(filter,5));
		return result;
	}
	
	/**
	 * The filter is bound as an argument and wrapped in % signs, so it matches anywhere in the
	 * title; SQLite LIKE ignores case for ASCII letters by default.
	 */
	public ArrayList<ListAdaptable> searchEventName(String filter, int limit) {
		ArrayList<ListAdaptable> result = new ArrayList<ListAdaptable>();
		Cursor cr = db.query("events",null,"title LIKE ?",new String[]{"%"+filter+"%"},null,null,null,String.valueOf(limit));
		while (cr.moveToNext()) {
			result.add(eventCursorToEventData(cr));
		}
		cr.close();
		return result;
	}
	public ArrayList<ListAdaptable> searchPlaceName(String filter, int limit) {
		ArrayList<ListAdaptable> result = new ArrayList<ListAdaptable>();
		Cursor cr = db.query("places",null,"name LIKE ?",new String[]{"%"+filter+"%"},null,null,null,String.valueOf(limit));
		while (cr.moveToNext()) {
			result.add(placeCursorToData(cr));
		}
		cr.close();
		return result;
	}
	
	public ArrayList<ListAdaptable> searchRemarkablePlaceName(String filter, int limit) {
		ArrayList<ListAdaptable> result = new ArrayList<ListAdaptable>();
		Cursor cr = db.query("remarkable_places",null,"name LIKE ?",new String[]{"%"+filter+"%"},null,null,null,String.valueOf(limit));
		while (cr.moveToNext()) {
			result.add(remarkablePlaceCursorToData(cr));
		}
		cr.close();
		return result;
	}
	

	/**
	 * Returns the first event with this hashtag, or null when none exists.
	 */
	public Event getEventFromHashTag(int hash) {
		Cursor cr = read("events","hashTag="+hash);
		Event event = cr.moveToNext() ? eventCursorToEventData(cr) : null;
		cr.close();
		return event;
	}
	
	/**
	 * Tries events, then places, then remarkable places, then news, and returns the first match,
	 * so a hashtag used by both an event and a place always resolves to the event; null means no
	 * table has it.
	 */
	public ListAdaptable getItemForHashtag(int hash) {
		ListAdaptable ev = getEventFromHashTag(hash);
		if (ev==null) {
			Place pl = getPlaceForHashTag(hash);
			if (pl != null) ev = pl;
			else  {
				RemarkablePlace rp = getRemarkablePlaceForHashtag(hash);
				if (rp!=null) ev = rp;
				else {
					News nw = getNewsForHashTag(hash);
					if (nw != null) ev = nw;
				}
			}
		}
		return ev;
	}
	
	/**
	 * Returns null when no event row has this id.
	 */
	public Event getEventFromId(int id) {
			Cursor cr = read("events","_id="+id);
			if (cr.moveToNext()) {
				return eventCursorToEventData(cr);
			} else return null;
	}
	
	/**
	 * Scans favourite events and keeps the earliest one that starts later than one calendar day
	 * from now; for example at 10:00 an event at 10:00 tomorrow is excluded because it is not
	 * after the limit, while one at 10:30 tomorrow qualifies. Null means none qualifies.
	 */
	public Event getNext24hEvent() {
		Event ret = null;
		Cursor cr = getFavoritedEventsCursor();
		Event ev;
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DATE, 1);
		while (cr.moveToNext()){
			ev = eventCursorToEventData(cr);
			Calendar evc = new GregorianCalendar();
			evc.setTimeInMillis(ev.getStartDate().getTime());
			// The cursor is already ordered by start date, so the first qualifying event stays
			// unless a later row starts earlier.
			if (evc.after(now)){
				if (ret==null) ret=ev;
				else if (ev.getStartDate().before(ret.getStartDate())) {
					ret = ev;
				}
			}	
		}
		
		return ret;
	}
	
	/**
	 * Same search with a two-hour limit: at 10:00, favourites starting at 11:30, 13:00 and 15:00
	 * give the 13:00 event, since 11:30 is not after 12:00.
	 */
	public Event getNext2hEvent() {
		Event ret = null;
		Cursor cr = getFavoritedEventsCursor();
		Event ev;
		Calendar now = Calendar.getInstance();
		now.add(Calendar.HOUR_OF_DAY, 2);
		while (cr.moveToNext()){
			ev = eventCursorToEventData(cr);
			Calendar evc = new GregorianCalendar();
			evc.setTimeInMillis(ev.getStartDate().getTime());
			if (evc.after(now)){
				if (ret==null) ret=ev;
				else if (ev.getStartDate().before(ret.getStartDate())) {
					ret = ev;
				}
			}	
		}
		
		return ret;
	}

	@Deprecated
	public List<GlobalInformation> getInformations(int type) {
		Cursor cr = read("global_informations","type="+type);
		List<GlobalInformation> infos = new ArrayList<GlobalInformation>();
		while(cr.moveToNext()) {
			infos.add(informationCursorToData(cr));
		}
		return infos;
	}
	
	/**
	 * Maps the section to its stored type, COLLEGE to 1, COUNSIL to 2 and SERVICES to 3; any other
	 * section queries type -1.
	 */
	public List<GlobalInformation> getInformations(MyTownSection section) {
		int type=-1;
		switch (section) {
		case COLLEGE:  type=1; break;
		case COUNSIL: type=2; break;
		case SERVICES: type=3; break;
		default: break;
		}
		
		Cursor cr = read("global_informations","type="+type);
		List<GlobalInformation> infos = new ArrayList<GlobalInformation>();
		while(cr.moveToNext()) {
			infos.add(informationCursorToData(cr));
		}
		return infos;
	}
	
	/**
	 * Takes the email of the first information of type 0, or an empty string when there is none.
	 */
	public String getCommunnalMailAddress() {
		List<GlobalInformation> infos = getInformations(0);
		return infos.size()==0 ? "" : infos.get(0).getEmail();
	}
	
	/**
	 * Looks up by the table's _id, not the separate id column, and returns null when no row
	 * matches.
	 */
	public GlobalInformation getGlobalInformation(int id) {
		Cursor cr = read("global_informations","_id="+id);
		if (cr.moveToNext()) return informationCursorToData(cr);
		else return null;
		
	}
	
	/**
	 * Returns 31 flags where index d-1 is true when an event starts on day d of the month, so an
	 * event on the 14th sets index 13. The month is zero-based as in GregorianCalendar, the range
	 * runs from the first of the month inclusive to the first of the next month exclusive, in the
	 * default time zone, and slots past the month's last day stay false.
	 */
	public boolean[] getDaysWithEventsInAMonth(int month, int year) {
		boolean[] days = new boolean[31];
		for (int i=0;i<31;i++) days[i]=false;
		GregorianCalendar firstDayOfMonth = new GregorianCalendar(year,month,1);
		GregorianCalendar firstDayOfNextMonth = new GregorianCalendar(year,month,1);
		firstDayOfNextMonth.add(GregorianCalendar.MONTH,1);
		Cursor cr = read("events","startDate >= "+firstDayOfMonth.getTimeInMillis() + " AND startDate < "+firstDayOfNextMonth.getTimeInMillis());
		while (cr.moveToNext()) {
			GregorianCalendar eventDate = new GregorianCalendar();
			eventDate.setTimeInMillis(getL(cr, "startDate"));
			days[eventDate.get(Calendar.DAY_OF_MONTH)-1]=true;
		}
		return days;
	}
	


	
	/**
	 * Counts rows with count(*); the table name goes straight into the SQL text, so it must be one
	 * of this class's table names.
	 */
	public int count(String table) {
		String count = "SELECT count(*) FROM "+table;
        Cursor mcursor = db.rawQuery(count, null);
        mcursor.moveToFirst();
        return mcursor.getInt(0);
	}

	/**
	 * Returns the category name, or an empty string when the id is not in events_cat.
	 */
	public String getEventCategory(int category)   {
		Cursor cr = read("events_cat","_id="+category);
		if(cr.moveToNext()) 
			return getS(cr,"name");
		else return "";			
	}
	
	public News getNews(int id) {
			Log.d("LetsGO","id "+id);
			Cursor cr = read("news","_id="+id);
			News news = cr.moveToNext() ? newsCursorToObject(cr) : null;
			cr.close();
			return news;

		
	}
	
	/**
	 * Returns news in ascending position order, as set by getNewsCursor.
	 */
	public List<News> getAllNews() {
			Cursor cr = getNewsCursor();
			List<News> news = new ArrayList<News>();
			while (cr.moveToNext()) 
				news.add(newsCursorToObject(cr));
			return news;
		
	}
	
	/**
	 * Only rows with headline equal to 1 are returned, ordered by headline_pos.
	 */
	public List<News> getHeadlineNews() {
			Cursor cr = read("news","headline=1","headline_pos",null);
			List<News> news = new ArrayList<News>();
			while (cr.moveToNext()) 
				news.add(newsCursorToObject(cr));
			return news;
	}

	/**
	 * Newest first within the category, because dates are stored as epoch milliseconds.
	 */
	public List<News> getNewsForCat(int cat) {
		Cursor cr = read("news","category="+cat,"date DESC",null);
		List<News> news = new ArrayList<News>();
		while (cr.moveToNext()) 
			news.add(newsCursorToObject(cr));
		return news;
	}
	
	public boolean hasNewsForCat(int cat) {
		Cursor cr = read("news","category="+cat);
		return (cr.moveToNext());
	}
	
	/**
	 * Deletes events_cat rows whose id is used by no event: if events use category_1 values 2 and
	 * 5 and category_2 values 5 and 9, the filter becomes _id NOT IN (2,5,9) and category 3 is
	 * removed. It should run after the new events are inserted, or their categories would be
	 * deleted too.
	 */
	public void deleteUnusedEventCategories() {
		beginTransactions();
		Set<Integer> validCategories = new HashSet<Integer>();
		
		Cursor cr = getRawCursor("SELECT category_1 FROM events WHERE category_1 IS NOT NULL GROUP BY category_1");
		while (cr.moveToNext()) {
			validCategories.add(getI(cr,"category_1"));
			
		}
		
		cr = getRawCursor("SELECT category_2 FROM events WHERE category_2 IS NOT NULL GROUP BY category_2");
		while (cr.moveToNext()) {
			validCategories.add(getI(cr,"category_2"));
		}
		
		// The set removes duplicates, so an id used in both columns appears once in the list.
		StringBuilder inQuery = new StringBuilder("_id NOT IN (");
		boolean first=true;
		for (Integer category : validCategories) {
			if (!first) inQuery.append(",");
			else first=false;
			inQuery.append(category);
		}
		inQuery.append(")");
		db.delete("events_cat", inQuery.toString(), null);
		
		
		validateTransactions();
		
	}

	
	
	/**
	 * Category names are sorted alphabetically inside a transaction.
	 */
	public List<ItemCategory> getEventCategories() {
		beginTransactions();
		Cursor cr = read("events_cat",null,"name ASC",null);
		ArrayList<ItemCategory> items = new ArrayList<ItemCategory>();		
		while (cr.moveToNext()) {
			items.add(new ItemCategory(getI(cr,"_id"),getS(cr,"name")));	
		}
		validateTransactions();
		return items;	
	}
	
	/**
	 * A missing id gives a placeholder category with id -1 and an empty name instead of null.
	 */
	public ItemCategory getNewsCategory(int id) {
		Cursor cr = read("news_cat","_id="+id);
		return cr.moveToNext() ? new ItemCategory(getI(cr,"_id"),getS(cr,"name")) : new ItemCategory(-1,"");
	}

	/**
	 * With showEmpty false, only categories that at least one news row refers to are returned.
	 */
	public List<ItemCategory> getNewsCategories(boolean showEmpty){
		Cursor cr;
		if (showEmpty)
			cr = read("news_cat",null);
		else cr = db.rawQuery("SELECT * FROM news_cat WHERE news_cat._id IN (SELECT category FROM news GROUP BY category)",null);
		ArrayList<ItemCategory> items = new ArrayList<ItemCategory>();
		while (cr.moveToNext()) {
			items.add(new ItemCategory(getI(cr, "_id"),getS(cr,"name")));				}
		return items;
	}
	
	/**
	 * Same cleanup as for events but over the three place category columns, so a category is kept
	 * if any place uses it in any of them.
	 */
	public void deleteUnusedPlacesCategories() {
		{
			beginTransactions();
			Set<Integer> validCategories = new HashSet<Integer>();
			
			Cursor cr = getRawCursor("SELECT category_1 FROM places WHERE category_1 IS NOT NULL GROUP BY category_1");
			while (cr.moveToNext()) {
				validCategories.add(getI(cr,"category_1"));
				
			}
			
			cr = getRawCursor("SELECT category_2 FROM places WHERE category_2 IS NOT NULL GROUP BY category_2");
			while (cr.moveToNext()) {
				validCategories.add(getI(cr,"category_2"));
			}
			
			cr = getRawCursor("SELECT category_3 FROM places WHERE category_3 IS NOT NULL GROUP BY category_3");
			while (cr.moveToNext()) {
				validCategories.add(getI(cr,"category_3"));
			}
			
			StringBuilder inQuery = new StringBuilder("_id NOT IN (");
			boolean first=true;
			for (Integer category : validCategories) {
				if (!first) inQuery.append(",");
				else first=false;
				inQuery.append(category);
			}
			inQuery.append(")");
			db.delete("places_cat", inQuery.toString(), null);
			
			
			validateTransactions();
			
		}

	}


	/**
	 * Place category names, sorted alphabetically inside a transaction.
	 */
	public List<ItemCategory> getPlacesCategories() {
		beginTransactions();
		Cursor cr = read("places_cat", null, "name ASC",null);		
		ArrayList<ItemCategory> items = new ArrayList<ItemCategory>();	
		while (cr.moveToNext()) {
			items.add(new ItemCategory(getI(cr,"_id"),getS(cr,"name")));
		}
		
		validateTransactions();
		
		return items;
	}


	public List<ItemCategory> getAllRemarkablePlaceCategories() {
		Cursor cr = read("remarkable_cat",null,"name ASC",null);
		ArrayList<ItemCategory> items = new ArrayList<ItemCategory>();		
		while (cr.moveToNext()) {				
			items.add(new ItemCategory(getI(cr,"_id"),getS(cr,"name")));	
		}
		return items;
	}
	
	/**
	 * Lists event ads active at the given time in epoch milliseconds, with both promotion bounds
	 * inclusive. Each promotion is repeated frequency times before the shuffle, so an ad with
	 * frequency 3 and one with frequency 1 give four entries, three of them for the first ad.
	 */
	public List<Ad> getPromotedEvents(long time, boolean randomIfEmpty) {
		
		List<Ad> events = new ArrayList<Ad>();
		
		Cursor cr = db.rawQuery("SELECT events._id AS id, "+
				"events.title AS title, "+
				"events.startDate AS startDate, "+
				"events_promoted.image AS image, "+
				"events_promoted.frequency AS frequency "+
				
				"FROM events INNER JOIN events_promoted ON events._id=events_promoted.event_id "+
				"WHERE events_promoted.startDate<="+time+" AND events_promoted.endDate>="+time, null);
		while (cr.moveToNext()) {
			int freq=getI(cr, "frequency");
			for (int i=0;i<freq;i++) {
				String date = DateTimeUtilities.dateToDateTimeString(new Date(getL(cr, "startDate")));
				events.add(new Ad(getS(cr, "image"),getI(cr, "id"), Ad.AdType.EVENT, getS(cr,"title"),date));
			}
		}
		cr.close();
		
		// When no promotion is active and the caller allows it, one random event that has a
		// non-empty image is offered as a single ad instead.
		if (randomIfEmpty && events.isEmpty()) { //No ad during that time
			cr = db.rawQuery("SELECT events._id AS id, "+
					"events.title AS title, "+
					"events.startDate AS startDate, "+
					"events.image AS image "+					
					"FROM events "+
					"WHERE image IS NOT NULL AND image != '' "+
					"ORDER BY RANDOM()", null);

			if (cr.moveToNext()) {
				String date = DateTimeUtilities.dateToDateTimeString(new Date(getL(cr, "startDate")));
				events.add(new Ad(getS(cr, "image"),getI(cr, "id"), Ad.AdType.EVENT, getS(cr,"title"),date));
			}
			cr.close();
		}
		
		Collections.shuffle(events);
		return events;
	}

	/**
	 * Pairs each promoted event's id, as text, with its promotion image; frequency is selected but
	 * not used, so each promotion row gives one pair.
	 */
	public List<NameValuePair> getAllPromotedEvents() {
		List<NameValuePair> events = new ArrayList<NameValuePair>();
		Cursor cr = db.rawQuery("SELECT events._id AS id, "+
				
				"events_promoted.image AS image, "+
				"events_promoted.frequency AS frequency "+
				
				"FROM events INNER JOIN events_promoted ON events._id=events_promoted.event_id",null);

		while (cr.moveToNext()) {
			events.add(new BasicNameValuePair(""+getI(cr, "id"), getS(cr, "image")));
		}
		return events;
	}
	
	/**
	 * Same weighting as for events, but each ad carries the name of the place's first category,
	 * looked up through getPlaceCategory, instead of a date.
	 */
	public List<Ad> getPromotedPlaces(long time, boolean randomIfEmpty) {
		List<Ad> places = new ArrayList<Ad>();
		
		Cursor cr = db.rawQuery("SELECT places._id AS id, "+
				"places.name AS title, "+
				"places_promoted.image AS image, "+
				"places.category_1 AS category, "+
				"places_promoted.frequency AS frequency "+
				
				"FROM places INNER JOIN places_promoted ON places._id=places_promoted.place_id "+
				"WHERE places_promoted.startDate<="+time+" AND places_promoted.endDate>="+time,null);
		while (cr.moveToNext()) {
			int freq=getI(cr, "frequency");
			for (int i=0;i<freq;i++) {
				String category = getPlaceCategory(getI(cr,"category"));
				places.add(new Ad(getS(cr, "image"), getI(cr, "id"),Ad.AdType.PLACE, getS(cr,"title"),category));
			}
		}
		
		// Fallback picks one random place with an image, again only when no promotion is active
		// and randomIfEmpty is set.
		if (randomIfEmpty && places.isEmpty()) { //No ad during that time
			cr = db.rawQuery("SELECT places._id AS id, "+
					"places.name AS title, "+
					"places.category_1 AS category, "+
					"places.image AS image "+					
					"FROM places "+
					"WHERE image IS NOT NULL AND image != '' "+
					"ORDER BY RANDOM()", null);

			if (cr.moveToNext()) {
				String category = getPlaceCategory(getI(cr,"category"));
				places.add(new Ad(getS(cr, "image"), getI(cr, "id"),Ad.AdType.PLACE, getS(cr,"title"),category));
			}
			cr.close();
		}
		Collections.shuffle(places);
		return places;
	}
	
	/**
	 * Pairs each promoted place's id, as text, with its promotion image, one pair per promotion
	 * row.
	 */
	public List<NameValuePair> getAllPromotedPlaces() {
		List<NameValuePair> events = new ArrayList<NameValuePair>();
		Cursor cr = db.rawQuery("SELECT places._id AS id, "+
				
				"places_promoted.image AS image, "+
				"places_promoted.frequency AS frequency "+
				
				"FROM places INNER JOIN places_promoted ON places._id=places_promoted.place_id",null);

		while (cr.moveToNext()) {
			events.add(new BasicNameValuePair(""+getI(cr, "id"), getS(cr, "image")));
		}
		return events;
	}

	
	/**
	 * Returns the place with its structured schedule attached, or null when no row has this id.
	 */
	public Place getPlaceForId(int id) {
		Cursor cr = read("places","_id="+id);
		Place place;
		if (cr.moveToNext()) {
			place = placeCursorToData(cr);				
			place.setSchedule(getPlaceSchedule(id));
		} else place = null;		
		return place;
	}
	
	/**
	 * Rebuilds a Schedule from the rows written by insertPlaceSchedule; no rows gives null rather
	 * than an empty schedule.
	 */
	public Schedule getPlaceSchedule(int id) {
		Cursor cr = read("places_schedules","place_id="+id);
		Schedule schedule;
		if (cr.getCount()==0) schedule=null;
		else {
			schedule = new Schedule();
			while(cr.moveToNext()) {
				schedule.insertRange(getI(cr,"day"), getI(cr,"start"), getI(cr,"end"));
			}
		}
		cr.close();
		return schedule;
		
	}
	
	/**
	 * Returns the first place with this hashtag, with its schedule loaded by the place's stored
	 * id.
	 */
	public Place getPlaceForHashTag(int hashtag) {
		Cursor cr = read("places","hashTag="+hashtag);
		Place place;
		if (cr.moveToNext()) {
			place = placeCursorToData(cr);
			place.setSchedule(getPlaceSchedule(place.getId()));
		} else place = null;
		cr.close();
		return place;
	}
	
	/**
	 * Finds the news id for the hashtag and then loads the full item through getNews, which runs a
	 * second query.
	 */
	public News getNewsForHashTag(int hashtag) {
		Cursor cr = read("news","hashTag="+hashtag);
			News news = cr.moveToNext() ? getNews(getI(cr,"_id")) : null;
			cr.close();
			return news;
		
	}
	
	/**
	 * Returns the place category name, or an empty string when the id is unknown, which the
	 * promotion ads then show as an empty label.
	 */
	public String getPlaceCategory(int id) {
		Cursor cr = read("places_cat","_id="+id);
		if (cr.moveToNext()) return getS(cr,"name");
		else return "";
	}
	
	public String getRemarkablePlaceCategory(int id) {
		Cursor cr = read("remarkable_cat","_id="+id);
		if (cr.moveToNext()) return getS(cr,"name");
		else return "";
	}

	/**
	 * Reads every place and keeps those whose distance from here, from
	 * MapUtilities.calculateDistance, is strictly below maxDistance; places stored without
	 * coordinates are measured at 0,0.
	 */
	public List<Place> getPlacesNear(Location here, int maxDistance) {
		List<Place> places = new ArrayList<Place>();
		Cursor cr = read("places",null);
		while (cr.moveToNext()) {
			double lat = getD(cr,"lat");
			double lng = getD(cr, "lng");
			float dist = MapUtilities.calculateDistance(here, new LatLng(lat,lng));
			if (dist<maxDistance)
				places.add(placeCursorToData(cr));
		}
		
		return places;
	}
	
	/**
	 * Returns slideshow file names as stored, in cursor order.
	 */
	public List<String> getSlideshowImages() {
		List<String> images = new ArrayList<String>();
		Cursor cr = read("slideshow",null);
		while (cr.moveToNext()) images.add(getS(cr,"image"));
		return images;
	}
	
	/**
	 * Rows whose image is NULL are also excluded, since a comparison with NULL is never true in
	 * SQL.
	 */
	public Cursor getInformationsWithImages(){
		return read("global_informations","image!=''");
	}
	
	/**
	 * Returns null when no ride has this id.
	 */
	public RideData getRide(int id) {
		Cursor cr = read("rides","_id="+id);
		if (cr.moveToFirst()) {
			return rideCursorToData(cr);
		} else return null;
	}	
	
	/**
	 * Returns all remarkable places sorted by name, through getAllRemarkablePlacesCursor.
	 */
	public List<RemarkablePlace> getRemarkablePlaces() {
		List<RemarkablePlace> data = new ArrayList<RemarkablePlace>();
		Cursor cr = getAllRemarkablePlacesCursor();
		while (cr.moveToNext())
			data.add(remarkablePlaceCursorToData(cr));
		return data;
	}
	
	public RemarkablePlace getRemarkablePlace(int id) {
		Cursor cr = read("remarkable_places","_id="+id);
		if (cr.moveToNext()) 
			return remarkablePlaceCursorToData(cr);
		else return null;
	}
	
	/**
	 * Picks one remarkable place whose first image column is not empty; returns null when none has
	 * one.
	 */
	public RemarkablePlace getRandomRemarkablePlace() {
		RemarkablePlace place = null;
		Cursor cr = read("remarkable_places","image_1 != ''");
		Random r = new Random();
		if (cr.getCount()!=0) {
			// nextInt(count) draws each row with the same chance, from 0 to count - 1. The first
			// row is only a fallback should moveToPosition fail.
			int selected = r.nextInt(cr.getCount());
			if (cr.moveToPosition(selected))
				place = remarkablePlaceCursorToData(cr);
			else {
				if (cr.moveToFirst()) place = remarkablePlaceCursorToData(cr);
			}
		}
		return place;
	}
	
	/**
	 * Returns the stored vote, or false when no vote row exists, so having no vote and a false
	 * vote look the same to callers.
	 */
	public boolean hasVotedForComment(int id) {
		Cursor cr = read("remarkable_comments_votes","comment_id="+id);
		if (cr.moveToNext()) {
			return getB(cr,"voted");
		} else return false;
	}
	
	public boolean hasVotedForEvent(int id) {
		Cursor cr = read("event_votes","event_id="+id);
		if (cr.moveToNext()) {
			return getB(cr,"voted");
		} else return false;
	}
	public boolean hasVotedForPlace(int id) {
		Cursor cr = read("place_votes","place_id="+id);
		if (cr.moveToNext()) {
			return getB(cr,"voted");
		} else return false;
	}

	/**
	 * Returns the first remarkable place with this hashtag, or null when none exists.
	 */
	public RemarkablePlace getRemarkablePlaceForHashtag(int hashtag) {
		Cursor cr = read("remarkable_places","hashTag="+hashtag);
		RemarkablePlace place = cr.moveToNext() ? remarkablePlaceCursorToData(cr) : null;
		cr.close();
		return place;
	}

	/**
	 * Finds events whose linkedLocation is the hashtag with a leading #, so hashtag 42 matches the
	 * text #42, the same form used as keys by getPlacesAndRemarkableHashtags.
	 */
	public Cursor getEventsForHashtag(int hashtag) {
		return read("events","linkedLocation='#"+hashtag+"'");
	}


	public Cursor getAllEventsCursor() {
		return read("events",null,"startDate",null);
	}
	
	public Cursor getAllRemarkablePlacesCursor() {
		return read("remarkable_places",null,"name ASC",null);
	}
	
	public Cursor getRidesCursor() {
		return read("rides",null);
	}
	
	/**
	 * Returns events starting from the given time up to one day later, in start order; the passed
	 * calendar should be set to the start of the day and is left advanced by one day when the
	 * method returns.
	 */
	public List<ListAdaptable> getEventsForDay(Calendar day) {
		long today=day.getTimeInMillis();
		day.add(GregorianCalendar.DAY_OF_MONTH, 1);
		Cursor cr = read("events","startDate >= "+today+" AND startDate < "+day.getTimeInMillis(),"startDate ASC",null);
		List<ListAdaptable> eventsForDay = new ArrayList<ListAdaptable>();
		while (cr.moveToNext()) {
			eventsForDay.add(eventCursorToEventData(cr));
		}
		return eventsForDay;
	}
	
	
	/**
	 * Joins events with events_fav so only favourite events appear, earliest start first;
	 * getNext24hEvent and getNext2hEvent read this cursor.
	 */
	public Cursor getFavoritedEventsCursor() {
		String joinQuery = 
			"SELECT * FROM events INNER JOIN events_fav ON events._id=events_fav.event_id ORDER BY events.startDate ASC";
		return db.rawQuery(joinQuery,null);
	}
	
	/**
	 * A null filter gives all favourite events; otherwise the title must contain the filter, bound
	 * as an argument.
	 */
	public Cursor getFavoritedEventsCursor(String filter) {
		if (filter==null) return getFavoritedEventsCursor();
		else {
			String joinQuery = 
				"SELECT * FROM events INNER JOIN events_fav ON events._id=events_fav.event_id "
					+" WHERE events.title LIKE ? ORDER BY events.startDate ASC";
			return db.rawQuery(joinQuery,new String[]{"%"+filter+"%"});
		}
	}
	
	/**
	 * Favourite places come back in the order SQLite returns them, since this query has no ORDER
	 * BY.
	 */
	public Cursor getFavoritedPlacesCursor() {
		String joinQuery = 
			"SELECT * FROM places INNER JOIN places_fav ON places._id=places_fav.place_id";
		return db.rawQuery(joinQuery,null);
	}
	
	public Cursor getFavoritedPlacesCursor(String filter) {
		if (filter==null) return getFavoritedPlacesCursor();
		else {
			String joinQuery = 
				"SELECT * FROM places INNER JOIN places_fav ON places._id=places_fav.place_id"
					+" WHERE places.name LIKE ?";
			return db.rawQuery(joinQuery,new String[]{"%"+filter+"%"});
		}
	}

	/**
	 * Matches rows where any listed column contains the text, with columns joined by OR and the
	 * same pattern bound once per column; cols title and description with text jazz give title
	 * like ? OR description like ? with two %jazz% arguments. An empty list returns the whole
	 * table.
	 */
	public Cursor textSearch(String table, String text, List<String> cols, String order) {
		if (cols.size()==0) return read(table,null,order,null);
		else {
			boolean first=true;
			StringBuilder query = new StringBuilder();
			String[] args = new String[cols.size()];
			int argIndex=0;
			for (String col : cols) {
				if (first) first = false;
				else query.append(" OR ");
				query.append(col).append(" like ?");
				args[argIndex++] = "%"+text+"%";
			}
			return db.query(table, null, query.toString(), args, null, null, order, null);
		}
		
	}

	public Cursor getNewsCursor() {
		return read("news",null,"position ASC",null);
	}

	public Cursor getAllPlacesCursor() {
		return read("places",null,"name",null);
	}
	
	
	public Cursor getRawCursor(String query) {
		return db.rawQuery(query,null);
	}


	/**
	 * Builds pairs keyed by hashtag for places and remarkable places, skipping hashtag 0: place
	 * hashtag 42 becomes #42 and remarkable place hashtag 42 becomes #RP42, each paired with the
	 * item's name.
	 */
	public ArrayList<NameValuePair> getPlacesAndRemarkableHashtags() {
		ArrayList<NameValuePair> items = new ArrayList<NameValuePair>();
		Cursor cr = read("places","hashTag!=0");
		while (cr.moveToNext()) {
			items.add(new BasicNameValuePair("#"+getS(cr,"hashTag"),getS(cr,"name")));
		}
		cr = read("remarkable_places","hashTag!=0");				
		while (cr.moveToNext()) {
			items.add(new BasicNameValuePair("#RP"+getS(cr,"hashTag"),getS(cr,"name")));
		}
		return items;
	}


	/**
	 * Adds one in SQL, so the count changes without first reading the current value.
	 */
	public void incRemarkableCommentCount(int remarkablePlace) {
		db.execSQL("UPDATE remarkable_places SET comments = (comments + 1) WHERE _id="+remarkablePlace);
	}
	
	/**
	 * Overwrites the stored comment count, for when the caller already knows the full total.
	 */
	public void setRemarkableCommentCount(int remarkablePlaceId, int newCount) {
		ContentValues vals = new ContentValues();
		vals.put("comments", newCount);
		db.update("remarkable_places", vals, "_id="+remarkablePlaceId,null);
	}

	
	/**
	 * True when some place has hashtag 1; hasTourismHouse does the same check for hashtag 2.
	 */
	public boolean hasCityHouse() {
		return (getPlaceForHashTag(1)!=null);
	}

	public boolean hasTourismHouse() {
		return (getPlaceForHashTag(2)!=null);
	}
	
	/**
	 * Each begin must be matched by validateTransactions or cancelTransactions on the same handle.
	 */
	public void beginTransactions() {
		db.beginTransaction();		
	}
	
	/**
	 * Ends the transaction without marking it successful, so SQLite rolls back everything written
	 * since beginTransactions.
	 */
	public void cancelTransactions() {
		db.endTransaction();
	}
	
	/**
	 * Marks the transaction successful before ending it, which is what makes SQLite commit the
	 * writes.
	 */
	public void validateTransactions() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	
	
	/**
	 * Selects all columns; where and limit are passed as plain text with no bound arguments, so
	 * callers build the condition into the string, as the id lookups above do.
	 */
	public Cursor read(String table, String where, String order, String limit) {


		return db.query(table, null, where, null, null, null, order, limit);
	}

	/**
	 * Same query without ordering or a row limit.
	 */
	public Cursor read(String table, String where) {
		return read(table,where,null,null);
	}
}
