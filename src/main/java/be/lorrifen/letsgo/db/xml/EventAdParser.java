/*
 * Replaces the stored event promotions with those of one XML document: startDocument opens a
 * transaction and clears them, each promotion element is inserted at once from its attributes, and
 * endDocument validates the transaction.
 */
package be.lorrifen.letsgo.db.xml;

import be.lorrifen.letsgo.db.DBObject;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EventAdParser extends BaseParser{

	//System
	private DBObject db;

	// Constructor

	public EventAdParser(DBObject db){
		super();
		this.db = db;
	}

	// Handling Tags

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		// Parse promotion
		if(qName.equals("promotion")){

			// The dates are passed on as parsed, without the seconds-to-milliseconds scaling that
			// EventParser applies.
			db.insertEventAd(Integer.parseInt(atts.getValue("id")),
							 Integer.parseInt(atts.getValue("event_id")),
							 atts.getValue("image"),
							 Long.parseLong(atts.getValue("startDate")),
							 Long.parseLong(atts.getValue("endDate")),
							 Integer.parseInt(atts.getValue("frequency")));
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		db.beginTransactions();
		db.clearEventPromotions();
	}

	@Override
	public void endDocument() throws SAXException {
		db.validateTransactions();
		super.endDocument();
	}
}
