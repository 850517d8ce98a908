/*
 * Builds a map from each time element's data attribute to its timestamp string. The map is
 * recreated in startDocument, so getTimeStamps returns null before any parse has started.
 */
package be.lorrifen.letsgo.db.xml;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TimestampParser extends BaseParser {

	private Map<String, String> timeStamps;

	@Override
	public void startDocument() throws SAXException {
		timeStamps = new HashMap<String, String>();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("time".equals(qName)) {
			String data = attributes.getValue("data");
			String value = attributes.getValue("timestamp");
			// An element missing either attribute, or with an empty one, is skipped. A repeated
			// data name keeps the last value.
			if (data != null && value != null && !data.isEmpty() && !value.isEmpty())
				timeStamps.put(data, value);
		}
	}

	public Map<String, String> getTimeStamps() {
		return timeStamps;
	}
}
