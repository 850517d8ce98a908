/*
 * Looks up the current city: it reads the stored choice from PreferencesTool and fetches that city
 * from the city database that DBLoader supplies.
 */
package be.lorrifen.letsgo.db.utils;

import android.content.Context;

import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBLoader;
import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.misc.PreferencesTool;

public class CityDBUtils {

    public static City getCurrentCity(Context c) {
        CityDBObject db = DBLoader.getCityDB(c);
        return db.getCity(PreferencesTool.getCurrentCity(c));
    }
}
