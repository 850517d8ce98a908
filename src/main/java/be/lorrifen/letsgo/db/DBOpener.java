/*
 * Creates and upgrades the main content database: events, places, news, remarkable places, rides,
 * votes, favourites and general information. onCreate uses CREATE TABLE IF NOT EXISTS throughout,
 * so it can be rerun after some tables were dropped and will rebuild only those. onUpgrade
 * advances the version one step at a time through nextVersion, where each step drops the tables
 * whose layout changed. It stops at the target version, or runs onCreate when a step returns -1.
 * After any upgrade it marks the current, default and saved cities as having no data in
 * preferences.
 */
package be.lorrifen.letsgo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import be.lorrifen.letsgo.misc.PreferencesTool;

public class DBOpener extends SQLiteOpenHelper {
	
	private Context context;
	
	public DBOpener(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Events carry both an id column and the _id primary key, so the primary key and the id
		// value are stored in separate columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER, _id INTEGER PRIMARY KEY, title TEXT, startDate LONG, endDate LONG, linkedLocation TEXT,"+
										 " image TEXT, hashTag INT, description TEXT, information TEXT, address TEXT, author TEXT,"+
										 "lat DOUBLE, lng DOUBLE, category_1 INT, category_2 INT, adultPrice FLOAT, childPrice FLOAT, contactMail TEXT, contactPhone TEXT, priceInfo TEXT)");
		// The favourite tables hold only the ids of the favourited events or places.
		db.execSQL("CREATE TABLE IF NOT EXISTS events_fav (event_id INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS events_cat (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS events_promoted (_id INTEGER PRIMARY KEY, event_id INTEGER, startDate LONG, endDate LONG, image TEXT, frequency INT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS places (_id INTEGER PRIMARY KEY, name TEXT, schedule TEXT, schedule_info TEXT, image TEXT, hashTag INT, "
				   +"description TEXT, information TEXT, "
                   +"address TEXT, author TEXT,"
                   +"lat DOUBLE, lng DOUBLE, category_1 INT, category_2 INT, category_3 INT,"
                   +"mail TEXT, phone TEXT, website TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS places_cat (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS places_fav (place_id INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS places_promoted (_id INTEGER PRIMARY KEY, place_id INTEGER, startDate LONG, endDate LONG, image TEXT, frequency INT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS places_schedules (_id INTEGER PRIMARY KEY, place_id INTEGER, day INTEGER, start INTEGER, end INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS news (_id INTEGER PRIMARY KEY, title TEXT, date LONG, image TEXT, description TEXT, position INT, hashTag INT, category INT, headline INT, headline_pos INT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS news_cat (_id INTEGER PRIMARY KEY, name TEXT)");
		// AUTOINCREMENT assigns ids to slideshow images, since the images come without one.
		db.execSQL("CREATE TABLE IF NOT EXISTS slideshow (_id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT)");	
		db.execSQL("CREATE TABLE IF NOT EXISTS remarkable_places (_id INT PRIMARY KEY, name TEXT, pitch TEXT, image_1 TEXT, image_2 TEXT, image_3 TEXT," +
				   "image_4 TEXT, image_5 TEXT, image_6 TEXT, image_7 TEXT, image_8 TEXT, image_9 TEXT, image_10 TEXT, " +
				   "lat DOUBLE, lng DOUBLE, hashTag INT, address TEXT,"+
                   "information TEXT, historical TEXT, comments INT, category INT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS remarkable_cat (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS rides (_id INT PRIMARY KEY, name TEXT," +
				   "file_1 TEXT, file_2 TEXT, file_3 TEXT, file_4 TEXT, file_5 TEXT, description TEXT)");
		// The vote tables keep one flag per comment, event or place id.
		db.execSQL("CREATE TABLE IF NOT EXISTS remarkable_comments_votes (comment_id INT, voted BOOL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS event_votes (event_id INT, voted BOOL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS place_votes (place_id INT, voted BOOL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS global_informations (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INT,"+
                "address TEXT, informations TEXT, schedule TEXT, schedule_info TEXT, composition TEXT,"+
				"title TEXT, name TEXT, id INT,phone TEXT, email TEXT, image TEXT, website TEXT, lat DOUBLE, lng DOUBLE)");
		db.execSQL("CREATE TABLE IF NOT EXISTS recent (hashtag INT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int START_VERSION, int END_VERSION) {
        if(END_VERSION > START_VERSION) {
            Log.d("LetsGO", "upgrading database from "+START_VERSION+" to "+END_VERSION);
            int next;
            next = START_VERSION;
	        while(next < END_VERSION) {
	            next = nextVersion(db, next);
	            // Example: upgrading 29 to 38 goes 29→32 (drops global_informations), 32→33 (drops
	            // remarkable_places), 33→36 (drops news), then 36→38, which resets the city
	            // preferences and runs onCreate. The loop then ends because 38 is not below 38.
	            if(next==-1) {
	                onCreate(db);
	                break;
	            }
	        }
	        // These flags are cleared on every upgrade, whichever steps ran.
	        PreferencesTool prefTool = new PreferencesTool(context);
	        prefTool.setHasData(prefTool.getCurrentCity(), false);
	    	prefTool.setHasData(prefTool.getDefaultCity(), false);
	    	prefTool.setHasData(prefTool.getSavedOldActual(), false);
        } 
	}
	
	//Dynamically upgrade database
	private int nextVersion(SQLiteDatabase db, int cur_version) {
		// Any version below 30 jumps straight to 32, so the next step, for versions below 33,
		// drops remarkable_places as well.
		if(cur_version < 30) {
			  db.execSQL("DROP TABLE IF EXISTS global_informations");
		      cur_version = 32;
			}
		else if(cur_version < 33) {
			db.execSQL("DROP TABLE IF EXISTS remarkable_places");
			cur_version = 33;
		}
		else if(cur_version <35) {
	    	 db.execSQL("DROP TABLE IF EXISTS news");
	    	 cur_version = 36;
	    }
		else if(cur_version < 37) {
			// This step also resets the city choice to -1 and hasCities to false, then recreates
			// every missing table itself.
			db.execSQL("DROP TABLE IF EXISTS cms_texts");
			PreferencesTool prefsTool = new PreferencesTool(context);
			prefsTool.setHasCities(false);
			prefsTool.setCurrentCity(-1);
			prefsTool.setCurrentCountry(-1);
			onCreate(db);
			cur_version = 38;
		 }
		else if(cur_version <38) {
           onCreate(db);
	       cur_version = 38;
	     }
        else {
            // Versions 38 and above have no step left; -1 tells onUpgrade to finish with onCreate.
            cur_version = -1;
        }
        return cur_version;
    }

}
