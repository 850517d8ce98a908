/*
 * Holds one event shown as a map marker, adding dates, place, prices, contacts and coordinates to
 * the id, title, logo and hashtag kept by DatabaseRootElement. Coordinates and prices also travel
 * as "a/b" strings: parseCoordinates and setPrice read them, and getFormattedCoordinates and
 * getFormattedPrice write them, with the child price first and the adult price second. A child
 * price of -1 and the childrenForbidden flag are kept in step from either side.
 */
package be.lorrifen.letsgo.db.dataobjects;

import be.lorrifen.letsgo.list.ListAdaptable;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.Date;

/**
 * This class is a simple data container that represents what an event is, in the Google Map
 * sense, this is a marker.
 */
public class Event extends DatabaseRootElement implements Serializable, ListAdaptable {
    private static final long serialVersionUID = -2978809372793596852L;

    private Date startDate, endDate;
    private String linkedLocation, author, description, address, information;
    private int category_1, category_2;
    private double lat, lng;
    private String contactMail, contactPhone;

    private float adultPrice, childPrice;
    private String priceInfo;

    private boolean childrenForbidden = false; // Default: childrenForbidden = false

    /**
     * Optional text fields start empty, category_2 starts at 0, coordinates at 0/0 and both prices
     * at 0. The getters therefore return no null for these, except priceInfo, which stays null
     * until set.
     */
    public Event(int id, String title, Date startDate, Date endDate, String logo, String linkedLocation, int hashtag, String author, int category_1) {
        super(id, title, logo, hashtag);
        this.startDate = startDate;
        this.endDate = endDate;
        this.linkedLocation = linkedLocation;
        this.author = author;
        description = "";
        address = "";
        information ="";
        this.category_1 = category_1;
        this.category_2 = 0;
        lat = 0;
        lng = 0;

        emptyPrice();

        this.contactMail = "";
        this.contactPhone = "";
    }

    /**
     * Splits on "/" and needs exactly two parts, so "50.85/4.35" gives LatLng(50.85, 4.35). Null
     * input, a missing or extra slash, or a part that is not a number all return null.
     */
    public static LatLng parseCoordinates(String cor){
        LatLng latLng = null;
        if(cor != null) {
            String[] str = cor.split("/");

            if (str.length == 2) {
                try {
                    double lat = Double.parseDouble(str[0]);
                    double lng = Double.parseDouble(str[1]);

                    latLng = new LatLng(lat, lng);
                } catch (NumberFormatException e) {
                    // Don't set the coordinates if the format is wrong !
                }
            }
        }

        return latLng;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getLinkedLocation() {
        return linkedLocation;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Builds a new LatLng from the stored doubles on each call, so an event whose coordinates were
     * never set reports 0/0.
     */
    public LatLng getCoordinates() {
        return new LatLng(lat, lng);
    }

    /**
     * When parsing fails this returns false and keeps the old coordinates.
     */
    public boolean setCoordinates(String cor){
        LatLng latLng = parseCoordinates(cor);

        if(latLng == null) {
            return false;
        } else {
            lat = latLng.latitude;
            lng = latLng.longitude;
            return true;
        }
    }

    public void setCoordinates(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public int getCategory_1() {
        return category_1;
    }

    public void setCategory_1(int category) {
        this.category_1 = category;
    }

    public int getCategory_2() {
        return category_2;
    }

    public void setCategory_2(int category) {
        this.category_2 = category;
    }

    /**
     * Compares the raw childPrice, so when children are forbidden (-1) this is false.
     */
    public boolean isFreeForChild() {
        return childPrice == 0;
    }

    public boolean isFreeForAdults() {
        return adultPrice == 0;
    }

    /**
     * Expects "child/adult", so "5.0/12.5" sets childPrice 5.0 and adultPrice 12.5. Any other
     * shape, or a part that is not a number, resets both prices to 0.
     */
    public void setPrice(String price) {
        String[] str = price.split("/");

        if (str.length == 2) {
            try {
                adultPrice = Float.parseFloat(str[1]);
                childPrice = Float.parseFloat(str[0]);
            } catch (NumberFormatException e) {
                emptyPrice();
            }

        } else {
            emptyPrice();
        }
    }

    public void setPrice(float adultPrice, float childPrice) {
        this.adultPrice = adultPrice;
        this.childPrice = childPrice;
    }

    private void emptyPrice() {
        adultPrice = 0;
        childPrice = 0;
    }

    /**
     * Writes the same child-first order that setPrice reads, e.g. "5.0/12.5", so the result can be
     * parsed back. A forbidden child price shows as -1.0.
     */
    public String getFormattedPrice() {
        return childPrice + "/" + adultPrice;
    }

    public String getFormattedCoordinates() {
        return lat + "/" + lng;
    }

    public String getContactMail() {
        return contactMail;
    }

    public void setContactMail(String contactMail) {
        this.contactMail = contactMail;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public float getAdultPrice() {
        return adultPrice;
    }

    public void setAdultPrice(float adultPrice) {
        this.adultPrice = adultPrice;
    }

    /**
     * Returns -1 whenever the flag is set, even if setPrice later stored another childPrice.
     */
    public float getChildPrice() {
        return childrenForbidden ? -1 : childPrice;
    }

    /**
     * A value of -1 sets the flag, but any other value leaves an earlier flag in place, so
     * getChildPrice keeps returning -1.
     */
    public void setChildPrice(float childPrice) {
        this.childPrice = childPrice;
        if(childPrice == -1) {
            this.childrenForbidden = true;
        }
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(String priceInfo) {
        this.priceInfo = priceInfo;
    }

    /**
     * Turning the flag on forces childPrice to -1. Turning it off keeps the current childPrice, so
     * a price that was forced to -1 stays -1 until a new one is set.
     */
    public void setChildrenForbidden(boolean state) {
        this.childrenForbidden = state;
        if(this.childrenForbidden) {
            childPrice = -1;
        }
    }

    public boolean areChildrenForbidden() {
        return this.childrenForbidden;
    }


    /**
     * @return The String hashtag id from the database
     */
    public String getStrHashtag(){
        // Converts the inherited hashtag value to its string form.
        return String.valueOf(hashtag);
    }
}
