/*
 * Hands out one shared CityDBObject, creating and opening a fresh instance whenever none exists or
 * the last one was closed.
 */
package be.lorrifen.letsgo.db;

import android.content.Context;

public class DBLoader {
	
	private static CityDBObject cityDBInstance = null;
	
	public static CityDBObject getCityDB(Context c) {
		if (cityDBInstance == null || !cityDBInstance.isOpen()) {
			cityDBInstance = new CityDBObject(c);
			cityDBInstance.open();
		}
		return cityDBInstance;
	}
	
	

}
