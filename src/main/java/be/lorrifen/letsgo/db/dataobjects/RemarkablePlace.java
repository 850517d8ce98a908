package be.lorrifen.letsgo.db.dataobjects;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Holds a remarkable-place record: text fields, category, comment count, coordinates and up to
 * MAX_IMAGES image names. Image slot 0 is mirrored into the base class image, so code that reads
 * the single base image sees the first slot. Coordinates use 0 as "not set", with the same rules
 * as Place.
 */
public class RemarkablePlace extends DatabaseRootElement implements Serializable {

    public final static int MAX_IMAGES = 10;
    private static final long serialVersionUID = 2937735240620437152L;

    private String information;
    private String address;
    private double lat;
    private double lng;
    /**
     * Fixed at MAX_IMAGES slots; unset slots stay null.
     */
    private String[] images = new String[MAX_IMAGES];
    private String pitch;
    private String historical;
    private int comments;
    private int category;

    public RemarkablePlace(String name, int id, int hashtag, String pitch,
                           int comments, int category) {
        // The base image starts as "" and is replaced only when setImage writes slot 0. The next
        // three lines assign again the name, id and hashtag already passed to super.
        super(id, name, "", hashtag);
        this.name = name;
        this.id = id;
        this.hashtag = hashtag;
        this.lat = 0;
        this.lng = 0;
        this.pitch = pitch;
        this.comments = comments;
        this.category = category;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCoordinates(String strCoord) {
        // A null parse result resets both axes to 0 through the LatLng overload.
        setCoordinates(Event.parseCoordinates(strCoord));
    }

    public LatLng getCoordinates() {
        // A value of exactly 0 on either axis counts as not set and yields null.
        if (this.lat != 0 && this.lng != 0) {
            return new LatLng(lat, lng);
        }
        return null;
    }

    public void setCoordinates(LatLng coord) {
        if (coord != null) {
            this.lat = coord.latitude;
            this.lng = coord.longitude;
        } else {
            this.lat = this.lng = 0;
        }
    }

    public void setCoordinates(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public String getFormattedCoordinates() {
        return this.lat + "/" + this.lng;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public String getHistorical() {
        return historical;
    }

    public void setHistorical(String historical) {
        this.historical = historical;
    }

    /**
     * id must be in 0..MAX_IMAGES-1, otherwise the array access throws. Slot 0 also updates the
     * base class image.
     */
    public void setImage(String image, int id) {
        this.images[id] = image;
        if (id == 0) {
            super.setImage(image);
        }
    }

    public String getImage(int id) {
        // Turns an unset (null) slot into "".
        return images[id] == null ? "" : images[id];
    }

    /**
     * Scans slots in order and returns the first that is neither null nor empty; returns "" when
     * all ten are unset.
     */
    public String getFirstNonEmptyImage() {
        for (int i=0; i<MAX_IMAGES; i++) {
            if (images[i] != null && !images[i].isEmpty()) {
                return images[i];
            }
        }
        return "";
    }

    public boolean hasCoordinates() {
        // Uses the same test as getCoordinates, so this is true exactly when getCoordinates
        // returns non-null.
        return (lat != 0 && lng != 0);
    }

    public int getCommentsCount() {
        return comments;
    }

    public void setCommentsCount(int newCount) {
        comments = newCount;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getStrHashtag() {
        return String.valueOf(hashtag);
    }
}
