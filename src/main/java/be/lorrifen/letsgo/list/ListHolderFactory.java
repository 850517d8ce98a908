/*
 * Maps a list item to the holder that builds and fills its row view, choosing the holder class by
 * the item's runtime type. SuperAdapter calls it whenever a row needs a fresh holder. Each holder
 * constructor inflates its layout and binds the given item straight away. Any type with no
 * matching branch raises UnsupportedDataException, which the adapter turns into a
 * RuntimeException.
 */
package be.lorrifen.letsgo.list;

import android.app.FragmentManager;
import android.view.LayoutInflater;

import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.db.dataobjects.Country;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.letsgo.db.dataobjects.Notification;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.list.holder.AbstractListHolder;
import be.lorrifen.letsgo.list.holder.CityHolder;
import be.lorrifen.letsgo.list.holder.CountryHolder;
import be.lorrifen.letsgo.list.holder.EventHolder;
import be.lorrifen.letsgo.list.holder.FixedHeightSpacerHolder;
import be.lorrifen.letsgo.list.holder.FixedRatioSpacerHolder;
import be.lorrifen.letsgo.list.holder.NewsHolder;
import be.lorrifen.letsgo.list.holder.NotificationHolder;
import be.lorrifen.letsgo.list.holder.PlaceHolder;
import be.lorrifen.letsgo.list.holder.RemarkablePlaceHolder;
import be.lorrifen.letsgo.list.holder.TextHolder;
import be.lorrifen.letsgo.list.items.FixedHeightSpacer;
import be.lorrifen.letsgo.list.items.FixedRatioSpacer;
import be.lorrifen.letsgo.list.items.TextData;

import java.util.HashMap;
import java.util.Map;

public class ListHolderFactory {

	public static AbstractListHolder createAdaptedHolder(LayoutInflater inflater, FragmentManager fragmentManager, ListAdaptable data, Map settings) throws UnsupportedDataException{
		// A null settings map is replaced by an empty one, so the event, place and remarkable
		// place holders get a map rather than null.
		if (settings == null){
			settings = new HashMap();
		}
		AbstractListHolder res;
		// Branches are checked in this order and the first match wins. Only the event, place and
		// remarkable place holders take the settings map; the rest are built from the inflater and
		// the item alone.
		if (data instanceof Country) {
			res = new CountryHolder(inflater,(Country) data);
		}else if (data instanceof City) {
			res = new CityHolder(inflater,(City) data);
		}else if (data instanceof Event) {
			res = new EventHolder(inflater,(Event) data,settings);
		}else if (data instanceof Place) {
			res = new PlaceHolder(inflater,(Place) data,settings);
		}else if (data instanceof RemarkablePlace) {
			res = new RemarkablePlaceHolder(inflater,(RemarkablePlace) data,settings);
		}else if (data instanceof FixedRatioSpacer) {
			res = new FixedRatioSpacerHolder(inflater,(FixedRatioSpacer) data);
		}else if (data instanceof FixedHeightSpacer) {
			res = new FixedHeightSpacerHolder(inflater,(FixedHeightSpacer) data);
		}else if (data instanceof Notification) {
			res = new NotificationHolder(inflater,(Notification) data);
		}else if (data instanceof News) {
			res = new NewsHolder(inflater,(News) data);
		}else if(data instanceof TextData){
			res = new TextHolder(inflater,(TextData) data);
		}else{
			// Any other ListAdaptable reaches this branch, for example an item type that has no
			// branch above, and its class is put in the message.
			throw new UnsupportedDataException("Unknown data type " + data.getClass());
		}
		return res;
	}

}
