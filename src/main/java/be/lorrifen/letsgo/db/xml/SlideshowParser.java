/*
 * Replaces the slideshow image list for the current city and applies slideshow settings read from
 * a SAX stream. startDocument opens a DB transaction and clears the list. Each image element
 * records its file name in the DB and hands its URL to the downloader set up in the constructor.
 * endDocument commits and then calls run on the downloader. Setting elements are written straight
 * to the default SharedPreferences.
 */
package be.lorrifen.letsgo.db.xml;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import be.lorrifen.letsgo.db.DBObject;
import be.lorrifen.letsgo.misc.CitiesFilesManager;
import be.lorrifen.letsgo.misc.Constants;
import be.lorrifen.tools.OldDownloader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parse a Slideshow images file to fill into the DB
 */
public class SlideshowParser extends BaseParser {
	
	private DBObject db;
	
	OldDownloader imgD;
	
	public SlideshowParser(DBObject db) {
		super();
		this.db = db;
		this.imgD = new OldDownloader(db.getContext());
		// Downloads are stored in the slideshow subfolder of the current city's files directory.
		imgD.setCustomDestination(CitiesFilesManager.getCurrentCityFilesDir(db.getContext()));
		imgD.setDownloadSubfolder("slideshow");
		imgD.setDownloadIfPresentInCache(false);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
		if (qName.equals("image")){
			String fileName = Constants.extractFileName(attr.getValue("url"));
			db.insertSlideshowImage(fileName);
			imgD.getFile(attr.getValue("url"), fileName);
		}
		else if (qName.equals("setting")){
			String key = attr.getValue("name");
			// A missing or non-numeric value skips this setting.
			int value;
			try {
				value = Integer.parseInt(attr.getValue("value"));
			} catch (NumberFormatException nfe) {
				return;
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(db.getContext());
			// Preferences are committed at once, outside the DB transaction, so settings read
			// before a parse error stay written. A value of 1 gives true and any other number, for
			// example 2, gives false. Unknown setting names are ignored.
			if (key.equals("scrollOnAppOpening"))
				prefs.edit().putBoolean(key, value==1).commit(); // True if value == 1, else false.
			else if (key.equals("scrollOnHomeReturn"))
				prefs.edit().putBoolean(key, value==1).commit(); // True if value == 1, else false.
			else if (key.equals("scrollAuto"))
				prefs.edit().putBoolean(key, value==1).commit(); // True if value == 1, else false.
			else if (key.equals("scrollAutoTime"))
				prefs.edit().putInt(key, value).commit();
		}
	}
	
	/*
	 * {@inheritDoc}
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		db.beginTransactions();
		db.clearSlideshow();
	}

	/*
	 * {@inheritDoc}
	 */
	@Override
	public void endDocument() throws SAXException {
		db.validateTransactions();
		super.endDocument();
		imgD.setDownloadIfPresentInCache(false);
		// run is reached only after validateTransactions has returned.
		imgD.run(); // Download any new image
	}

}
