package be.lorrifen.letsgo.db.dataobjects;

import be.lorrifen.letsgo.list.ListAdaptable;

import java.io.Serializable;

/**
 * Common base of Event, Place and RemarkablePlace: the database id, name, image URL and hashtag.
 * It is Serializable so these fields travel with a Place put into a Bundle.
 */
public class DatabaseRootElement implements ListAdaptable, Serializable {
    private static final long serialVersionUID = 6212843419604467913L;

    protected int id;
    protected String name;
    protected String image;
    protected int hashtag;

    public DatabaseRootElement(int id, String name, String image, int hashtag) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.hashtag = hashtag;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getHashtag() {
        return hashtag;
    }
}
