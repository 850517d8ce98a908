package be.lorrifen.letsgo.db.dataobjects;

import java.util.Date;

/**
 * A comment on a remarkable place, read from the server each time; the text is set after
 * construction.
 */
public class CommentData {

    private int id;
    private String author;
    private Date timestamp;
    private String text;

    public CommentData(int id, String author, Date timestamp) {
        this.id = id;
        this.author = author;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
