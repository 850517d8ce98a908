/*
 * Rebuilds the stored municipal information from one XML document within one transaction that
 * startDocument opens after clearing the old rows. Container elements set currentType
 * (communalAdministration 0, communalCollege 1, communalCouncil 2, communalServices 3,
 * tourismHouse 4). Each record element builds a GlobalInformation of that type, fills it from
 * attributes and text children, and inserts it when it closes. Administration and tourism house
 * are records themselves, members are read differently in college and council, and services take
 * whatever type is current.
 */
package be.lorrifen.letsgo.db.xml;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.db.dataobjects.GlobalInformation;
import be.lorrifen.tools.WebUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InformationsParser extends BaseParser{

	//system
	private DBObject db;

	/**
	 * -1 until the first container element; no end tag resets it, so it stays set after its
	 * container closes.
	 */
	private int currentType = -1;

	//Current points
	private GlobalInformation currentNode = null;

	//Buffer
	private StringBuilder buffer;

	// Constructor

	public InformationsParser(DBObject db){
		super();
		this.db = db;
	}


	// Handling Tags

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		// Parse some nodes (not all)
		if(qName.equals("address")){
			// Each text element starts a fresh buffer, whose text goes to currentNode when the
			// element closes.
			buffer = new StringBuilder();
		}else if(qName.equals("information")){
			buffer = new StringBuilder();
		}else if(qName.equals("schedule")){
			buffer = new StringBuilder();
		}else if(qName.equals("schedule_info")){
			buffer = new StringBuilder();
		}else if(qName.equals("composition")){
			buffer = new StringBuilder();
		}else if(qName.equals("member")){

			/** Member of college **/
			if(currentType == 1){
				currentNode = new GlobalInformation(currentType);

				currentNode.setTitle(atts.getValue("title"));
				currentNode.setId(Integer.parseInt(atts.getValue("id")));
				// First and last name are joined by a space: "A" and "B" become "A B".
				currentNode.setName(atts.getValue("firstname") + " " + atts.getValue("lastname"));
				currentNode.setImage(atts.getValue("image"));

			/** Member of council **/
			}else if(currentType == 2){
				currentNode = new GlobalInformation(currentType);

				currentNode.setId(Integer.parseInt(atts.getValue("id")));
				currentNode.setName(atts.getValue("name"));
				currentNode.setPhone(atts.getValue("phone"));
				currentNode.setEmail(atts.getValue("email"));
			}
		}else if(qName.equals("service")){

			// The type comes from the enclosing container, 3 inside communalServices.
			currentNode = new GlobalInformation(currentType);

			currentNode.setId(Integer.parseInt(atts.getValue("id")));
			currentNode.setName(atts.getValue("name"));

		}else if(qName.equals("communalAdministration")){
			// Unlike college, council and services, this element both sets the type and creates
			// its record.
			currentType = 0;
			currentNode = new GlobalInformation(currentType);

			currentNode.setImage(atts.getValue("image"));
			currentNode.setEmail(atts.getValue("email"));
			currentNode.setWebsite(atts.getValue("website"));
			currentNode.setPhone(atts.getValue("phone"));

			try{
				// Two numbers split on a slash: "50.5/4.4" gives 50.5 and 4.4; any other number of
				// parts, or a non-numeric part, leaves the coordinates unset.
				String [] coords = atts.getValue("coordinates").split("/");
				if(coords.length == 2){
					currentNode.setCoordinates(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
				}
			}catch(NumberFormatException nfe){

			}
		}else if(qName.equals("communalCollege")){
			currentType = 1;
		}else if(qName.equals("communalCouncil")){
			currentType = 2;
		}else if(qName.equals("communalServices")){
			currentType = 3;
		}else if(qName.equals("tourismHouse")){
			currentType = 4;
			currentNode = new GlobalInformation(currentType);

			currentNode.setImage(atts.getValue("image"));
			currentNode.setEmail(atts.getValue("email"));
			currentNode.setWebsite(atts.getValue("website"));
			currentNode.setPhone(atts.getValue("phone"));

			try{
				String [] coords = atts.getValue("coordinates").split("/");
				if(coords.length == 2){
					currentNode.setCoordinates(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
				}
			}catch(NumberFormatException nfe){

			}
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		/** For a informations, save it into the DB **/
		if(qName.equals("address") && buffer != null && currentNode != null){
			currentNode.setAddress(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		}else if(qName.equals("information") && buffer != null && currentNode != null){
			currentNode.setInformations(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		}else if(qName.equals("schedule") && buffer != null && currentNode != null){
			currentNode.setSchedule(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		}else if(qName.equals("schedule_info") && buffer != null && currentNode != null){
			currentNode.setScheduleInfo(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		}else if(qName.equals("composition") && buffer != null && currentNode != null){
			currentNode.setComposition(WebUtilities.removeHtmlChars(buffer.toString(), true));
			buffer = null;
		}else if(qName.equals("communalAdministration")){
			db.insert(currentNode);
			// Clearing after the insert makes text elements outside any record be ignored.
			currentNode = null;

		}else if(qName.equals("tourismHouse")){
			db.insert(currentNode);
			currentNode = null;
		}else if(qName.equals("member")){
			db.insert(currentNode);
			currentNode = null;

		}else if(qName.equals("service")){
			db.insert(currentNode);
			currentNode = null;
		}
	}

	/**
	 * Overrides BaseParser's version without calling it, so only this class's buffer collects
	 * text.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		//Save the characters into the buffer
		if (buffer != null) {
			buffer.append(ch, start, length);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		db.beginTransactions();
		db.clearInformations();
	}

	@Override
	public void endDocument() throws SAXException {
		// Validated before super.endDocument, so the logged duration includes it.
		db.validateTransactions();

		super.endDocument();
	}
}
