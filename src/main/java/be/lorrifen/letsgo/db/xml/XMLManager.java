/*
 * Runs each kind of feed through its own SAX handler, building a new SAXParserFactory and parser
 * on every call. Methods given a DBObject or CityDBObject pass it to the handler. When such a
 * parse fails they call cancelTransactions: always on a SAXException, and on an IOException only
 * when a transaction is open. Methods that build values in memory return what the handler
 * gathered, or null when any exception was caught. A ParserConfigurationException is caught and
 * nothing else happens.
 */
package be.lorrifen.letsgo.db.xml;

import android.content.Context;

import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.CommentData;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.letsgo.db.dataobjects.Notification;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Contains methods to parse xml inputstreams and fill the local SQLite DB.
 */
public class XMLManager {
	
	private static final String TAG = "XMLManager";
	
	/**
	 * A SAXException or an IO failure cancels the DB transaction. Configuration failures are
	 * swallowed.
	 */
	public static void parseEvents(Context ctx, DBObject db, InputStream xml) {
		try
		{
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();

			EventParser gestionnaire = new EventParser(db);
			parseur.parse(xml, gestionnaire);
		} 
		catch (ParserConfigurationException e)
		{
		}
		catch (SAXException e)
		{
			// Called without checking inTransaction, unlike the IOException branch.
			db.cancelTransactions();
		}
		catch (IOException e) 
		{
			// The stream can fail before startDocument has opened the transaction.
			if (db.getDB().inTransaction())
				db.cancelTransactions();
		}
	}
	
	/**
	 * Uses the no-argument EventParser, which gets no DBObject. The result is null if any
	 * exception was caught; otherwise it is whatever getParsedEvent returns.
	 */
	public static Event parseOneEvent(Context ctx, InputStream xml) {
		Event parsedEvent = null;
		try
		{
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();

			EventParser gestionnaire = new EventParser();
			parseur.parse(xml, gestionnaire);
			
			parsedEvent = gestionnaire.getParsedEvent();
		} 
		catch (ParserConfigurationException | SAXException | IOException e) {}
		return parsedEvent;
	}

	public static void parseEventsAds(Context ctx, DBObject db, InputStream xml) {
		try
		{
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();

			EventAdParser gestionnaire = new EventAdParser(db);
			parseur.parse(xml, gestionnaire);
		} 
		catch (ParserConfigurationException e)
		{
		}
		catch (SAXException e)
		{
			db.cancelTransactions();
		}
		catch (IOException e) 
		{
			if (db.getDB().inTransaction())
				db.cancelTransactions();
		}
	}
	
