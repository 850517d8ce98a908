package be.lorrifen.letsgo.db.xml;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects hashtags of recent items in document order. Duplicates are kept.
 */
public class RecentParser extends BaseParser {

	List<Integer> hashtags = new ArrayList<Integer>();
	
	public RecentParser() {
		super();
	}

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        // events and places both have a hashtag attribute, so it's easier to use it that way
        if (qName.equals("event") || qName.equals("place") || qName.equals("new")){ // object registered as recent
        	try{
        		// Uses lowercase "hashtag". A missing value makes parseInt throw
        		// NumberFormatException, so it is logged and skipped like a non-numeric one.
        		hashtags.add(Integer.parseInt(attributes.getValue("hashtag"))); // look for a hashtag attribute
        	} catch (NumberFormatException nfe){
        		Log.w(getClass().getName(), "Parse error for an event hashtag");
        	}
        } 
    }
    
    /**
     * Returns the parser's own list, not a copy.
     */
    public List<Integer> getHashtags(){
    	return hashtags;
    }
}
