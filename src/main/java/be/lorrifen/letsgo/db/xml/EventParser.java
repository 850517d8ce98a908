package be.lorrifen.letsgo.db.xml;

import android.text.Html;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.Event;
import be.lorrifen.tools.WebUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses events; with a DBObject it replaces all stored events, without one it only keeps the last
 * event for preview.
 */
public class EventParser extends BaseParser{

	//Casual
	private static final String TAG = "EventParser";

	//System
	private DBObject db;
	private boolean noSave = false;

	//Current points
	private Event currentEvent;

	//Buffers
	private List<Event> events;
	private StringBuilder buffer;

	// Constructor

	/**
	 * Used in preview mode
	 */
	public EventParser() {
		// db and events stay null here; only noSave keeps the save paths from touching them.
		super();
		this.noSave = true;
	}


	public EventParser(DBObject db){
		super();
		this.db = db;
		events = new ArrayList<>();
	}


	// Handling Tags

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		// Parse some nodes (not all)
		if(qName.equals("event")){

			// Stays 0 when hashTag is missing or not a number.
			int hashtag = 0;
			try{
				hashtag = Integer.parseInt(atts.getValue("hashTag"));
			}catch(NumberFormatException nfe){

			}

			// A missing or non-numeric date, id, category or childrenForbidden skips this event.
			try{
				//Correct start and end date
				Date startDate = new Date(Long.parseLong(atts.getValue("startDate")) * 1000);
				// The attributes hold seconds and Date takes milliseconds, e.g. 1000 s gives 1000000
				// ms.
				Date endDate = new Date(Long.parseLong(atts.getValue("endDate")) * 1000);

				// Html.fromHtml decodes entities and tags in the title into plain text.
				String title = Html.fromHtml(atts.getValue("title")).toString();

				currentEvent = new Event(Integer.parseInt(atts.getValue("id")),
						title,
						startDate,
						endDate,
						atts.getValue("image"),
						atts.getValue("linkedLocation"),
						hashtag,
						atts.getValue("author"),
						Integer.parseInt(atts.getValue("category_1")));
				currentEvent.setCoordinates(atts.getValue("coordinates"));
				currentEvent.setCategory_2(Integer.parseInt(atts.getValue("category_2")));
				currentEvent.setPrice(atts.getValue("price"));
				currentEvent.setContactMail(atts.getValue("email"));
				currentEvent.setContactPhone(atts.getValue("phone"));
				currentEvent.setPriceInfo(atts.getValue("priceInfo"));

				// Only the value 1 counts as forbidden; any other number means allowed.
				currentEvent.setChildrenForbidden(Integer.parseInt(atts.getValue("childrenForbidden")) == 1);
			}catch(NumberFormatException nfe){
				currentEvent = null;
			}

		}else if(qName.equals("category") && !noSave){
			// Preview mode has no DB, so its categories are not kept. A category with a
			// non-numeric id is skipped.
			try{
				db.pushEventCategory(Integer.parseInt(atts.getValue("id")), atts.getValue("name"));
			}catch(NumberFormatException nfe){
			}
		}else if(qName.equals("categories") && !noSave){
			// Paired with validateTransactions at the closing categories tag.
			db.beginTransactions();
		}else if(qName.equals("description")){
			buffer =new StringBuilder();
		}else if(qName.equals("information")){
			buffer =new StringBuilder();
		}else if(qName.equals("address")) {
			buffer =new StringBuilder();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		/** For an event, keep it for saving into the DB **/
		if(qName.equals("event")){
			// Events are held until endDocument; events is null in preview mode. A skipped event
			// left currentEvent null.
			if(events != null && currentEvent != null) {
				events.add(currentEvent);
			}
		}else if(qName.equals("description")){
			if(currentEvent != null && buffer != null) {
				currentEvent.setDescription(WebUtilities.removeHtmlChars(buffer.toString(), true));
			}
			buffer = null;
		}else if(qName.equals("address")){
			if(currentEvent != null && buffer != null) {
				currentEvent.setAddress(WebUtilities.removeHtmlChars(buffer.toString(), true));
			}
			buffer = null;
		}else if(qName.equals("information")){
			if(currentEvent != null && buffer != null){
				currentEvent.setInformation(WebUtilities.removeHtmlChars(buffer.toString(), true));
			}
			buffer = null;
		}else if(qName.equals("categories") && !noSave){
			db.validateTransactions();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		//Save the characters into the buffer
		if (buffer != null) {
			buffer.append(ch, start, length);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument(); //Debug timer

		if(!noSave) {
			db.beginTransactions();
			db.clearEvents();
		}
	}

	@Override
	public void endDocument() throws SAXException {
		if (!noSave) {
            // Events are inserted only once the whole document has parsed.
            for(Event event : events){
                db.insert(event);
            }

			db.validateTransactions();
			db.deleteUnusedEventCategories();
		}
		super.endDocument();
	}

	/**
	 * Returns the last event started; in preview mode this is the parse result.
	 */
	public Event getParsedEvent(){
		return currentEvent;
	}
}
