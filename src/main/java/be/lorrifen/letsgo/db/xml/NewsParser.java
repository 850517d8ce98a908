package be.lorrifen.letsgo.db.xml;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.News;
import be.lorrifen.tools.WebUtilities;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Replaces all stored news with those in one XML document.
 */
public class NewsParser extends BaseParser{

	//Casual
	private static final String TAG = "NewsParser";

	//System
	private DBObject db;

	//Current points
	private News currentNews;

	//Buffers
	private StringBuilder buffer;

	// Constructor

	public NewsParser(DBObject db){
		super();
		this.db = db;
	}


	// Handling Tags

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Parse some nodes (not all)
		if(qName.equals("new")){
			// Parsing stops at the first bad number; fields set before it are kept.
			try{

				//Correct date
				Date date = new Date(Long.parseLong(atts.getValue("date")) * 1000);

				// The date attribute holds seconds, multiplied into milliseconds above, e.g. 60
				// gives 60000.
				currentNews = new News(atts.getValue("title"),
						atts.getValue("image"),
						Integer.parseInt(atts.getValue("id")),
						date,
						Integer.parseInt(atts.getValue("position")),
						Integer.parseInt(atts.getValue("category")));

				currentNews.setHashTag(Integer.parseInt(atts.getValue("hashTag")));
				currentNews.setHeadline(Integer.parseInt(atts.getValue("headline")));
				currentNews.setHeadlinePos(Integer.parseInt(atts.getValue("headline_position")));

			}catch(NumberFormatException nfe){
			}

		}else if(qName.equals("description")){
			buffer = new StringBuilder();
		}else if(qName.equals("category")){
			// A category with a bad id is skipped.
			try {
				db.pushNewsCategory(Integer.parseInt(atts.getValue("id")), atts.getValue("name"));
			}catch(NumberFormatException nfe){
			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		/** For a news, save it into the DB **/
		if(qName.equals("new")){
			// Inserted when the element closes, after its description has been set. A news whose
			// id, date, position or category did not parse stays null and is skipped.
			if(currentNews != null)
				db.insert(currentNews);
			currentNews = null;
		}else if(qName.equals("description")){
			if(currentNews != null && buffer != null) {
				currentNews.setDescription(WebUtilities.removeHtmlChars(buffer.toString(), true));
			}
			buffer = null;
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
		super.startDocument();

		// Clearing at the start means the feed must list every news item.
		db.beginTransactions();
		db.clearNews();
	}

	@Override
	public void endDocument() throws SAXException {
		db.validateTransactions();

		super.endDocument();
	}
}