	public static void parseNews(Context ctx, DBObject db, InputStream xml) {
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();

			NewsParser gestionnaire = new NewsParser(db);
			parseur.parse(xml, gestionnaire);
		} 
		catch (ParserConfigurationException e)
		{
		}
		catch (SAXException e)
		{
			db.cancelTransactions();
		}
		catch (IOException e) 
		{
			if (db.getDB().inTransaction())
				db.cancelTransactions();
		}
	}
	
	/**
	 * PlaceParser writes the places only in endDocument, after every element has been read, in the
	 * transaction opened in startDocument.
	 */
	public static void parsePlaces(Context ctx, DBObject db, InputStream xml) {
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();
			
			PlaceParser gestionnaire = new PlaceParser(db);
			parseur.parse(xml, gestionnaire);
		} 
		catch (ParserConfigurationException e)
		{
		}
		catch (SAXException e)
		{
			// PlaceParser inserts only in endDocument, so when a SAXException occurs, none of the
			// new file's places have reached the DB. The clearing of the old places is part of the
			// transaction cancelled here.
			db.cancelTransactions();
		}
		catch (IOException e) 
		{
			if (db.getDB().inTransaction())
				db.cancelTransactions();
		}
	}

	public static void parsePlacesAds(Context ctx, DBObject db, InputStream xml) {
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();
			
			PlaceAdParser gestionnaire = new PlaceAdParser(db);
			parseur.parse(xml, gestionnaire);
		} 
		catch (ParserConfigurationException e)
		{
		}
		catch (SAXException e)
		{
			db.cancelTransactions();
		}
		catch (IOException e) 
		{
			if (db.getDB().inTransaction())
				db.cancelTransactions();
		}
	}

	/**
	 * Preferences that SlideshowParser has already committed are outside the DB transaction
	 * cancelled here.
	 */
	public static void parseSlideshow(Context ctx, DBObject db, InputStream xml) {
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();
			
			SlideshowParser gestionnaire = new SlideshowParser(db);
			parseur.parse(xml, gestionnaire);
		} 
		catch (ParserConfigurationException e)
		{
		}
		catch (SAXException e)
		{
			db.cancelTransactions();
		}
		catch (IOException e) 
		{
			if (db.getDB().inTransaction())
				db.cancelTransactions();
		}
	}
	
	/**
	 * RemarkablePlaceParser inserts each place and ride as it closes, so rows inserted before a
	 * failure belong to the transaction cancelled here.
	 */
	public static void parseRemarkablePlaces(Context ctx, DBObject db, InputStream xml) {
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();
			
			RemarkablePlaceParser gestionnaire = new RemarkablePlaceParser(db);
			parseur.parse(xml, gestionnaire);
		} 
		catch (ParserConfigurationException e)
		{
		}
		catch (SAXException e)
		{
			db.cancelTransactions();
		}
		catch (IOException e) 
		{
			if (db.getDB().inTransaction())
				db.cancelTransactions();
		}
	}
	
	public static void parseInformations(Context ctx, DBObject db, InputStream xml) {
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();
			
			InformationsParser gestionnaire = new InformationsParser(db);
			parseur.parse(xml, gestionnaire);
		} 
		catch (ParserConfigurationException e)
		{
		}
		catch (SAXException e)
		{
			db.cancelTransactions();
		}
		catch (IOException e) 
		{
			if (db.getDB().inTransaction())
				db.cancelTransactions();
		}
	}
	
	/**
	 * Returns null, not an empty list, when any exception was caught, so callers have to test for
	 * null.
	 */
	public static List<CommentData> parseComments(Context ctx, InputStream xml) {
		List<CommentData> comments = null;
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();
			
			CommentsParser gestionnaire = new CommentsParser();
			parseur.parse(xml, gestionnaire);
			comments = gestionnaire.getComments();
		} 
		catch (ParserConfigurationException | SAXException | IOException e) {}
		return comments;
	}
	
	/**
	 * Same cancellation rule, applied to the CityDBObject that CityParser receives.
	 */
	public static void parseCities(Context ctx, CityDBObject db, InputStream xml) {
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();
			
			CityParser gestionnaire = new CityParser(db);
			parseur.parse(xml, gestionnaire);
		} 
		catch (ParserConfigurationException e){}
		catch (SAXException e){
			db.cancelTransactions();
		}
		catch (IOException e) {
			if (db.getDB().inTransaction())
				db.cancelTransactions();
		}
	}
	
	public static List<Notification> parseNotifications(InputStream xml) {
		List<Notification> notifications = null;
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();
			
			NotificationParser gestionnaire = new NotificationParser();
			parseur.parse(xml, gestionnaire);
			notifications = gestionnaire.getNotifications();
		} catch (ParserConfigurationException | SAXException | IOException e) {}
		return notifications;
	}
	
	/**
	 * RecentParser logs and skips hashtags that fail to parse, so the list can be shorter than the
	 * number of matching elements. A SAX or IO failure still gives null.
	 */
	public static List<Integer> parseRecent(InputStream xml) {
		List<Integer> hashtags = null;
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();
			
			RecentParser gestionnaire = new RecentParser();
			parseur.parse(xml, gestionnaire);
			hashtags = gestionnaire.getHashtags();
		} catch (ParserConfigurationException | SAXException | IOException e) {}
		return hashtags;
	}

	/**
	 * Null on failure. Otherwise this is the TimestampParser map, which is empty when no usable
	 * time element was found.
	 */
	public static Map<String, String> parseTimestamps(InputStream xml) {
		Map<String, String> timeStamps = null;
		try {
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			SAXParser parseur = fabrique.newSAXParser();

			TimestampParser gestionnaire = new TimestampParser();
			parseur.parse(xml, gestionnaire);
			timeStamps = gestionnaire.getTimeStamps();
		} catch (ParserConfigurationException | SAXException | IOException e) {
		}
		return timeStamps;
	}

}
