/*
 * Rebuilds the remarkable-places and rides tables from a SAX stream. startDocument opens a DB
 * transaction and clears both tables, and endDocument commits it. Each place or ride element
 * builds an object, and that object is inserted into the DB as soon as its closing tag arrives.
 * Text children are collected in the single buffer, which characters fills only while it is
 * non-null: address, information and historical go to the open place, and description goes to the
 * open ride. Category elements are pushed to the DB as they are met.
 */
package be.lorrifen.letsgo.db.xml;

import android.text.Html;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.RemarkablePlace;
import be.lorrifen.letsgo.db.dataobjects.RideData;
import be.lorrifen.tools.WebUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RemarkablePlaceParser extends BaseParser {

	private StringBuilder buffer;
	private RemarkablePlace currentPlace;
	private RideData currentRide;
	private DBObject db;
	
	public RemarkablePlaceParser(DBObject db) {
		super();
		this.db = db;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
		if (qName.equals("place")){
			int hashtag = 0;
			int comments = 0;
			// Both numbers share one try block. If hashTag is missing or not numeric,
			// commentCounter is never read and both stay 0. If only commentCounter fails, the
			// parsed hashtag is kept.
			try{
				hashtag = Integer.parseInt(attr.getValue("hashTag"));
				comments = Integer.parseInt(attr.getValue("commentCounter"));
			} catch (NumberFormatException nfe){}
			
			String name = Html.fromHtml(attr.getValue("name")).toString();
			// A missing or non-numeric id or category skips this place.
			try{
				currentPlace = new RemarkablePlace(name, Integer.parseInt(attr.getValue("id")), hashtag, attr.getValue("shortPitch"), comments, Integer.parseInt(attr.getValue("category"))); // current place just created and its fields filled.
			} catch (NumberFormatException nfe){
				return;
			}
			currentPlace.setCoordinates(attr.getValue("coordinates"));
			// Attribute image_1 fills slot 0, image_2 fills slot 1, and so on up to MAX_IMAGES. An
			// absent attribute is passed on as null, since that is what getValue returns.
			for (int i=0; i<RemarkablePlace.MAX_IMAGES; ++i){
				currentPlace.setImage(attr.getValue("image_"+(i+1)), i);
			}
		} else if (qName.equals("ride")){
			// A missing or non-numeric id skips this ride.
			try{
				currentRide = new RideData(attr.getValue("title"), Integer.parseInt(attr.getValue("id"))); // current ride just created and its fields filled.
			} catch (NumberFormatException nfe){
				return;
			}
			// Same numbering as the images: file_1 goes to index 0, up to MAX_RIDES entries.
			for (int i=0; i<RideData.MAX_RIDES; ++i){
				currentRide.setFile(i, attr.getValue("file_"+(i+1)));
			}
		}
		
		else if (qName.equals("address") || qName.equals("information") ||
				qName.equals("historical") || qName.equals("description")){
			// A fresh buffer drops any text left from an earlier element. endElement sets it back
			// to null, so text between these elements is not collected.
			buffer = new StringBuilder();
		}
		else if (qName.equals("category")) {
			try{
				db.pushRemarkablePlaceCategory(Integer.parseInt(attr.getValue("id")), attr.getValue("name"));
			} catch (NumberFormatException nfe){}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("place")){
			// Each place is inserted as soon as it closes, inside the transaction opened in
			// startDocument. A skipped place left it null.
			if (currentPlace != null)
				db.insert(currentPlace);
			// Clearing the reference means that text arriving after this place, or a following
			// place that fails to parse, cannot write into this place.
			currentPlace = null;
		}
		else if (qName.equals("ride")){
			if (currentRide != null)
				db.insert(currentRide);
			currentRide = null;
		} else if (qName.equals("address")){
			if (currentPlace != null && buffer != null)
				currentPlace.setAddress(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		} else if (qName.equals("information")){
			if (currentPlace != null && buffer != null)
				currentPlace.setInformation(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		} else if (qName.equals("historical")){
			if (currentPlace != null && buffer != null)
				currentPlace.setHistorical(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		} else if (qName.equals("description")){
			// description fills the ride, not the place. Outside a ride its text is discarded.
			if (currentRide != null && buffer != null)
				currentRide.setDescription(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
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
		db.beginTransactions();
		// The clearing runs inside the transaction that XMLManager cancels when the parse throws.
		db.clearRemarkableAndRides();
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public void endDocument() throws SAXException {
		db.validateTransactions();
		super.endDocument();
	}
}
