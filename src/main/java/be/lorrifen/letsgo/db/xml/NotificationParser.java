/*
 * Collects notifications from an XML document into a list rather than the DB. Each notification
 * element yields one with its id, title and a date given in seconds. Its message text, gathered
 * through BaseParser's buffering, is attached before the notification is added at its closing tag.
 * getNotifications returns the result after parsing.
 */
package be.lorrifen.letsgo.db.xml;

import be.lorrifen.letsgo.db.dataobjects.Notification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NotificationParser extends BaseParser{

    private List<Notification> notifications;
    private Notification currentNotification;


    @Override
    public void startDocument() throws SAXException {
        // A new list for each document; getNotifications returns null before any parse.
        notifications = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        switch(qName){
            case "notification":
                try {
                    // Seconds become milliseconds: 1 gives 1000 ms. A bad id or date leaves
                    // currentNotification null, so the element is skipped.
                    currentNotification = new Notification(Integer.parseInt(attributes.getValue("id")), new Date(Long.parseLong(attributes.getValue("date")) * 1000), attributes.getValue("title"));

                }catch(NumberFormatException nfe) {
                }
                break;

            case "message":
                startBuffering();
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        switch(qName) {
            case "notification":
                if (currentNotification != null) {
                    notifications.add(currentNotification);
                    currentNotification = null;
                }
                break;

            case "message":
                String message = getBufferContent(true);

                if(currentNotification != null) {
                    currentNotification.setMessage(message);
                }
                break;
        }
    }

    public List<Notification> getNotifications() {
        return notifications;
    }
}
