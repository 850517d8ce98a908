package be.lorrifen.letsgo.db.xml;

import android.text.Html;
import android.util.Log;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Place;
import be.lorrifen.tools.WebUtilities;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parse a places file by parsing the general infos, and also the categories
 */
public class PlaceParser extends BaseParser {
	
	private StringBuilder buffer;
	private Place currentPlace;
	private List<Place> places = new ArrayList<Place>();
	
	private DBObject db;
	
	public PlaceParser(DBObject db) {
		super();
		this.db = db;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
		// new place
		if (qName.equals("place")){
			// A missing or non-numeric "hashTag" leaves the hashtag at 0. The attribute name is
			// case-sensitive.
			int hashtag = 0;
			try{
				hashtag = Integer.parseInt(attr.getValue("hashTag"));
			} catch (NumberFormatException nfe){}
			
			// A missing or non-numeric id or category skips this place.
			try{
				int c1 = Integer.parseInt(attr.getValue("category_1"));
				int id = Integer.parseInt(attr.getValue("id"));
				// A negative category_1 also makes the id negative. For example, id 12 with category_1
				// -3 is stored as id -12.
				if (c1<0)
					id=-id;
				// The name attribute may hold HTML entities, so it is decoded to plain text.
				String name = Html.fromHtml(attr.getValue("name")).toString();
				currentPlace = new Place(name, attr.getValue("image"), attr.getValue("author"), id,
						c1, Integer.parseInt(attr.getValue("category_2")), Integer.parseInt(attr.getValue("category_3")), hashtag); // current place just created and its fields filled.
			} catch (NumberFormatException nfe){
				return;
			}
			currentPlace.setCoordinates(attr.getValue("coordinates"));
			currentPlace.setOldFormatSchedule(attr.getValue("schedule"));
			currentPlace.setWebsite(attr.getValue("website"));
			currentPlace.setContactMail(attr.getValue("email"));
			currentPlace.setContactPhone(attr.getValue("phone"));
			// New places categories
		} else if (qName.equals("category")){
			// A category with a non-numeric id is skipped.
			try{
				db.pushPlaceCategory(Integer.parseInt(attr.getValue("id")), attr.getValue("name"));
			} catch (NumberFormatException nfe){}
		}
		
		else if (qName.equals("description") || qName.equals("information") ||
				qName.equals("address") || qName.equals("schedule_info")){
			// Text is only collected inside these four elements. Characters anywhere else are
			// dropped by characters().
			buffer = new StringBuilder();
		} else if (qName.equals("schedule") && currentPlace != null){
				try {
					// NumberFormatException extends IllegalArgumentException, so a bad weekday, a
					// bad time or a missing attribute all skip just this range.
					int day = Integer.parseInt(attr.getValue("weekday"));
					int open = parseTime(attr.getValue("open"));
					int close = parseTime(attr.getValue("close"));
					currentPlace.getSchedule().insertRange(day, open, close);
				} catch (IllegalArgumentException iae){
					Log.w("PlaceParser", "Wrongly formatted time, ignored");
				}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("place")){
			// Places are kept in memory and written only in endDocument; a skipped place left null.
			if (currentPlace != null)
				places.add(currentPlace);
			currentPlace = null;
		}

		// if we leave element description
		else if (qName.equals("description")){
			if (currentPlace != null && buffer != null)
				currentPlace.setDescription(WebUtilities.removeHtmlChars(buffer.toString(), true));
			// Reset so text after the closing tag is not collected.
			buffer = null;
		} else if (qName.equals("information")){
			if (currentPlace != null && buffer != null)
				currentPlace.setInformation(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		} else if (qName.equals("address")){
			if (currentPlace != null && buffer != null)
				currentPlace.setAddress(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		} else if (qName.equals("schedule_info")){
			if (currentPlace != null && buffer != null)
				currentPlace.setScheduleInfo(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one text node over several calls, so chunks are appended.
		if (buffer != null){
			buffer.append(ch, start, length);
		}
	}
	
	/*
	 * {@inheritDoc}
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Existing places are cleared before any element is read, inside the transaction that
		// endDocument commits, so a parse that fails keeps them.
		db.beginTransactions();
		db.clearPlaces();
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public void endDocument() throws SAXException {
		// Every place is inserted in the transaction opened in startDocument, once the whole
		// document has parsed.
		for (Place p : places)
			db.insert(p);
		db.validateTransactions();
		// Runs after the commit, so it sees the complete new set of places.
		db.deleteUnusedPlacesCategories(); // delete any place category that's not part of any place anymore
		super.endDocument();
	}
	

	/**
	 * Parse a String representing a time in HH:MM format and return the number
	 * of minutes since midnight
	 * @throws IllegalArgumentException when the given time is wrongly formatted
	 */
	private int parseTime(String strTime){
		// "9:30" gives 9*60+30 = 570. Hours and minutes are not range-checked, so "25:99" gives
		// 1599.
		String[] split = strTime.split(":");
		if (split.length == 2)
			return (60 * Integer.parseInt(split[0])) + Integer.parseInt(split[1]);
		throw new IllegalArgumentException("Baldy formatted time");
	}
	

}
