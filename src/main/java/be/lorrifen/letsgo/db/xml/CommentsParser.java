package be.lorrifen.letsgo.db.xml;

import be.lorrifen.letsgo.db.dataobjects.CommentData;
import be.lorrifen.tools.WebUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Collects the comments of a remarkable place into a list for the caller; nothing is written to a
 * database. Reads &lt;comment id="INT" author="..." timestamp="EPOCH-S"&gt;text&lt;/comment&gt;
 * elements under any root.
 */
public class CommentsParser extends BaseParser{

    private List<CommentData> comments;
    private CommentData currentComment;


    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh list per document, so an answer without comments gives an empty list.
        comments = new ArrayList<>();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if(qName.equals("comment")){
            // If id or timestamp is bad, currentComment stays null and the comment is dropped.
            // The timestamp holds seconds, e.g. 60 gives 60000 ms.
            try {
                currentComment = new CommentData(Integer.parseInt(attributes.getValue("id")), attributes.getValue("author"), new Date(Long.parseLong(attributes.getValue("timestamp")) * 1000));
            }catch(NumberFormatException nfe) {
            }
            startBuffering();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if(qName.equals("comment")){
            String text = getBufferContent(true);

            if (currentComment != null) {
                currentComment.setText(WebUtilities.removeHtmlChars(text, true));
                comments.add(currentComment);
                currentComment = null;
            }
        }
    }

    public List<CommentData> getComments() {
        return comments;
    }
}
