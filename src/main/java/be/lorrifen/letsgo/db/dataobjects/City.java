package be.lorrifen.letsgo.db.dataobjects;

import be.lorrifen.letsgo.list.ListAdaptable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A city of the city database. The radius is in kilometres, as the server sends it; the maps
 * use getRadiusInMeter.
 */
public class City implements ListAdaptable {

    /**
     * Villages are stored in the database as one text, joined by this separator.
     */
    private static final String VILLAGES_SEPARATOR = ",";

    private int id;
    private String name;
    private String address;
    private double lat, lng;
    private int radius;
    private List<String> villages;
    private int region;
    private int country;
    private String flag;
    private Date certificationDate, creationDate;
    private int certificationLevel;

    /**
     * Until the setters run, coordinates are 0/0 and the village list is empty.
     */
    public City(int id, String name) {
        this.id = id;
        this.name = name;
        lat = 0;
        lng = 0;
        villages = new ArrayList<String>();
    }

    @Override
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /**
     * Same "lat/lng" format as Event.parseCoordinates; unparseable input keeps the previous
     * coordinates.
     */
    public void setCoordinates(String cor) {
        LatLng latLng = Event.parseCoordinates(cor);
        if (latLng != null) {
            lat = latLng.latitude;
            lng = latLng.longitude;
        }
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * The radius is kept in kilometres, so 3 gives 3000.
     */
    public double getRadiusInMeter() {
        return radius * 1000.0;
    }

    /**
     * Reads villages separated by commas, as in the XML &lt;villages&gt; text and in the database
     * column: "A, B" gives ["A", "B"]. Names are trimmed and empty names are skipped.
     */
    public void parseVillages(String text) {
        villages = new ArrayList<String>();
        for (String village : text.split(VILLAGES_SEPARATOR)) {
            village = village.trim();
            if (!village.isEmpty()) {
                villages.add(village);
            }
        }
    }

    /**
     * The inverse of parseVillages: ["A", "B"] gives "A,B", and no villages give "".
     */
    public String getFormattedVillages() {
        StringBuilder builder = new StringBuilder();
        for (String village : villages) {
            if (builder.length() > 0) {
                builder.append(VILLAGES_SEPARATOR);
            }
            builder.append(village);
        }
        return builder.toString();
    }

    public List<String> getVillages() {
        return villages;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    /**
     * The URL of the city logo.
     */
    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public Date getCertificationDate() {
        return certificationDate;
    }

    public void setCertificationDate(Date certificationDate) {
        this.certificationDate = certificationDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public int getCertificationLevel() {
        return certificationLevel;
    }

    public void setCertificationLevel(int certificationLevel) {
        this.certificationLevel = certificationLevel;
    }
}
