/*
 * Resolves a hashtag the user typed. Easter-egg keywords, matched ignoring case, open the
 * EasterEgg screen. Any other input must parse as an int. 1 and 2 open TourismHouseActivity with
 * type 0 or 4. Other numbers are looked up in the current city's database as an event, then a
 * place, then a remarkable place, then a news item, and the first match opens its detail activity
 * with the item's id. If nothing matches, a toast is shown.
 */
package be.lorrifen.letsgo.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import be.lorrifen.letsgo.EasterEgg;
import be.lorrifen.letsgo.EventDetailActivity2;
import be.lorrifen.letsgo.NewsDetailActivity;
import be.lorrifen.letsgo.PlaceDetailActivity2;
import be.lorrifen.letsgo.R;
import be.lorrifen.letsgo.RemarkablePlaceDetailActivity;
import be.lorrifen.letsgo.TourismHouseActivity;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.misc.PreferencesTool;

import java.util.Arrays;
import java.util.List;

public class HashtagUtilities {

	/**
	 * Returns true when a screen was started. It returns false when the text is not a number, or
	 * is a number that matches nothing. For example, "Android" opens the easter egg, "abc" shows
	 * the incorrect-hashtag toast, and "42" goes to the database lookup. A null string matches no
	 * keyword, and parseInt then throws NumberFormatException, so it also gets the
	 * incorrect-hashtag toast.
	 */
	public static boolean parseAndLoadHashtag(Context context, String strHashtag) {
		boolean result = true;
		if (!checkEasterEgg(context, strHashtag)) {
			int hash = 0;
			try {
				hash = Integer.parseInt(strHashtag);
			} catch (NumberFormatException e) {
				Toast.makeText(context, R.string.message_incorrect_hashtag, Toast.LENGTH_LONG).show();
				return false;
			}
			result = showHashTagActivity(context, hash);
		}
		return result;
	}
	
	public static boolean checkEasterEgg(Context context,String keyword) {
		boolean result = true;
		// The keyword is matched ignoring case but sent lowercased in the "keyword" extra, so
		// "LOVE" arrives as "love".
		List<String> eggKeywords = Arrays.asList(new String[]{"nextride","tamarin","charbon","amour","iphone","patron","love","vieille","badant","android","bg"});
		boolean inList = false;
		for (String egg: eggKeywords) {
			if (egg.equalsIgnoreCase(keyword)) {
				inList = true;
				break;
			}
		}
		if (inList) {
			Intent intent = new Intent(context, EasterEgg.class);
			intent.putExtra("keyword", keyword.toLowerCase());
			context.startActivity(intent);
		} else {
			result = false;
		}
		return result;
	}
	
	
	
	public static boolean showHashTagActivity(Context context, int hash) {
		boolean result = true;
		if (hash == 1) {
			Intent i = new Intent(context, TourismHouseActivity.class);
			i.putExtra("type", 0);
			context.startActivity(i);
		} else if (hash == 2) {
			Intent i = new Intent(context, TourismHouseActivity.class);
			i.putExtra("type", 4);
			context.startActivity(i);
		} else {
			// The database is bound to the city stored in preferences and is opened for this call
			// only; each outcome branch below closes it after use.
			DBObject db = new DBObject(context, PreferencesTool.getCurrentCity(context));
			db.open();
			// The order of lookups sets priority: if an event and a place share the same hash,
			// only the event screen opens.
			Event ev = db.getEventFromHashTag(hash);
			if (ev != null) {
				Intent i = new Intent(context, EventDetailActivity2.class);
				i.putExtra("id", ev.getId());
				context.startActivity(i);
				db.close();
			} else {
				Place pl = db.getPlaceForHashTag(hash);
				if (pl != null) {
					Intent i = new Intent(context, PlaceDetailActivity2.class);
					i.putExtra("id", pl.getId());
					context.startActivity(i);
					db.close();
				} else {
					RemarkablePlace rp = db.getRemarkablePlaceForHashtag(hash);
					if (rp != null) {
						Intent i = new Intent(context, RemarkablePlaceDetailActivity.class);
						i.putExtra("id", rp.getId());
						context.startActivity(i);
						db.close();
					} else {
						News news = db.getNewsForHashTag(hash);
						if (news != null) {
							Intent i = new Intent(context, NewsDetailActivity.class);
							i.putExtra("id", news.getId());
							context.startActivity(i);
							db.close();
						} else {
							Toast.makeText(context, R.string.message_unknown_hashtag, Toast.LENGTH_LONG).show();
							db.close();
							result = false;
						}
					}
				}
			}
		}
		return result;
	}
}
