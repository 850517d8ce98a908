/*
 * Rebuilds the country, region and city rows from one XML document inside one transaction, which
 * startDocument opens after clearing the old rows and endDocument validates. Elements nest as
 * country, region, city: each closing tag inserts the object built at its opening, and a region or
 * city takes the ids of the enclosing objects. Between elements, country and region hold
 * placeholders from setEmptyCountry and setEmptyRegion, so a region or city outside a parent is
 * attached to a placeholder.
 */
package be.lorrifen.letsgo.db.xml;

import android.util.Log;

import be.lorrifen.letsgo.db.CityDBObject;
import be.lorrifen.letsgo.db.dataobjects.City;
import be.lorrifen.letsgo.db.dataobjects.Country;
import be.lorrifen.letsgo.db.dataobjects.Region;
import be.lorrifen.tools.WebUtilities;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CityParser extends BaseParser{

	//System
	private CityDBObject db;

	//Current points
	private Country currentCountry;
	private Region currentRegion;
	/**
	 * Null between cities and after a city whose numbers failed to parse; address and villages
	 * text is then dropped.
	 */
	private City currentCity;

	//Primitives (buffers..)
	private StringBuilder buffer;

	// Constructor

	public CityParser(CityDBObject db){
		super();
		this.db = db;
	}

	// Handling Tags

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {

		// Parse some nodes (not all)
		switch(qName){
			case "country":
				currentCountry = new Country(Integer.parseInt(atts.getValue("id")), atts.getValue("name"), atts.getValue("flag"));
				currentCountry.setRegionName(atts.getValue("regionName"));
				break;
			case "region":
				// For each region
				if(currentCountry != null){
					currentCountry.incRegionCount();
					// The region takes the current country's id, which outside any country element
					// is the placeholder's.
					currentRegion = new Region(Integer.parseInt(atts.getValue("id")), currentCountry.getId(), atts.getValue("name"), atts.getValue("flag"));
				}
				break;
			case "city":
				// Create a new City
				if(currentCountry != null && currentRegion != null) {
					// Counts are raised only after every required number parses; a bad id or
					// radius skips them and the city.
					try {
						currentCity = new City(Integer.parseInt(atts.getValue("id")), atts.getValue("name"));
						currentCity.setCoordinates(atts.getValue("coordinates"));
						currentCity.setRadius(Integer.parseInt(atts.getValue("radius")));
						currentCity.setRegion(currentRegion.getId());
						currentCity.setCountry(currentCountry.getId());
						currentCity.setFlag(atts.getValue("flag"));

						//level of certification
						try {
							// A missing or non-numeric level falls back to 1 without dropping the
							// city.
							currentCity.setCertificationLevel(Integer.parseInt(atts.getValue("level")));
						} catch (NumberFormatException nfe) {
							currentCity.setCertificationLevel(1);
						}
						// For each city
						currentCountry.incCityCount();
						currentRegion.incCityCount();
					} catch (NumberFormatException nfe) {
						Log.w(getClass().getSimpleName(), nfe.getMessage(), nfe);
						currentCity = null;
					}
				}
				break;
			case "address":
			case "villages":
				// A new builder discards any earlier text; this class's characters records text
				// only while it is set.
				buffer = new StringBuilder();
				break;
			default:
				break;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		/** For a country, save it into the DB **/
		switch(qName){
			case "country":
				if(currentCountry != null) {
					db.insert(currentCountry);
					// Swapping in a placeholder keeps regions that appear outside any country from
					// being tied to this one.
					setEmptyCountry();
				}
				break;
			case "region":
				if(currentRegion != null) {
					db.insert(currentRegion);
					setEmptyRegion();
				}
				break;
			case "city":
				// A city whose id or radius did not parse is skipped.
				if(currentCity != null)
					db.insert(currentCity);
				// Cleared whether or not it was inserted, so address or villages text after the
				// city is ignored.
				currentCity = null;
				break;
			case "address":
				if(currentCity != null && buffer != null){
					currentCity.setAddress(WebUtilities.removeHtmlChars(buffer.toString(), true));
				}
				buffer = null;
				break;
			case "villages":
				if(currentCity != null && buffer != null){
					currentCity.parseVillages(buffer.toString());
				}
				buffer = null;
				break;
			default:
				break;
		}
	}

	/**
	 * Overrides BaseParser's version without calling it, so only this class's buffer receives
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
		db.clearCitiesRegionsCountries();
		setEmptyCountry();
		// Must follow setEmptyCountry, since the placeholder region takes the current country's
		// id.
		setEmptyRegion();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		// Every country element has closed by now, so currentCountry is the placeholder from
		// setEmptyCountry; it is inserted when the DB reports no country.
		if(!db.hasAtLeastOneCountry()) {
			db.insert(currentCountry);
		}

		if(!db.hasAtLeastOneRegion()) {
			db.insert(currentRegion);
		}

		db.validateTransactions();
	}

	private void setEmptyCountry() {
		this.currentCountry = Country.createEmptyCountry();
	}

	private void setEmptyRegion() {
		this.currentRegion = Region.createEmptyRegion(currentCountry.getId());
	}

}
