/*
 * Parses one downloaded XML file into a DBObject, with the parser chosen by the mode string:
 * events, news, promotions, places, slideshow, remarkable places or informations. Each branch
 * opens the file, passes the stream to the matching XMLManager method and closes it. An
 * IOException is ignored. After that, the handler always receives a message whose Bundle holds the
 * mode under "data". The handler cannot tell success from failure, nor a known mode from an
 * unknown one; it only learns which feed finished.
 */
package be.lorrifen.letsgo.db;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import be.lorrifen.letsgo.db.xml.XMLManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ParseRunner implements Runnable {

	private String mode;
	private File file;
	private Context c;
	private Handler handler;
	private DBObject db;
	
	/**
	 * The handler receives the completion message, and db is the target that XMLManager writes
	 * into.
	 */
	public ParseRunner(Context c, String mode, File file, Handler finishHandler, DBObject db) {
		this.mode = mode;
		this.file = file;
		this.c = c;
		this.handler = finishHandler;
		this.db = db;
	}
	
	@Override
	public void run() {
		
		// Modes are compared exactly and case-sensitively; a mode with no matching branch parses
		// nothing but still sends the message.
		if(mode.equals("events")) {
			try {
				InputStream in = new FileInputStream(file);
				XMLManager.parseEvents(c, db, in);
				in.close();
			} catch (IOException e) {
			}
		}
		
		else if(mode.equals("news")) {
			try {
				InputStream in = new FileInputStream(file);
				XMLManager.parseNews(c, db, in);
				in.close();
			} catch (IOException e) {
			}
		}
		
		else if(mode.equals("eventPromotions")) {
			try {
				InputStream in = new FileInputStream(file);
				XMLManager.parseEventsAds(c, db, in);
				in.close();
			} catch (IOException e) {
			}
		}
		
		else if(mode.equals("places")) {
			try {
				InputStream in = new FileInputStream(file);
				XMLManager.parsePlaces(c, db, in);
				in.close();
			} catch (IOException e) {
			}
		}
		
		else if(mode.equals("placePromotions")) {
			try {
				InputStream in = new FileInputStream(file);
				XMLManager.parsePlacesAds(c, db, in);
				in.close();
			} catch (IOException e) {
			}
		
		}
		
		else if(mode.equals("slideshow")) {
			try {
				InputStream in = new FileInputStream(file);
				XMLManager.parseSlideshow(c, db, in);
				in.close();
			} catch (IOException e) {}
		
		}
		
		else if(mode.equals("remarkablePlaces")) {
			try {
				InputStream in = new FileInputStream(file);
				XMLManager.parseRemarkablePlaces(c, db, in);
				in.close();
			} catch (IOException e) {}
		}
				
              else if(mode.equals("informations")) {
			   try {
				   InputStream in = new FileInputStream(file);
				   XMLManager.parseInformations(c, db, in);
			   in.close();
		  } catch (IOException e) {}
	  }
		
		// A new Message and Bundle are built on every run. The mode string lets one handler serve
		// several runners and tell which feed has finished.
		Message message = new Message();
		Bundle data = new Bundle();
		data.putString("data", mode);
		message.setData(data);
		handler.sendMessage(message);
	}

}
