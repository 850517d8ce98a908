/*
 * A notification row for a list, with id, date and title fixed at construction and a message that
 * is added later.
 */
package be.lorrifen.letsgo.db.dataobjects;

import be.lorrifen.letsgo.list.ListAdaptable;

import java.util.Date;

/**
 * A push notification as listed by the server; it is shown only, never stored.
 */
public class Notification implements ListAdaptable {

    private int id;
    private Date date;
    private String title;
    private String message;

    public Notification(int id, Date date, String title) {
        this.id = id;
        this.date = date;
        this.title = title;
    }

    @Override
    public int getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Null until setMessage has been called.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
