/*
 * A news item that a list can show as a row, since it implements ListAdaptable. Title, image, id,
 * date, list position and category are fixed by the constructor; description, hashtag, headline
 * and its position are filled in later through setters. Unlike GlobalInformation, the getters give
 * back the raw values: description stays null and the three ints stay 0 until set.
 */
package be.lorrifen.letsgo.db.dataobjects;

import be.lorrifen.letsgo.list.ListAdaptable;

import java.util.Date;

/**
 * A news item of the current city. Description, hashtag and headline fields are set after
 * construction.
 */
public class News implements ListAdaptable {

    private String title;
    private String image;
    private int id;
    private Date date;
    private int position;
    private int category;
    private String description;
    private int hashtag;
    private int headline;
    private int headlinePos;

    public News(String title, String image, int id, Date date, int position, int category) {
        this.title = title;
        this.image = image;
        this.id = id;
        // The Date is kept by reference, so a caller that later changes that object also changes
        // this item's date.
        this.date = date;
        this.position = position;
        this.category = category;
    }

    @Override
    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public Date getDate() {
        return date;
    }

    public int getPosition() {
        return position;
    }

    public int getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHashtag() {
        return hashtag;
    }

    /**
     * The setter is spelled setHashTag while the getter is getHashtag; both reach the same field.
     */
    public void setHashTag(int hashtag) {
        this.hashtag = hashtag;
    }

    public int getHeadline() {
        return headline;
    }

    public void setHeadline(int headline) {
        this.headline = headline;
    }

    public int getHeadlinePos() {
        return headlinePos;
    }

    public void setHeadlinePos(int headlinePos) {
        this.headlinePos = headlinePos;
    }
}
