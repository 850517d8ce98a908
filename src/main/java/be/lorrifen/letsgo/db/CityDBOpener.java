/*
 * Creates and upgrades the city database that CityDBObject uses: three tables holding cities,
 * regions and countries. onUpgrade steps through nextVersion until it returns -1. Any stored
 * version below 6 drops all three tables, clears the app preferences through PreferencesTool and
 * recreates the schema. The context is kept only for that preference reset.
 */
package be.lorrifen.letsgo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import be.lorrifen.letsgo.misc.PreferencesTool;

public class CityDBOpener extends SQLiteOpenHelper {
	
	private Context context;
	
	public CityDBOpener(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS cities (_id INTEGER PRIMARY KEY, name TEXT, lat DOUBLE, lng DOUBLE, address TEXT,"+
												"villages TEXT, radius INT, region INT, country INT, flag TEXT,"+
												"certificationDate INT, creationDate INT, level INT)");
		// Regions and countries have no primary key on _id, so inserting the same id twice stores
		// two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS regions (_id INTEGER, name TEXT, flag TEXT, country INT, cityCount INT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS countries (_id INTEGER, name TEXT, flag TEXT, regionCount INT, cityCount INT, regionName TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int START_VERSION, int END_VERSION) {
        // Only upgrades are handled here; an equal or lower target version leaves the tables
        // untouched.
        if(END_VERSION > START_VERSION) {
            Log.d("LetsGO", "upgrading city database from "+START_VERSION+" to "+END_VERSION);
            int next;
            next = START_VERSION;
	        while(next < END_VERSION) {
	            next = nextVersion(db, next);
	            // -1 is the signal that the upgrade is finished. The extra onCreate is harmless
	            // because every CREATE uses IF NOT EXISTS.
	            if(next==-1) {
	                onCreate(db);
	                break;
	            }
	        }
        } 
	}
	
	//Dynamically upgrade database
	private int nextVersion(SQLiteDatabase db, int cur_version) {
        // Example: from version 5, all three tables are dropped, the preferences are cleared, the
        // tables are recreated, and -1 ends the loop. From 6 or above nothing changes.
        if (cur_version < 6) {
        	db.execSQL("DROP TABLE IF EXISTS cities");
        	db.execSQL("DROP TABLE IF EXISTS regions");
        	db.execSQL("DROP TABLE IF EXISTS countries");
        	PreferencesTool prefTool = new PreferencesTool(context);
        	prefTool.clear();
        	onCreate(db);
        	cur_version = -1;
        } 
        else
            cur_version = -1;
        return cur_version;
    }

}
